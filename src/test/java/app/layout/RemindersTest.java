package app.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.BaseColumns;
import android.widget.ListView;

import com.sylalor.colornote.R;
import com.sylalor.colornote.activity.ReminderSettings;
import com.sylalor.colornote.activity.Today;
import com.sylalor.colornote.data.NoteColumns;
import com.sylalor.colornote.data.NoteQuery;
import com.sylalor.colornote.receiver.AlarmReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Issue 9: reminders set through ReminderSettings, their alarm, notification, repeat and pins. */
@RunWith(RobolectricTestRunner.class)
public class RemindersTest {
    final Application app = RuntimeEnvironment.getApplication();

    long insertNote(String title) {
        ContentValues v = new ContentValues();
        v.put("title", title);
        v.put("note", "text of " + title);
        v.put("type", 0);
        v.put("note_type", 0);
        v.put("color_index", 2);
        return ContentUris.parseId(app.getContentResolver().insert(NoteColumns.Notes.CONTENT_URI, v));
    }

    ReminderSettings openSettings(long id, long date) {
        Intent i = new Intent(app, ReminderSettings.class);
        i.putExtra(BaseColumns._ID, id);
        i.putExtra("reminder_type", NoteChecks.REMINDER_TIME);
        i.putExtra("reminder_date", date);
        return Robolectric.buildActivity(ReminderSettings.class, i).setup().get();
    }

    ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void reminderAMinuteAheadSchedulesItsAlarmAndFiringPostsTheTitle() {
        long id = insertNote("Dentist");
        long date = System.currentTimeMillis() + 60000;
        openSettings(id, date).findViewById(R.id.reminder_save).performClick();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertNotNull(alarm);
        assertEquals(date, alarm.getTriggerAtMs());

        // The alarm time passes: the receiver posts the reminder.
        ContentValues past = new ContentValues();
        past.put("reminder_date", System.currentTimeMillis() - 1000);
        app.getContentResolver().update(ContentUris.withAppendedId(NoteColumns.Notes.CONTENT_URI, id), past, null, null);
        new AlarmReceiver().onReceive(app, new Intent(AlarmReceiver.ACTION_ALARM));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        boolean found = false;
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            found |= "Dentist".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
        }
        assertTrue(found);
    }

    @Test
    public void reminderInThePastIsNotScheduled() {
        long id = insertNote("Old");
        openSettings(id, System.currentTimeMillis() - 60000).findViewById(R.id.reminder_save).performClick();
        assertNull(alarms().getNextScheduledAlarm());
    }

    @Test
    public void repeatingReminderMovesToItsNextTimeWhenFired() {
        long id = insertNote("Daily");
        long first = System.currentTimeMillis() - 1000;
        ContentValues v = new ContentValues();
        v.put("reminder_type", NoteChecks.REMINDER_TIME);
        v.put("reminder_date", first);
        v.put("reminder_base", first);
        v.put("reminder_repeat", NoteChecks.REPEAT_DAILY);
        Uri uri = ContentUris.withAppendedId(NoteColumns.Notes.CONTENT_URI, id);
        app.getContentResolver().update(uri, v, null, null);
        new AlarmReceiver().onReceive(app, new Intent(AlarmReceiver.ACTION_ALARM));
        assertEquals(first + 24L * 3600 * 1000, NoteQuery.getNote(app, uri).getReminderDate());
        assertEquals(first + 24L * 3600 * 1000, alarms().getNextScheduledAlarm().getTriggerAtMs());
    }

    @Test
    public void pinnedNotePostsItsNotification() {
        long id = insertNote("Shopping");
        Intent i = new Intent(app, ReminderSettings.class);
        i.putExtra(BaseColumns._ID, id);
        i.putExtra("reminder_type", NoteChecks.REMINDER_PIN);
        Robolectric.buildActivity(ReminderSettings.class, i).setup().get()
                .findViewById(R.id.reminder_save).performClick();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        assertEquals("Shopping", String.valueOf(shadowOf(nm).getAllNotifications().get(0).extras
                .getCharSequence(Notification.EXTRA_TITLE)));
    }

    @Test
    public void todayListsTheNotesDueToday() {
        long id = insertNote("Today's");
        insertNote("No reminder");
        ContentValues v = new ContentValues();
        v.put("reminder_type", NoteChecks.REMINDER_TIME);
        v.put("reminder_date", System.currentTimeMillis());
        app.getContentResolver().update(ContentUris.withAppendedId(NoteColumns.Notes.CONTENT_URI, id), v, null, null);
        Robolectric.buildActivity(Today.class).setup();
        ShadowLooper.idleMainLooper();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.activity_list);
        assertEquals(1, list.getAdapter().getCount());
    }
}
