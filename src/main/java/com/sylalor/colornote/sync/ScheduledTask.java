/*
 * Immutable record of one schedule call: the task's id, the notification shown while it keeps the
 * service in the foreground, the work to run and an optional lifecycle listener.
 */
package com.sylalor.colornote.sync;

import android.app.Notification;

import java.util.UUID;

import sm.sync.SyncLifecycle;

class ScheduledTask {
    final UUID taskUuid;
    final int notificationId;
    final Notification notification;
    final Runnable task;
    final SyncLifecycle listener;

    ScheduledTask(UUID taskUuid, int notificationId, Notification notification, Runnable task, SyncLifecycle listener) {
        this.taskUuid = taskUuid;
        this.notificationId = notificationId;
        this.notification = notification;
        this.task = task;
        this.listener = listener;
    }
}
