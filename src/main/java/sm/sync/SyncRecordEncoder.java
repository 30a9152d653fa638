/*
 * Writes an AccountDesyncReport into a flat map and hands the sync record to the injected
 * SyncRecordJsonMapper; parsing always throws UnsupportedOperationException.
 */
package sm.sync;

import java.util.Map;

import app.store.SyncRecordJsonMapper;
import sm.converter.MapRecordConverter;

/**
 * Map form of a desync report, the sync record written by the record mapper. Reports are only
 * sent, never read back.
 */
public class SyncRecordEncoder extends MapRecordConverter<AccountDesyncReport> {
    private final SyncRecordJsonMapper recordMapper;

    public SyncRecordEncoder(SyncRecordJsonMapper recordMapper) {
        this.recordMapper = recordMapper;
    }

    @Override
    public void formatNotNull(AccountDesyncReport report, Map<String, Object> map) {
        put(map, "account_id", report.accountId);
        put(map, "device_id", report.deviceId);
        put(map, "token_expired", report.tokenExpired);
        // String.valueOf turns a null UUID into the text "null" rather than a null value.
        put(map, "client_id", String.valueOf(report.clientUuid));
        put(map, "base_revision", report.baseRevision);
        put(map, "sync_record", report.syncRecord, recordMapper);
        // now and dirty_span are written as plain longs, while oldest_dirty goes through
        // FROM_MILLIS as epoch milliseconds.
        put(map, "now", report.now);
        put(map, "dirty_span", report.dirtySpan);
        put(map, "oldest_dirty", report.oldestDirty, AccountTime.FROM_MILLIS);
    }

    @Override
    public AccountDesyncReport parseNotNull(Map<String, Object> map) {
        throw new UnsupportedOperationException();
    }
}
