/*
 * Starts one automatic sync. run binds the sync service through AppHolder under the tag. Once the
 * service connects, onSyncService submits an autoSync job with this object as the listener. The
 * remaining callbacks only log to a logger named after the tag, with an unsupported client version
 * at SEVERE and a required login at INFO.
 */
package sm.sync;

import android.content.Context;

import com.sylalor.colornote.AppHolder;
import com.sylalor.colornote.sync.SyncService;
import com.sylalor.colornote.sync.errors.AuthRequired;
import com.sylalor.colornote.sync.errors.UnsupportedClientVersion;

import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import app.sync.job.JobRequest;
import app.sync.job.SyncJobListener;

public class SyncStarter implements Runnable, SyncServiceCallback, SyncJobListener {

    private final Context context;
    private final Logger logger;
    private final String tag;
    private final String clientId;

    public SyncStarter(Context context, String tag, String clientId) {
        this.context = context;
        this.tag = tag;
        this.clientId = clientId;
        logger = Logger.getLogger("ColorNote.Sync." + tag);
    }

    @Override
    public void onSyncService(SyncService syncService) {
        logger.info("service connected");
        // Each connection creates a job with a fresh random UUID, the stored client id, the source
        // name SyncStarter and false.
        JobRequest request = new JobRequest(UUID.randomUUID(), clientId, "SyncStarter", false);
        syncService.autoSync(request, this);
    }

    @Override
    public void onError(UnsupportedClientVersion e) {
        logger.log(Level.SEVERE, "UnsupportedClientVersion", e);
    }

    @Override
    public void run() {
        logger.info("starting");
        AppHolder.getInstance(context).bindSyncService(this, tag);
    }

    @Override
    public void onError(AuthRequired e) {
        logger.log(Level.INFO, "AuthRequired", e);
    }

    @Override
    public void onCancel() {
        logger.info("finalize");
    }

    @Override
    public void onFailure(Exception e) {
        logger.log(Level.SEVERE, "Exception", e);
    }

    @Override
    public void onResult(Object object) {
        logger.info("finished");
    }

    @Override
    public void onFinish() {
        logger.info("init");
    }
}
