package app.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import app.permission.PackageInfoProvider;

/**
 * Class allowing for collection of metadata from packages.
 */
public class PackageMetadata {

    /**
     * Gets the GMS version for a given package.
     *
     * @param context     The context to use for the lookup.
     * @param packageName The package name for a given app.
     * @return The GMS version for apps or -1.
     */
    public static int getGmsVersion(Context context, String packageName) {
        // A package that is not found comes back as null and maps to -1.
        final PackageInfo packageInfo = getPackageInfo(context, packageName);

        if (packageInfo == null || packageInfo.applicationInfo == null) {
            return -1;
        }
        final Bundle metaData = packageInfo.applicationInfo.metaData;
        if (metaData == null) {
            return -1;
        }
        // Missing metadata key also gives -1, matching the other failure returns.
        return metaData.getInt("com.google.android.gms.version", -1);
    }

    /**
     * Fetch PackageInfo for a given package. The PackageInfo object
     * contains the ApplicationInfo object and the information pulled from
     * the manifest. Returns null if the package is not found.
     */
    private static PackageInfo getPackageInfo(Context context, String packageName) {
        // Returns null instead of throwing when the package is absent.
        try {
            return PackageInfoProvider.getChecker(context).getPackageInfo(packageName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Checks if the given package is in the stopped state.
     *
     * @param context     The context to use for the lookup.
     * @param packageName The package name for a given app.
     * @return true if the application info has the stopped flag set.
     */
    public static boolean isPackageStopped(Context context, String packageName) {
        // Returns true only when FLAG_STOPPED is set in the application flags; a missing package
        // returns false.
        try {
            int flags = PackageInfoProvider.getChecker(context).getApplicationInfo(packageName, 0).flags;
            if ((flags & ApplicationInfo.FLAG_STOPPED) != 0) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return false;
    }
}
