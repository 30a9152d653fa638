/*
 * Keeps one process-wide holder of an application Context, set by whichever component reports
 * first and replaced when the app's Application reports. getInstance reports before returning, so
 * callers with a Context always get a holder; requireInstance serves code without one. The holder
 * also owns the lazily created ActiveAccountTracker behind the static sign-in checks, and uses its
 * context to bind SyncService and run desync checks.
 */
package com.sylalor.colornote;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.sylalor.colornote.sync.SyncService;

import java.util.concurrent.TimeUnit;

import app.layout.AppRoot;
import sm.binder.ForegroundTaskBinder;
import sm.log.ErrorReporter;
import sm.sync.Account2;
import sm.sync.ActiveAccountTracker;
import sm.sync.EventType;
import sm.sync.SyncServiceCallback;

/**
 * Holds the application context for the code that runs before or outside an Activity
 * (receivers, services, caches). Each entry component reports its context when it starts.
 */
public class AppHolder {
    /**
     * Read and written only inside the synchronized static methods.
     */
    private static AppHolder instance;

    private final Context context;
    /**
     * Created on first use and kept for this holder's lifetime; a replacing holder builds its own.
     */
    private ActiveAccountTracker accountManager;

    private AppHolder(Context context) {
        this.context = context;
    }

    public static synchronized boolean isInitialized() {
        return instance != null;
    }

    /** The first report wins, except that the app's own Application, once it starts, replaces any earlier one. */
    public static synchronized void reportInstance(Context context) {
        // When getApplicationContext gives null, the given context is used as is.
        Context app = context.getApplicationContext();
        if (app == null) {
            app = context;
        }
        // Example: a receiver reports first and becomes the holder; when the Application then
        // reports, it is the app's Application class and a different object, so it replaces the
        // holder. A second report of the same Application changes nothing.
        if (instance == null || (app instanceof ColorNote && instance.context != app)) {
            instance = new AppHolder(app);
        }
    }

    public static synchronized AppHolder getInstance(Context context) {
        // Reporting first means the result is never null.
        reportInstance(context);
        return instance;
    }

    public static synchronized AppHolder requireInstance() {
        if (instance == null) {
            throw new IllegalStateException("AppHolder is not initialized");
        }
        return instance;
    }

    public Context getContext() {
        return context;
    }

    /** Whether the holder runs in this app's own Application (not a bare test or foreign context). */
    public boolean isInColorNote() {
        return context instanceof ColorNote;
    }

    /** The signed-in account of the app, loaded lazily and kept up to date by account events. */
    public synchronized ActiveAccountTracker getAccountManager() {
        if (accountManager == null) {
            accountManager = ActiveAccountTracker.create(context, AppRoot.instance.getEventBus());
            // The registry holds its listeners weakly: this holder keeps the tracker.
            AppRoot.instance.getEventBus().register(accountManager, EventType.AccountChanged);
        }
        return accountManager;
    }

    public static ActiveAccountTracker accountManagerFor(Context context) {
        return getInstance(context).getAccountManager();
    }

    public static boolean isSignedIn(Context context) {
        return accountManagerFor(context).isSignedIn();
    }

    /**
     * Whether there is an account to sync: a signed-in one, and with {@code requireUnlocked} one
     * whose state is not locked.
     */
    public static boolean syncAccount(Context context, boolean requireUnlocked) {
        Account2 account = accountManagerFor(context).getAccount();
        // Example: a signed-in but locked account gives true when requireUnlocked is false and
        // false when it is true; no account gives false either way.
        return account != null && (!requireUnlocked || !account.isLocked());
    }

    public static boolean syncAccountDefault(Context context) {
        // A locked account still counts as syncable here.
        return syncAccount(context, false);
    }

    /**
     * Binds SyncService and hands it to the callback once connected. False when the service can't
     * be bound.
     */
    public boolean bindSyncService(final SyncServiceCallback callback, final String tag) {
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // The cast holds only if SyncService's binder is a ForegroundTaskBinder.
                callback.onSyncService((SyncService) ((ForegroundTaskBinder) binder).getService());
                // The binding is released right after the hand-off, so each call delivers the
                // service once and keeps no binding open.
                context.unbindService(this);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        // BIND_AUTO_CREATE starts the service if it is not running; false means the bind failed
        // and the callback is not called.
        return context.bindService(new Intent(context, SyncService.class), connection, Context.BIND_AUTO_CREATE);
    }

    /** Checks in the background whether the local account has drifted from the server's, and reports it. */
    public void scheduleDesyncCheck() {
        // Without a signed-in account there is nothing to compare, so no thread starts.
        if (!getAccountManager().isSignedIn()) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The two spans passed to detect are 7 days (604800000 ms) and 1 day (86400000
                    // ms).
                    AppRoot.instance.getContextServiceContainer(context).createSyncTask(null)
                            .detect(TimeUnit.DAYS.toMillis(7), TimeUnit.DAYS.toMillis(1));
                } catch (Exception e) {
                    // Failures are reported rather than thrown, since the thread has no caller to
                    // catch them.
                    ErrorReporter.defaultReport().title("DESYNC CHECK").exception(e).send();
                }
            }
        }, "DesyncCheck").start();
    }
}
