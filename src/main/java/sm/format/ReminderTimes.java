/*
 * Two shared instances differ only in subject length: 60 characters for text notes and 40 for
 * checklists, chosen by forType.
 */
package sm.format;

/**
 * Formats a note's text for the calendar event that NoteBatchActions.scheduleReminder shares:
 * the subject is the first non-empty line, the body the whole text.
 */
public class ReminderTimes {
    private static final ReminderTimes TEXT = new ReminderTimes(60);
    private static final ReminderTimes CHECKLIST = new ReminderTimes(40);

    private final int maxSubjectLength;

    ReminderTimes(int maxSubjectLength) {
        this.maxSubjectLength = maxSubjectLength;
    }

    /** Type 16 is a checklist, whose lines are items: its subject is kept shorter. */
    public static ReminderTimes forType(int noteType) {
        return noteType == 16 ? CHECKLIST : TEXT;
    }

    public String toSubject(String text) {
        if (text == null) {
            return "";
        }
        // Example: "\n  Buy milk  \nmore" skips the empty line and gives "Buy milk". A
        // 70-character first line in a text note gives its first 60 characters. Null, empty or
        // all-blank text gives "". trim also drops a trailing \r from CRLF text.
        for (String line : text.split("\n")) {
            String s = line.trim();
            if (s.length() > 0) {
                return s.length() > maxSubjectLength ? s.substring(0, maxSubjectLength) : s;
            }
        }
        return "";
    }

    public String toBody(String text) {
        return text == null ? "" : text;
    }
}
