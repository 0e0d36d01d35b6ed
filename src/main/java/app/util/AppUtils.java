/*
 * Static helpers for an Android language-learning app: a view pulse animation, sharing and store
 * links, fuzzy answer matching, reflective lookup of translated text, a daily reminder alarm,
 * goal-date bookkeeping in preferences, and background DataTask launches. The class keeps no state
 * of its own. A few methods chain: isSimilar uses editDistance, getLocalizedText goes through
 * resolveText to getFieldValue, and the screen-size getters use getDisplayMetrics.
 * scheduleDailyAlarm and cancelReminder build the same broadcast PendingIntent, so the cancel
 * reaches the alarm that was set.
 */
package app.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.language.learnczech.R;
import com.learn.language.dto.BaseData;
import com.learn.language.dto.DetailDTO;
import com.learn.language.receiver.AlarmReceiver;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AppUtils {
    public static Drawable getDrawable(Context ctx, int drawableId) {
        return ContextCompat.getDrawable(ctx, drawableId);
    }

    /**
     * Animates from unit up to 28 and back over 200 ms, and the one repeat plays it a second time.
     * On a TextView each frame sets the text size through applyAnimatedSize, and the end listener
     * restores the selector_items background.
     */
    public static void animateView(final View v, float unit) {
        final ValueAnimator anim;
        anim = ValueAnimator.ofFloat(unit, 28f, unit);
        anim.setDuration(200);
        anim.addUpdateListener(animation -> applyAnimatedSize(v, animation));
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator finishedAnim) {
                v.setBackgroundResource(R.drawable.selector_items);
            }

        });
        anim.setRepeatCount(1);
        anim.start();
    }

    public static void shareApp(Context ctx, String language) {
        try {
            String url = "https://play.google.com/store/apps/details?id=" + ctx.getPackageName();
            Intent share = new Intent(Intent.ACTION_SEND);
            share.putExtra(Intent.EXTRA_TEXT, language);
            share.setType("text/plain");
            List<Intent> targetShareIntents = new ArrayList<>();
            List<ResolveInfo> resInfos = ctx.getPackageManager().queryIntentActivities(share, 0);
            for (ResolveInfo resInfo : resInfos) {
                String packageName = resInfo.activityInfo.packageName;
                // Keeps only targets whose package name contains one of these substrings, so the
                // match is loose. Any package name containing "gm" is included.
                if (packageName.contains("facebook") || packageName.contains("twitter") ||
                        packageName.contains("mail") || packageName.contains("gm") || packageName.contains("sms")) {
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName(packageName, resInfo.activityInfo.name));
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_SUBJECT, language + " 9000 words and phrases");
                    intent.putExtra(Intent.EXTRA_TEXT, url);
                    intent.putExtra(Intent.EXTRA_STREAM, ctx.getString(R.string.app_name));
                    intent.setType("text/plain");
                    intent.setPackage(packageName);
                    targetShareIntents.add(intent);
                }
            }
            // The first kept intent becomes the chooser's main target and the rest are offered as
            // initial intents. If nothing matched, remove(0) throws, the catch below swallows it,
            // and no chooser opens.
            Intent chooserIntent = Intent.createChooser(targetShareIntents.remove(0), "Share");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetShareIntents.toArray(new Parcelable[]{}));
            ctx.startActivity(chooserIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Similarity is 1 minus the edit distance divided by the longer string's length. For example,
     * "kočka" against "kocka" has distance 1, giving (5 − 1) / 5 = 0.8, which passes. "pes"
     * against "les" gives (3 − 1) / 3 ≈ 0.67, which fails.
     */
    public static boolean isSimilar(String str1, String str2) {
        String longer = str1, shorter = str2;
        if (str1.length() < str2.length()) { // longer should always have greater length
            longer = str2;
            shorter = str1;
        }
        int longerLength = longer.length();
        if (longerLength == 0) {
            return false; /* both strings are zero length */
        }
        return (longerLength - editDistance(longer, shorter)) / (double) longerLength >= 0.7;

    }

    /**
     * Levenshtein distance, case-insensitive, computed with a single row of costs. lastValue holds
     * the cost to the left in the current row, and costs[j − 1] is overwritten only after it has
     * been read as the diagonal value.
     */
    private static int editDistance(String s1, String s2) {
        s1 = s1.toLowerCase();
        s2 = s2.toLowerCase();
        int[] costs = new int[s2.length() + 1];
        for (int i = 0; i <= s1.length(); i++) {
            int lastValue = i;
            for (int j = 0; j <= s2.length(); j++) {
                if (i == 0)
                    costs[j] = j;
                else {
                    if (j > 0) {
                        int newValue = costs[j - 1];
                        if (s1.charAt(i - 1) != s2.charAt(j - 1))
                            newValue = Math.min(Math.min(newValue, lastValue),
                                    costs[j]) + 1;
                        costs[j - 1] = lastValue;
                        lastValue = newValue;
                    }
                }
            }
            // Stores the final cell of the finished row so the next row, or the return below, can
            // read it.
            if (i > 0)
                costs[s2.length()] = lastValue;
        }
        return costs[s2.length()];
    }


    /**
     * Reads the field named fieldName, declared directly on the runtime class of data, as a
     * String. On any failure, such as a missing field, a non-String value or an access error, it
     * keeps the passed-in word. A null result becomes "", and the result is always trimmed.
     */
    public static String getFieldValue(String fieldName, String word, BaseData data) {
        try {
            Field field = data.getClass().getDeclaredField(fieldName);
            word = (String) field.get(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return word == null ? "" : word.trim();
    }

    public static void openDeveloperPage(Context context) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub: SamplePublisher")));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/search?q=pub: SamplePublisher")));
        }
    }

    public static void openStoreListing(Context context, String packageName) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * Looks up the DTO field named after the database language, with english as the fallback text
     * if the lookup fails.
     */
    public static String getLocalizedText(String dbLang, DetailDTO dto, boolean changed) {
        return resolveText(dbLang, dto.english, dto, changed);
    }

    public static String joinWithSlash(int xValue, int yValue) {
        return xValue + "/" + yValue;
    }

    public static void cancelReminder(Context context) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        PendingIntent pendingIntent;
        // Built the same way as in scheduleDailyAlarm: same receiver, request code 0 and flags.
        // That is why alarmManager.cancel finds the scheduled alarm.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT | 2);
        else
            pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | 2);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            try {
                alarmManager.cancel(pendingIntent);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * The result depends only on text, through isBlank.
     */
    public static boolean isNotBlank(boolean showRomanization, String text) {
        return !isBlank(text);
    }

    /**
     * Returns the builder without showing it, so the caller must call show(). selectedVal is the
     * index of the item to mark as checked.
     */
    public static AlertDialog.Builder createChoiceDialog(Context ctx, String title, CharSequence[] items, int selectedVal, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder b = new AlertDialog.Builder(ctx, R.style.MyDialogTheme);
        b.setTitle(title);
        b.setSingleChoiceItems(items, selectedVal, listener);
        return b;
    }

    private static String resolveText(String dbLang, String text, DetailDTO data, boolean changed) {
        String localizedText;
        // For the listed languages, and only when changed is false, the field name gets a "1"
        // suffix. For example, "polish" reads field polish1. Any other language, or changed set to
        // true, reads the field named exactly dbLang.
        if (!changed && ("finnish".equals(dbLang) || "hungarian".equals(dbLang) || "italian".equals(dbLang) ||
                "norwegian".equals(dbLang) || "polish".equals(dbLang) || "portuguese".equals(dbLang) ||
                "romanian".equals(dbLang) || "turkish".equals(dbLang) || "vietnamese".equals(dbLang))
        ) localizedText = dbLang + "1";
        else localizedText = dbLang;
        return getFieldValue(localizedText, text, data);
    }

    /**
     * Formats the current local date as yyMMdd. Within one century, numeric order of these keys
     * matches date order, which getRecentDates relies on when it compares them as longs.
     */
    public static String getTodayKey() {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyMMdd", Locale.US);
        return df.format(c.getTime());
    }

    public static DisplayMetrics getDisplayMetrics(Context ctx) {
        final DisplayMetrics metrics = new DisplayMetrics();
        final Display display;
        // On Android R and later the display comes from the context. Below R the context must be
        // an Activity, or the cast fails.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) display = ctx.getDisplay();
        else display = ((Activity) ctx).getWindowManager().getDefaultDisplay();
        display.getMetrics(metrics);
        return metrics;
    }

    /**
     * Works on the comma-separated list of yyMMdd keys stored as completed goals. With no stored
     * list it returns today's key, or null when todayOnly is set. If today is missing from the
     * list, the stored list is returned, with today appended unless todayOnly is set.
     */
    public static String getRecentDates(Context context, boolean todayOnly) {
        AppPreferences pref = AppPreferences.getInstance(context);
        String dates = pref.getGoalComplete(), todayKey = getTodayKey();
        if (dates == null) {
            if (!todayOnly) return todayKey;
            return null;
        }
        StringBuilder sb = new StringBuilder();
        String[] arr;
        if (!dates.contains(todayKey)) {
            sb.append(dates);
            if (!todayOnly) {
                sb.append(",");
                sb.append(todayKey);
            }
        } else {
            // Today is already in the list, so every key numerically greater than today's is
            // dropped and its goal count reset to 0. The trailing comma is removed afterwards.
            arr = dates.split(",");
            long today = Long.parseLong(getTodayKey());
            for (String date : arr) {
                if (today >= Long.parseLong(date)) {
                    sb.append(date).append(",");
                } else {
                    pref.setGoalCount(date, 0);
                }
            }
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    /**
     * Linear scan that returns the first position whose id matches, or -1. Any exception, such as
     * a null list, also yields -1.
     */
    public static int indexOfId(ArrayList<DetailDTO> dtos, int id) {
        try {
            for (int i = 0; i < dtos.size(); i++) {
                int dataId = dtos.get(i).id;
                if (id == dataId)
                    return i;
            }
            return -1;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return -1;
    }

    public static int getScreenHeight(Context ctx) {
        return getDisplayMetrics(ctx).heightPixels;
    }

    public static int getScreenWidth(Context ctx) {
        return getDisplayMetrics(ctx).widthPixels;
    }

    /**
     * Treats the literal string "null" as empty, as well as null and "".
     */
    public static boolean isNullOrEmpty(String text) {
        try {
            return text == null || "".equals(text) || "null".equals(text);
        } catch (Exception e) {
        }
        return true;
    }

    /**
     * Like isNullOrEmpty, but also counts exactly one space as blank. Two spaces or a tab are not
     * blank.
     */
    public static boolean isBlank(String text) {
        try {
            return text == null || "".equals(text) || " ".equals(text) || "null".equals(text);
        } catch (Exception e) {
        }
        return true;
    }

    public static boolean isNetworkAvailable(Context ctx) {
        ConnectivityManager connManager = (ConnectivityManager) ctx
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean hasNetwork = true;
        // From Android M on, the active network counts only if it reports a Wi-Fi, cellular,
        // Ethernet or Bluetooth transport. Older versions rely on the legacy isConnected check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Network activeNetwork = connManager.getActiveNetwork();
            if (activeNetwork == null) return false;
            NetworkCapabilities nwkInfo = connManager.getNetworkCapabilities(activeNetwork);
            hasNetwork = nwkInfo != null && (nwkInfo.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                    || nwkInfo.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                    || nwkInfo.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
                    || nwkInfo.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH));
        } else {
            NetworkInfo nwkInfo = connManager.getActiveNetworkInfo();
            hasNetwork = !(nwkInfo == null || !nwkInfo.isConnected());
        }
        return hasNetwork;
    }

    /**
     * Runs on every animation frame. TextView.setTextSize(float) takes sp units, and the
     * selector_del background stays until the end listener in animateView replaces it.
     */
    private static void applyAnimatedSize(View v, ValueAnimator animation) {
        float animatedVal = (float) animation.getAnimatedValue();
        if (v instanceof TextView)
            ((TextView) v).setTextSize(animatedVal);
        v.setBackgroundResource(R.drawable.selector_del);
    }

    /**
     * Each call creates its own single-thread executor for one DataTask. shutdown() lets that task
     * finish and then frees the thread. Separate calls run in parallel and are not ordered
     * relative to each other.
     */
    public static void runTask(Context ctx, int taskId, int itemId) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        DataTask task = new DataTask(ctx);
        task.setTaskType(taskId);
        task.setItemId(itemId);
        executor.execute(task);
        executor.shutdown();
    }

    public static void runTaskWithText(Context ctx, int taskId, String text) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        DataTask task = new DataTask(ctx);
        task.setTaskType(taskId);
        // The text is left unset when it is null, "" or "null".
        if (!AppUtils.isNullOrEmpty(text))
            task.setText(text);
        executor.execute(task);
        executor.shutdown();
    }

    public static void runTaskWithTextAndValue(Context ctx, int taskId, String text, int itemId) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        DataTask task = new DataTask(ctx);
        task.setTaskType(taskId);
        task.setText(text);
        task.setItemId(itemId);
        executor.execute(task);
        executor.shutdown();
    }

    public static void runTaskWithListener(Context ctx, DataCallback callback, int type, int id) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        // Passes the application context, so the background task does not keep the caller's
        // Activity alive.
        DataTask task = new DataTask(ctx.getApplicationContext());
        task.setTaskType(type);
        task.setItemId(id);
        task.setCallback(callback);
        executor.execute(task);
        executor.shutdown();
    }

    /**
     * Removes parenthesised parts first, then commas, periods, question marks and exclamation
     * marks, then trims. For example, "Dobrý den (formal)!" becomes "Dobrý den".
     */
    public static String cleanText(String text) {
        String result = text.replaceAll("\\([^\\)]*\\)", "");
        return result.replaceAll("[,\\.\\?\\!]", "").trim();
    }

    public static void scheduleDailyAlarm(Context context, int timeInterval) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT | 2);
        else
            pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | 2);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Targets 7:00 today in local time, keeping the current seconds and milliseconds. If that
        // time has already passed, AlarmManager fires the first alarm right away.
        calendar.set(Calendar.HOUR_OF_DAY, 7);
        calendar.set(Calendar.MINUTE, 0);
        if (alarmManager != null) {
            // timeInterval is in minutes, and the long multiplier keeps the product from
            // overflowing int. For example, 1440 gives 86,400,000 ms, one day.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), timeInterval * 60000L, pendingIntent);
        }
    }

    public static int getColor(Context ctx, int colorId) {
        return ContextCompat.getColor(ctx, colorId);
    }
}
