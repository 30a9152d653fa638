/*
 * Robolectric tests that drive the real editor and reminder screens. Each test inserts a note
 * through the content resolver, opens its reminder screen from the editor menu, fills in the
 * dialogs and saves. It then checks the stored row, the shadow alarm manager and the posted
 * notifications. Alarms fire either through the scheduled PendingIntent or by a direct broadcast
 * to AlarmReceiver. Before firing, the note's stored times are shifted back to act out days
 * passing.
 */
package app.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.Spinner;

import com.sylalor.colornote.R;
import com.sylalor.colornote.activity.NoteEditor;
import com.sylalor.colornote.activity.NoteEditorTest;
import com.sylalor.colornote.activity.ReminderSettings;
import com.sylalor.colornote.activity.Today;
import com.sylalor.colornote.data.NoteColumns;
import com.sylalor.colornote.data.NoteQuery;
import com.sylalor.colornote.data.NoteRecord;
import com.sylalor.colornote.receiver.AlarmReceiver;

import java.util.Calendar;

import app.store.IntentFactory;
import sm.util.TimeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Reminders set from the editor's menu: their alarm, notification, repeat, pins and the agenda. */
@RunWith(RobolectricTestRunner.class)
public class RemindersTest {
    /**
     * One day in milliseconds, 86,400,000. The L suffix makes DAY and every multiple of it a long.
     */
    static final long DAY = 24L * 3600 * 1000;
    /**
     * Robolectric's application for the test. Its resolver, alarm service and notification service
     * are the shadowed ones inspected below.
     */
    final Application app = RuntimeEnvironment.getApplication();

    /**
     * Inserts a plain note of type 0 and colour index 2 whose text is "text of " plus the title.
     * It returns the new row's URI, which every later step uses.
     */
    Uri insertNote(String title) {
        ContentValues v = new ContentValues();
        v.put("title", title);
        v.put("note", "text of " + title);
        v.put("type", 0);
        v.put("note_type", 0);
        v.put("color_index", 2);
        return app.getContentResolver().insert(NoteColumns.Notes.CONTENT_URI, v);
    }

    /** Opens the note in the editor and picks Reminder in its menu: the reminder screen it starts. */
    public static ReminderSettings reminderFromEditor(Context context, Uri note) {
        // setup runs the editor through create, start and resume, and idling runs its posted work
        // before the menu is used.
        NoteEditor editor = Robolectric.buildActivity(NoteEditor.class, IntentFactory.editIntent(context, note)).setup().get();
        ShadowLooper.idleMainLooper();
        NoteEditorTest.pickFromMenu(editor, R.string.editor_menu_reminder);
        // The reminder screen is built from the intent the editor started, so it gets exactly what
        // the editor passed.
        return Robolectric.buildActivity(ReminderSettings.class, shadowOf(editor).getNextStartedActivity()).setup().get();
    }

    /** Picks a type, the day of {@code when} in the date dialog and, for a time reminder, its time; then saves. */
    public static void save(ReminderSettings screen, int typeId, Calendar when, int repeatPosition) {
        // The type is clicked first because it decides below whether the time dialog is used.
        screen.findViewById(typeId).performClick();
        screen.findViewById(R.id.reminder_date_button).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Only the year, month and day of when are applied here. The hour and minute are set only
        // through the time dialog, and only for a time reminder.
        date.updateDate(when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
        // The dialogs' buttons answer through the main looper.
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // All-day and pin reminders skip the time dialog.
        if (typeId == R.id.reminder_time) {
            screen.findViewById(R.id.reminder_time_button).performClick();
            TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
            time.updateTime(when.get(Calendar.HOUR_OF_DAY), when.get(Calendar.MINUTE));
            time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
        }
        ((Spinner) screen.findViewById(R.id.reminder_repeat)).setSelection(repeatPosition);
        screen.findViewById(R.id.reminder_save).performClick();
        // Idling after save lets the scheduling and notification work it posts finish before any
        // assert.
        ShadowLooper.idleMainLooper();
    }

    ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Returns the first posted notification on the given channel, or null when none is there.
     */
    Notification posted(String channel) {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            if (channel.equals(n.getChannelId())) {
                return n;
            }
        }
        return null;
    }

    @Test
    public void dailyReminderFromTheEditorSchedulesItsAlarmAndTheAlarmPostsTheNoteAndMovesOn() throws Exception {
        Uri uri = insertNote("Dentist");
        Calendar when = Calendar.getInstance();
        // Tomorrow at 9:30 stays in the future whatever time the test runs.
        when.add(Calendar.DAY_OF_YEAR, 1);
        when.set(Calendar.HOUR_OF_DAY, 9);
        when.set(Calendar.MINUTE, 30);
        save(reminderFromEditor(app, uri), R.id.reminder_time, when, 1);
        NoteRecord note = NoteQuery.getNote(app, uri);
        assertEquals(NoteChecks.REMINDER_TIME, note.getReminderType());
        assertEquals(NoteChecks.REPEAT_DAILY, note.getReminderRepeat());
        Calendar saved = Calendar.getInstance();
        saved.setTimeInMillis(note.getReminderDate());
        assertEquals(9, saved.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, saved.get(Calendar.MINUTE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        // The alarm must be set for exactly the stored reminder date.
        assertEquals(note.getReminderDate(), alarm.triggerAtTime);

        // Two days pass (the reminder's times move back by two days), then the alarm goes off.
        ContentValues past = new ContentValues();
        // Moving reminder_date and reminder_base back two days makes the alarm arrive late. For
        // example, tomorrow at 9:30 becomes yesterday at 9:30.
        past.put("reminder_date", note.getReminderDate() - 2 * DAY);
        past.put("reminder_base", note.getReminderBase() - 2 * DAY);
        app.getContentResolver().update(uri, past, null, null);
        // Sending the scheduled PendingIntent acts as the system firing the alarm.
        alarm.operation.send();
        ShadowLooper.idleMainLooper();
        assertEquals("Dentist", String.valueOf(posted("channel_alarm").extras.getCharSequence(Notification.EXTRA_TITLE)));
        long next = NoteQuery.getNote(app, uri).getReminderDate();
        // A daily reminder must skip every missed day and land on the next 9:30 within 24 hours of
        // now.
        assertTrue(next > System.currentTimeMillis() && next <= System.currentTimeMillis() + DAY);
        saved.setTimeInMillis(next);
        assertEquals(9, saved.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, saved.get(Calendar.MINUTE));
        // The alarm is rescheduled to that new date.
        assertEquals(next, alarms().getNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void reminderInThePastIsNotScheduled() {
        Calendar when = Calendar.getInstance();
        // Yesterday at the current clock time is in the past, so saving must schedule no alarm.
        when.add(Calendar.DAY_OF_YEAR, -1);
        save(reminderFromEditor(app, insertNote("Old")), R.id.reminder_time, when, 0);
        assertNull(alarms().getNextScheduledAlarm());
    }

    @Test
    public void pinFromTheReminderScreenPostsItsNotification() {
        Uri uri = insertNote("Shopping");
        // For a pin the time dialog is skipped, and the pin notification is expected at once on
        // channel_pin_v2.
        save(reminderFromEditor(app, uri), R.id.reminder_pin, Calendar.getInstance(), 0);
        assertEquals(NoteChecks.REMINDER_PIN, NoteQuery.getNote(app, uri).getReminderType());
        assertEquals("Shopping", String.valueOf(posted("channel_pin_v2").extras.getCharSequence(Notification.EXTRA_TITLE)));
    }

    @Test
    public void allDayReminderForTodayPostsTheAgendaWhichOpensToday() {
        Uri uri = insertNote("Birthday");
        // An all-day reminder for today with position 1 of the repeat spinner, which the first
        // test showed to be daily, so the agenda notification is expected at once.
        save(reminderFromEditor(app, uri), R.id.reminder_all_day, Calendar.getInstance(), 1);
        assertEquals(NoteChecks.REMINDER_ALL_DAY, NoteQuery.getNote(app, uri).getReminderType());
        // A day's reminder is no status-bar pin.
        assertNull(posted("channel_pin_v2"));
        Notification agenda = posted("channel_agenda");
        assertNotNull(agenda);
        assertTrue(String.valueOf(agenda.extras.getCharSequence(Notification.EXTRA_TEXT)).contains("Birthday"));

        // The agenda's content intent is read back from its PendingIntent, both to check that it
        // targets Today and to launch that screen.
        Intent open = shadowOf(agenda.contentIntent).getSavedIntent();
        assertEquals(Today.class.getName(), open.getComponent().getClassName());
        ActivityController<Today> agendaScreen = Robolectric.buildActivity(Today.class, open).setup();
        ShadowLooper.idleMainLooper();
        // Paused under an overlay and resumed, Today shows its list once again, not twice.
        Dialog first = ShadowDialog.getLatestDialog();
        // Today shows its list in a dialog. The first dialog is kept so the test can check that
        // resume closes it before showing the new one.
        agendaScreen.pause().resume();
        ShadowLooper.idleMainLooper();
        assertFalse(first.isShowing());
        // The newest dialog's list must hold the note, matched by the row id parsed from its URI.
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.activity_list);
        boolean listed = false;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            listed |= list.getAdapter().getItemId(i) == ContentUris.parseId(uri);
        }
        assertTrue(listed);

        // Checked yesterday, the daily reminder comes back: the alarm moves it on to today and the agenda shows it.
        long today = TimeUtils.normalizeTime(System.currentTimeMillis());
        // today is local midnight, the form all-day reminders store. The row is set due at
        // yesterday's midnight, with reminder_last one millisecond after it.
        ContentValues yesterday = new ContentValues();
        yesterday.put("reminder_date", today - DAY);
        yesterday.put("reminder_base", today - DAY);
        yesterday.put("reminder_last", today - DAY + 1);
        app.getContentResolver().update(uri, yesterday, null, null);
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // Notifications are cleared first, so any agenda found afterwards comes from this alarm.
        // The broadcast names AlarmReceiver directly instead of waiting for a scheduled alarm.
        app.sendBroadcast(new Intent(AlarmReceiver.ACTION_ALARM).setClass(app, AlarmReceiver.class));
        ShadowLooper.idleMainLooper();
        // The daily repeat must move the date from yesterday's midnight to exactly today's.
        assertEquals(today, NoteQuery.getNote(app, uri).getReminderDate());
        assertNotNull(posted("channel_agenda"));
    }
}
