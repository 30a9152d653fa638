/*
 * fromColumns registers the eight reminder column names with addIndexed in a fixed order. It
 * passes the returned indices to the constructor, and parseCursor uses them to read one row.
 * Integers are read directly. The four times are read as Long milliseconds and turned into
 * AccountTime by AccountTime.FROM_MILLIS. Every column goes through the non-null getters, which
 * may throw SyncProtocolException.
 */
package sm.sync;

import android.database.Cursor;

import java.util.List;

import sm.db.CursorReader;

/**
 * Reads the eight reminder columns of a note row into a NoteReminder.
 */
public class ReminderRowMapper extends CursorReader<NoteReminder> {

    private final int typeIndex;
    private final int dateIndex;
    private final int baseIndex;
    private final int lastIndex;
    private final int optionIndex;
    private final int repeatIndex;
    private final int durationIndex;
    private final int repeatEndIndex;

    /**
     * The parameter order is type, date, base, last, option, repeat, duration, repeat end.
     * fromColumns must pass the indices in this order, because all are plain ints and a swap would
     * still compile.
     */
    public ReminderRowMapper(int typeIndex, int dateIndex, int baseIndex, int lastIndex, int optionIndex, int repeatIndex, int durationIndex, int repeatEndIndex) {
        this.typeIndex = typeIndex;
        this.dateIndex = dateIndex;
        this.baseIndex = baseIndex;
        this.lastIndex = lastIndex;
        this.optionIndex = optionIndex;
        this.repeatIndex = repeatIndex;
        this.durationIndex = durationIndex;
        this.repeatEndIndex = repeatEndIndex;
    }

    public static ReminderRowMapper fromColumns(List<String> columns) {
        int typeIndex = addIndexed(columns, "reminder_type");
        int dateIndex = addIndexed(columns, "reminder_date");
        int baseIndex = addIndexed(columns, "reminder_base");
        int lastIndex = addIndexed(columns, "reminder_last");
        int optionIndex = addIndexed(columns, "reminder_option");

        int repeatIndex = addIndexed(columns, "reminder_repeat");
        int durationIndex = addIndexed(columns, "reminder_duration");
        // The column is reminder_repeat_ends, plural, while the JSON key in ReminderJsonMapper is
        // repeat_end.
        int repeatEndIndex = addIndexed(columns, "reminder_repeat_ends");
        return new ReminderRowMapper(typeIndex, dateIndex, baseIndex, lastIndex, optionIndex, repeatIndex, durationIndex, repeatEndIndex);
    }

    @Override
    public NoteReminder parseCursor(Cursor cursor) throws SyncProtocolException {

        Integer type = getNonNull(cursor, typeIndex, Integer.class);

        AccountTime when = getParsedNonNull(cursor, dateIndex, Long.class, AccountTime.FROM_MILLIS);
        AccountTime base = getParsedNonNull(cursor, baseIndex, Long.class, AccountTime.FROM_MILLIS);
        AccountTime last = getParsedNonNull(cursor, lastIndex, Long.class, AccountTime.FROM_MILLIS);
        Integer option = getNonNull(cursor, optionIndex, Integer.class);

        Integer repeat = getNonNull(cursor, repeatIndex, Integer.class);
        Integer duration = getNonNull(cursor, durationIndex, Integer.class);
        AccountTime repeatEnd = getParsedNonNull(cursor, repeatEndIndex, Long.class, AccountTime.FROM_MILLIS);

        // Uses the same argument order as ReminderJsonMapper when parsing.
        return new NoteReminder(type, when, base, last, option, repeat, duration, repeatEnd);
    }
}
