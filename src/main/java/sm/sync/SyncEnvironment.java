/*
 * Describes this build from the platform: the installed package's version name and its debuggable
 * flag; the flavor is always "default".
 */
package sm.sync;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * The installed app's version, flavor and build type, as reported to the server.
 */
public class SyncEnvironment {
    public final String versionName;
    public final String flavor;
    public final String buildType;

    SyncEnvironment(String versionName, String flavor, String buildType) {
        this.versionName = versionName;
        this.flavor = flavor;
        this.buildType = buildType;
    }

    public static SyncEnvironment create(Context context) {
        String versionName;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // A null version name and a package that cannot be found both fall back to "0".
            versionName = info.versionName != null ? info.versionName : "0";
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "0";
        }
        // The build type comes from the runtime FLAG_DEBUGGABLE bit, so a debuggable install
        // reports "debug".
        boolean debuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        return new SyncEnvironment(versionName, "default", debuggable ? "debug" : "release");
    }

    public String getVersionName() {
        return versionName;
    }

    public String getVersion() {
        return versionName;
    }
}
