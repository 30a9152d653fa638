/*
 * Binds and unbinds Android services through one lazily created, process-wide instance. It refuses
 * to bind when the intent names an explicit component whose package is in the stopped state.
 * bindService fills in the context's class name as the tag and delegates to bindWithTag.
 */
package sm.connection;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.util.Log;

import java.util.Collections;
import java.util.List;

import app.util.PackageMetadata;

public class ServiceRegistry {
    /**
     * Volatile, so the double-checked lock in getInstance never hands out a reference before the
     * constructor's writes are visible to other threads.
     */
    private static volatile ServiceRegistry instance;
    private static final Object lock = new Object();
    private final List<String> allowedPackages = Collections.emptyList();
    private final List<String> pendingPackages = allowedPackages;
    private final List<String> trackedPackages = pendingPackages;
    private final List<String> ignoredPackages = trackedPackages;

    private ServiceRegistry() {}

    public static ServiceRegistry getInstance() {
        ServiceRegistry registry = instance;
        if (registry == null) {
            synchronized (lock) {
                // Read again under the lock, because another thread may have created the instance
                // between the first check and acquiring the lock.
                registry = instance;
                if (registry == null) {
                    registry = new ServiceRegistry();
                    instance = registry;
                }
            }
        }
        return registry;
    }

    public final boolean bindWithTag(Context context, String logTag, Intent intent, ServiceConnection connection, int flags) {
        boolean block = false;
        ComponentName component = intent.getComponent();
        // Only an explicit component is checked, so an intent with no component always goes on to
        // bindService. A package in the stopped state is refused and false is returned.
        if (component != null && PackageMetadata.isPackageStopped(context, component.getPackageName())) block = true;
        if (block) {
            Log.w("ConnectionTracker", "Attempted to bind to a service in a STOPPED package.");
            return false;
        }
        return context.bindService(intent, connection, flags);
    }

    public boolean bindService(Context context, Intent intent, ServiceConnection conn, int flags) {
        return bindWithTag(context, context.getClass().getName(), intent, conn, flags);
    }

    @SuppressLint("UntrackedBindService")
    public void unbindService(Context context, ServiceConnection conn) {
        // Goes straight to the context with no stopped-package check; pass the same connection
        // object that was bound.
        context.unbindService(conn);
    }
}
