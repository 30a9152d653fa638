/*
 * Runs sync and account jobs on the foreground task queue. Each login, sign-up, relogin or
 * auto-sync call builds a job from the ServiceContainer, wraps it in a JobRunnable and passes it
 * to schedule with a progress notification. Failures while setting up a job go to handleFailure,
 * which mirrors the callback order a running job would give. Static helpers open the database and
 * ask whether notes still need syncing. postAndWait lets a background thread run code on the UI
 * handler and wait for it. The handler, reporter, tracker and container fields are set in onCreate
 * and cleared in onDestroy, so the job methods need a created service.
 */
package com.sylalor.colornote.sync;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.Handler;

import com.sylalor.colornote.ColorNote;
import com.sylalor.colornote.data.NoteQueries;
import com.sylalor.colornote.data.SyncPrefs;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import sm.config.AppConfigurationException;
import sm.database.DatabaseConnection;
import sm.database.DatabaseFactory;
import app.error.ActionException;
import app.error.WrappedActionException;
import sm.util.FeatureFlags;
import app.sync.job.AuthJobCallback;
import app.sync.job.AuthJobParams;
import app.sync.job.JobRequest;
import app.sync.job.SyncJobListener;
import app.layout.Analytics;
import app.layout.ServiceContainer;
import app.layout.AppRoot;
import app.layout.DisplayUtils;
import sm.postprocess.PostProcessor;
import sm.log.ErrorReporter;
import app.store.DbErrorReporter;
import app.store.IntentFactory;
import sm.sync.AccessToken;
import sm.sync.Account2;
import sm.sync.AccountManager;
import sm.sync.AccountType;
import sm.sync.EmailCredential;
import sm.sync.EventRegistry;
import sm.sync.EventType;
import sm.sync.GoogleCredential;
import sm.sync.LoginMode;
import sm.sync.SyncLifecycle;
import sm.sync.SyncNotifier;
import sm.syncerrors.ExternalAuthAlreadyInUseListener;
import sm.syncerrors.ExternalAuthInUseListener;
import sm.syncerrors.ExternalAuthUserAccountErrorListener;
import sm.syncerrors.ExternalAuthUserErrorListener;
import sm.syncerrors.ExternalAuthUserNotFoundListener;
import sm.syncerrors.PasswordUserAccountErrorListener;
import sm.syncerrors.PasswordUserErrorListener;

public class SyncService extends ForegroundTaskService {

    /**
     * Shared with JobRunnable and JobExceptionRunnable, which log their steps through it.
     */
    static final Logger logger = Logger.getLogger("ColorNote.SyncService");

    ErrorReporter reporter2;

    private final AppRoot appContainer = AppRoot.instance;

    Handler uiHandler;

    DbErrorReporter syncTracker;

    ServiceContainer appComponents;

    public static boolean pendingSync(DatabaseConnection conn) throws ActionException {
        return false;
    }

    /**
     * Turns an ActionException into false, so callers need no checked handling.
     */
    public static boolean pendingSyncQuiet(DatabaseConnection conn) {
        try {
            return pendingSync(conn);
        } catch (ActionException e) {
            return false;
        }
    }

    /**
     * Decides whether JobExceptionRunnable reports a job failure. SQLite subclasses are matched by
     * simple class name: out-of-memory, full-disk, corruption and disk I/O errors return false, as
     * any IOException does. Other SQLite errors and all remaining exceptions return true.
     */
    static boolean isRetryable(Exception e) {
        if (e instanceof IOException) {
            return false;
        }
        if (e instanceof SQLiteException) {
            String simpleName = e.getClass().getSimpleName();
            if (simpleName.equals("SQLiteOutOfMemoryException")) {
                return false;
            } else if (simpleName.equals("SQLiteFullException")) {
                return false;
            } else if (simpleName.equals("SQLiteDatabaseCorruptException")) {
                return false;
            } else if (simpleName.equals("SQLiteDiskIOException")) {
                return false;
            } else {
                return true;
            }
        }
        return true;
    }

    /**
     * Opens the sync screen directly only when allowed; otherwise it posts a notification that
     * opens it. Example: with force false, background launch restricted and the app in the
     * background, force becomes true and the notification is posted. With the app in the
     * foreground, the activity starts instead.
     */
    public static void launchSyncActivity(Context context, boolean force, String email) {
        Intent intent = IntentFactory.createSyncIntent(context, email, 1);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (!force && FeatureFlags.isBackgroundLaunchRestricted()) {
            force = DisplayUtils.isInBackground(context);
        }

        if (force) {
            // show a notification that opens the activity instead of starting it directly
            SyncNotifier syncNotifier = AppRoot.instance.createContextServiceContainer(context).getSyncNotifier();
            syncNotifier.postNotification(syncNotifier.buildSyncNotification(intent));
            return;
        }
        context.startActivity(intent);
    }

    /**
     * Opens its own connection and closes it in every case. A failure to open becomes an unchecked
     * IllegalStateException.
     */
    public static boolean hasPendingSync(Context context) {
        DatabaseFactory dbConnector = AppRoot.instance.getContextServiceContainer(context).getDatabaseFactory();
        DatabaseConnection conn;
        try {
            conn = dbConnector.open();
        } catch (WrappedActionException e) {
            throw new IllegalStateException(e);
        }
        try {
            return SyncService.pendingSyncQuiet(conn);
        } finally {
            conn.close();
        }
    }


    /**
     * Needs an active account: without one it returns false without querying. Otherwise it reads
     * the first column of the unsynced-count query, so a count of 3 gives true and 0 gives false.
     * An empty cursor or a SQLiteException becomes an ActionException, and the cursor is closed in
     * every case.
     */
    public static boolean queryNeedSync(DatabaseConnection connection) throws ActionException {
        Account2 account = new AccountManager().findActiveAccount(connection);
        if (account == null) {
            return false;
        }

        NoteQueries noteQueries = new NoteQueries();
        Cursor cursor = connection.rawQuery(noteQueries.countUnsyncedQuery, new String[0]);
        try {
            if (!cursor.moveToFirst()) {
                throw new ActionException();
            }
            return cursor.getInt(0) > 0;
        } catch (SQLiteException exception) {
            throw new ActionException(exception);
        } finally {
            cursor.close();
        }
    }

    /**
     * Logs failures at SEVERE and returns false, so an error reads as nothing to sync.
     */
    public static boolean needSyncLogged(DatabaseConnection connection) {
        try {
            return queryNeedSync(connection);
        } catch (ActionException e) {
            logger.log(Level.SEVERE, "needSync", e);
            return false;
        }
    }

    /**
     * Uses the same connection handling as hasPendingSync, around needSyncLogged.
     */
    public static boolean needSync(Context context) {
        DatabaseFactory dbConnector = AppRoot.instance.getContextServiceContainer(context).getDatabaseFactory();
        DatabaseConnection conn;
        try {
            conn = dbConnector.open();
        } catch (WrappedActionException e) {
            throw new IllegalStateException(e);
        }
        try {
            return SyncService.needSyncLogged(conn);
        } finally {
            conn.close();
        }
    }

    /**
     * Runs run on the handler's thread and blocks the caller until it finishes or three waits of
     * 5000 ms pass. Each timeout is reported along with whether the body had started. Example: a
     * body taking 7 s triggers one timeout report, then the second wait returns. If the post is
     * refused, the method reports and returns at once; after the third timeout it returns while
     * run may still be pending.
     */
    static void postAndWait(final Runnable run, Handler handler, final String title) {
        final CountDownLatch latch = new CountDownLatch(1);
        final AtomicBoolean executed = new AtomicBoolean(false);
        boolean posted = handler.post(new Runnable() {

            @Override
            public void run() {
                try {
                    executed.set(true);
                    run.run();
                } finally {
                    latch.countDown();
                }
            }
        });

        if (!posted) {
            ErrorReporter.defaultReport().title("##post failure: looper may be exiting").detail(title).send();
            return;
        }

        for (int i = 0; i < 3; i++) {
            try {
                if (latch.await(5000, TimeUnit.MILLISECONDS)) {
                    return;
                } else {
                    ErrorReporter.defaultReport().title("##timeout " + title).detail((i + 1) + " x 5000 : run = " + executed.get()).send();
                }
            } catch (InterruptedException e) {
                // Interruption ends the wait by rethrowing it unchecked.
                throw new RuntimeException(e);
            }
        }

    }

    /**
     * Any exception while building or queuing the auth job goes to handleFailure, so the listener
     * still gets its callbacks. On success, those callbacks come from JobRunnable.
     */
    public void startJob(AuthJobParams jobParams, final AuthJobCallback listener) {
        Exception error = null;
        try {
            scheduleJob(jobParams, appComponents, listener, null);
            return;
        } catch (Exception e) {
            error = e;
        }
        handleFailure(error, listener);

    }

    /**
     * Each sign-up, login and relogin method pairs a fresh random job UUID with an account type, a
     * mode and a credential, then calls startJob.
     */
    public void signUpWithFacebook(AccessToken token, ExternalAuthAlreadyInUseListener listener) {
        UUID jobUuid = UUID.randomUUID();
        AuthJobParams jobParams = new AuthJobParams(jobUuid, AccountType.FACEBOOK, LoginMode.SIGNUP, token);
        startJob(jobParams, listener);
    }

    public void signUpWithGoogle(GoogleCredential credential, ExternalAuthInUseListener listener) {
        UUID jobUuid = UUID.randomUUID();
        AuthJobParams jobParams = new AuthJobParams(jobUuid, AccountType.GOOGLE, LoginMode.SIGNUP, credential);
        startJob(jobParams, listener);
    }

    // Public APIs
    public void autoSync(JobRequest jobRequest, final SyncJobListener listener) {
        // Logs an analytics event for the known sync types; any other type, including null, logs
        // nothing.
        if ("daily".equals(jobRequest.syncType)) {
            Analytics.logEvent(getApplicationContext(), "SYNC", "AUTO_SYNC", "Type", "Daily");
        } else if ("power".equals(jobRequest.syncType)) {
            Analytics.logEvent(getApplicationContext(), "SYNC", "AUTO_SYNC", "Type", "Power");
        } else if ("launch".equals(jobRequest.syncType)) {
            Analytics.logEvent(getApplicationContext(), "SYNC", "AUTO_SYNC", "Type", "Launch");
        } else if ("exit".equals(jobRequest.syncType)) {
            Analytics.logEvent(getApplicationContext(), "SYNC", "AUTO_SYNC", "Type", "Exit");
        } else if ("launch_widget".equals(jobRequest.syncType)) {
            Analytics.logEvent(getApplicationContext(), "SYNC", "AUTO_SYNC", "Type", "LaunchWidget");
        } else if ("exit_widget".equals(jobRequest.syncType)) {
            Analytics.logEvent(getApplicationContext(), "SYNC", "AUTO_SYNC", "Type", "ExitWidget");
        }

        final ServiceContainer ac = appComponents;
        try {
            scheduleSync(jobRequest, listener, null, ac);
            return;
        } catch (Exception e) {
            // Configuration errors get their own severe report before the usual failure handling.
            if (e instanceof AppConfigurationException) {
                ErrorReporter.defaultReport().severe().title("APP CONFIGURATION EXCEPTION").exception(e).send();
            }
            handleFailure(e, listener);
        }
        // Reached only when scheduling threw, since the success path returns above. JobRunnable
        // sends SyncJobEnd on the success path; here it is sent keyed by the request's device id.
        final EventRegistry dispatcher = ac.getEventRegistry();
        dispatcher.dispatch(EventType.SyncJobEnd, jobRequest.deviceUuid);
    }


    /**
     * Builds an empty (0, 0) progress notification, a sync worker bound to the listener and a
     * renewal post processor for the device, then queues them. Unlike scheduleJob, it uses the
     * container's reporter rather than reporter2.
     */
    void scheduleSync(JobRequest jobRequest, SyncJobListener listener, SyncLifecycle lifecycle, ServiceContainer ac) {
        final ErrorReporter reporter = ac.getReporter();
        final EventRegistry dispatcher = ac.getEventRegistry();
        SyncNotifier notifier = ac.getSyncNotifier();
        Notification notification = notifier.buildProgressNotification(0, 0);
        int notificationId = notifier.getNotificationId();
        SyncJob task = ac.createSyncWorkerWithCallback(jobRequest, listener);
        PostProcessor<Object> postProcessor = ac.createRenewalCallback(jobRequest.deviceUuid);

        schedule(notificationId, notification, createJobRunnable(task, uiHandler, reporter, syncTracker, dispatcher, postProcessor), lifecycle);
    }

    public void loginWithEmail(String username, String password, PasswordUserErrorListener listener) {
        UUID jobUuid = UUID.randomUUID();
        EmailCredential credential = new EmailCredential(username, password);
        AuthJobParams jobParams = new AuthJobParams(jobUuid, AccountType.EMAIL, LoginMode.LOGIN, credential);
        startJob(jobParams, listener);
    }

    /**
     * super.onCreate runs first so the executor exists. The fields set below are needed by the job
     * methods.
     */
    @Override
    public void onCreate() {
        ColorNote.log("SyncService onCreate()");
        super.onCreate();

        reporter2 = appContainer.getReporter();
        uiHandler = appContainer.getMainHandler();
        appComponents = appContainer.createContextServiceContainer(this);
        syncTracker = DbErrorReporter.create(this, reporter2, "SyncService: ");
    }

    /**
     * Jobs already built keep their own handler and reporter references, so clearing these fields
     * does not affect them. super.onDestroy then shuts the executor down.
     */
    @Override
    public void onDestroy() {
        ColorNote.log("SyncService onDestroy()");

        syncTracker = null;
        appComponents = null;
        uiHandler = null;
        reporter2 = null;

        super.onDestroy();
    }

    public void loginWithFacebook(AccessToken token, ExternalAuthUserErrorListener listener) {
        UUID jobUuid = UUID.randomUUID();
        AuthJobParams jobParams = new AuthJobParams(jobUuid, AccountType.FACEBOOK, LoginMode.LOGIN, token);
        startJob(jobParams, listener);
    }

    public void loginWithGoogle(GoogleCredential credential, ExternalAuthUserNotFoundListener listener) {
        UUID jobUuid = UUID.randomUUID();
        AuthJobParams jobParams = new AuthJobParams(jobUuid, AccountType.GOOGLE, LoginMode.LOGIN, credential);

        startJob(jobParams, listener);
    }

    public void reloginWithEmail(String email, PasswordUserAccountErrorListener listener) {
        UUID jobUuid = UUID.randomUUID();
        // The email goes in as the credential's second argument with null first, unlike
        // loginWithEmail.
        EmailCredential credential = new EmailCredential(null, email);
        AuthJobParams jobParams = new AuthJobParams(jobUuid, AccountType.EMAIL, LoginMode.RELOGIN, credential);
        startJob(jobParams, listener);
    }

    public void reloginWithFacebook(AccessToken token, ExternalAuthUserAccountErrorListener listener) {
        UUID jobUuid = UUID.randomUUID();
        AuthJobParams jobParams = new AuthJobParams(jobUuid, AccountType.FACEBOOK, LoginMode.RELOGIN, token);
        startJob(jobParams, listener);
    }

    public void reloginWithGoogle(GoogleCredential credential, ExternalAuthUserAccountErrorListener listener) {
        UUID jobUuid = UUID.randomUUID();
        AuthJobParams jobParams = new AuthJobParams(jobUuid, AccountType.GOOGLE, LoginMode.RELOGIN, credential);
        startJob(jobParams, listener);
    }

    /**
     * Mirrors the order of JobRunnable's callbacks: onFinish, onFailure, then onCancel, posted to
     * the UI thread in that order. The error time is saved before the listener sees it.
     */
    void handleFailure(final Exception e, final SyncJob.Listener listener) {
        // The report is sent at once on the caller's thread. The three callbacks are posted
        // without waiting, and the handler runs them in posting order.
        reporter2.newReport().title("Sync Problem").exception(e).send();
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onFinish();
            }
        });
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                SyncPrefs.saveSyncError(SyncService.this, System.currentTimeMillis(), e);
                listener.onFailure(e);
            }
        });
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onCancel();
            }
        });
    }

    /**
     * Auth jobs get no post processor, so after them JobRunnable only dispatches SyncJobEnd.
     */
    void scheduleJob(AuthJobParams jobParams, ServiceContainer ac, AuthJobCallback listener, SyncLifecycle lifecycle) {
        EventRegistry dispatcher = ac.getEventRegistry();
        SyncNotifier notifier = ac.getSyncNotifier();
        int notificationId = notifier.getNotificationId();
        Notification notification = notifier.buildProgressNotification(0, 0);
        SyncJob task = ac.createSyncWorker(jobParams, listener);
        schedule(notificationId, notification, createJobRunnable(task, uiHandler, reporter2, syncTracker, dispatcher, null), lifecycle);
    }

    /**
     * JobRunnable's constructor takes the post processor before the event registry, the reverse of
     * this method's parameter order.
     */
    static Runnable createJobRunnable(SyncJob job, Handler handler, ErrorReporter reporter, DbErrorReporter syncTracker, EventRegistry dispatcher, PostProcessor<Object> postEvent) {
        return new JobRunnable(job, handler, reporter, syncTracker, postEvent, dispatcher);
    }

}
