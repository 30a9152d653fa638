/*
 * Base class for the sync screens hosted by SyncActivity. It caches the activity and application
 * context on attach and builds a service container on create. While resumed, it listens on the app
 * event bus for sync-job progress and turns each matching JobProgress into a percentage for the
 * activity. Work that needs the activity's SyncService is held in pendingAction until that service
 * exists, and runPendingAction later posts it to the main thread. Subclasses supply showMessage
 * and the Facebook and Google sign-in entry points, while the notice, progress and toast helpers
 * forward to the activity only while the fragment is added.
 */
package app.backuplocal;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.sylalor.colornote.AppHolder;
import com.sylalor.colornote.ColorNote;
import com.sylalor.colornote.activity.SyncActivity;
import com.sylalor.colornote.sync.SyncService;
import com.sylalor.colornote.sync.errors.AccountNotMatch;
import com.sylalor.colornote.sync.errors.UserNotFound;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Future;

import app.layout.ServiceContainer;
import app.layout.AppRoot;
import app.layout.SyncErrorMessages;
import app.notify.ColorUtils;
import oauth.SignInDialog;
import sm.sync.Account2;
import sm.sync.ActiveAccountTracker;
import sm.sync.EventListener;
import sm.sync.EventType;
import sm.sync.AccessToken;
import sm.sync.GoogleCredential;
import sm.sync.Identity;
import sm.sync.IdentityGroup;
import app.sync.job.JobProgress;

/**
 * Abstract because message display and the two sign-in handlers differ per screen; it implements
 * EventListener so the bus can deliver progress events to onEvent.
 */
public abstract class BaseSyncFragment extends Fragment implements EventListener {

    protected final AppRoot app = AppRoot.instance;
    /**
     * Set by suspend and cleared by resume; this class only stores it, and subclasses decide what
     * it gates.
     */
    private boolean suspended;
    protected SyncActivity syncActivity;
    protected Context appContext;
    protected ServiceContainer syncManager;
    /**
     * Handle returned by the bus registration in onResume. It is non-null only between onResume
     * and onPause, and onEvent uses it to recognise its own events.
     */
    protected IdentityGroup progressListener = null;
    /**
     * Job whose progress is displayed; while it is null, every progress event is ignored.
     */
    protected UUID jobId = null;
    /**
     * Each entry is cancelled with interruption in onStop and the list is emptied; subclasses that
     * start async work add their futures here.
     */
    protected List<Future> pendingFutures = new ArrayList<>();
    /**
     * Holds at most one deferred action, so a newer call to runWhenReady or runClickWhenReady
     * replaces an older action that has not run yet.
     */
    protected Runnable pendingAction;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        appContext = activity.getApplicationContext();
        // The cast requires a SyncActivity host; any other host fails here with a
        // ClassCastException.
        syncActivity = ((SyncActivity) activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created after super so that getActivity() is available.
        syncManager = app.createContextServiceContainer(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering on every resume and unregistering on every pause means progress reaches the
        // fragment only while it is in the foreground.
        progressListener = app.getEventBus().registerAll(this, EventType.SyncJobProgress);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (progressListener != null) {
            app.getEventBus().unregisterAll(progressListener);
            progressListener = null;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // cancel(true) interrupts tasks that are still running, and clearing the list afterwards
        // means the next stop starts from an empty list.
        for (Future future : pendingFutures) {
            future.cancel(true);
        }
        pendingFutures.clear();
    }

    /**
     * Posting to the main looper runs the action on the UI thread even when this is called from
     * another thread, and nulling the field first-after-post keeps it from running twice.
     */
    public void runPendingAction() {
        if (pendingAction != null) {
            ColorNote.logDebug("executePendingRunanble");
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(pendingAction);
            pendingAction = null;
        }
    }

    /**
     * Runs the runnable at once when the activity already has a SyncService; otherwise the
     * runnable is stored until runPendingAction is called.
     */
    protected void runWhenReady(Runnable runnable) {
        if (getSyncService() == null) {
            pendingAction = runnable;
        } else {
            runnable.run();
        }
    }

    /**
     * Returns true when the caller may handle the click now. When the service is missing, it
     * stores a replay of the same click and returns false, so the listener's onClick runs again
     * after runPendingAction.
     */
    protected boolean runClickWhenReady(final View.OnClickListener listener, final View view) {
        if (getSyncService() == null) {
            pendingAction = new Runnable() {
                @Override
                public void run() {
                    listener.onClick(view);
                }
            };
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onEvent(Identity group, Object extra) {
        // Detached fragments drop events, because the progress display goes through the activity.
        if (!isAdded()) {
            return;
        }
        if (group.isMemberOf(progressListener)) {
            if (jobId == null) {
                return;
            }
            if (EventType.SyncJobProgress.equals(group.publicKey)) {
                if (extra == null) {
                    return;
                }
                JobProgress info = (JobProgress) extra;
                if (info.jobUuid.equals(jobId)) {
                    // A zero total shows 0 instead of dividing by zero. Otherwise integer division
                    // applies, for example current 3 of total 8 gives 300 / 8 = 37.
                    if (info.progressTotal == 0) {
                        showProgress(0);
                    } else {
                        showProgress((info.progressCurrent * 100) / info.progressTotal);
                    }
                }
            }
        }
    }

    protected void finishWithResult(int resultCode) {
        syncActivity.setResult(resultCode);
        syncActivity.finish();
    }

    public String getStringIfAdded(int resId) {
        if (isAdded()) {
            return getString(resId);
        } else {
            return "";
        }
    }

    protected abstract void showMessage(CharSequence message, boolean toast, boolean errorView);

    /**
     * Starts from the SyncErrorMessages title. An account mismatch appends both ids, for example
     * "[a1] != [b2] ", and a missing user appends the local id. Any other case appends the class
     * name and message, including either error with a null account. The result goes to showMessage
     * with both flags set, and the stack trace is printed.
     */
    protected void showAccountError(Exception ex, Account2 account) {
        final String title = SyncErrorMessages.getErrorMessage(appContext, ex);
        String message;
        if (ex instanceof AccountNotMatch && account != null) {
            AccountNotMatch err = (AccountNotMatch) ex;
            message  = title + '\n' +
                       '[' +  account.id + ']' +
                       " != " +
                       '[' + err.getAccountId() + ']' + ' ';
        } else if (ex instanceof UserNotFound && account != null) {
            message = title + '\n' +  "User not found for [" + account.id + ']';
        } else {
            message = title + ": " + ex.getClass().getSimpleName() + '\n' + ex.getMessage();
        }

        showMessage(message, true, true);
        ex.printStackTrace();
    }

    /**
     * Passing a null account means both account-specific branches fail, so every error takes the
     * generic class-name-and-message form.
     */
    protected void showError(Exception ex) {
        showAccountError(ex, null);
    }


    protected void showNotice(String text) {
        if (isAdded()) {
            getSyncActivity().showNotice(text);
        }
    }

    protected void showProgress(int progress) {
        if (isAdded()) {
            getSyncActivity().updateProgress(progress);
        }
    }

    protected void showToast(String toast) {
        if (isAdded()) {
            getSyncActivity().showToast(toast);
        }
    }

    protected SyncActivity getSyncActivity() {
        return syncActivity;
    }
    protected void finishActivity() {
        syncActivity.finish();
    }

    /**
     * Returns null until the activity has its service, which is the test runWhenReady and
     * runClickWhenReady use to defer work.
     */
    protected SyncService getSyncService() {

        return syncActivity.getSyncService();
    }

    protected ActiveAccountTracker getSyncSession() {

        return AppHolder.getInstance(appContext).getAccountManager();
    }

    protected void onAuthCancel() {
        getSyncActivity().onAuthCancelled();
    }

    /**
     * Nothing is shown once the fragment is detached. The target fragment lets the dialog reach
     * this fragment, and the "dialog" tag is the same one used by the confirm screen's email
     * dialog.
     */
    protected void showConfirmDialog(String account, int descriptionResId) {
        if (!isAdded()) {
            return;
        }
        SignInDialog dialog = SignInDialog.newInstance(
                account, descriptionResId);
        dialog.setTargetFragment(BaseSyncFragment.this, 0);
        dialog.show(syncActivity.getSupportFragmentManager(), "dialog");
    }
    protected void startAuth(boolean forceAccountSelection, boolean forceSignIn) {
        syncActivity.startFacebookLogin(forceAccountSelection, forceSignIn);
    }

    public abstract void signInWithFacebook(AccessToken facebookToken);
    public abstract void signInWithGoogle(GoogleCredential googleCredential);

    protected void closeSync() {
        getSyncActivity().closeSync();
    }

    public boolean isActive() {
        return ColorUtils.isFragmentActive(this);
    }

    public boolean isSuspended() {
        return suspended;
    }

    public void suspend() {
        suspended = true;
    }

    public void resume() {
        suspended = false;
    }
}
