/*
 * Turns boot, retry, time-zone, media-scan and date-change broadcasts into queued work. Boot and
 * the retry action go to BootJobIntentService, and the other three go to RenewJobIntentService.
 * One static timestamp, shared by all instances in the process, records the last handled event, so
 * time-zone and media-scan events that arrive soon after any handled event are dropped.
 * scheduleBootRetry sets an alarm that later delivers the retry action back to this receiver.
 */
package com.sylalor.colornote.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sylalor.colornote.AppHolder;
import com.sylalor.colornote.service.BootJobIntentService;
import com.sylalor.colornote.service.RenewJobIntentService;

import java.util.logging.Logger;

import app.layout.AppCore;
import app.notify.PendingIntentFactory;

public class TimeChangedReceiver extends BroadcastReceiver {

    private static final Logger logger = Logger.getLogger("ColorNote.TimeChangedReceiver");

    /**
     * Starts at 0, so the first throttled event after the process starts always passes, and the
     * value is lost when the process dies.
     */
    static long lastEventTime;

    public static void scheduleBootRetry(Context context) {
        Intent intent = new Intent("note.sylalor.intent.action.RETRY_RENEW_ON_BOOT");
        intent.setClass(context, TimeChangedReceiver.class);
        PendingIntent pendingIntent = PendingIntentFactory.getMutableBroadcast(context, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        AppCore.getInstance().scheduleAlarm(context,
                AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 150000, pendingIntent);
        logger.fine("SCHEDULE ON BOOT LATER");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        logger.fine("TimeChangedReceiver : " + action);

        final long now = System.currentTimeMillis();

        if (!AppHolder.isInitialized()) {
            AppHolder.reportInstance(context);
        }
        if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
            BootJobIntentService.enqueueWork(context, new Intent("note.sylalor.intent.action.BOOT_COMPLETED"));
            lastEventTime = now;
        } else if (action.equals("note.sylalor.intent.action.RETRY_RENEW_ON_BOOT")) {
            // run it anyways no time check
            BootJobIntentService.enqueueWork(context, new Intent(action));
            lastEventTime = now;
        } else if (action.equals(Intent.ACTION_TIMEZONE_CHANGED)) {
            // Example: if boot is handled at t, a time-zone change at t+60 s is dropped without
            // updating the timestamp, and one at t+130 s is queued.
            if ((now - lastEventTime) < 120000) {
                return; // skip all events within 2 minutes
            }

            RenewJobIntentService.enqueueWork(context, new Intent("note.sylalor.intent.action.TIMEZONE_CHANGED"));
            lastEventTime = now;

        } else if (action.equals(Intent.ACTION_MEDIA_SCANNER_FINISHED)) {
            if ((now - lastEventTime) < 120000) {
                return; // skip all events within 2 minutes
            }
            RenewJobIntentService.enqueueWork(context, new Intent("note.sylalor.intent.action.MEDIA_SCANNER_FINISHED"));
            lastEventTime = now;
        } else if (action.equals(Intent.ACTION_DATE_CHANGED)){
            // always accept event for date changed
            RenewJobIntentService.enqueueWork(context, new Intent("note.sylalor.intent.action.DATE_CHANGED"));
            lastEventTime = now;
        }
    }
}
