/*
 * Serves feature switches and an update time window from Firebase Remote Config, falling back to
 * built-in defaults when the client is absent or a value is unusable. One instance, built on the
 * application context, is shared through getInstance. fetchConfig creates the client and starts an
 * asynchronous fetch-and-activate. Every typed read goes through readBoolean or readLong, which
 * accept a remote value only when its source equals 2. The region check falls back to
 * RegionChecker, and the new-editor choice is latched into InternalPrefs once it turns on.
 */
package app.store;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.HashMap;
import java.util.Set;
import java.util.logging.Logger;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.sylalor.colornote.data.InternalPrefs;
import app.config.ConfigSettings;
import app.config.ConfigValues;
import app.layout.DisplayUtils;
import app.notify.DebugLog;
import sm.platform.Platform;
import sm.log.ErrorReporter;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class RemoteConfig {
    private static final Logger log = Logger.getLogger("ColorNote.RemoteConfig");
    /**
     * Created lazily in getInstance and kept for the life of the process.
     */
    private static RemoteConfig instance;
    private final Context appContext;
    /**
     * Stays null until fetchConfig creates the client; while it is null, every read returns its
     * fallback.
     */
    private FirebaseRemoteConfig firebaseConfig;
    private boolean fetchStarted;
    /**
     * Fallbacks used by getBoolean and getLong; a key not listed here gets a null fallback.
     */
    private HashMap<String, Object> defaults = new HashMap<String, Object>();
    private boolean playServicesAvailable;

    private RemoteConfig(Context context) {
        this.appContext = context.getApplicationContext();
        setDefaults();
    }

    private void setDefaults() {
        // 60 * 60 * 24 = 86400 seconds, used as the minimum fetch interval unless a remote value
        // replaces it.
        defaults.put("config_fetch_interval", 60 * 60 * 24L); // 24hours.
        // With both bounds at 0 there is no update window; see isInUpdateWindow.
        defaults.put("update_from", 0L);
        defaults.put("update_to", 0L);
        defaults.put("use_bottom_navigation", true);
        defaults.put("use_bottom_editor_menu", false);
        defaults.put("ui_editor_type_2", 0L);
        defaults.put("show_account_settings", false);

        defaults.put("check_facebook_account", true);
    }

    /**
     * Synchronized so that concurrent first calls create only one instance; the context passed on
     * later calls is ignored.
     */
    public synchronized static RemoteConfig getInstance(Context context) {
        if (instance == null) {
            instance = new RemoteConfig(context);
        }
        return instance;
    }

    private Boolean readBoolean(String key, Boolean defValue) {
        try {
            if (firebaseConfig != null) {
                ConfigValues values = firebaseConfig.getValue(key);
                // Only a value whose source equals 2 is used; any other source falls through to
                // defValue.
                if (values.getSource() == 2) {
                    return values.getBoolean();
                }
            }
        } catch (IllegalArgumentException e) {
            DebugLog.noop("Bad RemoteConfig Boolean Value");
        }
        return defValue;
    }


    public void fetchConfig() {
        Context context = appContext;
        try {
            // Setup runs only while the client is null. If Play services are unavailable or the
            // device is excluded, the client stays null and a later call tries again.
            if (firebaseConfig == null) {
                playServicesAvailable = com.google.android.gms.common.GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == 0;

                // isFetchSupported excludes one device model by name.
                if (playServicesAvailable && isFetchSupported()) {
                    Platform.initialize(context);
                    firebaseConfig = FirebaseRemoteConfig.getInstance();
                    ConfigSettings configSettings = new ConfigSettings.Builder()
                            .setDeveloperModeEnabled(false)
                            .setMinimumFetchIntervalInSeconds(getFetchInterval())
                            .build();

                    firebaseConfig.setConfigSettingsAsync(configSettings);
                    // The fetch runs asynchronously, and the listener below only logs the outcome.
                    Task<Boolean> task = firebaseConfig.fetchAndActivate();
                    task.addOnCompleteListener(new OnCompleteListener<Boolean>() {
                        @Override
                        public void onComplete(Task<Boolean> task) {
                            boolean ok = task.isSuccessful();
                            if (ok) {
                                log.fine("Remote config fetch success=" + task.getResult());
                            } else {
                                log.fine("Remote config fetch failed");
                            }
                        }
                    });
                    if (DisplayUtils.isThreadGuarded("GoogleApiHandler")) {
                        log.fine("ThreadGuard : GoogleApiHandler");
                    }

                    fetchStarted = true;
                } else {
                    fetchStarted = false;
                }
            }
        } catch (RuntimeException | VerifyError e) {
            // fighting against Dalvik VerifyError
            e.printStackTrace();

            String detail = null;
            try {
                // Adds the app's signature hashes to the report; for hashes a and b the detail
                // becomes "sign:a:::b:::". If the lookup fails before "sign:" is assigned, detail
                // stays null.
                Set<String> signs = ErrorReporter.signatureHashes(context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures);
                detail = "sign:";
                for (String s : signs) {
                    detail += s + ":::";
                }

            } catch (Exception ignored) {
            }

            ErrorReporter.defaultReport()
                    .message("FIREBASE INIT ERROR")
                    .exception(e)
                    .detail(detail)
                    .send();
        }
    }

    public boolean isInChina() {
        // "is_in_china" has no entry in defaults, so null here means no usable remote value.
        Boolean value = readBoolean("is_in_china", null);

        if (value != null) {
            return value;
        }

        // fallback to RegionChecker if remote-config is not available

        return RegionChecker.getInstance(appContext).isChinaRegion();
    }

    /**
     * Both bounds are inclusive. With from 100 and to 200, times 100 and 200 return true and 201
     * returns false; both bounds at 0 disable the window.
     */
    public boolean isInUpdateWindow(long time)
    {
        long from = getLong("update_from");
        long to = getLong("update_to");

        if (from == 0 && to == 0) {
            return false;
        }

        if (time < from) {
            return false;
        }

        if (time > to) {
            return false;
        }

        return true;
    }

    public boolean isNewEditorEnabled() {
        // Once enabled, the choice is stored locally, so later calls return true whatever the
        // remote value becomes.
        if (InternalPrefs.isBottomEditorMenu(appContext)) {
            return true;
        }

        long type = getLong("ui_editor_type_2");
        // Types 2 and 4 enable it for everyone, while 1 and 3 enable it only for beta users. For
        // example, type 3 gives true for a beta user and false otherwise.
        final boolean enabled = type == 2 || type == 4 || (BetaPrefs.isBetaUser(appContext) && (type == 1 || type == 3));
        if (enabled)   {
            InternalPrefs.setBottomEditorMenu(appContext, true);
        }

        return enabled;
    }

    private boolean getBoolean(String key) {
        return readBoolean(key, (Boolean) getDefault(key));
    }

    private Object getDefault(String key) {
        return defaults.get(key);
    }

    private long getFetchInterval() {
        return getLong("config_fetch_interval");
    }

    private long getLong(String key) {
        return readLong(key, (Long) getDefault(key));
    }

    private boolean isFetchSupported()
    {
        // The only excluded device model; every other model may fetch.
        if ("LG-E615f".equals(Build.MODEL)) {
            return false;
        }

        return true;
    }

    /**
     * Follows the same source and exception rules as readBoolean, for long values.
     */
    private Long readLong(String key, Long defValue) {
        try {
            if (firebaseConfig != null) {
                ConfigValues values = firebaseConfig.getValue(key);
                if (values.getSource() == 2) {
                    return values.getLong();
                }
            }
        } catch (IllegalArgumentException e) {
            DebugLog.noop("Bad RemoteConfig Long Value");
        }

        return defValue;
    }

    public boolean shouldCheckFacebookAccount() {
        return getBoolean("check_facebook_account");
    }

    public boolean usesSimpleEditor() {
        long type = getLong("ui_editor_type_2");
        // Only types 1 and 2 count here, unlike isNewEditorEnabled, which also accepts 3 and 4.
        return type == 2 || type == 1;
    }

    public boolean isOutsideChina() {
        return !isInChina();
    }

    public boolean shouldShowAccountSettings() {
        return getBoolean("show_account_settings");
    }
}
