/*
 * Copies a NoteReminder into ContentValues, one column per field, with the eight column names
 * chosen at construction. Integer fields are stored as they are, and each AccountTime is stored as
 * its millis, so none of the four times may be null. defaultInstance supplies fixed column names
 * that all start with "reminder_".
 */
package sm.sync;

import android.content.ContentValues;

import sm.db.ValuesWriter;

public class ReminderContentWriter implements ValuesWriter<NoteReminder> {

    private final String typeColumn;
    private final String dateColumn;
    private final String baseColumn;
    private final String lastColumn;
    private final String optionColumn;
    private final String repeatColumn;
    private final String durationColumn;
    private final String repeatEndColumn;

    /**
     * The argument order follows the NoteReminder fields: type, date, base, last, option, repeat,
     * duration, then repeat end.
     */
    public ReminderContentWriter(String typeColumn, String dateColumn, String baseColumn, String lastColumn, String optionColumn, String repeatColumn, String durationColumn, String repeatEndColumn) {
        this.typeColumn = typeColumn;
        this.dateColumn = dateColumn;
        this.baseColumn = baseColumn;
        this.lastColumn = lastColumn;
        this.optionColumn = optionColumn;
        this.repeatColumn = repeatColumn;
        this.durationColumn = durationColumn;
        this.repeatEndColumn = repeatEndColumn;
    }

    @Override
    public void putInto(ContentValues values, NoteReminder obj) {
        values.put(this.typeColumn, obj.type);
        // Example: NoteReminder.EMPTY writes 0 into all eight columns.
        values.put(this.dateColumn, obj.date.millis);
        values.put(this.baseColumn, obj.base.millis);
        values.put(this.lastColumn, obj.last.millis);
        values.put(this.optionColumn, obj.option);
        values.put(this.repeatColumn, obj.repeat);
        values.put(this.durationColumn, obj.duration);
        values.put(this.repeatEndColumn, obj.repeatEnd.millis);
    }

    public static ReminderContentWriter defaultInstance() {
        String reminder_type = "reminder_type";
        String reminder_date = "reminder_date";
        String reminder_base = "reminder_base";
        String reminder_last = "reminder_last";
        String reminder_option = "reminder_option";
        String reminder_repeat = "reminder_repeat";
        String reminder_duration = "reminder_duration";
        // The repeat-end column name is plural, "reminder_repeat_ends", unlike the field name
        // repeatEnd.
        String reminder_repeat_ends = "reminder_repeat_ends";

        return new ReminderContentWriter(reminder_type, reminder_date, reminder_base, reminder_last, reminder_option, reminder_repeat, reminder_duration, reminder_repeat_ends);
    }
}
