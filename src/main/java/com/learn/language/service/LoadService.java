/*
 * Background service that picks a random word entry and posts it as a notification that opens a
 * lesson or favorites screen. On Android O and later, onCreate creates the notification channel
 * and moves the service to the foreground. Each start command runs a DetailLoader on a
 * single-thread executor, and its callback shows the notification and stops the service. The
 * channel id built in onCreate matches the one used in showNotification, so the word notification
 * is posted on the channel created here.
 */
package com.learn.language.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;

import com.language.learnczech.R;
import com.learn.language.FavoriteActivity;
import com.learn.language.LessonActivity;
import com.learn.language.dto.DetailDTO;

import app.util.AppPreferences;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

public class LoadService extends Service {
  /**
   * Returns the id it was given so the caller can pass it straight to the notification builder;
   * IMPORTANCE_MIN makes the channel's notifications low priority.
   */
  private String createChannel(String channelId, String channelName) {
    NotificationManager notificationManager =
        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    NotificationChannel notificationChannel =
        new NotificationChannel(
            channelId, channelName, NotificationManager.IMPORTANCE_MIN);
    notificationChannel.enableLights(true);
    notificationChannel.setLightColor(Color.GREEN);
    notificationChannel.enableVibration(true);
    if (notificationManager != null) {
      notificationManager.createNotificationChannel(notificationChannel);
    }
    return channelId;
  }

  /**
   * On Lollipop and later uses the status-bar icon resource, otherwise the launcher icon.
   */
  private int getNotificationIcon() {
    boolean hasLollipop = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    return hasLollipop ? R.drawable.ic_stat_ic : R.drawable.ic_launcher;
  }

  /**
   * Runs as the loader's callback with the loaded list; a null or empty list posts nothing, but
   * the service stops in every case.
   */
  private void showRandomNotification(ArrayList<DetailDTO> data, String title) {
    if (data != null && data.size() > 0) {
      int index = new Random().nextInt(data.size());
      showNotification(this, data.get(index), title);
    }
    stopSelf();
  }

  /**
   * The tap target is the activity chosen by the notification-enabled preference, given the word's
   * category, subcategory and id, with that activity's parent stack so Back goes up through it.
   * Any exception is printed and no notification is posted.
   */
  private void showNotification(Context context, DetailDTO detail, String title) {
    try {
      AppPreferences prefs = AppPreferences.getInstance(context);
      Intent intent = new Intent();
      intent.setClass(
          context,
          prefs.getNotificationEnabled()
              ? FavoriteActivity.class
              : LessonActivity.class);
      intent.putExtra("cateId", detail.cateId);
      intent.putExtra("subId", detail.subId);
      intent.putExtra("wordId", detail.id);
      intent.putExtra("title", title);
      TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
      stackBuilder.addParentStack(
          prefs.getNotificationEnabled()
              ? FavoriteActivity.class
              : LessonActivity.class);
      stackBuilder.addNextIntent(intent);
      // FLAG_UPDATE_CURRENT replaces the extras of an earlier pending intent with request code 0,
      // so the newest word is the one opened; newer Android releases require a mutability flag
      // such as FLAG_IMMUTABLE.
      PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
      // The body uses the user's chosen language, and the title uses the app's own language
      // followed by the pinyin field after two spaces when that field is not empty.
      String description =
          AppUtils.getLocalizedText(prefs.getLanguageList(), detail, true);
      String nativeText =
          AppUtils.getLocalizedText(getString(R.string.lang), detail, true);
      String contentTitle =
          nativeText
              + (AppUtils.isNullOrEmpty(detail.pinyin)
                  ? ""
                  : ("  " + detail.pinyin));
      String channelId = getString(R.string.lang) + "_channel_01";
      NotificationCompat.Builder builder =
          new NotificationCompat.Builder(context, channelId)
              .setSmallIcon(getNotificationIcon())
              .setContentTitle(contentTitle)
              .setContentText(description)
              .setAutoCancel(true)
              .setColor(Color.parseColor("#46b56c"));
      builder.setLights(Color.GREEN, 1000, 1000);
      builder.setContentIntent(pendingIntent);
      NotificationManager notificationManager =
          (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
      if (notificationManager != null) {
        // Uses a fixed id, so each new word notification replaces the previous one instead of
        // stacking.
        notificationManager.notify(6789, builder.build());
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public void loadAndNotify(Context context) {
    // One thread runs one task; shutdown lets the queued task finish and then ends the thread.
    ExecutorService executor = Executors.newSingleThreadExecutor();
    DetailLoader task = new DetailLoader(context);
    task.setOnLoadedListener(this::showRandomNotification);
    executor.execute(task);
    executor.shutdown();
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      String channelId =
          createChannel(
              getString(R.string.lang) + "_channel_01",
              getString(R.string.country) + " Channel");
      Notification notification =
          new NotificationCompat.Builder(this, channelId)
              .setSmallIcon(getNotificationIcon())
              .setAutoCancel(true)
              .setPriority(NotificationCompat.PRIORITY_MIN)
              .setCategory(NotificationCompat.CATEGORY_SERVICE)
              .build();
      // Keeps the service in the foreground with a minimal notification while the loader runs.
      startForeground(1, notification);
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // Every start command begins a new load; the return value is the Service default.
    loadAndNotify(this);
    return super.onStartCommand(intent, flags, startId);
  }
}
