/*
 * Shows the preference XML through a data store that sends every read and write to the default
 * shared preferences. List preferences only hand over strings, so the store saves keys in INT_KEYS
 * as ints and reads them back as strings. All other keys are stored exactly as given. The backup
 * entries get their intents after the XML is inflated.
 */
package sm.settings;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceDataStore;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import com.sylalor.colornote.R;
import com.sylalor.colornote.data.Preferences;

import app.store.IntentFactory;

/**
 * The settings screen over res/xml/preferences.xml. A nested screen is shown by a new instance
 * whose preference root argument names it. Values go to the default shared preferences that
 * data.Preferences reads.
 */
public class SettingsFragment extends PreferenceFragmentCompat {

    /** Keys the app reads as ints, while list preferences hand over their values as strings. */
    static final Set<String> INT_KEYS = new HashSet<String>(Arrays.asList(
            Preferences.TEXT_SIZE, Preferences.LAYOUT_SETTING));

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(requireContext());
        // Set before the XML is inflated, so the preferences read their first values through this
        // store.
        getPreferenceManager().setPreferenceDataStore(new PreferenceDataStore() {
            @Override
            public void putString(String key, String value) {
                if (INT_KEYS.contains(key)) {
                    // A value that is not numeric throws NumberFormatException; "2" is stored as
                    // the int 2.
                    prefs.edit().putInt(key, Integer.parseInt(value)).apply();
                } else {
                    prefs.edit().putString(key, value).apply();
                }
            }

            @Override
            public String getString(String key, String defValue) {
                if (INT_KEYS.contains(key)) {
                    // Reading the int back as text keeps the list showing the saved entry: int 2
                    // answers "2", and a missing key answers defValue rather than "0".
                    return prefs.contains(key) ? String.valueOf(prefs.getInt(key, 0)) : defValue;
                }
                return prefs.getString(key, defValue);
            }

            @Override
            public void putInt(String key, int value) {
                // Int and boolean values need no conversion and go straight to the shared
                // preferences.
                prefs.edit().putInt(key, value).apply();
            }

            @Override
            public int getInt(String key, int defValue) {
                return prefs.getInt(key, defValue);
            }

            @Override
            public void putBoolean(String key, boolean value) {
                prefs.edit().putBoolean(key, value).apply();
            }

            @Override
            public boolean getBoolean(String key, boolean defValue) {
                return prefs.getBoolean(key, defValue);
            }
        });
        // rootKey picks which screen of the XML is inflated, so only that screen's preferences can
        // be found below.
        setPreferencesFromResource(R.xml.preferences, rootKey);
        // The local backups: their list, and a backup now, which the list then shows.
        Preference backups = findPreference("pref_backup");
        // findPreference returns null when the shown screen lacks pref_backup, and both intents
        // are then skipped. The lookup of pref_backup_now is not checked, so it must be on the
        // same screen as pref_backup.
        if (backups != null) {
            backups.setIntent(IntentFactory.backupTabIntent(requireContext()));
            findPreference("pref_backup_now").setIntent(IntentFactory.sdcardBackupIntent(requireContext()));
        }
    }
}
