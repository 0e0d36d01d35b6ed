/*
 * Drives the lesson and example screens with the OpenWordDao shadow, so the rows a screen loads
 * and the taps it handles go through the same database the test's dao reads. The tests then check
 * the stored read flags, lesson percentages and favourites. Each test opens a screen through
 * open(), which waits until the screen's own load has filled its details. await polls a condition
 * while idling the main looper, so callbacks posted off the test thread get to run. Premium is
 * switched on before each test and off after it.
 */
package com.learn.language;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import com.language.learnczech.R;

import com.learn.language.dto.SubCategoryDTO;

import app.database.TestDb;
import app.database.WordDao;
import app.util.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/** The screens' own WordDaos open behind the check here (OpenWordDao), so their writes are read back. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = OpenWordDao.class, instrumentedPackages = "app.database")
public class DetailWritesTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private WordDao dao;

    @Before
    public void openAsset() throws Exception {
        // MediaInfo(100, 0) gives every sound a 100 ms duration with no preparation delay, so a
        // tapped row's audio can be prepared and played by the shadow player.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        AppPreferences.getInstance(context).setPremium(true);
        dao = TestDb.open(context);
    }

    @After
    public void showAdsAgain() {
        // Turned back off so no later test starts with premium still set.
        AppPreferences.getInstance(context).setPremium(false);
    }

    /**
     * Polls at most 500 times, 10 ms apart (about five seconds), idling the main looper each round
     * so posted results are delivered; the final assertTrue fails the test if the condition never
     * held.
     */
    private static void await(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** The screen loads its rows itself, through its DataTask and onDataLoaded. */
    private static <T extends BaseActivity> ActivityController<T> open(Class<T> screen, Intent intent) throws Exception {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        // Non-empty details means onDataLoaded has delivered the screen's own rows; nothing is
        // handed in by the test.
        await(() -> !controller.get().details.isEmpty());
        return controller;
    }

    @Test
    public void rowTapMarksReadAndPlaysItAndStopAddsTheReadsToTheLessonPercent() throws Exception {
        // "Fruit", the first lesson of "Food and drink", holds the fruit words 36-40.
        ActivityController<LessonActivity> controller = open(LessonActivity.class, LessonActivityTest.lesson(context, 5));
        LessonActivity screen = controller.get();
        assertEquals(36, screen.details.get(0).id);
        // Taps the second row; isRead is read back with no await, so this write is already stored
        // when performItemClick returns.
        screen.listView.performItemClick(null, 1, 1);
        assertEquals(1, dao.getDetailsBySubId(5).get(1).isRead);
        LessonActivityTest.assertPlays(screen, screen.details.get(1).audio);
        screen.listView.performItemClick(null, 2, 2);
        // Rows 1, 2 and 1 again: two distinct rows are read, and the percent checked below is 2,
        // so a repeated tap does not count twice.
        screen.listView.performItemClick(null, 1, 1);
        // The percent is only read back after stop, which is where the reads are added to the
        // lesson.
        controller.pause().stop();
        ArrayList<SubCategoryDTO> food = dao.getSubCategories(5);
        assertEquals("Fruit", food.get(0).english);
        assertEquals(2, food.get(0).percent);
        // Only "Fruit" rises; every other lesson of category 5 stays at 0.
        for (SubCategoryDTO other : food.subList(1, food.size())) {
            assertEquals(0, other.percent);
        }
    }

    @Test
    public void examplesOfTheLessonAreReadInExampleModeAndCountForTheirLesson() throws Exception {
        LessonActivity lesson = open(LessonActivity.class, LessonActivityTest.lesson(context, 1)).get();
        lesson.findViewById(R.id.btnExample).performClick();
        ActivityController<ExampleActivity> controller =
                open(ExampleActivity.class, shadowOf(lesson).getNextStartedActivity());
        ExampleActivity screen = controller.get();
        // The lesson passes its word ids as "1,2,3,4,5", so the list holds exactly the examples of
        // those five words.
        assertEquals(dao.getExamplesByWordIds("1,2,3,4,5").size(), screen.listView.getCount());
        assertTrue(screen.detailAdapter.isExampleMode());
        assertEquals(View.GONE, screen.findViewById(R.id.btnExample).getVisibility());
        screen.listView.performItemClick(null, 1, 1);
        assertEquals(1, dao.getExamplesByWordIds("1,2,3,4,5").get(1).isRead);
        // Tapping the second example marks that example read, not the word row at the same
        // position.
        assertEquals(0, dao.getDetailsBySubId(1).get(1).isRead);
        controller.pause().stop();
        // After stop, the single example read adds 1 to lesson 1's percent.
        assertEquals(1, dao.getSubCategories(1).get(0).percent);
    }

    @Test
    public void favouriteToggleIsStored() throws Exception {
        LessonActivity screen = open(LessonActivity.class, LessonActivityTest.lesson(context, 1)).get();
        // Builds the third row's view straight from the adapter, which needs no layout, and takes
        // its favourite box.
        CheckBox favourite = screen.listView.getAdapter().getView(2, null, screen.listView).findViewById(R.id.cbFavorite);
        favourite.performClick();
        // This write is not visible at once, so the test polls until one favourite is stored.
        await(() -> dao.getFavorites().size() == 1);
        assertEquals(screen.details.get(2).id, dao.getFavorites().get(0).id);
        favourite.performClick();
        await(() -> dao.getFavorites().isEmpty());
    }
}
