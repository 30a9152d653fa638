/*
 * Writes a local backup as a foreground service: startAutoBackup starts it only when
 * SchedulingGate allows a backup, and each start command runs a LocalBackupTask. When done, the
 * task leaves the foreground, stops the service and broadcasts ACTION_BACKUP_COMPLETED to this
 * package. A wake lock is taken before the backup and released after it.
 */
package com.sylalor.colornote.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.sylalor.colornote.AppHolder;
import com.sylalor.colornote.ColorNote;
import com.sylalor.colornote.data.LocalBackup;

import java.util.logging.Logger;

import sm.util.FeatureFlags;
import app.layout.DisplayUtils;
import app.notify.BackgroundTask;
import app.notify.DebugLog;
import app.notify.NotificationHelper;
import sm.notify.ServiceHelper;
import sm.schedule.SchedulingGate;

public class LocalBackupService extends Service {

  private static final Logger logger = Logger.getLogger("ColorNote.LocalBackupService");

  /** Sent within the app when a backup is written, so a shown backup list can reload. */
  public static final String ACTION_BACKUP_COMPLETED = "note.sylalor.intent.action.BACKUP_COMPLETED";

  public static void startAutoBackup(Context context) {
    if(FeatureFlags.isAboveLollipop()) {
      DebugLog.debug("startAutoLocalBackupService on above android 5.0");
    }

    if (SchedulingGate.isBackupAllowed(context)) {
      ServiceHelper.startForegroundWork(context, new Intent(context, LocalBackupService.class));
    }
  }

  /**
   * wakeLockId is set in onPreExecute and handed back in onPostExecute, so both must run on the
   * same task instance.
   */
  public class LocalBackupTask extends BackgroundTask<String, Integer, Long> {
    int wakeLockId;

    LocalBackupTask() {
        super(TaskPriority.HIGH);
    }
    @Override
    protected void onPreExecute() {
      logger.fine("LocalBackupService: start importance=" + DisplayUtils.getImportance(LocalBackupService.this));
      // Requested with a limit of 240000 ms (four minutes) and tagged for the backup task.
      wakeLockId = ServiceHelper.acquireWakeLock(LocalBackupService.this,
          240000, "SdBackup:Task");
      logger.fine("LocalBackupService: start importance=" + DisplayUtils.getImportance(LocalBackupService.this));

    }

    @Override
    protected Long doInBackground(String... nothing) {
      LocalBackup.runBackup(LocalBackupService.this);
      return 0L;
    }

    @Override
    protected void onPostExecute(Long result) {
      // stopSelf() without an id stops the service even if another command started a second backup
      // in the meantime.
      stopForeground(true);
      stopSelf();
      // setPackage limits delivery to this app's own receivers.
      sendBroadcast(new Intent(ACTION_BACKUP_COMPLETED).setPackage(getPackageName()));
      ServiceHelper.releaseWakeLock(wakeLockId);
      logger.fine("LocalBackupService: complete importance=" + DisplayUtils.getImportance(LocalBackupService.this));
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
  public int onStartCommand(Intent intent, int flags, int startId) {

    // Called before any return so the foreground requirement is met; a refusal is logged.
    try {
      startForeground(30, NotificationHelper.getInstance(this).buildSdCardNotification());
    } catch (IllegalStateException inbackground) {
        // ignore
      ColorNote.logEvent("LocalBackupService: entered foreground error :" + DisplayUtils.getImportance(this));
    }

    if (intent == null) {
      stopSelf();
      return START_NOT_STICKY;
    }

    // The intent is finished right after the task is launched, not when the backup ends, while
    // START_REDELIVER_INTENT still asks for redelivery if the process dies.
    new LocalBackupTask().execute();
    completeIntent(intent);

    return START_REDELIVER_INTENT;
  }

  void completeIntent(Intent intent) {

    ServiceHelper.finishIntent(intent);
  }
  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }
}
