/*
 * Pairs the final SyncResult from the sync2 package with the statistics the sync accumulated over
 * all its rounds.
 */
package sm.sync;

import sm.sync2.SyncResult;

/**
 * The server's last answer in a sync and what the sync did locally.
 */
public class SyncOutcome {
    public final SyncResult result;
    public final SyncResultStatistics statistics;

    public SyncOutcome(SyncResult result, SyncResultStatistics statistics) {
        this.result = result;
        this.statistics = statistics;
    }
}
