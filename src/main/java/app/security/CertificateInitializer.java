/*
 * Stores the application context once; later calls log a warning and keep the first value.
 */
package app.security;

import android.content.Context;
import android.util.Log;

import javax.annotation.CheckReturnValue;

@CheckReturnValue
final class CertificateInitializer {
    private static final Object lock = new Object();
    private static Context appContext;

    static synchronized void initialize(Context context) {
        if(CertificateInitializer.appContext != null) {
            Log.w("GoogleCertificates", "GoogleCertificates has been initialized already");
            return;
        }

        // A null context leaves the field unset, so a later call can still initialize it.
        if(context != null) {
            CertificateInitializer.appContext = context.getApplicationContext();
        }
    }
}
