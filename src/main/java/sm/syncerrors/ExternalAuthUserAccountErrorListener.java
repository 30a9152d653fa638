/*
 * Groups the auth job callback with listeners for external-auth failure, user-not-found and
 * account-mismatch errors into one type, so a single object can be passed wherever any of them is
 * expected.
 */
package sm.syncerrors;

import app.sync.job.AuthJobCallback;
import com.sylalor.colornote.sync.errors.AccountNotMatch;
import com.sylalor.colornote.sync.errors.ExternalAuthFailed;
import com.sylalor.colornote.sync.errors.UserNotFound;

public interface ExternalAuthUserAccountErrorListener extends
        AuthJobCallback,
        ExternalAuthFailed.Listener,
        UserNotFound.Listener,
        AccountNotMatch.Listener {
}
