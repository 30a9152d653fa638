/*
 * Rate-limits automatic work by comparing the stored time of the last automatic sync or backup
 * with the current clock. Callers ask isSyncAllowed or isBackupAllowed before running and call
 * recordRun afterwards. Unless recordRun stores a new time, the gate stays open.
 */
package sm.schedule;

import android.content.Context;

import com.sylalor.colornote.data.SyncPrefs;

import java.util.logging.Logger;

/**
 * Decides whether an automatic sync or backup is due, from the times of the last ones.
 */
public final class SchedulingGate {
    private static final Logger logger = Logger.getLogger("ColorNote.SchedulingGate");
    /** Daily and power-connected syncs run at most once in this time. */
    static final long SYNC_INTERVAL = 12 * 60 * 60 * 1000L;
    /** Automatic backups run at most once a day. */
    static final long BACKUP_INTERVAL = 24 * 60 * 60 * 1000L;

    private SchedulingGate() {
    }

    public static boolean isSyncAllowed(Context context) {
        return isDue(SyncPrefs.getLastAutoSyncTime(context), SYNC_INTERVAL);
    }

    public static boolean isBackupAllowed(Context context) {
        return isDue(SyncPrefs.getLastAutoSdBackupTime(context), BACKUP_INTERVAL);
    }

    /** Records an automatic run, so the gate waits a full interval before the next one. */
    public static void recordRun(Context context, boolean synced, boolean backedUp, String source) {
        // Both stamps share one timestamp, so a combined run records sync and backup at the same
        // instant.
        long now = System.currentTimeMillis();
        if (synced) {
            SyncPrefs.saveLastAutoSyncTime(context, now);
        }
        if (backedUp) {
            SyncPrefs.saveLastAutoSdBackupTime(context, now);
        }
        logger.fine("scheduled run: " + source + " sync=" + synced + " backup=" + backedUp);
    }

    static boolean isDue(long lastRun, long interval) {
        // A sync last recorded 11 hours ago gives false and one 12 hours ago gives true. If the
        // stored time is ahead of the clock, the difference is negative, so nothing is due until
        // the clock has passed it by a full interval.
        return System.currentTimeMillis() - lastRun >= interval;
    }
}
