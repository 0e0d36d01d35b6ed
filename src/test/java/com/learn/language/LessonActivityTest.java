/*
 * Tests LessonActivity: the list and the selected reminder word, play-all moving row by row and
 * wrapping, and the extras of the screens started from the example button and the word-test menu
 * item. Lesson 1's rows are read once before each test, and open() builds the screen, expects it
 * finishing, then hands it a copy of those rows through onDataLoaded. The static helpers lesson()
 * and assertPlays are also used by DetailWritesTest.
 */
package com.learn.language;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.language.learnczech.R;
import com.learn.language.dto.DetailDTO;

import app.database.TestDb;
import app.util.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class LessonActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private ArrayList<DetailDTO> words;

    @Before
    public void loadWords() throws Exception {
        // Every sound lasts 100 ms for the media player shadow.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // Lesson 1's rows; the tests rely on there being five of them.
        words = TestDb.open(context).getDetailsBySubId(1);
        AppPreferences.getInstance(context).setPremium(true);
    }

    @After
    public void showAdsAgain() {
        AppPreferences.getInstance(context).setPremium(false);
    }

    /** Opened as the lesson list opens it (or the reminder, with wordId); rows after the check. */
    static LessonActivity open(Intent intent, ArrayList<DetailDTO> rows) {
        LessonActivity screen = Robolectric.buildActivity(LessonActivity.class, intent).setup().get();
        assertTrue(screen.isFinishing());
        // Passes a new list so nothing the screen does to its list can change words, which later
        // steps still index.
        screen.onDataLoaded(new ArrayList<>(rows));
        return screen;
    }

    static Intent lesson(Context context, int subId) {
        // The title is always "Hello and goodbye" whatever subId is given, including the lesson 5
        // DetailWritesTest opens.
        return new Intent(context, LessonActivity.class).putExtra("subId", subId).putExtra("title", "Hello and goodbye");
    }

    /** The raw sound of the row, as the player was given it. */
    static void assertPlays(BaseActivityAll screen, String audio) {
        // getIdentifier looks the sound up by name and returns 0 when no raw resource has it,
        // which the next line rejects.
        int raw = screen.getResources().getIdentifier(audio, "raw", screen.getPackageName());
        assertTrue(raw != 0);
        // The expected source is the android.resource URI built from the numeric raw id, in the
        // form the player was given it.
        assertEquals(DataSource.toDataSource("android.resource://" + screen.getPackageName() + "/raw/" + raw),
                shadowOf(screen.player).getDataSource());
    }

    @Test
    public void listsTheLessonAndSelectsTheReminderWord() {
        // The reminder's wordId is the fourth row's id, so position 3 is selected.
        LessonActivity screen = open(lesson(context, 1).putExtra("wordId", words.get(3).id), words);
        assertEquals(5, screen.listView.getAdapter().getCount());
        assertEquals(3, screen.position);
        assertEquals("Hello and goodbye", screen.getSupportActionBar().getTitle());
        assertEquals(android.view.View.GONE, screen.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void playAllMovesToTheNextRowAndWraps() {
        LessonActivity screen = open(lesson(context, 1), words);
        screen.findViewById(R.id.btnPlayAll).performClick();
        assertPlays(screen, words.get(0).audio);
        for (int row = 1; row <= words.size(); row++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Each 100 ms sound ending moves on one row; row % size takes the fifth step of five
            // words back to row 0.
            assertEquals(row % words.size(), screen.position);
            assertPlays(screen, words.get(row % words.size()).audio);
        }
    }

    @Test
    public void examplesAndMenuStartTheirScreensWithTheLessonsExtras() {
        LessonActivity screen = open(lesson(context, 1), words);
        screen.findViewById(R.id.btnExample).performClick();
        Intent examples = shadowOf(screen).getNextStartedActivity();
        assertEquals(ExampleActivity.class.getName(), examples.getComponent().getClassName());
        // The example screen gets the lesson's word ids joined with commas, and the title with "
        // Examples" appended.
        assertEquals("1,2,3,4,5", examples.getStringExtra("wordId"));
        assertEquals("Hello and goodbye Examples", examples.getStringExtra("title"));

        shadowOf(screen).clickMenuItem(R.id.action_word_test);
        Intent test = shadowOf(screen).getNextStartedActivity();
        assertEquals(WordTestActivity.class.getName(), test.getComponent().getClassName());
        assertEquals(1, test.getIntExtra("subId", 0));
        assertEquals("Hello and goodbye", test.getStringExtra("cateName"));
    }
}
