/*
 * Schedules a single JobScheduler job (id 1400) that, when run, triggers the daily sync and the
 * local backup on a background task. scheduleDailySync adds the job only if none with that id is
 * pending, and onStartJob starts a DailySyncTask unless one is still running. The task may put the
 * job service into the foreground for each step and reports completion through jobFinished in
 * onPostExecute. If the default task executor rejects the task, a lazily built static thread pool
 * runs it instead.
 */
package com.sylalor.colornote.service;

import android.annotation.SuppressLint;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;

import com.sylalor.colornote.AppHolder;
import com.sylalor.colornote.ColorNote;
import com.sylalor.colornote.data.LocalBackup;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Logger;

import sm.util.FeatureFlags;
import app.notify.BackgroundTask;
import app.notify.NotificationHelper;
import sm.log.ErrorReporter;
import sm.schedule.SchedulingGate;

@SuppressLint("SpecifyJobSchedulerIdRange")
public class DailySyncJobService extends JobService {
  private static final Logger logger = Logger.getLogger("ColorNote.DailySyncJobService");

  /**
   * Built on the first rejection and static, so it is shared by all instances and outlives a
   * single job.
   */
  public static Executor executor;
  private static ThreadFactory threadFactory;

  DailySyncTask dailySyncTask;

  private static final int JOB_ID = 1400;

  /**
   * The flagged path looks up JOB_ID directly; the other path scans all pending jobs for id and
   * returns null if the list is null or nothing matches.
   */
  private static JobInfo findPendingJob(JobScheduler js, int id) {
    if (FeatureFlags.supportsPendingJobLookup()) {
      return js.getPendingJob(JOB_ID);
    }

    List<JobInfo> pendingJobs = js.getAllPendingJobs();
    if (pendingJobs == null) {
      return null;
    }
    for (JobInfo job : pendingJobs) {
      if (job.getId() == id) {
        return job;
      }
    }
    return null;
  }

  /**
   * The pool grows from 1 up to 20 threads. A SynchronousQueue holds no tasks, so a submission
   * made while all 20 are busy is rejected, and idle threads above the core one end after 3
   * seconds. It is not synchronized.
   */
  private static void ensureExecutor() {
    if (threadFactory == null) {
      threadFactory = new ThreadFactory() {
        private final AtomicInteger counter = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
          return new Thread(r, "DailySyncJobService executor #" + counter.getAndIncrement());
        }
      };
    }
    if (executor == null) {
      executor = new ThreadPoolExecutor(
        1,
        20,
        3L,
        TimeUnit.SECONDS,
        new SynchronousQueue<Runnable>(),
        threadFactory);
    }
  }

  public static void scheduleDailySync(Context context) {
    JobScheduler js = (JobScheduler) context.getApplicationContext()
                                            .getSystemService(Context.JOB_SCHEDULER_SERVICE);

    ComponentName cm = new ComponentName(context, DailySyncJobService.class);

    // Runs almost at once (1 ms minimum latency) once any network is available, or at 300000 ms (5
    // minutes) regardless of the network.
    JobInfo job = new JobInfo.Builder(JOB_ID, cm)
      .setMinimumLatency(1)
      .setOverrideDeadline(300000)
      .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
      .build();

    // A pending job is left as it is, so repeated calls do not push its deadline back; an
    // IllegalArgumentException from the scheduler is swallowed.
    try {
      JobInfo pendingJob = findPendingJob(js, JOB_ID);
      if (pendingJob != null) {
        return;
      }
      js.schedule(job);
    } catch (IllegalArgumentException e) {
      // ignore when jobscheduler fails
    }
  }

  private static class DailySyncTask extends BackgroundTask<Void, Void, Void> {

    JobService service;
    JobParameters params;

    DailySyncTask(JobService service, JobParameters params) {
      super(TaskPriority.HIGH);
      this.service = service;
      this.params = params;
    }

    @Override
    protected void onCancelled() {
    }

    /**
     * The sync runs only when AppHolder.syncAccount returns true and SchedulingGate allows it, and
     * the backup is gated separately. Each step tries to enter the foreground with its own
     * notification id (20, then 30), and foreground records whether either succeeded so the
     * foreground state is left once at the end.
     */
    @Override
    protected Void doInBackground(Void... nothing) {
      boolean foreground = false;
      if (AppHolder.syncAccount(service, false)) {

        if (SchedulingGate.isSyncAllowed(service)) {
          try {
            service.startForeground(20, NotificationHelper.getInstance(service).buildProgressNotification(0, 0));
            foreground = true;
          } catch (IllegalStateException e) {
            // ignore
          }
          BackgroundSyncLauncher.startDaily(service);
          // The run is recorded right after the sync is launched, not after it finishes;
          // startDaily checks the gate again itself.
          SchedulingGate.recordRun(service, true, false, "daily");
          ColorNote.logEvent("DailySyncJobService.dailySyncJob");
        }
      }

      /* BACKUP JOB */
      if (SchedulingGate.isBackupAllowed(service)) {
        try {
            service.startForeground(30, NotificationHelper.getInstance(service).buildSdCardNotification());
            foreground = true;
        } catch (IllegalStateException e) {
            // ignore
        } catch (RuntimeException e) {
            ErrorReporter.defaultReport()
                         .title("DailySyncJobService Foreground")
                         .exception(e)
                         .send();
        }
        LocalBackup.runBackup(service);
        ColorNote.logEvent("DailySyncJobService.dailyLocalBackup");
      }

      if (foreground) {
        service.stopForeground(true);
      }
      logger.fine("DailySyncJobService ends");
      return null;
    }

    /**
     * false tells JobScheduler not to reschedule this run.
     */
    @Override
    protected void onPostExecute(Void nothing) {
      service.jobFinished(params, false);
    }
  }

  @Override
  public void onCreate() {
      super.onCreate();
      if (!AppHolder.isInitialized()) {
          AppHolder.reportInstance(this);
      }
  }

  @Override
  public boolean onStartJob(JobParameters params) {
    logger.fine("DailySyncJobService.onStart");

    // A task still running from an earlier start is kept, and returning true says work is under
    // way.
    if (BackgroundTask.isRunning(dailySyncTask)) {
      return true;
    }

    dailySyncTask = new DailySyncTask(this, params);
    try {
      dailySyncTask.execute();
    } catch (RejectedExecutionException e) {
      // fall back to a dedicated executor
      ensureExecutor();
      dailySyncTask.executeOnExecutor(executor);
    }

    /* task scheduled */
    return true;
  }

  /**
   * Asks the task to stop without interrupting it; returning true asks JobScheduler to retry the
   * job later.
   */
  @Override
  public boolean onStopJob(JobParameters params) {
    logger.fine("DailySyncJobService.onStopJob");
    ColorNote.logEvent("DailySyncJobService.onStopJob");

    dailySyncTask.cancel(false);
    return true;
  }
}
