/*
 * Serializable holder of the UUID that identifies one sync job.
 */
package app.sync.job;

import java.io.Serializable;
import java.util.UUID;

public class JobId implements Serializable {
    public final UUID jobUuid;

    public JobId(final UUID jobUuid) {
        this.jobUuid = jobUuid;
    }
}
