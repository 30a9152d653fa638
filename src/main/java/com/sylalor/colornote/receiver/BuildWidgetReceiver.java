/*
 * Delays a widget rebuild with an alarm: schedule packs the widget ids and type into the broadcast
 * intent, and onReceive hands them back to WidgetBuilder.updateWidgetIds.
 */
package com.sylalor.colornote.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import app.notify.PendingIntentFactory;
import app.widget.WidgetBuilder;

/**
 * Retries a widget rebuild that failed on a database read, after the given delay in seconds.
 */
public class BuildWidgetReceiver extends BroadcastReceiver {
    private static final String EXTRA_IDS = "appWidgetIds";
    private static final String EXTRA_TYPE = "widgetType";

    public static void schedule(Context context, int[] appWidgetIds, int widgetType, int delay) {
        Intent intent = new Intent(context, BuildWidgetReceiver.class);
        intent.putExtra(EXTRA_IDS, appWidgetIds);
        intent.putExtra(EXTRA_TYPE, widgetType);
        PendingIntent pending = PendingIntentFactory.getMutableBroadcast(context, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The delay is in seconds on the elapsed-realtime clock, so a delay of 30 fires 30000 ms
        // later whatever the wall clock does. ELAPSED_REALTIME alarms do not wake a sleeping
        // device.
        am.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + delay * 1000L, pending);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The retry is the last one: a delay of 0 schedules nothing further.
        WidgetBuilder.updateWidgetIds(context, intent.getIntArrayExtra(EXTRA_IDS),
                intent.getIntExtra(EXTRA_TYPE, 0), 0);
    }
}
