/*
 * Turns usage events into lines on one java.util.logging logger: session start and end go out at
 * FINE with the activity's simple class name, and other events go out at INFO as a single line.
 */
package app.layout;

import android.app.Activity;
import android.content.Context;

import java.util.logging.Logger;

/**
 * Usage events. They are written to the log only; nothing is sent off the device.
 */
public final class Analytics {
    private static final Logger logger = Logger.getLogger("ColorNote.Analytics");

    private Analytics() {
    }

    public static void startSession(Activity activity) {
        logger.fine("session start: " + activity.getClass().getSimpleName());
    }

    public static void endSession(Activity activity) {
        logger.fine("session end: " + activity.getClass().getSimpleName());
    }

    /** An event of a category and action, with optional parameters as key, value pairs. */
    public static void logEvent(Context context, String category, String action, String... params) {
        StringBuilder sb = new StringBuilder(category).append(' ').append(action);
        // Params are read as key, value pairs, and a trailing key with no value is dropped, so
        // ("a", "1", "b") adds only " a=1".
        for (int i = 0; i + 1 < params.length; i += 2) {
            sb.append(' ').append(params[i]).append('=').append(params[i + 1]);
        }
        logger.info(sb.toString());
    }
}
