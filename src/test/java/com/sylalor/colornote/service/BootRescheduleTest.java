/*
 * Checks boot handling under Robolectric. Two reminder notes are inserted, one due in an hour and
 * one an hour overdue. The boot broadcast must then queue BootJobIntentService. That service's
 * work sets an alarm at the future reminder's time and posts a notification for the overdue one.
 */
package com.sylalor.colornote.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.sylalor.colornote.data.NoteColumns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** After a boot the pending reminders get their alarm again; a missed one is shown. */
@RunWith(RobolectricTestRunner.class)
public class BootRescheduleTest {

    @Test
    public void bootBroadcastReschedulesThePendingReminder() {
        Application app = RuntimeEnvironment.getApplication();
        // 3,600,000 ms is one hour, so this reminder is still ahead when the boot is handled.
        long date = System.currentTimeMillis() + 3600000;
        ContentValues v = new ContentValues();
        v.put("title", "After boot");
        v.put("note", "");
        v.put("type", 0);
        v.put("note_type", 0);
        v.put("color_index", 1);
        v.put("reminder_type", 32);
        v.put("reminder_date", date);
        app.getContentResolver().insert(NoteColumns.Notes.CONTENT_URI, v);
        // Due while the device was off.
        v.put("title", "Missed");
        // Reusing the values changes only title and date, so both rows share the same
        // reminder_type.
        v.put("reminder_date", System.currentTimeMillis() - 3600000);
        app.getContentResolver().insert(NoteColumns.Notes.CONTENT_URI, v);
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // No alarm exists before the boot, so the one found later comes from the boot work.
        assertNull(shadowOf(am).getNextScheduledAlarm());

        // The system's boot broadcast reaches the manifest's receiver, which enqueues the boot job.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling delivers the broadcast to the receiver.
        shadowOf(Looper.getMainLooper()).idle();
        JobScheduler js = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The receiver's enqueue leaves a pending job with id 1100 whose service is
        // BootJobIntentService.
        assertEquals(BootJobIntentService.class.getName(), js.getPendingJob(1100).getService().getClassName());

        // Robolectric's scheduler keeps the job but drops its work item, so the test runs the
        // job's service on the work that the receiver enqueues.
        Robolectric.buildService(BootJobIntentService.class).create().get()
                .onHandleWork(new Intent("note.sylalor.intent.action.BOOT_COMPLETED"));
        // The next alarm fires at the future reminder's stored date, to the millisecond.
        assertEquals(date, shadowOf(am).getNextScheduledAlarm().getTriggerAtMs());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The overdue note is posted as a notification titled with its note title.
        assertEquals("Missed", String.valueOf(shadowOf(nm).getAllNotifications().get(0).extras
                .getCharSequence(Notification.EXTRA_TITLE)));
    }
}
