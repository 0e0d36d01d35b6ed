/*
 * Starts MainActivity with every category, taps a category to bring up LessonFragment, and hands
 * it that category's lessons. The list is then laid out so its rows exist as views. The tests
 * check the header, the percent label, the lesson intents, the practice menu intent, and the
 * refusal without a network for category 20.
 */
package fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.language.learnczech.R;
import com.learn.language.LessonActivity;
import com.learn.language.MainActivity;
import com.learn.language.PracticeActivity;

import app.database.TestDb;
import app.database.WordDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LessonFragmentTest {
    /**
     * Opened again for each test after the singletons are reset.
     */
    private WordDao dao;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        TestDb.resetSingletons();
        dao = TestDb.open(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.onDataLoaded(dao.getAllCategories());
        // LessonFragment builds its screen only for an activity that is not finishing.
        shadowOf(activity).resetIsFinishing();
    }

    /** Taps the category at position in MainActivity's list and hands its lessons to the screen. */
    private RecyclerView openCategory(int position, int cateId) {
        ((ListView) activity.findViewById(R.id.listView)).performItemClick(null, position, 0);
        // Idling lets the fragment transaction started by the tap commit before the fragment is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        LessonFragment fragment =
                (LessonFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        fragment.onDataLoaded(dao.getSubCategories(cateId));
        RecyclerView lessons = fragment.requireView().findViewById(R.id.recycleView);
        // Without measure and layout the RecyclerView creates no rows, and getChildAt would return
        // null.
        lessons.measure(0, 0);
        lessons.layout(0, 0, 2000, 400);
        return lessons;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void showsLessonsWithTheirPercentAndOpensThem() {
        // After this update the first lesson of category 5 shows "60%".
        dao.updatePercent("korean", 3, 5);
        // Position 2 is category 5, "FOOD AND DRINK", whose four lessons have subIds 5 to 8.
        RecyclerView lessons = openCategory(2, 5);
        View screen = (View) lessons.getParent();
        assertEquals("FOOD AND DRINK", text(screen, R.id.tvTitle));
        assertEquals("(4)", text(screen, R.id.tvSize));
        assertEquals("60%", text(lessons.getChildAt(0), R.id.imgView));

        lessons.getChildAt(0).performClick();
        Intent lesson = shadowOf(activity).getNextStartedActivity();
        assertEquals(LessonActivity.class.getName(), lesson.getComponent().getClassName());
        assertEquals(5, lesson.getIntExtra("subId", 0));
        assertEquals("Fruit", lesson.getStringExtra("title"));
        // The third row opens subId 7.
        lessons.getChildAt(2).performClick();
        assertEquals(7, shadowOf(activity).getNextStartedActivity().getIntExtra("subId", 0));

        // The quiz menu sends every lesson id joined by commas and the category name in its stored
        // case.
        shadowOf(activity).clickMenuItem(R.id.action_quiz);
        Intent practice = shadowOf(activity).getNextStartedActivity();
        assertEquals(PracticeActivity.class.getName(), practice.getComponent().getClassName());
        assertEquals("5,6,7,8", practice.getStringExtra("ids"));
        assertEquals("Food and drink", practice.getStringExtra("cateName"));
    }

    @Test
    public void freeUserWithoutNetworkIsStoppedFromCategory20() {
        // Position 3 in the list is category 20.
        RecyclerView lessons = openCategory(3, 20);
        ConnectivityManager connectivity =
                (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, tapping a lesson starts no activity and shows the internet toast
        // instead.
        shadowOf(connectivity).setDefaultNetworkActive(false);
        lessons.getChildAt(0).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.label_notification_internet),
                ShadowToast.getTextOfLatestToast());
    }
}
