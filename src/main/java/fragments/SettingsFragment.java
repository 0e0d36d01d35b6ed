package fragments;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.d_2;

import com.language.learnczech.R;

import app.util.AppPreferences;
import app.util.AppUtils;

public class SettingsFragment extends d_2 {
  private static SettingsFragment instance;

  private final Preference.d_2 changeListener =
      SettingsFragment.this::onPreferenceChanged;

  /**
   * The listener is called once with the stored value so the summary is right before any change is
   * made.
   */
  private void bindPreference(Preference preference) {
    preference.q0(changeListener);
    SharedPreferences prefs =
        androidx.preference.g_2.b(preference.i());
    changeListener.a(
        preference,
        "text_size".equals(preference.o())
            ? prefs.getInt(preference.o(), 14)
            : prefs.getString(preference.o(), ""));
  }

  private boolean onPreferenceChanged(Preference preference, Object value) {
    String newValue = value.toString();
    AppPreferences appPreferences =
        AppPreferences.getInstance(t());
    // The key is spelled "notication_time" and must match the preference XML exactly.
    if (preference.o().equals("notication_time")) {
      String oldTime = appPreferences.getNotificationTime();
      if (!newValue.equals(oldTime)) {
        AppUtils.cancelReminder(x1());
        // "0" means no reminder: the old alarm is cancelled and no new one is scheduled.
        if (!"0".equals(newValue)) {
          AppUtils.scheduleDailyAlarm(t(), Integer.parseInt(newValue));
        }
      }
    }
    CharSequence summary;
    if (preference instanceof ListPreference) {
      ListPreference listPreference = (ListPreference) preference;
      // A value not found in the entries gives index -1, and the summary is then cleared.
      int index = listPreference.I0(newValue);
      summary =
          index >= 0 ? listPreference.J0()[index] : null;
      preference.t0(summary);
      if (index >= 0 && preference.o().equals("langue_list")) {
        String oldList = appPreferences.getLanguageList();
        if (!newValue.equals(oldList)) {
          // This marks the language as changed only when the chosen list really differs from the
          // stored one.
          appPreferences.setLanguage(true);
        }
      }
    } else {
      preference.t0(newValue);
    }
    return true;
  }

  /**
   * This single cached instance outlives any host activity.
   */
  public static SettingsFragment getInstance() {
    if (instance == null) {
      instance = new SettingsFragment();
    }
    return instance;
  }

  @Override
  public void c2(Bundle bundle, String rootKey) {
    k2(R.xml.pref_general1, rootKey);
    bindPreference(k("langue_list"));
    bindPreference(k("notication_time"));
    bindPreference(k("native_color"));
    bindPreference(k("goal_target"));
    bindPreference(k("text_size"));
  }
}
