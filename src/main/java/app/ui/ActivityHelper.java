/*
 * Declares a member-less callback interface and two static void helpers that take an activity, a
 * callback or any value.
 */
package app.ui;

import android.app.Activity;

public class ActivityHelper {
    
    public interface ActivityCallback {
    }    
    public static void bindCallback(Activity activity, ActivityCallback callback) {
    }

    public static void ignore(Object value) {
    }
}
