/*
 * Checks whether the active local account looks out of sync with the server, and if so sends a
 * JSON desync report through the error reporter. detect opens a database connection, runs
 * checkAccount and closes the connection in a finally block. checkAccount only builds an
 * AccountDesyncReport when an account is active, the base time is at least minBaseAge old and the
 * oldest dirty note is at least minDirtyAge old. It then sends the report and runs onReport. The
 * ActionException and IOException failures caught while loading data end the check without
 * throwing.
 */
package sm.sync;

import android.database.Cursor;

import app.error.ActionException;
import app.error.WrappedActionException;
import sm.database.DatabaseConnection;
import sm.database.DatabaseFactory;
import sm.log.ErrorReporter;
import app.store.SyncRecord;
import app.store.SyncRecordControl;

import com.sylalor.colornote.data.NoteQueries;

import java.io.IOException;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import sm.json.JsonCodec;

public class AccountDesyncDetector {
    private static final Logger logger = Logger.getLogger("ColorNote.AccountDesyncDetector");

    private final AccountManager accountManager = new AccountManager();
    private final DatabaseFactory databaseFactory;
    private final SyncRecordControl syncRecordControl;
    private final DeviceIdControl deviceIdControl;
    private final SyncRecordEncoder reportConverter;
    private final TimestampSource timeSource;
    private final ErrorReporter errorReporter;
    private final Runnable onReport;
    private final NoteQueries queries;

    public AccountDesyncDetector(TimestampSource timeSource, DatabaseFactory databaseFactory, SyncRecordControl syncRecordControl,
                                 DeviceIdControl deviceIdControl, SyncRecordEncoder reportConverter,
                                 ErrorReporter errorReporter, Runnable onReport) {
        this.timeSource = timeSource;
        this.databaseFactory = databaseFactory;
        this.syncRecordControl = syncRecordControl;
        this.deviceIdControl = deviceIdControl;
        this.reportConverter = reportConverter;
        this.errorReporter = errorReporter;
        this.onReport = onReport;
        this.queries = new NoteQueries();
    }

    private void checkAccount(DatabaseConnection conn, long minBaseAge, long minDirtyAge) {
        Account2 localAccount;
        try {
            localAccount = accountManager.findActiveAccount(conn);
        } catch (ActionException ex) {
            logger.log(Level.SEVERE, "", ex);
            return;
        }

        if (localAccount == null) {
            logger.fine("No local account found. Skipping...");
            return;
        }

        AccountTime now = timeSource.now();

        SyncRecord syncRecord;
        try {
            syncRecord = syncRecordControl.loadRecord();
        } catch (IOException ex) {
            logger.log(Level.SEVERE, "SyncRecordControl.getSyncRecord() failed", ex);
            reportException("SyncRecordControl.getSyncRecord()", ex);
            return;
        }

        AccountTime createdTime = syncRecord.getCreatedTime();
        AccountTime lastAuthTime = syncRecord.getLastAuthTime();
        AccountTime lastServerUpdate = syncRecord.getLastCheckoutTime();

        // The base time is the last checkout time, else the last auth time, else the creation
        // time. The two fallbacks log a warning.
        AccountTime baseTime;
        if (lastServerUpdate != null) {
            baseTime = lastServerUpdate;
        } else if (lastAuthTime != null) {
            logger.log(Level.WARNING, "baseTime: lastAuthTime " + lastAuthTime);
            baseTime = lastAuthTime;
        } else {
            logger.log(Level.WARNING, "baseTime: createdTime " + createdTime);
            baseTime = createdTime;
        }

        // Ages are in milliseconds. For example, now = 10,000,000, base = 9,000,000 and minBaseAge
        // = 3,600,000 give a gap of 1,000,000, which is below the minimum, so nothing is reported.
        if ((now.millis - baseTime.millis) < minBaseAge) {
            return;
        }

        AccountTime oldestDirty;
        try {
            oldestDirty = oldestDirtyModifiedTime(conn);
        } catch (ActionException ex) {
            reportException("getOldestDirtyModifiedTime", ex);
            return;
        }

        // Null means no dirty note exists, so there is nothing to report.
        if (oldestDirty == null) {
            return;
        }

        long dirtySpan = now.millis - oldestDirty.millis;
        if (dirtySpan < minDirtyAge) {
            return;
        }

        String deviceId = deviceIdControl.deviceId();
        AuthToken token = localAccount.token;
        // tokenExpired stays null when there is no token, which keeps "no token" apart from "not
        // expired".
        Boolean tokenExpired = token != null ? token.isExpired(now.toDate()) : null;

        AccountDesyncReport report = new AccountDesyncReport(localAccount.id, deviceId,
                tokenExpired, localAccount.uuid, localAccount.revision, syncRecord,
                now.millis, dirtySpan, oldestDirty);
        // reportSafely swallows runtime failures, so onReport still runs when sending fails.
        reportSafely(report);
        onReport.run();
    }

    /**
     * The query's first row carries a flag in column 0 saying whether any dirty note exists, and
     * the oldest modification time in milliseconds in column 1. A result with no row is treated as
     * an error.
     */
    private AccountTime oldestDirtyModifiedTime(DatabaseConnection conn) throws ActionException {
        Cursor cursor = conn.query(queries.oldestDirtyTimeQuery, null);
        try {
            if (!cursor.moveToFirst()) {
                logger.severe("empty cursor");
                throw new ActionException();
            }
            int hasDirty = cursor.getInt(0);
            if (hasDirty == 0) {
                return null;
            }
            long millis = cursor.getLong(1);
            return new AccountTime(millis);
        } finally {
            cursor.close();
        }
    }

    /**
     * A runtime failure of the error reporter itself is only logged.
     */
    private void reportException(String title, Exception ex) {
        try {
            errorReporter.newReport()
                    .title(title)
                    .exception(ex)
                    .send();
        } catch (RuntimeException ex2) {
            logger.log(Level.SEVERE, "reportSafely(Exception) failed", ex2);
        }
    }

    private void reportSafely(AccountDesyncReport report) {
        try {
            sendReport(report);
        } catch (RuntimeException ex) {
            logger.log(Level.SEVERE, "reportSafely(AccountDesyncReport) failed", ex);
        }
    }

    public void detect(long minBaseAge, long minDirtyAge) throws WrappedActionException {
        DatabaseConnection conn = databaseFactory.open();
        try {
            checkAccount(conn, minBaseAge, minDirtyAge);
        } finally {
            conn.close();
        }
    }

    /**
     * Public and unguarded, so exceptions reach the caller. The report is turned into a map,
     * formatted as JSON and sent as the message of a report titled DesyncState.
     */
    public void sendReport(AccountDesyncReport report) {
        Map<String, Object> formatted = reportConverter.formatNotNull(report);
        String json = new JsonCodec(true).format(formatted);
        errorReporter.newReport()
                .title("DesyncState")
                .message(json)
                .send();

    }
}
