/*
 * Turns a sync trigger into a numeric start code and passes it either to a WorkManager worker or,
 * when that flag is off, to BackgroundSyncService as an intent extra. getStartParams maps the code
 * back to a name and two flags, which the service reads when it runs the sync. The daily and power
 * triggers first ask SchedulingGate whether a sync is allowed, while the others start without that
 * check.
 */
package com.sylalor.colornote.service;

import android.content.Context;
import android.content.Intent;

import com.sylalor.colornote.ColorNote;
import com.sylalor.colornote.work.BackgroundSyncWorker;

import sm.util.FeatureFlags;
import sm.notify.ServiceHelper;
import sm.schedule.SchedulingGate;

public class BackgroundSyncLauncher {

  /**
   * Describes one trigger: name becomes the job type, background is passed as the listener's
   * showNotification flag, and foreground becomes the JobRequest foreground flag.
   */
  public static class SyncStartParams {
    public String name;
    public boolean background;
    public boolean foreground;

    public SyncStartParams(String name, boolean go_background, boolean foreground) {
      this.name = name;
      this.background = go_background;
      this.foreground = foreground;
    }
  }

  /**
   * Codes 1 to 7 each have an entry; for example 4 gives ("power", true, false). Any other value
   * is logged and yields null, so callers must handle null, and BackgroundSyncService.startSync
   * then returns false.
   */
  public static SyncStartParams getStartParams(int startParam) {
    if (startParam == 1) {
      // SYNC PARAM: DAILY
      return new SyncStartParams("daily", true, true);
    }
    if (startParam == 4) {
      // SYNC_PARAM: POWER
      return new SyncStartParams("power", true, false);
    }
    if (startParam == 2) {
      // SYNC PARAM: EXIT
      return new SyncStartParams("exit", true, false);
    }
    if (startParam == 3) {
      // SYNC PARAM: REALTIME BACKGROUND
      return new SyncStartParams("realtime_save", false, false);
    }
    if (startParam == 7) {
      return new SyncStartParams("realtime_noti", true, false);
    }
    if (startParam == 5) {
      return new SyncStartParams("exit_widget", true, false);
    }
    if (startParam == 6) {
      return new SyncStartParams("auth", false, false);
    }
    // ERROR PARAM NOT FOUND
    ColorNote.logError("BackgroundSyncSergvice : invalid start param");
    return null;
  }

  /**
   * The same start code travels either way; on the service path it is stored under "START_PARAM",
   * the key the service reads back with a default of 1.
   */
  private static void startSync(Context context, int startParam) {

    if (FeatureFlags.usesWorkManager()) {
      BackgroundSyncWorker.enqueueSync(context, startParam);
    } else {
      Intent intent = new Intent(context, BackgroundSyncService.class);
      intent.putExtra("START_PARAM", startParam);
      ServiceHelper.startForegroundWork(context, intent);
    }
  }


  public static void startDaily(Context context) {

    if (SchedulingGate.isSyncAllowed(context)) {
      startSync(context, 1);
    }
  }

  public static void startPower(Context context) {
    if (SchedulingGate.isSyncAllowed(context)) {
      startSync(context, 4);
    }
  }

  /**
   * The auth, exit, realtime-save and exit-widget triggers skip the SchedulingGate check.
   */
  public static void startAuth(Context context) {
    startSync(context, 6);
  }

  public static void startExit(Context context) {
    startSync(context, 2);
  }

  public static void startRealtimeSave(Context context) {
    startSync(context, 3);
  }

  public static void startExitWidget(Context context) {
    startSync(context, 5);
  }
}
