/*
 * Thin wrappers that create Calendar instances in the default time zone and locale, and read or
 * reset their fields.
 */
package app.notify;

import java.util.Calendar;

/**
 * Small helpers over java.util.Calendar for the calendar and list screens.
 */
public class CalendarUtils {

    public static Calendar now() {
        return Calendar.getInstance();
    }

    /**
     * Midnight at the start of the current day: for example, 14:35 on a date becomes 00:00:00.000
     * on that same date.
     */
    public static Calendar today() {
        Calendar today = now();
        clearTime(today);
        return today;
    }

    public static Calendar toCalendar(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar;
    }

    /** Sets the time of day to midnight, keeping the date. */
    public static void clearTime(Calendar calendar) {
        // HOUR_OF_DAY rather than HOUR, so an afternoon time reaches 0 without the AM_PM field
        // left at PM.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    public static int getYear(Calendar calendar) {
        return calendar.get(Calendar.YEAR);
    }

    public static int getMonth(Calendar calendar) {
        // Zero-based as in Calendar: January is 0 and December is 11.
        return calendar.get(Calendar.MONTH);
    }

    public static int getDayOfMonth(Calendar calendar) {
        return calendar.get(Calendar.DAY_OF_MONTH);
    }
}
