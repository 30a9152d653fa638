/*
 * Formats an AccountTime as "yyyy-MM-dd HH:mm:ss.SSS" in AccountTime.TIME_ZONE and parses that
 * layout back. Both directions first try one SimpleDateFormat per codec, synchronizing on it
 * because SimpleDateFormat is not thread-safe and INSTANCE is shared. If the formatter's output
 * fails a positional layout check, or parsing throws ParseException, a Calendar-based routine
 * writes or reads the fields by position instead.
 */
package sm.sync;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import sm.format.StringFormat;

public class RepositoryCodec extends StringFormat<AccountTime> {

    public static final RepositoryCodec INSTANCE = new RepositoryCodec();

    /**
     * Locale.US keeps the digits and separators fixed whatever the device locale is.
     */
    final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

    public RepositoryCodec() {
        // Setting the same zone here as the manual Calendar routines use keeps both paths in
        // agreement.
        format.setTimeZone(AccountTime.TIME_ZONE);
    }

    @Override
    public String formatNotNull(AccountTime value) {
        Date d = value.toDate();
        String str;
        synchronized (format) {
            str = format.format(d);
        }
        // isValidFormat checks digits and separators at fixed positions; for example, "2020-01-02
        // 03:04:05.006" passes.
        if (isValidFormat(str)) return str;

        // The formatter output did not match the expected layout; build it field by field
        return formatManually(d);
    }

    public String formatManually(Date d) {
        Calendar calendar = Calendar.getInstance(AccountTime.TIME_ZONE, Locale.US);
        calendar.setTime(d);

        final int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so 1 is added to get the 1-12 month the layout shows.
        final int month = calendar.get(Calendar.MONTH) + 1;
        final int day = calendar.get(Calendar.DAY_OF_MONTH);
        final int hour = calendar.get(Calendar.HOUR_OF_DAY);
        final int minute = calendar.get(Calendar.MINUTE);
        final int seconds = calendar.get(Calendar.SECOND);
        final int millis = calendar.get(Calendar.MILLISECOND);

        String str = "";
        // A null Locale means String.format applies no localization, so the zero-padded fields
        // come out in ASCII digits at the positions isValidFormat checks.
        str += String.format((Locale) null, "%04d", year); // yyyy
        str += "-";
        str += String.format((Locale) null, "%02d", month); // MM
        str += "-";
        str += String.format((Locale) null, "%02d", day); // dd
        str += " ";
        str += String.format((Locale) null, "%02d", hour); // HH
        str += ":";
        str += String.format((Locale) null, "%02d", minute); // mm
        str += ":";
        str += String.format((Locale) null, "%02d", seconds); // ss
        str += ".";
        str += String.format((Locale) null, "%03d", millis); // SSS
        return str;
    }


    @Override
    public AccountTime parseNotNull(String string) throws SyncProtocolException {
        Date date;
        try {
            synchronized (format) {
                date = format.parse(string);
            }
        } catch (ParseException ex) {
            // Only a ParseException falls back. The manual parser reads fixed substrings, so
            // "2020-01-02 03:04:05.006" yields year 2020, month 1, day 2 and millisecond 6.
            date = parseManually(string);
        }
        return AccountTime.fromDate(date);
    }

    public Date parseManually(String string) throws SyncProtocolException {
        try {
            int year = Integer.parseInt(string.substring(0, 4));
            int month = Integer.parseInt(string.substring(5, 7));
            int day = Integer.parseInt(string.substring(8, 10));
            int hour = Integer.parseInt(string.substring(11, 13));
            int minute = Integer.parseInt(string.substring(14, 16));
            int seconds = Integer.parseInt(string.substring(17, 19));
            int millis = Integer.parseInt(string.substring(20, 23));

            Calendar calendar = Calendar.getInstance(AccountTime.TIME_ZONE, Locale.US);
            // Resetting to the epoch first clears every field; the millisecond is then set on its
            // own because set(year … seconds) does not touch it.
            calendar.setTimeInMillis(0);
            calendar.set(year, month - 1, day, hour, minute, seconds);
            calendar.set(Calendar.MILLISECOND, millis);
            long millisFromEpoch = calendar.getTimeInMillis();
            return new Date(millisFromEpoch);
        } catch (Exception ex) {
            throw new SyncProtocolException(ex);
        }
    }

    /**
     * Returns true only when digit fields sit between the separators '-', '-', ' ', ':', ':' and
     * '.' at indexes 4, 7, 10, 13, 16 and 19. Characters after index 22 are not checked.
     */
    boolean isValidFormat(final String t) {
        try {
            Integer.parseInt(t.substring(0, 4));
            expectChar('-', t.charAt(4));
            Integer.parseInt(t.substring(5, 7));
            expectChar('-', t.charAt(7));
            Integer.parseInt(t.substring(8, 10));
            expectChar(' ', t.charAt(10));
            Integer.parseInt(t.substring(11, 13));
            expectChar(':', t.charAt(13));
            Integer.parseInt(t.substring(14, 16));
            expectChar(':', t.charAt(16));
            Integer.parseInt(t.substring(17, 19));
            expectChar('.', t.charAt(19));
            Integer.parseInt(t.substring(20, 23));
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Throws an unchecked exception on a mismatch, which isValidFormat catches and turns into
     * false.
     */
    static void expectChar(char expected, char returned) {
        if (expected != returned) {
            throw new RuntimeException();
        }
    }
}
