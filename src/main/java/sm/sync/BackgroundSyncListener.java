/*
 * Records whether a background sync job ended with a result, and reacts to errors. An
 * authentication error opens the sync screen, passing along whether the run is interactive; every
 * error callback clears the success flag, and a result sets it.
 */
package sm.sync;

import android.content.Context;

import com.sylalor.colornote.ColorNote;
import com.sylalor.colornote.sync.SyncService;
import com.sylalor.colornote.sync.errors.AuthRequired;
import com.sylalor.colornote.sync.errors.UnsupportedClientVersion;

import app.sync.job.SyncJobListener;

public class BackgroundSyncListener implements SyncJobListener {
    public Context context;
    private final boolean interactive;
    /**
     * Starts false, so before any result callback wasSuccessful reports false.
     */
    private boolean succeeded;

    public BackgroundSyncListener(Context context, boolean interactive) {
        this.context = context;
        this.interactive = interactive;
    }

    @Override
    public void onError(AuthRequired e) {
        SyncService.launchSyncActivity(context,
                interactive, "BackgroundSyncListener");
        succeeded = false;
    }

    @Override
    public void onError(UnsupportedClientVersion e) {
        succeeded = false;
    }

    @Override
    public void onFailure(Exception e) {
        ColorNote.log("sync background error : "+e.getMessage());
        succeeded = false;
    }

    /**
     * Reflects the last callback received: an error after a result turns it back to false.
     */
    protected boolean wasSuccessful() {
        return this.succeeded;
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onResult(Object result) {
        this.succeeded = true;
    }
}
