/*
 * Stand-in for Firebase's app object (FirebaseApp), under the name the app's copies of Firebase
 * code use. Firebase is not served; this only keeps the application context it is started with.
 */
package sm.platform;

import android.content.Context;

public class Platform {
    /** A listener type of the app object; it declares nothing to implement. */
    public interface Callback {
    }

    private static Platform instance;

    private final Context context;

    private Platform(Context context) {
        this.context = context;
    }

    /**
     * Never returns null, where FirebaseApp.initializeApp gives null when no Firebase options are
     * found.
     */
    public static synchronized Platform initialize(Context context) {
        if (instance == null) {
            instance = new Platform(context.getApplicationContext());
        }
        return instance;
    }

    /** Like FirebaseApp.getInstance(), it fails until initialize has run. */
    public static synchronized Platform getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Platform is not initialized");
        }
        return instance;
    }

    public Context getContext() {
        return context;
    }
}
