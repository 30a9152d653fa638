/*
 * Runs boot-time upkeep on a JobIntentService worker: it validates notes, schedules auto sync, and
 * fires reminders that came due while the device was off. If the database fails with a
 * SQLiteException, the error is reported along with whether the database file exists. Boot actions
 * then schedule a retry through TimeChangedReceiver.
 */
package com.sylalor.colornote.service;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteException;

import androidx.core.app.JobIntentService;

import com.sylalor.colornote.AppHolder;
import com.sylalor.colornote.receiver.AutoSyncReceiver;
import com.sylalor.colornote.receiver.TimeChangedReceiver;

import java.io.File;
import java.util.logging.Logger;

import app.layout.NoteChecks;
import sm.log.ErrorReporter;

public class BootJobIntentService extends JobIntentService {

  private static final Logger logger = Logger.getLogger("ColorNote.BootJobIntentService");

  /**
   * Job id 1100 groups all boot work; an IllegalArgumentException from enqueueing is reported
   * instead of being thrown to the caller.
   */
  public static void enqueueWork(Context context, Intent work) {
    try {
      JobIntentService.enqueueWork(context, BootJobIntentService.class, 1100, work);
    } catch (IllegalArgumentException e) {
      ErrorReporter.defaultReport().title("Bootjob Enque Work").exception(e).send();
    }
  }

  @Override
  protected void onHandleWork(Intent intent) {
    logger.fine("BootJobIntentService: " + intent.getAction());
    handleBoot(this, intent.getAction());
  }

  /**
   * The three steps run in order inside one try, so a SQLiteException in an earlier step skips the
   * later ones.
   */
  void handleBoot(Context context, String action) {
    try {
      NoteChecks.validateNotes(context);
      AutoSyncReceiver.scheduleAfterBoot(context);
      // Reminders missed while the device was off are shown and moved on, then the next alarm set.
      NoteChecks.fireDueAlarms(context);
      logger.fine("BootJobIntentService completed");
    } catch (SQLiteException e) {
      logger.severe("Can't schedule alarms, job delayed" + action);
      File db = context.getDatabasePath("colornote.db");
      boolean dbexists = db.exists();
      boolean isColorNote = AppHolder.getInstance(context).isInColorNote();
      ErrorReporter.defaultReport()
                   .title("RENEW ON BOOT:DB:")
                   .exception(e)
                   .message("dbexists:" + dbexists +
                               ",AppHolder is ColorNote=" + isColorNote + ",action=" + action)
                   .send();

      // Only the system boot action and the app's own boot action get a retry; other actions are
      // only reported.
      if (Intent.ACTION_BOOT_COMPLETED.equals(action) ||
          "note.sylalor.intent.action.BOOT_COMPLETED".equals(action)) {
        TimeChangedReceiver.scheduleBootRetry(context);
      }
    }
  }

  @Override
  public void onCreate() {
    super.onCreate();
    if (!AppHolder.isInitialized()) {
      AppHolder.reportInstance(this);
    }
  }
}
