/*
 * Combines the auth job callback with listeners for external-auth failure and already-in-use
 * errors into one type that a single handler can implement.
 */
package sm.syncerrors;

import app.sync.job.AuthJobCallback;
import com.sylalor.colornote.sync.errors.AlreadyInUse;
import com.sylalor.colornote.sync.errors.ExternalAuthFailed;

public interface ExternalAuthAlreadyInUseListener extends
    AuthJobCallback,
    ExternalAuthFailed.Listener,
    AlreadyInUse.Listener {
}
