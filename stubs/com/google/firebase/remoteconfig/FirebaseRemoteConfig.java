/*
 * Stand-in for Firebase Remote Config, which Maven Central does not serve and which needs
 * Google's servers. There are no remote values here: a fetch activates nothing and every value
 * comes from the static source, so the app keeps its local defaults.
 */
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import app.config.ConfigSettings;
import app.config.ConfigValues;

public class FirebaseRemoteConfig {
    /** FirebaseRemoteConfig.VALUE_SOURCE_STATIC: no default and no remote value. */
    public static final int VALUE_SOURCE_STATIC = 0;

    private static FirebaseRemoteConfig instance;

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public Task<Void> setConfigSettingsAsync(ConfigSettings settings) {
        // Settings are ignored; Firebase applies them to later fetches.
        return Tasks.forResult(null);
    }

    /** Nothing is fetched, so nothing new is activated. */
    public Task<Boolean> fetchAndActivate() {
        return Tasks.forResult(false);
    }

    public ConfigValues getValue(String key) {
        // Every key yields 0 and false; Firebase would return its set default or fetched value.
        return new ConfigValues() {
            @Override
            public long getLong() {
                return 0L;
            }

            @Override
            public boolean getBoolean() {
                return false;
            }

            @Override
            public int getSource() {
                return VALUE_SOURCE_STATIC;
            }
        };
    }
}
