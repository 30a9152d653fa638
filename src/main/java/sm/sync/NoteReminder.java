/*
 * Immutable reminder settings for a note: four integers (type, option, repeat, duration) and four
 * AccountTime values. ReminderContentWriter copies every field into database columns and stores
 * each time as its millis.
 */
package sm.sync;

import java.io.Serializable;

public class NoteReminder implements Serializable {
    /**
     * EMPTY sets every integer to 0 and every time to AccountTime(0). It is a placeholder with no
     * null fields, which putInto relies on because it reads millis from each time.
     */
    public static final NoteReminder EMPTY =
            new NoteReminder(0, new AccountTime(0), new AccountTime(0), new AccountTime(0), 0, 0, 0, new AccountTime(0));

    public final int type;
    public final AccountTime date;
    public final AccountTime base;
    public final AccountTime last;
    public final int option;
    public final int repeat;
    public final int duration;
    public final AccountTime repeatEnd;

    public NoteReminder(int type, AccountTime date, AccountTime base, AccountTime last, int option, int repeat, int duration, AccountTime repeatEnd) {
        this.type = type;
        this.date = date;
        this.base = base;
        this.last = last;
        this.option = option;
        this.repeat = repeat;
        this.duration = duration;
        this.repeatEnd = repeatEnd;
    }

    @Override
    public String toString() {
        return String.format("NoteReminder(type=%s when=%s base=%s last=%s option=%s repeat=%s duration=%s repeatEnd=%s)",
                type, date, base, last, option, repeat, duration, repeatEnd);
    }
}
