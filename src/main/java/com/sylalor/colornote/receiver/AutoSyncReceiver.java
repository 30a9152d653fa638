/*
 * Keeps one daily alarm whose time is stored in InternalPrefs. When it fires, the next time is
 * stored and set before DailySyncJobService is asked to schedule the sync. renewSchedule restores
 * the alarm from the stored time, and boot handling goes through it too. scheduleDaily always
 * writes the time before setting the alarm, so the two stay in step.
 */
package com.sylalor.colornote.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sylalor.colornote.data.InternalPrefs;
import com.sylalor.colornote.service.DailySyncJobService;

import app.layout.AppCore;
import app.notify.PendingIntentFactory;

/**
 * The daily automatic sync and backup: an alarm, kept in InternalPrefs' DAILY_UPDATE_SCHEDULE, that
 * starts DailySyncJobService once a day. Boot and clock changes set the alarm again.
 */
public class AutoSyncReceiver extends BroadcastReceiver {
    static final String ACTION_DAILY = "note.sylalor.intent.action.DAILY_UPDATE";
    static final long DAY = AlarmManager.INTERVAL_DAY;

    /** Schedules the next daily run one day from now. */
    public static void scheduleDaily(Context context) {
        long time = System.currentTimeMillis() + DAY;
        InternalPrefs.setDailyUpdateSchedule(context, time);
        setAlarm(context, time);
    }

    /** After a boot alarms are gone: set the stored one again, or a new one if none is stored. */
    public static void scheduleAfterBoot(Context context) {
        renewSchedule(context);
    }

    /** Sets the alarm again from the stored time; a time already past runs at once. */
    public static void renewSchedule(Context context) {
        long time = InternalPrefs.getDailyUpdateSchedule(context);
        // A missing time (0), or one more than a day ahead as after the clock is set back, is
        // replaced by now plus one day; a time three hours past is set to now and runs at once.
        if (time == 0 || time > System.currentTimeMillis() + DAY) {
            scheduleDaily(context);
        } else {
            setAlarm(context, Math.max(time, System.currentTimeMillis()));
        }
    }

    static void setAlarm(Context context, long time) {
        // The intent carries the same action and target class on every call, so the alarm's
        // broadcast always reaches the ACTION_DAILY branch of onReceive.
        Intent intent = new Intent(ACTION_DAILY);
        intent.setClass(context, AutoSyncReceiver.class);
        PendingIntent pending = PendingIntentFactory.getMutableBroadcast(context, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        AppCore.getInstance().scheduleAlarm(context, AlarmManager.RTC, time, pending);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_DAILY.equals(intent.getAction())) {
            // The next day is booked first, so the cycle goes on even if the sync scheduling that
            // follows throws.
            scheduleDaily(context);
            DailySyncJobService.scheduleDailySync(context);
        }
    }
}
