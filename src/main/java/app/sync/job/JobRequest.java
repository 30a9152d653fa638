/*
 * Serializable parameters for starting a sync: target device, sync type, account name and whether
 * to notify the user.
 */
package app.sync.job;

import java.io.Serializable;
import java.util.UUID;

public class JobRequest implements Serializable {
    public final UUID deviceUuid;
    public final String syncType;
    public final String accountName;
    public final boolean notifyUser;
    /**
     * Left non-final so a caller can set it after construction; SyncJob.create passes it on as
     * forceLicenseCheck.
     */
    public boolean forceLicense;

    public JobRequest(UUID deviceUuid, String syncType, String accountName, boolean notifyUser) {
        this.deviceUuid = deviceUuid;
        this.syncType = syncType;
        this.accountName = accountName;
        this.notifyUser = notifyUser;
    }
}
