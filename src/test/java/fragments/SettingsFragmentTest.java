/*
 * Checks the settings screen opened from the action_settings menu item. It checks the summaries
 * for a stored unknown language and for the goal and text size preferences. It also checks the
 * reminder alarm: scheduled at launch, cancelled by time "0" and rescheduled with the interval
 * taken from the new time.
 */
package fragments;

import app.database.TestDb;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;

import androidx.preference.Preference;
import androidx.preference.PreferenceManager;

import com.language.learnczech.R;
import com.learn.language.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    @Test
    public void summariesAndReminderTime() throws Exception {
        TestDb.resetSingletons();
        // commit writes synchronously, so the language value is stored before the activity and its
        // settings screen read it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("langue_list", "klingon").commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        // Idling lets the fragment transaction from the menu click complete, so findFragmentById
        // finds SettingsFragment in the container.
        shadowOf(Looper.getMainLooper()).idle();
        SettingsFragment settings =
                (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);

        // An unknown language clears the summary; known values show their entry.
        assertNull(settings.findPreference("langue_list").getSummary());
        assertEquals("3 practices a day", settings.findPreference("goal_target").getSummary());
        assertEquals("22", settings.findPreference("text_size").getSummary());

        // The first launch scheduled the reminder; 0 cancels it and schedules none.
        ShadowAlarmManager alarms =
                shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        Preference time = settings.findPreference("notication_time");
        // Exactly one alarm is expected here, the one scheduled at first launch; a second would
        // mean a duplicate reminder.
        assertEquals(1, alarms.getScheduledAlarms().size());
        // callChangeListener runs the preference's change listener without storing the value and
        // returns true when the listener accepts it.
        assertTrue(time.callChangeListener("0"));
        assertEquals(0, alarms.getScheduledAlarms().size());
        assertEquals("Off", time.getSummary());
        time.callChangeListener("180");
        // The value is read as minutes, so "180" gives 180 × 60000 = 10,800,000 ms, a three-hour
        // interval.
        assertEquals(180 * 60000L, alarms.getScheduledAlarms().get(0).interval);
    }
}
