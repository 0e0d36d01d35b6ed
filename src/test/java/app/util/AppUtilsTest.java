/*
 * Checks how AppUtils.getRecentDates merges the stored goal-complete date keys with today's key,
 * using fresh singletons in each test.
 */
package app.util;

import app.database.TestDb;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {
    private Context context;
    private AppPreferences prefs;
    /**
     * Taken once, when the test object is built; getRecentDates appends this key when its flag is
     * false.
     */
    private final String today = AppUtils.getTodayKey();

    @Before
    public void setUp() throws Exception {
        TestDb.resetSingletons();
        context = RuntimeEnvironment.getApplication();
        prefs = AppPreferences.getInstance(context);
    }

    @Test
    public void getRecentDatesKeepsAddsAndDropsDateKeys() {
        assertEquals(today, AppUtils.getRecentDates(context, false));
        // With true, today is left out, and no stored keys give null rather than an empty string.
        assertNull(AppUtils.getRecentDates(context, true));

        prefs.setGoalComplete("200101");
        // Stored keys come first, then today's key.
        assertEquals("200101," + today, AppUtils.getRecentDates(context, false));
        assertEquals("200101", AppUtils.getRecentDates(context, true));

        // a key after today (clock moved back) is dropped and its count reset
        prefs.setGoalComplete("200101," + today + ",991231");
        prefs.setGoalCount("991231", 5);
        assertEquals("200101," + today, AppUtils.getRecentDates(context, true));
        assertEquals(0, prefs.getGoalCount("991231"));
    }
}
