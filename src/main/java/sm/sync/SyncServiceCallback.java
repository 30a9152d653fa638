/*
 * Single-method callback that hands a SyncService to its implementer.
 */
package sm.sync;

import com.sylalor.colornote.sync.SyncService;

public interface SyncServiceCallback {
    void onSyncService(SyncService service);
}
