/*
 * Pairs a first-checkout flag with a sync motive string; SyncStateConverter maps it to a record.
 */
package sm.sync;

public class SyncState {
    public final boolean firstCheckout;
    public final String syncMotive;

    public SyncState(boolean firstCheckout, String syncMotive) {
        this.firstCheckout = firstCheckout;
        this.syncMotive = syncMotive;
    }
}
