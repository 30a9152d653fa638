/*
 * An immutable record of one finished sync: its fields are public, final and set once in the
 * constructor. The getters derive their counts from the statistics object, so it must not be null
 * when they are called.
 */
package sm.job;

import java.io.Serializable;

import sm.sync.SyncResultStatistics;

/**
 * What a finished sync job reports, also to ServiceContainer's renewal callback: its counts, the
 * account's note count on the server, its repository time and the base revision of the answer.
 */
public class SyncJobResult implements Serializable {
    public final SyncResultStatistics statistics;
    public final int noteCount;
    public final long startTime;
    public final long base;

    public SyncJobResult(SyncResultStatistics statistics, int noteCount, long startTime, long base) {
        this.statistics = statistics;
        this.noteCount = noteCount;
        this.startTime = startTime;
        this.base = base;
    }

    public int getNoteCount() {
        return noteCount;
    }

    public int getCheckoutCount() {
        return statistics.checkout;
    }

    /**
     * How many local notes the sync changed: checked out or settled as conflicts.
     */
    public int getCount() {
        return statistics.checkout + statistics.conflict;
    }

    public boolean hasChanges() {
        // Check-ins count here although getCount leaves them out, so a sync that only uploaded
        // still has changes: checkin 2, checkout 0, conflict 0 gives true but getCount 0.
        return statistics.checkin + statistics.checkout + statistics.conflict > 0;
    }
}
