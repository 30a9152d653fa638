/*
 * Reports whether the calling thread runs the main Looper.
 */
package app.util;

import android.os.Looper;

public final class ThreadChecks {

    public static boolean isMainThread() {
        // A thread without a Looper gets null here, which never equals the main Looper, so the
        // result is false.
        return Looper.getMainLooper() == Looper.myLooper();
    }
}
