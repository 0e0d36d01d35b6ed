/*
 * Checks that PracticeActivity shows each mode's stored point for the first id and that tapping
 * reading opens PracticeDetail1 with the mode index, the ids, the category name, that point and
 * the stored mistake count.
 */
package com.learn.language;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.language.learnczech.R;

import app.database.TestDb;
import app.database.WordDao;
import app.util.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PracticeActivityTest {

    /**
     * A session's save as PracticeDetail1 makes it (with mistakes: -1 keeps the stored count),
     * read back by getStatistics of the first id, is what a mode hands on to PracticeDetail1.
     */
    @Test
    public void modeOpensPracticeDetail1WithItsPointAndTheStoredMistakes() throws Exception {
        WordDao dao = TestDb.open(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PracticeActivity.class)
                .putExtra("ids", "2,3").putExtra("cateName", "Greetings");
        // Premium is on only while the screen is set up, then off again.
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).setPremium(true);
        PracticeActivity screen = Robolectric.buildActivity(PracticeActivity.class, intent).setup().get();
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).setPremium(false);
        // Traced for id 2: reading becomes point 1 with mistake 1, then point 2 with -1 keeping
        // mistake 1; the writing call is for id 3, so id 2's writing stays 0.
        dao.updateStatistic("reading", 1, 2, 1);
        dao.updateStatistic("reading", 2, 2, -1);
        dao.updateStatistic("writing", 5, 3, 4);
        // Statistics of id 2, the first of the "2,3" ids, handed in directly.
        screen.onDataLoaded(dao.getStatistics(2, null));
        assertEquals("2", ((TextView) screen.findViewById(R.id.tvReading)).getText().toString());
        assertEquals("0", ((TextView) screen.findViewById(R.id.tvWriting)).getText().toString());

        screen.findViewById(R.id.reading).performClick();
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(PracticeDetail1.class.getName(), opened.getComponent().getClassName());
        // Reading is mode index 3.
        assertEquals(3, opened.getIntExtra("index", 0));
        assertEquals("2,3", opened.getStringExtra("ids"));
        assertEquals("Greetings", opened.getStringExtra("cateName"));
        // Point 2 and mistake 1, exactly as traced from the three updateStatistic calls.
        assertEquals(2, opened.getIntExtra("point", 0));
        assertEquals(1, opened.getIntExtra("mistake", 0));
    }
}
