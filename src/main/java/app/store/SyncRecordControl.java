/*
 * Records sync events, stamping them with times from the injected TimestampSource and writing them
 * through SyncRecordStore. Each add method catches IOException, which it logs and reports, and
 * RuntimeException, which it only reports. None of the add methods throws to its caller, while
 * loadRecord lets IOException through.
 */
package app.store;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import sm.report.ExceptionInfo;
import sm.job.SyncJobResult;
import sm.log.ErrorReporter;
import sm.sync.AccountTime;
import sm.sync.LogEntry;
import sm.sync.TimestampSource;

public class SyncRecordControl {
    private static final Logger LOG = Logger.getLogger("ColorNote.SyncRecordControl");
    private final TimestampSource timeSource;
    private final SyncRecordStore recordStore;
    private final ErrorReporter reporter;


    public SyncRecordControl(TimestampSource timeSource, SyncRecordStore recordStore, ErrorReporter reporter) {
        this.timeSource = timeSource;
        this.recordStore = recordStore;
        this.reporter = reporter;
    }

    /**
     * Swallows any failure of the reporter itself and logs it, so error handling inside the add
     * methods can't throw.
     */
    private void reportSafely(String msg, Throwable t) {
        try {
            reporter.newReport()
                    .message(msg)
                    .exception(t).send();

        } catch (Exception e) {
            LOG.log(Level.SEVERE, "reportSafely() failed", e);
        }
    }

    public void addAuthRecord() {
        try {
            AccountTime now = timeSource.now();
            // The store also writes the created time in this same commit if none is stored yet.
            recordStore.writeAuthRecord(now);
        } catch (IOException e) {
            LOG.log(Level.WARNING, "can't save auth record", e);
            reportSafely("SyncRecordControl.addAuthRecord() IOE", e);
        } catch (RuntimeException e) {
            reportSafely("SyncRecordControl.addAuthRecord() RTE", e);
        }
    }

    public void addSyncErrorRecord(Throwable t, String msg) {
        try {
            AccountTime now = timeSource.now();
            // The same timestamp stamps the error entry and, if none is stored yet, the created
            // time.
            ExceptionInfo info = ExceptionInfo.of(t);
            LogEntry err = new LogEntry(now, msg, info);
            recordStore.writeSyncErrorRecord(err);
        } catch (IOException e) {
            LOG.log(Level.WARNING, "can't save SyncRecord(SyncError)", e);
            reportSafely("SyncRecordControl.addSyncRecord(SyncError) IOE", e);
        } catch (RuntimeException e) {
            reportSafely("SyncRecordControl.addSyncRecord(SyncError) RTE", e);
        }
    }

    public void addSyncJobRecord(SyncJobResult result) {
        try {
            AccountTime now = timeSource.now();
            recordStore.writeSyncJobRecord(now, result);
        } catch (IOException e) {
            LOG.log(Level.WARNING, "can't save SyncRecord(SyncJobResult)", e);
            reportSafely("SyncRecordControl.addSyncRecord(SyncJobResult) IOE", e);
        } catch (RuntimeException e) {
            reportSafely("SyncRecordControl.addSyncRecord(SyncJobResult) RTE", e);
        }
    }

    /**
     * Load current SyncRecord.
     * Create SyncRecord if needed.
     */
    public SyncRecord loadRecord() throws IOException {
        // The current time becomes the created time only when none is stored; an existing one is
        // kept.
        AccountTime now = timeSource.now();
        return recordStore.loadRecord(now);
    }

}
