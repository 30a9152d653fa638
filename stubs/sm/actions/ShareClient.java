/*
 * Stand-in for Firebase user actions (app indexing), which Maven Central does not serve and which
 * reports to Google's servers. Here an action is only logged on this machine and the task succeeds.
 */
package sm.actions;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.logging.Logger;

import app.request.ActionsClient;
import app.request.Request;

public class ShareClient extends ActionsClient {
    private static final Logger LOG = Logger.getLogger("ColorNote.UserActions");

    /**
     * The context is unused, where Firebase's client is built from it.
     */
    public ShareClient(Context context) {
    }

    @Override
    public Task<Void> run(Request request) {
        LOG.fine("User action: " + request);
        return Tasks.forResult(null);
    }
}
