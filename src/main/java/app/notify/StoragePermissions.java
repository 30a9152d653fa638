/*
 * Checks, requests and recovers storage access for an Activity. When
 * FeatureFlags.requiresReadStoragePermission() is true, read and write are checked, explained and
 * requested together; otherwise only write is. allGranted reads the results returned by the
 * request, and openAppSettings opens the system page for this package. restartIfStorageUnavailable
 * schedules a relaunch of the current intent and ends the process when the external storage
 * directory exists but can't be read or written.
 */
package app.notify;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import java.io.File;

import sm.permissioncheck.PermissionChecker;
import sm.util.FeatureFlags;

public class StoragePermissions {

    /**
     * Returns true when any required permission is not granted, and false only when all of them
     * are granted.
     */
    public static boolean hasStoragePermission(Context context) {
        if (FeatureFlags.requiresReadStoragePermission()) {
            return PermissionChecker.checkSelfPermission(context, READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED ||
                    PermissionChecker.checkSelfPermission(context, WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED;
        }
        return PermissionChecker.checkSelfPermission(context, WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns true when the rationale should be shown for either checked permission.
     */
    public static boolean shouldShowStorageRationale(Activity activity) {
        if (FeatureFlags.requiresReadStoragePermission()) {
            return ActivityCompat.shouldShowRequestPermissionRationale(activity, READ_EXTERNAL_STORAGE) ||
                    ActivityCompat.shouldShowRequestPermissionRationale(activity, WRITE_EXTERNAL_STORAGE);
        }
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, WRITE_EXTERNAL_STORAGE);
    }

    public static void requestStoragePermission(Activity activity, int requestCode) {
        if (FeatureFlags.requiresReadStoragePermission()) {
            ActivityCompat.requestPermissions(activity, new String[]{
                            READ_EXTERNAL_STORAGE,
                            WRITE_EXTERNAL_STORAGE
                    },
                    requestCode);
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{
                            WRITE_EXTERNAL_STORAGE
                    },
                    requestCode);
        }
    }

    /**
     * An empty results array returns false; otherwise every entry must be PERMISSION_GRANTED.
     */
    public static boolean allGranted(int[] results) {
        if (results.length < 1) {
            return false;
        }
        for (int result : results) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void restartIfStorageUnavailable(Activity activity) {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        // An empty path or a missing directory returns without doing anything.
        if (TextUtils.isEmpty(path)) {
            return;
        }

        File dir = new File(path);
        if (!dir.exists()) {
            return;
        }

        // The relaunch reuses the Activity's own intent as a mutable PendingIntent, fired by an
        // RTC alarm one second later. System.exit(0) then ends the process before that alarm
        // fires.
        if (!dir.canRead() || !dir.canWrite()) {
            int flags = Intent.FLAG_ACTIVITY_NEW_TASK;
            PendingIntent pIntent = PendingIntentFactory.getMutableActivity(activity,
                    activity.getIntent(), flags);
            AlarmManager mgr = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, pIntent);
            System.exit(0);
        }
    }

    /**
     * The outcome returns to the caller's onActivityResult with requestCode, where permissions can
     * be checked again.
     */
    public static void openAppSettings(Activity activity, int requestCode) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);
        activity.startActivityForResult(intent, requestCode);
    }


}
