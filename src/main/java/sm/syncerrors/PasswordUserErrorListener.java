/*
 * Combines the auth job callback with listeners for user-not-found and password-mismatch errors
 * into one type that a single handler can implement.
 */
package sm.syncerrors;

import app.sync.job.AuthJobCallback;
import com.sylalor.colornote.sync.errors.PasswordNotMatch;
import com.sylalor.colornote.sync.errors.UserNotFound;

public interface PasswordUserErrorListener extends AuthJobCallback, UserNotFound.Listener,
        PasswordNotMatch.Listener {
}
