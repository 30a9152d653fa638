/*
 * Holds, as immutable public fields, the data gathered about one account whose local edits have
 * stayed unsynced too long; SyncRecordEncoder turns it into a map to send.
 */
package sm.sync;

import java.util.UUID;

import app.store.SyncRecord;

/**
 * What is reported when local edits have waited too long for a sync.
 */
public class AccountDesyncReport {
    public final long accountId;
    public final String deviceId;
    /**
     * A boxed Boolean, so it may be null as well as true or false.
     */
    public final Boolean tokenExpired;
    public final UUID clientUuid;
    public final long baseRevision;
    public final SyncRecord syncRecord;
    public final long now;
    public final long dirtySpan;
    /**
     * Written out through AccountTime.FROM_MILLIS, so it leaves as epoch milliseconds.
     */
    public final AccountTime oldestDirty;

    public AccountDesyncReport(long accountId, String deviceId, Boolean tokenExpired, UUID clientUuid, long baseRevision,
                               SyncRecord syncRecord, long now, long dirtySpan, AccountTime oldestDirty) {
        this.accountId = accountId;
        this.deviceId = deviceId;
        this.tokenExpired = tokenExpired;
        this.clientUuid = clientUuid;
        this.baseRevision = baseRevision;
        this.syncRecord = syncRecord;
        this.now = now;
        this.dirtySpan = dirtySpan;
        this.oldestDirty = oldestDirty;
    }
}
