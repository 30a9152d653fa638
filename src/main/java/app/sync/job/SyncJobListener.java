/*
 * Combines the job, auth-required and unsupported-client-version callbacks into one listener type,
 * which SyncJob casts its listener to.
 */
package app.sync.job;

import com.sylalor.colornote.sync.errors.AuthRequired;
import com.sylalor.colornote.sync.errors.UnsupportedClientVersion;

public interface SyncJobListener
    extends com.sylalor.colornote.sync.SyncJob.Listener, AuthRequired.Listener, UnsupportedClientVersion.Listener {
}
