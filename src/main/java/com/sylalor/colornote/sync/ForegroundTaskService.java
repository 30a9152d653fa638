/*
 * Keeps the service in the foreground with a wake lock while any scheduled task is still pending,
 * and runs those tasks one at a time on a single background thread. schedule records each task in
 * pendingTasks, enters the foreground for the first one, and submits a wrapper that runs the work
 * and leaves the foreground once the list is empty. The inForeground flag and pendingTasks are
 * shared between the calling thread and the executor thread, and both are changed under the
 * service's monitor. onCreate must run before schedule because it creates the executor.
 */
package com.sylalor.colornote.sync;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.sylalor.colornote.ColorNote;

import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import sm.binder.ForegroundTaskBinder;
import app.layout.DisplayUtils;
import app.notify.NotificationHelper;
import sm.notify.ServiceHelper;
import sm.log.ErrorReporter;
import sm.sync.SyncLifecycle;

public class ForegroundTaskService extends Service {


    /**
     * These flags are static, so they outlive each service instance in the process. A second
     * onCreate in the same process reports them for diagnostics.
     */
    static boolean serviceCreated;
    static boolean destroyedOnce;
    static boolean unbound;

    boolean inForeground;
    boolean destroyed;

    private ErrorReporter reporter;

    int wakeLockId;
    private ExecutorService executor;

    /**
     * Holds tasks that were scheduled but have not finished yet. The foreground state lasts while
     * this list is non-empty.
     */
    private ArrayList<ScheduledTask> pendingTasks = new ArrayList<ScheduledTask>();

    private synchronized void setInForeground(boolean foreground) {
        this.inForeground = foreground;
    }

    void acquireWakeLock(ScheduledTask task) {
        // 1200000 ms is a 20-minute cap, so the wake lock ends even if a task never finishes.
        wakeLockId = ServiceHelper.acquireWakeLock(this, 1200000L, "ForegroundTaskService");
        ColorNote.log("ForegroundTaskService: WakeLock acquired");
        if (task.listener != null) {
            task.listener.onConflict();
        }
    }

    synchronized void enterForeground(ScheduledTask task) {
        acquireWakeLock(task);
        ColorNote.log("ForegroundTaskService: entering foreground. importance = " + DisplayUtils.getImportance(this));
        // startForeground can throw IllegalStateException. The exception is caught so the task
        // still runs, and inForeground stays false, so the next schedule call tries again. The
        // wake lock is held either way and is released when the pending list empties.
        try {
            startForeground(task.notificationId, task.notification);
            setInForeground(true);
            ColorNote.log("ForegroundTaskService: entered foreground. importance = " + DisplayUtils.getImportance(this));
        } catch (IllegalStateException e) {
            ColorNote.logError("ForegroundTaskService: entered foreground error :" + DisplayUtils.getImportance(this));
        }
        if (task.listener != null) {
            task.listener.onStart();
        }
    }

    /**
     * Skips repeat entries, so tasks queued behind a running one neither restart the foreground
     * nor take another wake lock.
     */
    synchronized void enterForegroundIfNeeded(ScheduledTask task) {
        if (inForeground) {
            return;
        }
        enterForeground(task);
    }

    synchronized void exitForeground(ScheduledTask task) {
        if (task.listener != null) {
            task.listener.onFailure();
        }
        ColorNote.log("ForegroundTaskService: foreground state exiting - before importance = " + DisplayUtils.getImportance(this));
        stopForeground(true);
        NotificationHelper.getInstance(this).cancelNotification(task.notificationId);
        setInForeground(false);
        releaseWakeLock(task);
        ColorNote.log("ForegroundTaskService: foreground state exiting - after importance = " + DisplayUtils.getImportance(this));
    }

    void onTaskScheduled(ScheduledTask task) {
        ColorNote.log("ForegroundTaskService: scheduled a task in background executor thread");
        if (task.listener != null) {
            task.listener.stop();
        }
    }

    void releaseWakeLock(ScheduledTask task) {
        if (task.listener != null) {
            task.listener.onSuccess();
        }
        ColorNote.log("ForegroundTaskService: WakeLock releasing");
        ServiceHelper.releaseWakeLock(wakeLockId);
    }

    /**
     * The task is added to pendingTasks before the service enters the foreground and submits it.
     * That way a task finishing on the executor meanwhile sees this one as pending and does not
     * leave the foreground.
     */
    public void schedule(int notificationId, Notification notification, Runnable task, SyncLifecycle listener) {
        if (destroyed) {
            ErrorReporter.defaultReport().title("SCHEDULE CALLED AFTER DESTROYED").severe().send();
        }
        UUID taskUUID = ProcessIdentity.create().uuid;
        if (taskUUID == null) {
            reporter.newReport().title("ForegroundTaskSchedule.create()").detail("taskUUID is null").detail("").send();
            return;
        }
        final ScheduledTask scheduledTask = new ScheduledTask(taskUUID, notificationId, notification, task, listener);

        synchronized (this) {
            pendingTasks.add(scheduledTask);
        }

        enterForegroundIfNeeded(scheduledTask);

        Runnable scheduledTaskRunnable = createTaskRunnable(scheduledTask);

        // The executor has one thread, so tasks run one after another in submission order.
        executor.submit(scheduledTaskRunnable);
        onTaskScheduled(scheduledTask);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        reporter = ErrorReporter.getDefault();

        if (!serviceCreated) {
            serviceCreated = true;
        } else {
            reporter.newReport().severe().title("Foreground Task Service created again").detail("destroyed:" + destroyedOnce + ",unbinded:" + unbound).send();
        }

        executor = Executors.newSingleThreadExecutor();
        inForeground = false;
        destroyed = false;
        ColorNote.log("ForegroundTaskService: onCreated");
    }

    @Override
    public void onDestroy() {
        ColorNote.log("ForegroundTaskService: onDestroying");
        try {
            // shutdown lets already-queued tasks finish but accepts no new ones, so those tasks
            // can still leave the foreground afterwards.
            executor.shutdown();
            reporter = null;
        } finally {
            super.onDestroy();

            destroyed = true;
            destroyedOnce = true;
        }
    }

    /**
     * The cleanup runs even when the work throws: the task leaves pendingTasks, and if it was the
     * last one, exitForeground runs with this task's notification id. Example: with A and B
     * pending, A finishing leaves [B] and the service stays in the foreground; B finishing empties
     * the list and calls exitForeground(B).
     */
    Runnable createTaskRunnable(final ScheduledTask task) {
        return new Runnable() {

            @Override
            public void run() {
                try {
                    task.task.run();
                } finally {
                    synchronized (ForegroundTaskService.this) {
                        pendingTasks.remove(task);
                        if (pendingTasks.isEmpty()) {
                            exitForeground(task);
                        }
                    }
                }
            }
        };
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ForegroundTaskBinder(this);
    }

    @Override
    public boolean onUnbind (Intent intent) {
        // Returning false means onRebind is not called for later binds. The flag only feeds the
        // duplicate-onCreate report.
        unbound = true;
        return false;
    }
}
