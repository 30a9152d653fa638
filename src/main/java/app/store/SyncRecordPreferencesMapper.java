/*
 * Maps SyncRecord fields to individual SharedPreferences keys. The write methods only stage
 * changes in the caller's editor and leave the commit to the caller. readRecord fills an existing
 * record. For the last auth, sync and checkout times, 0 means absent: writing null stores 0, and
 * reading 0 yields null. The created time and the sync error are detected with contains instead,
 * so a stored 0 still counts as present.
 */
package app.store;

import android.content.SharedPreferences;

import java.util.logging.Logger;

import sm.report.ExceptionInfo;
import sm.sync.AccountTime;
import sm.sync.LogEntry;

public class SyncRecordPreferencesMapper {
    private static final Logger LOG = Logger.getLogger("ColorNote.SyncRecordPreferencesMapper");

    private AccountTime readLastAuthTime(SharedPreferences p) {
        long key = p.getLong("LAST_AUTH_SUCCESS_TIME", 0);
        // A stored 0 and a missing key both return null.
        return key != 0 ? new AccountTime(key) : null;
    }

    private AccountTime readLastCheckoutTime(SharedPreferences p) {
        long key = p.getLong("LAST_SYNC_CHECKOUT_TIME_MILLIS", 0);
        return key != 0 ? new AccountTime(key) : null;
    }

    private LogEntry readSyncError(SharedPreferences p) {
        // The error timestamp key alone decides whether an error exists; the three strings are
        // read only after this check.
        if (!p.contains("SYNC_ERROR_TIME_MILLIS")) {
            return null;
        }

        long key = p.getLong("SYNC_ERROR_TIME_MILLIS", 0);
        // Missing strings read as empty, so the entry is still built.
        String msg = p.getString("SYNC_ERROR_MESSAGE", "");
        String exceptionName = p.getString("SYNC_ERROR_EXCEPTION_NAME", "");
        String exceptionMsg = p.getString("SYNC_ERROR_EXCEPTION_MSG", "");
        ExceptionInfo info = new ExceptionInfo(exceptionName, exceptionMsg);
        return new LogEntry(new AccountTime(key), msg, info);
    }

    private AccountTime readLastSyncTime(SharedPreferences p) {
        long key = p.getLong("LAST_SYNC_TIME_MILLIS", 0);
        return key != 0 ? new AccountTime(key) : null;
    }

    void writeCreatedTime(SharedPreferences.Editor e, AccountTime t) {
        LOG.fine("CREATED_TIME " + t.millis);
        e.putLong("CREATED_TIME", t.millis);
    }

    /**
     * sp must be the preferences the editor came from. The check sees only committed values, so a
     * created time that is staged but not yet committed is not seen.
     */
    void writeCreatedTimeIfAbsent(SharedPreferences sp, SharedPreferences.Editor e, AccountTime t) {
        if (!sp.contains("CREATED_TIME")) {
            writeCreatedTime(e, t);
        }
    }

    void writeLastAuthTime(SharedPreferences.Editor e, AccountTime t) {
        // Null is stored as 0, which readLastAuthTime turns back into null.
        long millis = t != null ? t.millis : 0;
        LOG.fine("LAST_AUTH_SUCCESS_TIME " + millis);
        e.putLong("LAST_AUTH_SUCCESS_TIME", millis);
    }

    void writeLastCheckoutTime(SharedPreferences.Editor e, AccountTime t) {
        long millis = t != null ? t.millis : 0;
        LOG.fine("LAST_SYNC_CHECKOUT_TIME_MILLIS " + millis);
        e.putLong("LAST_SYNC_CHECKOUT_TIME_MILLIS", millis);
    }

    void writeSyncError(SharedPreferences.Editor e, LogEntry err) {
        // Null clears all four error keys, so readSyncError then returns null.
        if (err == null) {
            LOG.fine("removing SYNC_ERROR_TIME_MILLIS");
            e.remove("SYNC_ERROR_TIME_MILLIS");
            LOG.fine("removing SYNC_ERROR_MESSAGE");
            e.remove("SYNC_ERROR_MESSAGE");
            LOG.fine("removing SYNC_ERROR_EXCEPTION_NAME");
            e.remove("SYNC_ERROR_EXCEPTION_NAME");
            LOG.fine("removing SYNC_ERROR_EXCEPTION_MSG");
            e.remove("SYNC_ERROR_EXCEPTION_MSG");
            return;
        }

        // err.exception is read for its name and message, so the entry must carry exception info.
        LOG.fine("SYNC_ERROR_TIME_MILLIS " + err.timestamp.millis);
        e.putLong("SYNC_ERROR_TIME_MILLIS", err.timestamp.millis);
        LOG.fine("SYNC_ERROR_MESSAGE " + err.message);
        e.putString("SYNC_ERROR_MESSAGE", err.message);
        LOG.fine("SYNC_ERROR_EXCEPTION_NAME " + err.exception.name);
        e.putString("SYNC_ERROR_EXCEPTION_NAME", err.exception.name);
        LOG.fine("SYNC_ERROR_EXCEPTION_MSG " + err.exception.message);
        e.putString("SYNC_ERROR_EXCEPTION_MSG", err.exception.message);
    }

    void writeLastSyncTime(SharedPreferences.Editor e, AccountTime t) {
        long millis = t != null ? t.millis : 0;
        LOG.fine("LAST_SYNC_TIME_MILLIS " + millis);
        e.putLong("LAST_SYNC_TIME_MILLIS", millis);
    }

    void writeNoteCount(SharedPreferences.Editor e, int noteCount) {
        LOG.fine("SYNC_NOTE_COUNT " + noteCount);
        e.putInt("SYNC_NOTE_COUNT", noteCount);
    }

    /**
     * Fills every field except createdTime, which the caller already passed to the constructor.
     */
    void readRecord(SyncRecord r, SharedPreferences sp, SharedPreferences spSync) {
        r.lastAuthTime = readLastAuthTime(sp);
        r.lastSyncTime = readLastSyncTime(sp);
        r.lastCheckoutTime = readLastCheckoutTime(sp);
        r.notesCount = readNoteCount(sp);
        r.lastSyncError = readSyncError(sp);
    }

    AccountTime readCreatedTime(SharedPreferences p) {
        if (!p.contains("CREATED_TIME")) {
            return null;
        }
        // contains was checked above, so the 0 default is not what gets returned for a stored
        // long.
        long key = p.getLong("CREATED_TIME", 0);
        return new AccountTime(key);
    }

    private int readNoteCount(SharedPreferences p) {
        return p.getInt("SYNC_NOTE_COUNT", 0);
    }
}
