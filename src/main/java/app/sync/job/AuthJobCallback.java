/*
 * Marker listener for auth jobs that adds nothing to the base listener.
 */
package app.sync.job;

import com.sylalor.colornote.sync.SyncJob;

public interface AuthJobCallback extends SyncJob.Listener {
}
