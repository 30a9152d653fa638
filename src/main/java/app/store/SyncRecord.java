/*
 * Holds one account's sync history: a fixed creation time, the last auth, sync and checkout times,
 * the last sync error and a note count. The package's mappers fill it through package-private
 * fields.
 */
package app.store;

import sm.sync.AccountTime;
import sm.sync.LogEntry;

public class SyncRecord {
    final AccountTime createdTime;
    AccountTime lastAuthTime;
    AccountTime lastSyncTime;
    AccountTime lastCheckoutTime;
    LogEntry lastSyncError;
    /**
     * Has no getter and is read directly within the package; it is 0 when never stored.
     */
    int notesCount;

    SyncRecord(AccountTime createdTime) {
        this.createdTime = createdTime;
    }

    public AccountTime getCreatedTime() {
        return createdTime;
    }

    public AccountTime getLastAuthTime() {
        return lastAuthTime;
    }

    public AccountTime getLastSyncTime() {
        return lastSyncTime;
    }

    public AccountTime getLastCheckoutTime() {
        return lastCheckoutTime;
    }

    public LogEntry getLastSyncError() {
        return lastSyncError;
    }

}
