/*
 * Groups the auth job callback with listeners for password-mismatch, user-not-found and
 * account-mismatch errors into one type, so a single object can be passed wherever any of them is
 * expected.
 */
package sm.syncerrors;

import app.sync.job.AuthJobCallback;
import com.sylalor.colornote.sync.errors.AccountNotMatch;
import com.sylalor.colornote.sync.errors.PasswordNotMatch;
import com.sylalor.colornote.sync.errors.UserNotFound;

public interface PasswordUserAccountErrorListener extends
        AuthJobCallback,
        PasswordNotMatch.Listener,
        UserNotFound.Listener,
        AccountNotMatch.Listener {
}
