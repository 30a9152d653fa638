/*
 * Keeps a foreground service alive with a notification that reopens SyncActivity, and returns one
 * shared Binder to any client that binds.
 */
package com.sylalor.colornote.oauth;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.sylalor.colornote.activity.SyncActivity;

import app.notify.NotificationHelper;

public class KeepAliveService extends Service {

    private static final Binder binder = new Binder();

    private Notification buildNotification() {
        Intent intent = new Intent(this, SyncActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        NotificationHelper helper = NotificationHelper.getInstance(this);
        return helper.buildSyncIntentNotification(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // When the platform refuses a foreground start, the exception is swallowed and the
            // service keeps running without foreground status.
            startForeground(22, buildNotification());
        } catch (IllegalStateException e) {
            // ignore
        }
        if (intent == null) {
            stopSelf();
        }
        // 2 is START_NOT_STICKY, so the system does not recreate the service after killing it.
        return 2;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
