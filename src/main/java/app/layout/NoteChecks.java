package app.layout;

import android.app.NotificationManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.sylalor.colornote.data.InternalPrefs;
import com.sylalor.colornote.data.NoteColumns;
import com.sylalor.colornote.data.NoteQuery;
import com.sylalor.colornote.data.NoteRecord;

import java.util.Calendar;

/**
 * Keeps the reminder bookkeeping in step with the notes: the next reminder to fire (recorded in
 * InternalPrefs), the repeats of repeating reminders, and the checks the screens make before
 * they refresh.
 */
public class NoteChecks {
    /** reminder_repeat values. */
    public static final int REPEAT_DAILY = 16;
    public static final int REPEAT_WEEKLY = 32;
    public static final int REPEAT_MONTHLY = 64;
    public static final int REPEAT_YEARLY = 128;

    private static final String ACTIVE_REMINDERS = "active_state = " + NoteQuery.STATE_ACTIVE + " AND reminder_type != 0";

    /** Opens the notes database and reads it once, so a broken database shows at boot. */
    public static void validateNotes(Context context) {
        Cursor c = context.getContentResolver().query(NoteColumns.Notes.CONTENT_URI, new String[] { "_id" }, null, null, null);
        if (c != null) {
            c.close();
        }
    }

    /** Records the next reminder that is due after now, or clears the record when there is none. */
    public static void validateAlarms(Context context) {
        long now = System.currentTimeMillis();
        Cursor c = context.getContentResolver().query(NoteColumns.Notes.CONTENT_URI, new String[] { "_id", "reminder_date" },
                ACTIVE_REMINDERS + " AND reminder_date > ?", new String[] { String.valueOf(now) }, "reminder_date ASC");
        if (c == null) {
            return;
        }
        try {
            if (c.moveToFirst()) {
                InternalPrefs.setTimeAlarmId(context, c.getLong(0));
                InternalPrefs.setTimeAlarmSchedule(context, c.getLong(1));
            } else {
                InternalPrefs.clearAlarmSchedule(context);
            }
        } finally {
            c.close();
        }
    }

    public static void reset(Context context) {
        InternalPrefs.clearAlarmSchedule(context);
    }

    /** A note with a reminder is shown by the reminder screens too, so they must refresh. */
    public static boolean needsRefresh(NoteRecord note) {
        return note != null && note.getReminderType() != 0;
    }

    /** Checking a note with a repeating reminder stops its repeats: the user is told. */
    public static boolean needsArchiveNotice(NoteRecord note) {
        return note != null && note.getReminderType() != 0 && note.getReminderRepeat() != 0;
    }

    /** Marks the reminders due up to the given time as seen. */
    public static void markNotesChecked(Context context, long time) {
        ContentValues values = new ContentValues();
        values.put("reminder_last", time);
        context.getContentResolver().update(NoteColumns.Notes.CONTENT_URI, values,
                ACTIVE_REMINDERS + " AND reminder_date <= ? AND reminder_last < reminder_date",
                new String[] { String.valueOf(time) });
    }

    public static void clearNotification(Context context, Uri noteUri) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.cancel((int) ContentUris.parseId(noteUri));
        }
    }

    /**
     * The first repeat of a reminder that starts at base and falls at or after after; base itself
     * when it is not before after. The walk starts at from, the occurrence the caller stands at;
     * mode is the caller's view and does not change the result. Without a known repeat the
     * reminder does not repeat and Long.MAX_VALUE (never) is returned.
     */
    public static long nextRepeat(Context context, int repeat, long base, long from, long after, int mode) {
        if (base >= after) {
            return base;
        }
        int field;
        switch (repeat) {
            case REPEAT_DAILY: field = Calendar.DAY_OF_MONTH; break;
            case REPEAT_WEEKLY: field = Calendar.WEEK_OF_YEAR; break;
            case REPEAT_MONTHLY: field = Calendar.MONTH; break;
            case REPEAT_YEARLY: field = Calendar.YEAR; break;
            default: return Long.MAX_VALUE;
        }
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(Math.max(base, from));
        while (time.getTimeInMillis() < after) {
            time.add(field, 1);
        }
        return time.getTimeInMillis();
    }
}
