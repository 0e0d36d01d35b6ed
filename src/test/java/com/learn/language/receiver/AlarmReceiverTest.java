/*
 * Checks that AppUtils.scheduleDailyAlarm registers a repeating RTC_WAKEUP alarm first due at
 * 07:00, with an interval of the given minutes in milliseconds. The test also checks that the
 * alarm's broadcast targets AlarmReceiver, that delivering it starts LoadService, and that
 * cancelReminder leaves no scheduled alarm.
 */
package com.learn.language.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;

import com.learn.language.service.LoadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

import app.util.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {
    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * A shadow of the application's AlarmManager, which both tests read.
     */
    private final ShadowAlarmManager alarms = shadowOf(context.getSystemService(AlarmManager.class));

    @Test
    public void dailyAlarmAtSevenStartsTheLoadService() {
        // 60 minutes gives an interval of 60 × 60,000 = 3,600,000 ms.
        AppUtils.scheduleDailyAlarm(context, 60);

        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(60 * 60_000L, alarm.getIntervalMs());
        Calendar first = Calendar.getInstance();
        first.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(7, first.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, first.get(Calendar.MINUTE));

        // The broadcast saved in the alarm's PendingIntent is delivered to onReceive by hand.
        Intent broadcast = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AlarmReceiver.class.getName(), broadcast.getComponent().getClassName());
        new AlarmReceiver().onReceive(context, broadcast);
        assertEquals(LoadService.class.getName(),
                shadowOf(context).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void cancelReminderRemovesTheAlarm() {
        // 1440 minutes is one day; the alarm is then cancelled straight away.
        AppUtils.scheduleDailyAlarm(context, 1440);
        AppUtils.cancelReminder(context);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }
}
