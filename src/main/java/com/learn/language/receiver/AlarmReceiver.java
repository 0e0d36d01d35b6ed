package com.learn.language.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import com.learn.language.service.LoadService;

/**
 * Receives the daily alarm set by AppUtils.scheduleDailyAlarm and starts LoadService, as a
 * foreground service from Android O.
 */
public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // From Android O a background app may only start this service as foreground; LoadService
        // must then call startForeground within a few seconds or the system stops it.
        ContextCompat.startForegroundService(context, new Intent(context, LoadService.class));
    }
}
