/*
 * Mutable counters for checkin, checkout, conflict and bad items of a sync. add sums another
 * instance into this one field by field, so results from several runs can be accumulated into a
 * single object. Serializable, so it can travel between components.
 */
package sm.sync;

import java.io.Serializable;

public class SyncResultStatistics implements Serializable {
    public int checkin;
    public int checkout;
    public int conflict;
    public int bad;

    public SyncResultStatistics() {
        this(0, 0, 0, 0);
    }

    public SyncResultStatistics(int checkin, int checkout, int conflict, int bad) {
        this.checkin = checkin;
        this.checkout = checkout;
        this.conflict = conflict;
        this.bad = bad;
    }

    void add(SyncResultStatistics other) {
        this.checkin += other.checkin;
        this.checkout += other.checkout;
        this.conflict += other.conflict;
        this.bad += other.bad;
    }

    @Override
    public String toString() {
        return String.format("SyncResultStatistics(checkin=%s checkout=%s conflict=%s bad=%s)",
                checkin, checkout, conflict, bad);
    }
}
