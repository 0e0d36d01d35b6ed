/*
 * Settings screen built from a preference XML; each of its five bound preferences shows its
 * current value as a summary. Binding installs one shared change listener and calls it once with
 * the stored value, so the summaries are right when the screen opens. The listener also
 * reschedules the daily reminder and flags a language change. getInstance hands out one static
 * instance, which onDestroy clears.
 */
package fragments;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.language.learnczech.R;

import app.util.AppPreferences;
import app.util.AppUtils;

public class SettingsFragment extends PreferenceFragmentCompat {
  private static SettingsFragment instance;

  private final Preference.OnPreferenceChangeListener changeListener =
      this::onPreferenceChanged;

  private void bindPreference(Preference preference) {
    preference.setOnPreferenceChangeListener(changeListener);
    SharedPreferences prefs =
        PreferenceManager.getDefaultSharedPreferences(preference.getContext());
    // text_size is stored as an int with default 14 and every other key as a string, so the two
    // are read differently before the first call.
    changeListener.onPreferenceChange(
        preference,
        "text_size".equals(preference.getKey())
            ? prefs.getInt(preference.getKey(), 14)
            : prefs.getString(preference.getKey(), ""));
  }

  private boolean onPreferenceChanged(Preference preference, Object value) {
    String newValue = value.toString();
    AppPreferences appPreferences =
        AppPreferences.getInstance(getActivity());
    // Compares with the time saved in AppPreferences. On a change it cancels the old reminder and,
    // unless the new value is "0", schedules a daily alarm with the parsed integer; the first call
    // from bindPreference also goes through here.
    if (preference.getKey().equals("notication_time")) {
      String oldTime = appPreferences.getNotificationTime();
      if (!newValue.equals(oldTime)) {
        AppUtils.cancelReminder(requireContext());
        if (!"0".equals(newValue)) {
          AppUtils.scheduleDailyAlarm(getActivity(), Integer.parseInt(newValue));
        }
      }
    }
    CharSequence summary;
    if (preference instanceof ListPreference) {
      ListPreference listPreference = (ListPreference) preference;
      // A list preference's summary is the entry label for the value, or empty when the value is
      // not in the list.
      int index = listPreference.findIndexOfValue(newValue);
      summary =
          index >= 0 ? listPreference.getEntries()[index] : null;
      preference.setSummary(summary);
      // A changed language list sets the language flag in AppPreferences; this only compares with
      // the saved list and does not store the new one.
      if (index >= 0 && preference.getKey().equals("langue_list")) {
        String oldList = appPreferences.getLanguageList();
        if (!newValue.equals(oldList)) {
          appPreferences.setLanguage(true);
        }
      }
    } else {
      preference.setSummary(newValue);
    }
    // Returning true lets the preference save the new value.
    return true;
  }

  /**
   * The cached instance is dropped when it is destroyed, so it never outlives its host activity.
   */
  public static SettingsFragment getInstance() {
    if (instance == null) {
      instance = new SettingsFragment();
    }
    return instance;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    instance = null;
  }

  @Override
  public void onCreatePreferences(Bundle bundle, String rootKey) {
    setPreferencesFromResource(R.xml.pref_general1, rootKey);
    bindPreference(findPreference("langue_list"));
    bindPreference(findPreference("notication_time"));
    bindPreference(findPreference("native_color"));
    bindPreference(findPreference("goal_target"));
    bindPreference(findPreference("text_size"));
  }
}
