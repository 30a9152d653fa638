/*
 * Keeps note reminders in step with the system. validateAlarms queries the earliest future time
 * reminder and sets the single AlarmManager alarm for it. When that alarm fires, fireDueAlarms
 * posts due notifications, moves repeating reminders on through nextRepeat, and then calls
 * validateAlarms again. Every pass also rebuilds the pinned-note notifications, whose ids are kept
 * in InternalPrefs so stale ones can be cancelled, and the agenda notification of due all-day
 * reminders.
 */
package app.layout;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.sylalor.colornote.R;
import com.sylalor.colornote.activity.Today;
import com.sylalor.colornote.data.InternalPrefs;
import com.sylalor.colornote.data.NoteColumns;
import com.sylalor.colornote.data.NoteQuery;
import com.sylalor.colornote.data.NoteRecord;
import com.sylalor.colornote.receiver.AlarmReceiver;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import app.notify.NotificationHelper;
import app.notify.PendingIntentFactory;
import app.store.IntentFactory;
import app.widget.WidgetBuilder;
import sm.util.TimeUtils;

/**
 * The reminders of the notes: the one alarm for the next time reminder (recorded in
 * InternalPrefs), the status-bar notifications of pinned notes, and the repeat rule.
 *
 * reminder_type 32 is a time reminder at reminder_date, 16 an all-day reminder on the day of
 * reminder_date (shown by the agenda notification, which opens Today), 128 a note pinned to the
 * status bar. reminder_repeat is 0 for once, else its unit is one of the REPEAT_ values.
 * reminder_last is the last time that was shown or marked done.
 */
public class NoteChecks {
    public static final int REMINDER_ALL_DAY = 16;
    public static final int REMINDER_TIME = 32;
    public static final int REMINDER_PIN = 128;

    /**
     * These are units of reminder_repeat, a different column from reminder_type, so 16 and 32 here
     * do not mean all-day or time.
     */
    public static final int REPEAT_DAILY = 16;
    public static final int REPEAT_WEEKLY = 32;
    public static final int REPEAT_MONTHLY = 48;
    public static final int REPEAT_YEARLY = 64;

    /**
     * A notification id is a base plus the note id, so a note's alarm and pin notifications use
     * separate ids; the agenda has one fixed id.
     */
    static final int ALARM_NOTIFICATION_BASE = 1000000;
    static final int PIN_NOTIFICATION_BASE = 2000000;
    static final int AGENDA_NOTIFICATION = 3000000;

    /**
     * Shared filter of every query: active notes with any reminder. Each query ANDs its own
     * conditions after it.
     */
    private static final String ACTIVE_REMINDERS = "active_state = " + NoteQuery.STATE_ACTIVE + " AND reminder_type != 0";

    /** A note with a reminder is shown by the reminder screens too, so they must refresh. */
    public static boolean needsRefresh(NoteRecord note) {
        return note != null && note.getReminderType() != 0;
    }

    /** Checking a note with a repeating reminder stops its repeats: the user is told. */
    public static boolean needsArchiveNotice(NoteRecord note) {
        return note != null && note.getReminderType() != 0 && note.getReminderRepeat() != 0;
    }

    /**
     * The first time of the repeat at or after {@code after}, stepping from {@code base} by the
     * repeat's unit; a reminder that does not repeat gives {@code current} when that is not before
     * {@code after}, else 0. {@code mode} is the caller's view and does not change the result.
     */
    public static long nextRepeat(Context context, int repeat, long base, long current, long after, int mode) {
        int field = repeatField(repeat);
        // A negative field means the unit is not a known repeat, as with repeat 0.
        if (field < 0) {
            // Example: a once-only reminder at 10:00 checked with after at 10:01 gives 0, so
            // fireDueAlarms never moves it.
            return current >= after ? current : 0;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(base);
        // Weekly adds seven days on DAY_OF_YEAR, and Calendar.add carries over month and year
        // ends.
        int step = repeatUnit(repeat) == REPEAT_WEEKLY ? 7 : 1;
        int n = 0;
        // When base is already at or after the bound, the loop does not run and base itself is
        // returned.
        while (cal.getTimeInMillis() < after) {
            n += step;
            // Each try adds n units to base afresh instead of stepping from the last result, so
            // month ends don't drift: monthly from Jan 31 gives Feb 28 (or 29), then Mar 31, not
            // Mar 28.
            cal.setTimeInMillis(base);
            cal.add(field, n);
        }
        return cal.getTimeInMillis();
    }

    static int repeatUnit(int repeat) {
        // Keeps only the unit bits; for example, 49 & 0x70 is 48, which is monthly.
        return repeat & 0x70;
    }

    static int repeatField(int repeat) {
        switch (repeatUnit(repeat)) {
            case REPEAT_DAILY:
            case REPEAT_WEEKLY:
                // Daily and weekly share the day field; nextRepeat sets the step of 7 for weekly.
                return Calendar.DAY_OF_YEAR;
            case REPEAT_MONTHLY:
                return Calendar.MONTH;
            case REPEAT_YEARLY:
                return Calendar.YEAR;
            default:
                return -1;
        }
    }

    /** After a boot: reads the notes once, so a broken database shows, and posts the pinned notes again. */
    public static void validateNotes(Context context) {
        // Reads only _id and closes the cursor right away; a null cursor is skipped.
        Cursor c = context.getContentResolver().query(NoteColumns.Notes.CONTENT_URI, new String[] { "_id" }, null, null, null);
        if (c != null) {
            c.close();
        }
        updatePinnedNotes(context);
    }

    /**
     * Sets the one alarm for the earliest time reminder still ahead, and refreshes the pinned
     * notes, the agenda and the Today widgets. A reminder in the past is not scheduled.
     */
    public static void validateAlarms(Context context) {
        long now = System.currentTimeMillis();
        long nextTime = 0;
        long nextId = 0;
        // The condition reminder_date > now with ascending order makes the first row the earliest
        // future time reminder; a reminder at exactly now is not scheduled.
        Cursor c = context.getContentResolver().query(NoteColumns.Notes.CONTENT_URI, new String[] { "_id", "reminder_date" },
                ACTIVE_REMINDERS + " AND reminder_type = ? AND reminder_date > ?",
                new String[] { String.valueOf(REMINDER_TIME), String.valueOf(now) }, "reminder_date ASC");
        if (c != null) {
            if (c.moveToFirst()) {
                nextId = c.getLong(0);
                nextTime = c.getLong(1);
            }
            c.close();
        }
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // alarmIntent builds the same intent every time, so set replaces the earlier alarm and
        // cancel removes it, and only one reminder alarm exists at a time.
        PendingIntent pending = alarmIntent(context);
        if (nextTime > 0) {
            am.set(AlarmManager.RTC_WAKEUP, nextTime, pending);
            // Records which note and time the alarm is for; the record is cleared when nothing is
            // ahead.
            InternalPrefs.setTimeAlarmId(context, nextId);
            InternalPrefs.setTimeAlarmSchedule(context, nextTime);
        } else {
            am.cancel(pending);
            InternalPrefs.clearAlarmSchedule(context);
        }
        // Pinned notes, the agenda and the Today widgets are refreshed on every call, whether or
        // not an alarm was set.
        updatePinnedNotes(context);
        updateAgenda(context);
        WidgetBuilder.updateTodayWidgets(context, now);
    }

    /** Posts the agenda of the all-day reminders that are due and not yet checked, or removes it. */
    static void updateAgenda(Context context) {
        NotificationHelper helper = NotificationHelper.getInstance(context);
        StringBuilder titles = new StringBuilder();
        int count = 0;
        // Selects due all-day reminders not yet marked done: reminder_date is at or before now and
        // reminder_last is still before it.
        Cursor c = context.getContentResolver().query(NoteColumns.Notes.CONTENT_URI, new String[] { "title" },
                ACTIVE_REMINDERS + " AND reminder_type = ? AND reminder_date <= ? AND reminder_last < reminder_date",
                new String[] { String.valueOf(REMINDER_ALL_DAY), String.valueOf(System.currentTimeMillis()) },
                "reminder_date ASC");
        if (c != null) {
            while (c.moveToNext()) {
                // count++ > 0 puts the separator before every title except the first, so titles A
                // and B give "A, B".
                titles.append(count++ > 0 ? ", " : "").append(c.getString(0));
            }
            c.close();
        }
        // With nothing due, the earlier agenda notification is removed instead.
        if (count == 0) {
            helper.cancelNotification(AGENDA_NOTIFICATION);
            return;
        }
        Intent intent = new Intent(context, Today.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        helper.postNotification(AGENDA_NOTIFICATION, helper.buildAgendaNotification(android.R.drawable.ic_menu_agenda,
                context.getString(R.string.widget_today_label), titles, null, null, count,
                PendingIntentFactory.getImmutableActivity(context, intent, PendingIntent.FLAG_UPDATE_CURRENT)));
    }

    static PendingIntent alarmIntent(Context context) {
        Intent intent = new Intent(AlarmReceiver.ACTION_ALARM);
        intent.setClass(context, AlarmReceiver.class);
        // FLAG_UPDATE_CURRENT keeps one PendingIntent for this intent, so validateAlarms and reset
        // address the same alarm.
        return PendingIntentFactory.getMutableBroadcast(context, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Posts the notification of each time reminder that is due and not yet shown, and moves a
     * repeating one to its next time (past its repeat end it stops). A repeating all-day reminder,
     * which the agenda shows, moves on to its first day from today once its own day is over, shown
     * or checked. Then sets the next alarm.
     */
    public static void fireDueAlarms(Context context) {
        long now = System.currentTimeMillis();
        // Time reminders are taken only while not yet shown (reminder_last before reminder_date);
        // all-day ones are taken whenever they are due, whatever reminder_last holds.
        Cursor c = context.getContentResolver().query(NoteColumns.Notes.CONTENT_URI, null,
                ACTIVE_REMINDERS + " AND reminder_type IN (?,?) AND reminder_date > 0 AND reminder_date <= ?"
                        + " AND (reminder_last < reminder_date OR reminder_type = ?)",
                new String[] { String.valueOf(REMINDER_TIME), String.valueOf(REMINDER_ALL_DAY), String.valueOf(now),
                        String.valueOf(REMINDER_ALL_DAY) }, null);
        if (c != null) {
            while (c.moveToNext()) {
                NoteRecord note = new NoteRecord(c);
                boolean allDay = note.getReminderType() == REMINDER_ALL_DAY;
                ContentValues values = new ContentValues();
                // Only time reminders post a notification here; all-day ones are left to
                // updateAgenda, which runs through validateAlarms.
                if (!allDay) {
                    postAlarm(context, note);
                    // Setting reminder_last to the reminder's own date marks it shown, so the
                    // query skips it next time even if it does not repeat.
                    values.put("reminder_last", note.getReminderDate());
                }
                // Time reminders look for a time strictly after now (now + 1); all-day ones pass
                // TimeUtils.normalizeTime(now) as the bound instead.
                long next = nextRepeat(context, note.getReminderRepeat(), note.getReminderBase(),
                        note.getReminderDate(), allDay ? TimeUtils.normalizeTime(now) : now + 1, 0);
                // Only a later time is written, so a once-only reminder gets 0 or its own date
                // back and stays put. A reminder_repeat_ends of 0 means no end; a next time past
                // the end leaves the date unchanged, so the repeat stops.
                if (next > note.getReminderDate() && (note.getReminderRepeatEnds() == 0 || next <= note.getReminderRepeatEnds())) {
                    values.put("reminder_date", next);
                }
                // An all-day reminder that did not move has no values, so no update is sent for
                // it.
                if (values.size() > 0) {
                    context.getContentResolver().update(note.getUri(), values, null, null);
                }
            }
            c.close();
        }
        validateAlarms(context);
    }

    static void postAlarm(Context context, NoteRecord note) {
        NotificationHelper helper = NotificationHelper.getInstance(context);
        // The accent is the note's widget background colour from the theme; a locked note shows
        // its title but no text.
        Notification n = helper.buildAlarmNotification(android.R.drawable.ic_popup_reminder,
                AppSettings.getInstance(context).getWidgetBackgroundColor(note.getColor()),
                note.getTitle(), note.isLocked() ? "" : note.getText(), null, note.getReminderDate(),
                noteIntent(context, note.getId()));
        // The fixed base plus the note id cast to int gives this note's alarm notification id, so
        // posting again replaces the earlier notification.
        helper.postNotification(ALARM_NOTIFICATION_BASE + (int) note.getId(), n);
    }

    static PendingIntent noteIntent(Context context, long id) {
        Intent intent = IntentFactory.viewNoteIntent(context, NoteColumns.Notes.CONTENT_URI, id, "NOTIFICATION");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        return PendingIntentFactory.getImmutableActivity(context, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /** Posts a notification for each pinned note and removes those of notes no longer pinned. */
    static void updatePinnedNotes(Context context) {
        NotificationHelper helper = NotificationHelper.getInstance(context);
        // Ids are kept as strings, the form stored in InternalPrefs, so keepPinned can compare
        // them with the stored set.
        Set<String> pinned = new HashSet<String>();
        Cursor c = context.getContentResolver().query(NoteColumns.Notes.CONTENT_URI, null,
                ACTIVE_REMINDERS + " AND reminder_type = ?", new String[] { String.valueOf(REMINDER_PIN) }, null);
        if (c != null) {
            while (c.moveToNext()) {
                NoteRecord note = new NoteRecord(c);
                pinned.add(String.valueOf(note.getId()));
                Notification n = helper.buildPinNotification(note.getId(), android.R.drawable.ic_menu_agenda,
                        AppSettings.getInstance(context).getWidgetBackgroundColor(note.getColor()),
                        note.getTitle(), note.isLocked() ? "" : note.getText(), null,
                        noteIntent(context, note.getId()));
                // Posting under the same id again updates an already shown pin notification in
                // place.
                helper.postNotification(PIN_NOTIFICATION_BASE + (int) note.getId(), n);
            }
            c.close();
        }
        keepPinned(context, pinned);
    }

    /** Removes the notifications of the stored pinned notes that are not in {@code pinned}, and stores it. */
    static void keepPinned(Context context, Set<String> pinned) {
        Set<String> old = InternalPrefs.getStatusBarPinnedNotes(context);
        // Null means nothing has been stored yet, so there is nothing to cancel.
        if (old != null) {
            NotificationHelper helper = NotificationHelper.getInstance(context);
            for (String id : old) {
                if (!pinned.contains(id)) {
                    // Rebuilds the id that updatePinnedNotes posted under: the base plus the note
                    // id.
                    helper.cancelNotification(PIN_NOTIFICATION_BASE + Integer.parseInt(id));
                }
            }
        }
        // The new set replaces the stored one even when it is empty, which is how reset forgets
        // all pins.
        InternalPrefs.setStatusBarPinnedNotes(context, pinned);
    }

    /** Removes the notifications of a deleted note. */
    public static void clearNotification(Context context, Uri noteUri) {
        // The note id is the last path segment of the content uri.
        long id = ContentUris.parseId(noteUri);
        NotificationHelper helper = NotificationHelper.getInstance(context);
        helper.cancelNotification(ALARM_NOTIFICATION_BASE + (int) id);
        helper.cancelNotification(PIN_NOTIFICATION_BASE + (int) id);
        InternalPrefs.unpinNote(context, id);
    }

    /** Today: marks the reminders due up to the given time as done, so they don't fire again. */
    public static void markNotesChecked(Context context, long time) {
        ContentValues values = new ContentValues();
        // Example: time T gives each active reminder dated at or before T a reminder_last of T, so
        // reminder_last < reminder_date now fails and the agenda query drops it.
        values.put("reminder_last", time);
        context.getContentResolver().update(NoteColumns.Notes.CONTENT_URI, values,
                ACTIVE_REMINDERS + " AND reminder_date <= ? AND reminder_last < reminder_date",
                new String[] { String.valueOf(time) });
        // The agenda is rebuilt right away to drop the reminders just marked.
        updateAgenda(context);
    }

    /** Cancels the alarm, the agenda and every pinned-note notification (logout, data reset). */
    public static void reset(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(alarmIntent(context));
        NotificationHelper.getInstance(context).cancelNotification(AGENDA_NOTIFICATION);
        // An empty set makes keepPinned cancel every stored pin notification.
        keepPinned(context, new HashSet<String>());
        InternalPrefs.clearAlarmSchedule(context);
    }
}
