/*
 * Date arithmetic in the device's default time zone. Its one method snaps a timestamp to the start
 * of its local day.
 */
package sm.util;

import java.util.Calendar;

public final class TimeUtils {
    private TimeUtils() {
    }

    /** The local midnight that starts the day of the given time, as all-day reminders store it. */
    public static long normalizeTime(long millis) {
        // getInstance uses the default zone, so the same millis can map to different midnights in
        // different zones. For example, 14:30 local becomes 00:00 of that same date.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
