package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {
    private Context context;
    private AppPreferences prefs;
    private final String today = AppUtils.getTodayKey();

    @Before
    public void setUp() throws Exception {
        // the singleton keeps the preferences of an earlier test's application
        Field instance = AppPreferences.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        context = RuntimeEnvironment.getApplication();
        prefs = AppPreferences.getInstance(context);
    }

    @Test
    public void getRecentDatesKeepsAddsAndDropsDateKeys() {
        assertEquals(today, AppUtils.getRecentDates(context, false));
        assertNull(AppUtils.getRecentDates(context, true));

        prefs.setGoalComplete("200101");
        assertEquals("200101," + today, AppUtils.getRecentDates(context, false));
        assertEquals("200101", AppUtils.getRecentDates(context, true));

        // a key after today (clock moved back) is dropped and its count reset
        prefs.setGoalComplete("200101," + today + ",991231");
        prefs.setGoalCount("991231", 5);
        assertEquals("200101," + today, AppUtils.getRecentDates(context, true));
        assertEquals(0, prefs.getGoalCount("991231"));
    }
}
