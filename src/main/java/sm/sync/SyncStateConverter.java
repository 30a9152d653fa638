/*
 * Maps a SyncState to a record with "firstcheckout" and "sync_motive" entries, and back. On parse
 * both keys are required, the flag is read as a Boolean and unboxed, and the motive must be a
 * String.
 */
package sm.sync;

import java.util.Map;

import sm.converter.MapRecordConverter;

public class SyncStateConverter extends MapRecordConverter<SyncState> {

    @Override
    public void formatNotNull(SyncState obj, Map<String, Object> record) {
        put(record, "firstcheckout", obj.firstCheckout);
        put(record, "sync_motive", obj.syncMotive);
    }

    @Override
    public SyncState parseNotNull(Map<String, Object> recordMap) throws Exception {
        boolean firstCheckout = require(recordMap, "firstcheckout", Boolean.class);
        String syncMotive = require(recordMap, "sync_motive", String.class);
        return new SyncState(firstCheckout, syncMotive);
    }


}
