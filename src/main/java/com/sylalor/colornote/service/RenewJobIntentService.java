/*
 * Reschedules auto sync and fires reminders that are now due, on a JobIntentService worker under
 * job id 1000. Without a content resolver it only reports and returns. A SQLiteException is
 * reported with whether the database file exists, and unlike the boot path, no retry is scheduled.
 */
package com.sylalor.colornote.service;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteException;

import androidx.core.app.JobIntentService;

import com.sylalor.colornote.AppHolder;
import com.sylalor.colornote.receiver.AutoSyncReceiver;

import java.util.logging.Logger;

import app.layout.NoteChecks;
import sm.log.ErrorReporter;

public class RenewJobIntentService extends JobIntentService {

    private static final Logger logger = Logger.getLogger("ColorNote.RenewJobIntentService");

    @Override
    protected void onHandleWork(Intent intent) {
        logger.fine("RenewJobIntentService.onHandleWork: " + intent.getAction());
        renewAlarms(this, intent.getAction());
    }

    @Override
    public boolean onStopCurrentWork() {
        return true;
    }

    void renewAlarms(Context context, String action) {
        if (context.getContentResolver() == null) {
            ErrorReporter.defaultReport()
                    .title("RENEWALARM CONTENT RESOLVER ERROR")
                    .send();
            return;
        }
        // The schedule is renewed first and the alarms fired second, so a database error in the
        // first step skips the second.
        try {
            AutoSyncReceiver.renewSchedule(context);
            NoteChecks.fireDueAlarms(context);
            logger.fine("RenewJobIntentService.Completed");
        } catch (SQLiteException e) {
            boolean db = context.getDatabasePath("colornote.db").exists();

            logger.severe("RenewJobIntentService : Can't schedule alarms" + action);
            ErrorReporter.defaultReport()
                    .title("RENEWALARM SERVICE:DB")
                    .exception(e)
                    .message("db:" + db + ",action:" + action)
                    .send();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (!AppHolder.isInitialized()) {
            AppHolder.reportInstance(this);
        }
    }

    public static void enqueueWork(Context context, Intent work) {
        JobIntentService.enqueueWork(context, RenewJobIntentService.class, 1000, work);
    }
}
