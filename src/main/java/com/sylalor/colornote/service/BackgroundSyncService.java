/*
 * Runs background syncs requested by intent: each start command carries a start code, which is
 * mapped through BackgroundSyncLauncher.getStartParams and passed to SyncService.autoSync with a
 * BackgroundSyncTask listener. The SyncService arrives asynchronously after binding in onCreate,
 * so a command that comes before the connection is parked in pendingIntent and replayed by
 * SyncConnectionListener. syncQueue holds the start ids of started syncs; a task removes its id on
 * cancel, and the service stops itself when the queue is empty. isRedelivery marks a redelivered
 * command, which gives its job type a suffix and skips ServiceHelper.finishIntent.
 */
package com.sylalor.colornote.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.sylalor.colornote.AppHolder;
import com.sylalor.colornote.ColorNote;
import com.sylalor.colornote.data.SyncPrefs;
import com.sylalor.colornote.sync.SyncService;

import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

import app.sync.job.JobRequest;
import app.layout.DisplayUtils;
import app.notify.NotificationHelper;
import sm.notify.ServiceHelper;
import sm.log.ErrorReporter;
import sm.sync.BackgroundSyncListener;
import sm.sync.SyncServiceCallback;

/**
 * Foreground service that runs queued background syncs through SyncService.
 */
public class BackgroundSyncService extends Service {

  SyncService syncService;
  /**
   * Holds the start ids of started syncs; ids are removed only in BackgroundSyncTask.onCancel.
   * onStartCommand refuses new work once the queue holds more than one entry.
   */
  ConcurrentLinkedQueue<Integer> syncQueue = new ConcurrentLinkedQueue<Integer>();
  /**
   * Set once in onCreate; when true, each non-null start command is finished and rejected.
   */
  boolean bindFailed;

  /**
   * A single slot for a command that arrived before SyncService connected; a newer command
   * replaces it, and the older one is finished and its start id stopped.
   */
  Intent pendingIntent;
  int pendingStartId;

  public class BackgroundSyncTask extends BackgroundSyncListener {
    final int startId;
    Intent intent;

    public BackgroundSyncTask(Intent intent, boolean showNotification, int startId) {
      super(BackgroundSyncService.this, showNotification);
      this.startId = startId;
      this.intent = intent;
    }

    /**
     * After removing this task's id, stopSelf() with no id ends the service outright when nothing
     * is left, while stopSelf(startId) ends it only if no later start command has arrived.
     */
    @Override
    public void onCancel() {
      super.onCancel();
      syncQueue.remove(startId);

      if (syncQueue.isEmpty()) {
        ColorNote.logEvent("BackgroundSyncService stopSelf : SyncQueue is empty");
        // NO MORE TASKS
        stopSelf();
      } else {
        ColorNote.logEvent("BackgroundSyncService stopSelf : " + startId);
        stopSelf(startId);
      }
    }

    /**
     * Finishes the intent through completeIntent, which does nothing when the latest command was a
     * redelivery.
     */
    @Override
    public void onFinish() {
      ColorNote.logInfo("BackgroundSyncService onInit : " + startId);
      super.onFinish();
      completeIntent(intent);
    }
  }

  /**
   * Set by every onStartCommand from START_FLAG_REDELIVERY and read by later calls, so it reflects
   * the latest command, not the one a task was started for.
   */
  boolean isRedelivery;

  /**
   * Example: "daily" becomes "daily:re" when the current command was redelivered.
   */
  private String appendRetrySuffix(String name) {
    if (isRedelivery) {
      name += ":re";
    }
    return name;
  }

  private class SyncConnectionListener implements SyncServiceCallback {
    @Override
    public void onSyncService(SyncService syncService) {
      ColorNote.logInfo("SyncService onServiceConnected");
      BackgroundSyncService.this.syncService = syncService;
      // Replays the command parked before the connection and clears the slot so it is not run
      // again on a later callback.
      if (pendingIntent != null) {
        startSync(pendingIntent, pendingStartId);
        pendingIntent = null;
      }
    }
  }

  private void stopIfIdle() {
    if (syncQueue.isEmpty()) {
      stopSelf();
    }
  }

  /**
   * Reads the start code (default 1, the daily trigger) and builds a JobRequest with a fresh
   * random UUID and the type name. It hands the request to SyncService with a listener tied to
   * this start id. Returns false only for an unknown code, and requires syncService to be set
   * already.
   */
  public boolean startSync(Intent intent, int startId) {
    int startParam = intent.getIntExtra("START_PARAM", 1);
    UUID uuid = UUID.randomUUID();

    BackgroundSyncLauncher.SyncStartParams params = BackgroundSyncLauncher.getStartParams(startParam);
    if (params == null) {
      return false;
    }

    BackgroundSyncTask listener = new BackgroundSyncTask(intent, params.background, startId);
    String type = appendRetrySuffix(params.name);
    JobRequest request = new JobRequest(uuid, type, "BackgroundSyncService", params.foreground);
    syncService.autoSync(request, listener);
    return true;
  }

  void completeIntent(Intent intent) {
    if (!isRedelivery) {
      ServiceHelper.finishIntent(intent);
    }
  }

  @Override
  public void onCreate() {
    super.onCreate();
    if (!AppHolder.isInitialized()) {
      AppHolder.reportInstance(this);
    }
    AppHolder ah = AppHolder.getInstance(this);
    if (!ah.bindSyncService(new SyncConnectionListener(), BackgroundSyncService.class.getSimpleName())) {
      ColorNote.logError("BackgroundSyncService bind SyncService FAILED");
      bindFailed = true;
    } else {
      bindFailed = false;
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    ColorNote.logInfo("BackgroundSyncService onDestory : importance = " + DisplayUtils.getImportance(this));
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    ColorNote.logEvent("Background sync service started : " + (intent == null) + " : " + startId);

    try {
      // Entered first so the foreground requirement is met even on paths that return at once; a
      // refusal that surfaces as IllegalStateException is only logged.
      startForeground(20, NotificationHelper.getInstance(this).buildProgressNotification(0, 0));
      ColorNote.logInfo("BackgroundSyncService startForeground importance=" + DisplayUtils.getImportance(this));
    } catch (IllegalStateException e) {
      // IGNORE
      ColorNote.logInfo("BackgroundSyncService startForeground failed");
    }

    // A null intent carries no start code; it is reported, and the service stops only if syncQueue
    // is empty.
    if (intent == null) {
      ColorNote.logError("BackgroundSyncService intent error");
      ErrorReporter.defaultReport()
                   .title("BACKGROUND_NULL_INTENT")
                   .message("Queue:" + syncQueue.size())
                   .send();

      stopIfIdle();
      return START_NOT_STICKY;
    }

    int startParam = intent.getIntExtra("START_PARAM", 1);
    if ((flags & START_FLAG_REDELIVERY) != 0) {
      ErrorReporter.defaultReport()
                   .detail("BackgroundSyncService: Service Redelivered")
                   .message("isLastSyncNotCompleted:" + SyncPrefs.isLastSyncOk(this) + ":" + startParam)
                   .send();

      isRedelivery = true;
    } else {
      isRedelivery = false;
    }

    if (bindFailed) {

      ErrorReporter.defaultReport()
                   .title("BIND SERVICE FAILED")
                   .message("Queue:" + syncQueue.size())
                   .send();

      completeIntent(intent);
      stopIfIdle();

      return START_NOT_STICKY;
    }

    // While the service is not yet connected, the newest command waits in the pending slot, and
    // START_REDELIVER_INTENT asks the system to resend it if the process dies first.
    if (syncService == null) {
      // WAITING FOR CONNECTION
      if (pendingIntent != null) {
        completeIntent(pendingIntent);
        stopSelf(pendingStartId);
      }

      pendingIntent = intent;
      pendingStartId = startId;

      return START_REDELIVER_INTENT;
    }

    // when the queue is filled, stop and return
    if (syncQueue.size() > 1) {
      ColorNote.logInfo("SyncQueue size = " + syncQueue.size() + " sync request ignored");
      completeIntent(intent);
      stopIfIdle();
      return START_NOT_STICKY;
    }

    // starting new sync
    if (!startSync(intent, startId)) {
      ErrorReporter.defaultReport()
                   .title("BACKGROUND_SYNC_ILLEGAL_ARGUMENT")
                   .detail("INVALID_START_PARAM")
                   .message("Queue:" + syncQueue.size())
                   .send();
      completeIntent(intent);
      stopIfIdle();
      return START_NOT_STICKY;
    }

    // Only a sync that actually started is queued, so its BackgroundSyncTask.onCancel can later
    // remove it.
    syncQueue.add(startId);
    return START_REDELIVER_INTENT;
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

}
