/*
 * Combines the auth job callback with listeners for external-auth failure and user-not-found
 * errors into one type that a single handler can implement.
 */
package sm.syncerrors;

import app.sync.job.AuthJobCallback;
import com.sylalor.colornote.sync.errors.ExternalAuthFailed;
import com.sylalor.colornote.sync.errors.UserNotFound;

public interface ExternalAuthUserErrorListener extends AuthJobCallback, ExternalAuthFailed.Listener,
        UserNotFound.Listener {
}
