/*
 * Formats epoch-millisecond timestamps as locale-aware strings. initFormats builds short,
 * four-digit-year, medium and time DateFormats from system settings. The synchronized format
 * methods feed one reused Date to those formats when ready is true and otherwise fall back to
 * DateUtils.formatDateTime. The remaining methods always go straight to DateUtils. getInstance
 * builds a formatter, or has an existing instance rebuild its formats after a locale change.
 */
package app.layout;

import android.content.Context;
import android.text.format.DateUtils;

import com.sylalor.colornote.AppHolder;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import sm.log.ErrorReporter;

public class DateTimeFormatter {

    public static DateTimeFormatter instance = null;

    /**
     * When instance is null, a null context is reported and replaced by the application holder's
     * context, a non-null one is swapped for its application context, and a new formatter is built
     * and returned. Otherwise instance refreshes its formats against the caller's context before
     * being returned.
     */
    public static DateTimeFormatter getInstance(Context context) {
        if (instance == null) {
            if (context == null) {
                try {
                    // Throwing and catching here only produces a stack trace to attach to the
                    // error report.
                    throw new NullPointerException("context is null");
                } catch (NullPointerException e) {
                    ErrorReporter.defaultReport().error("DateTimeFormat.getInstance()").exception(e).send();
                    context = AppHolder.requireInstance().getContext();
                }
            } else {
                context = context.getApplicationContext();
            }
            return new DateTimeFormatter(context);
        } else {
            instance.refreshLocale(context);
        }
        return instance;
    }

    
    private DateFormat shortDateFormat;
    private DateFormat fullYearDateFormat;
    private DateFormat mediumDateFormat;
    private DateFormat timeFormat;

    /**
     * Every synchronized format call mutates this one Date before formatting, which is why those
     * methods hold the lock.
     */
    private Date reusableDate;
    /**
     * True only after initFormats finished without a SecurityException; while false, the format
     * methods use DateUtils instead of the DateFormat fields.
     */
    private boolean ready;
    private Context context;
    private Locale locale;

    private DateTimeFormatter(Context context) {
        reusableDate = new Date();
        this.context = context;
        initFormats(context);
    }

    private void refreshLocale(Context context) {
        Locale newLocale = context.getResources().getConfiguration().locale;
        // Rebuilds only when no locale is recorded yet or the configuration locale differs, for
        // example after switching from en_US to de_DE.
        if (locale == null || !locale.equals(newLocale)) {
            initFormats(context);
        }
    }

    @SuppressWarnings("deprecation")
    private void initFormats(Context context) {
        try {
            locale = context.getResources().getConfiguration().locale;
            shortDateFormat = android.text.format.DateFormat.getDateFormat(context);// short date format
            if(shortDateFormat instanceof SimpleDateFormat) {
                String shortPattern = ((SimpleDateFormat) shortDateFormat).toPattern();
                // Widens a two-digit year, so M/d/yy becomes M/d/yyyy. A pattern that already has
                // yyyy, or has no yy, is left alone.
                if(shortPattern.contains("yy") && !shortPattern.contains("yyyy")) {
                    String fullPattern = shortPattern.replace("yy", "yyyy");
                    fullYearDateFormat = new SimpleDateFormat(fullPattern, locale);
                }
            }
            // When no widened format was made, the short format also serves as the full-year one.
            if(fullYearDateFormat == null) {
                fullYearDateFormat = shortDateFormat;
            }
            mediumDateFormat = android.text.format.DateFormat.getMediumDateFormat(context);// medium date format
            timeFormat = android.text.format.DateFormat.getTimeFormat(context);
            ready = true;
        } catch (SecurityException e) {
            ready = false;
        }
    }

    public synchronized String formatMediumDate(long epochMillisecnds) {
        String dateTime;
        if (ready) {
            reusableDate.setTime(epochMillisecnds);
            dateTime = mediumDateFormat.format(reusableDate);
        } else {
            //XXX field 'ready' initialization failed
            dateTime = DateUtils.formatDateTime(context, epochMillisecnds, DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_DATE);
        }
        return dateTime;
    }
    /**
     * Shows abbreviated month and day without the year, and appends the four-digit year on a new
     * line when useTimeFormat is false. If DateUtils throws IllegalArgumentException, the same
     * flags are retried without FORMAT_NO_YEAR and no year line is added.
     */
    public String formatTimeWithYear(long epochMillisecnds, boolean useTimeFormat) {
        try {
            String time = DateUtils.formatDateTime(context, epochMillisecnds, DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR);
            if (!useTimeFormat) {
                time += "\n"+android.text.format.DateFormat.format("yyyy", epochMillisecnds);
            }
            return time;
        } catch (IllegalArgumentException e) {
            return DateUtils.formatDateTime(context, epochMillisecnds, DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_DATE);
        }
    }

    /**
     * Uses the full-year format, so a short pattern with yy prints four year digits here.
     */
    public synchronized String formatFullDate(long epochMillisecnds) {
        if (ready) {
            reusableDate.setTime(epochMillisecnds);
            return fullYearDateFormat.format(reusableDate);
        } else {
            return DateUtils.formatDateTime(context, epochMillisecnds, DateUtils.FORMAT_NUMERIC_DATE | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
        }
    }

    public synchronized String formatDateAndTime(long epochMillisecnds) {
        if (ready) {
            reusableDate.setTime(epochMillisecnds);
            // Date and time come from the same reused Date and are joined with one space.
            return shortDateFormat.format(reusableDate)+" "+timeFormat.format(reusableDate);
        } else {
            //XXX field 'ready' initialization failed
            return DateUtils.formatDateTime(context, epochMillisecnds, DateUtils.FORMAT_NUMERIC_DATE | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_TIME);
        }
    }

    public synchronized String formatShortDate(long epochMillisecnds) {
        if (ready) {
            reusableDate.setTime(epochMillisecnds);
            return shortDateFormat.format(reusableDate);
        } else {
            //XXX field 'ready' initialization failed
            return DateUtils.formatDateTime(context, epochMillisecnds, DateUtils.FORMAT_NUMERIC_DATE | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
        }
    }

    public synchronized String formatDateTimeFull(long epochMillisecnds) {
        return DateUtils.formatDateTime(context, epochMillisecnds, DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
    }

    public String formatDateTime(long epochMillisecnds) {
        return DateUtils.formatDateTime(context, epochMillisecnds, DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_DATE);
    }

    public String formatMonthDay(long epochMillisecnds) {
        return DateUtils.formatDateTime(context, epochMillisecnds, DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY);
    }

    public String formatDateAbbrev(long epochMillisecnds) {
        return DateUtils.formatDateTime(context, epochMillisecnds, DateUtils.FORMAT_NO_MONTH_DAY | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
    }

}
