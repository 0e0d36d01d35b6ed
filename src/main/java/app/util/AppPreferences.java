/*
 * Typed access to the app's default SharedPreferences through a single shared instance. Getters
 * return a fixed default when a key is absent. Setters write through one Editor kept for the
 * instance's lifetime, and every setter ends with apply. Most keys carry a package-style prefix,
 * while some unprefixed keys such as goal_target, text_size and the notification keys have only
 * getters here.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

public class AppPreferences {

    private final SharedPreferences prefs;
    private final SharedPreferences.Editor editor;

    private AppPreferences(Context context) {
        // The context serves only to reach the preferences; the instance does not keep it.
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // One Editor is reused for all setters; apply updates the in-memory values at once and
        // writes to disk in the background.
        editor = prefs.edit();
    }

    private static AppPreferences instance;

    /**
     * The context matters only on the first call, when the instance is created; later calls ignore
     * it.
     */
    public static AppPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new AppPreferences(context);
        }
        return instance;
    }

    public void setPremium(boolean premium) {
        editor.putBoolean("com.language.learnczech:premium", premium);
        editor.apply();
    }

    public void setShowConsents(boolean showConsents) {
        editor.putBoolean("com.language.learnczech:showconsents", showConsents);
        editor.apply();
    }

    public void setDbVersion(int version) {
        editor.putInt("com.language.learnczech:db_version", version);
        editor.apply();
    }

    public boolean getConsents() {
        // Defaults to true, which makes AdManager request non-personalized ads until false is
        // stored.
        return prefs.getBoolean("com.language.learnczech:consents", true);
    }

    public boolean isFirstLaunch() {
        return prefs.getBoolean("com.language.learnczech:f_launch", true);
    }

    public String getGoalComplete() {
        return prefs.getString("com.language.learnczech:goal_complete", null);
    }

    public int getGoalCount(String goalName) {
        // The goal name follows an underscore in the key, so "daily" reads
        // "com.language.learnczech:goal_count_daily"; each goal has its own counter, 0 when unset.
        return prefs.getInt("com.language.learnczech:goal_count_" + goalName, 0);
    }

    public String getGoalTarget() {
        // Stored as a string with default "3", so callers parse it themselves.
        return prefs.getString("goal_target", "3");
    }

    public int getHighScore(String game) {
        // The game name follows "high_score" with no separator, so "quiz" reads
        // "com.language.learnczech:high_scorequiz"; setHighScore builds the same key.
        return prefs.getInt("com.language.learnczech:high_score" + game, 0);
    }

    public String getLanguageList() {
        return prefs.getString("langue_list", "english");
    }

    public boolean isLanguage() {
        return prefs.getBoolean("com.language.learnczech:language", false);
    }

    public String getNativeColor() {
        return prefs.getString("native_color", "#2092be");
    }

    public boolean getNotificationEnabled() {
        return prefs.getBoolean("notication_from", false);
    }

    public String getNotificationTime() {
        return prefs.getString("notication_time", "60");
    }

    public boolean isAutoPlaySound() {
        return prefs.getBoolean("auto_play_sound", true);
    }

    public boolean isPremium() {
        return prefs.getBoolean("com.language.learnczech:premium", false);
    }

    public boolean isNextVersion() {
        // The bundled raw sounds play only while this is on.
        return prefs.getBoolean("com.language.learnczech:next_version", true);
    }

    public String getRomaColor() {
        return prefs.getString("roma_color", "#868686");
    }

    public boolean isShowRomanization() {
        return prefs.getBoolean("show_romanization", false);
    }

    public boolean isShowConsents() {
        return prefs.getBoolean("com.language.learnczech:showconsents", true);
    }

    public int getTextSize() {
        return prefs.getInt("text_size", 22);
    }

    public int getDbVersion() {
        // The default 1 differs from DatabaseHelper's DB_VER of 17, so on a fresh install an
        // existing database file counts as outdated and is replaced.
        return prefs.getInt("com.language.learnczech:db_version", 1);
    }

    public void setConsents(boolean consents) {
        editor.putBoolean("com.language.learnczech:consents", consents);
        editor.apply();
    }

    public void setFirstLaunch(boolean firstLaunch) {
        editor.putBoolean("com.language.learnczech:f_launch", firstLaunch);
        editor.apply();
    }

    public void setGoalComplete(String goal) {
        editor.putString("com.language.learnczech:goal_complete", goal);
        editor.apply();
    }

    public void setGoalCount(String goalName, int goalCount) {
        editor.putInt("com.language.learnczech:goal_count_" + goalName, goalCount);
        editor.apply();
    }

    public void setHighScore(String game, int score) {
        editor.putInt("com.language.learnczech:high_score" + game, score);
        editor.apply();
    }

    public void setLanguageList(String language) {
        editor.putString("langue_list", language);
        editor.apply();
    }

    public void setLanguage(boolean language) {
        editor.putBoolean("com.language.learnczech:language", language);
        editor.apply();
    }

}
