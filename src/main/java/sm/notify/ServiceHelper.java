/*
 * Pairs each started service with a partial wake lock, found again through an int id carried in
 * the intent's extras. acquireWakeLock stores the lock under the next id, startForegroundWork puts
 * that id into the intent, and finishIntent reads it back and releases the lock. Each lock also
 * times out by itself, so a service that never finishes its intent keeps the device awake for at
 * most one minute.
 */
package sm.notify;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.SparseArray;

import androidx.core.content.ContextCompat;

/**
 * Starts the app's work services and keeps the device awake while they run. A service started
 * here holds a wake lock until it hands its intent to {@link #finishIntent(Intent)}.
 */
public final class ServiceHelper {
    static final String EXTRA_WAKE_LOCK_ID = "sm.notify.WAKE_LOCK_ID";
    /** How long a started service may keep the device awake before finishing its intent. */
    static final long START_WAKE_LOCK_TIMEOUT = 60 * 1000L;

    /**
     * Shared by all threads and guarded by its own monitor; it maps each id to its lock until the
     * lock is released.
     */
    private static final SparseArray<PowerManager.WakeLock> wakeLocks = new SparseArray<PowerManager.WakeLock>();
    /**
     * Starts at 1 because 0 is what finishIntent reads when the extra is missing.
     */
    private static int nextId = 1;

    private ServiceHelper() {
    }

    /** Starts the service as a foreground service, awake until the service finishes the intent. */
    public static void startForegroundWork(Context context, Intent intent) {
        int id = acquireWakeLock(context, START_WAKE_LOCK_TIMEOUT, "ServiceHelper:" + intent.getComponent());
        intent.putExtra(EXTRA_WAKE_LOCK_ID, id);
        try {
            ContextCompat.startForegroundService(context, intent);
        } catch (RuntimeException e) {
            releaseWakeLock(id);
            throw e;
        }
    }

    /** Releases the wake lock taken when the intent's service was started. */
    public static void finishIntent(Intent intent) {
        int id = intent.getIntExtra(EXTRA_WAKE_LOCK_ID, 0);
        if (id != 0) {
            releaseWakeLock(id);
        }
    }

    /** A partial wake lock that times out after {@code timeout} ms; returns its id. */
    public static int acquireWakeLock(Context context, long timeout, String tag) {
        PowerManager pm = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock lock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, tag);
        // Not reference counted, so a single release always frees the lock.
        lock.setReferenceCounted(false);
        lock.acquire(timeout);
        synchronized (wakeLocks) {
            int id = nextId++;
            wakeLocks.put(id, lock);
            return id;
        }
    }

    public static void releaseWakeLock(int id) {
        PowerManager.WakeLock lock;
        synchronized (wakeLocks) {
            lock = wakeLocks.get(id);
            // The entry is removed under the monitor but the lock is released outside it; a second
            // release of the same id finds nothing and does nothing.
            wakeLocks.remove(id);
        }
        // isHeld is false once the timeout has run out, and the release is then skipped.
        if (lock != null && lock.isHeld()) {
            lock.release();
        }
    }
}
