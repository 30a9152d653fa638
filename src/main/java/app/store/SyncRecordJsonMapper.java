/*
 * Converts a SyncRecord to and from a string-keyed map. Each time is stored as epoch milliseconds,
 * and the last sync error goes through LogEntryCodec.
 */
package app.store;

import java.util.Map;

import sm.converter.MapRecordConverter;
import sm.sync.AccountTime;
import sm.sync.LogEntry;
import sm.sync.LogEntryCodec;

public class SyncRecordJsonMapper extends MapRecordConverter<SyncRecord> {
    private final MapRecordConverter<LogEntry> syncErrorMapper = new LogEntryCodec();

    @Override
    public void formatNotNull(SyncRecord obj, Map<String, Object> data) {
        // Times pass through AccountTime.FROM_MILLIS; absent ones are handed to put as null.
        put(data, "createdTimeMillis", obj.getCreatedTime(), AccountTime.FROM_MILLIS);
        put(data, "lastAuthTimeMillis", obj.getLastAuthTime(), AccountTime.FROM_MILLIS);
        put(data, "lastSyncTimeMillis", obj.getLastSyncTime(), AccountTime.FROM_MILLIS);
        put(data, "lastCheckoutTimeMillis", obj.getLastCheckoutTime(), AccountTime.FROM_MILLIS);
        put(data, "notesCount", obj.notesCount);
        put(data, "lastSyncError", obj.getLastSyncError(), syncErrorMapper);
    }

    @Override
    public SyncRecord parseNotNull(Map<String, Object> data) throws Exception {
        // The created time is the only field fetched with require; every other field is read with
        // get.
        Number createdMillis = require(data, "createdTimeMillis", Number.class);
        // Values are read as Number, so both integer and floating map values work; longValue drops
        // any fraction, so 1.7 becomes 1.
        AccountTime createdTime = new AccountTime(createdMillis.longValue());
        SyncRecord record = new SyncRecord(createdTime);

        final Number authMillis = get(data, "lastAuthTimeMillis", Number.class);
        final Number syncMillis = get(data, "lastSyncTimeMillis", Number.class);
        final Number checkoutMillis = get(data, "lastCheckoutTimeMillis", Number.class);
        final Number count = get(data, "notesCount", Number.class);

        // A missing time stays null and a missing notesCount becomes 0.
        record.lastAuthTime = authMillis != null ? new AccountTime(authMillis.longValue()) : null;
        record.lastSyncTime = syncMillis != null ? new AccountTime(syncMillis.longValue()) : null;
        record.lastCheckoutTime = checkoutMillis != null ? new AccountTime(checkoutMillis.longValue()) : null;
        record.notesCount = count != null ? count.intValue() : 0;
        record.lastSyncError = get(data, "lastSyncError", syncErrorMapper);

        return record;
    }
}
