/*
 * Static queries about the device: its settings id, a tablet-sized screen, ChromeOS and its
 * milestone. It also holds two fixed answers that other code branches on.
 */
package sm.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Facts about the device the app runs on.
 */
public final class DeviceUtils {
    /**
     * Captures the digits between "/R" and the next "-", so a fingerprint containing "/R87-"
     * yields 87.
     */
    private static final Pattern CHROME_OS_MILESTONE = Pattern.compile("/R(\\d+)-");

    private DeviceUtils() {
    }

    /** The platform's id of this device for this app, or "" when it has none. */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id != null ? id : "";
    }

    public static boolean isTablet() {
        Configuration config = Resources.getSystem().getConfiguration();
        // 600dp smallest width is the common tablet threshold. It reads the system resources, so
        // the app's own configuration overrides don't affect it.
        return config.smallestScreenWidthDp >= 600;
    }

    /** Android apps on ChromeOS run on a device named like "*_cheets". */
    public static boolean isChromebook() {
        // Matches names that end in "_cheets" or start with "cheets_", with at least one other
        // character either way. A null device name never matches.
        return Build.DEVICE != null && Build.DEVICE.matches(".+_cheets|cheets_.+");
    }

    /** The ChromeOS milestone from the build fingerprint, or 0 when it is not known. */
    public static int getChromeOsVersion() {
        Matcher m = CHROME_OS_MILESTONE.matcher(Build.FINGERPRINT == null ? "" : Build.FINGERPRINT);
        // find searches anywhere in the fingerprint. No match, or a null fingerprint read as "",
        // gives 0.
        return m.find() ? Integer.parseInt(m.group(1)) : 0;
    }

    /** The app's own screens are opened by class, so no other app can take the intent. */
    public static boolean useImplicitIntent() {
        return false;
    }

    /** No device known to this build needs suggestions turned off in the editor. */
    public static boolean needsNoSuggestionsFlag() {
        return false;
    }
}
