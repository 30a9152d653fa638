/*
 * Carries a job's UUID with its current and total progress counts; SyncJob builds one for each
 * progress callback and dispatches it as an event.
 */
package app.sync.job;

import java.util.UUID;

public class JobProgress extends JobId {
    public final int progressCurrent;
    public final int progressTotal;

    JobProgress(final UUID jobUuid, final int progressCurrent, final int progressTotal) {
        super(jobUuid);
        this.progressCurrent = progressCurrent;
        this.progressTotal = progressTotal;
    }
}
