/*
 * Shows one month of notes as a grid and fills it from a cursor loaded through the host's
 * LoaderManager under loader id 2. Notes are sorted into 32 per-day lists, and the same array is
 * shared with MonthView for drawing. init must run first: it wires the host, listener, month view
 * and query state and allocates those lists. reload clears the lists and restarts the loader.
 * onLoadFinished watches the cursor for changes, rebuilds the lists in populateNotes, and retries
 * after a delay when loading fails. The month-navigation methods move MonthView's date and refresh
 * the header title; the listener hears about day changes, selections and finished loads.
 */
package com.sylalor.colornote.view;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.FrameLayout;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.sylalor.colornote.ColorNote;
import com.sylalor.colornote.R;
import com.sylalor.colornote.data.NoteQuery;
import com.sylalor.colornote.data.NoteRecord;

import java.util.ArrayList;
import java.util.Calendar;

import app.backuplocal.ListRefresher;
import app.gallarix.FragmentViewHolder;
import app.layout.AppSettings;
import app.layout.DateTimeFormatter;
import app.layout.DisplayUtils;
import app.layout.NoteChecks;
import app.notify.CalendarUtils;
import sm.log.ErrorReporter;

public class ScreenCalendar extends FrameLayout implements
        LoaderManager.LoaderCallbacks<Cursor> {

    public interface CalendarListener {

        void onDaySelected(Calendar day, Integer color);

        void onDayChanged(Calendar date);

        void onNotesChanged();
    }

    MonthView monthView;
    ListRefresher host;
    CalendarListener listener;
    ArrayList<NoteRecord>[] monthNotes;
    ListRefresher.QueryState queryState;
    FragmentViewHolder headerView;
    Handler handler = new Handler();
    private static LayoutAnimationController listAnimation;
    private int reloadAttempts = 0;

    public ScreenCalendar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScreenCalendar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (listAnimation == null) {
            listAnimation = AnimationUtils.loadLayoutAnimation(context, R.anim.listview_animation_set);

        }
        setAlwaysDrawnWithCacheEnabled(false);

    }

    /**
     * Taps do nothing here; day changes made by dragging or flinging are forwarded to the
     * listener.
     */
    MonthView.DayClickListener dayClickListener = new MonthView.DayClickListener() {
        @Override
        public void onDayTapped(Calendar day) {

        }

        @Override
        public void onDayChangedByDrag(Calendar calendar) {
            listener.onDayChanged(calendar);
        }

        @Override
        public void onDayChangedByFling(Calendar calendar) {
            listener.onDayChanged(calendar);
        }
    };

    public void init(ListRefresher host, CalendarListener listener, ListRefresher.QueryState queryState) {
        this.host = host;
        this.headerView = host.getViewHolder();
        this.headerView.setVisibilityMode(3);
        this.listener = listener;
        this.monthView = findViewById(R.id.month_view);
        this.monthView.setOnDayClickListener(dayClickListener);
        this.monthView.setParent(this);
        this.queryState = queryState;
        // Sets the query flags to the fixed value 0x10 for calendar queries.
        this.queryState.flags = 0x10;
        // The array is indexed directly by day of month, so it has one slot more than the longest
        // month.
        this.monthNotes = new ArrayList[32];
        for (int i = 0; i < monthNotes.length; i++)
            monthNotes[i] = new ArrayList<NoteRecord>();
        this.monthView.setMonthNotes(monthNotes);
    }

    public boolean isShowingCurrentMonth() {
        Calendar today = CalendarUtils.now();
        CalendarUtils.clearTime(today);
        Calendar track = monthView.getTime();
        return CalendarUtils.getYear(track) == CalendarUtils.getYear(today) && CalendarUtils.getMonth(track) == CalendarUtils.getMonth(today);
    }

    /**
     * Clones the Calendar so MonthView's own instance is not changed before setTime. Calendar.add
     * rolls the year over, so December plus one month gives January of the next year.
     */
    public Calendar nextMonth() {
        Calendar track = (Calendar)monthView.getTime().clone();
        track.add(Calendar.MONTH, 1);
        CalendarUtils.clearTime(track);
        monthView.setTime(track);
        updateHeader();
        return track;
    }

    public Calendar previousMonth() {
        Calendar track = (Calendar)monthView.getTime().clone();
        track.add(Calendar.MONTH, -1);
        CalendarUtils.clearTime(track);
        monthView.setTime(track);
        updateHeader();
        return track;
    }

    /**
     * The lists are emptied even when the host is detached, so the grid stays empty until a later
     * load succeeds.
     */
    public void reload() {
        clearMonthNotes();
        if (host.isAttached())
            host.getLoaderManager().restartLoader(2, null, this);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // A cursor that is delivered again is ignored, which avoids a second observer and a
        // needless rebuild.
        if (cursor != null && queryState.cursor == cursor)
            return;
        queryState.cursor = cursor;
        if (cursor != null) {
            reloadAttempts = 0;
            // Each new cursor gets an observer that restarts the loader whenever the data changes
            // while the host is attached.
            cursor.registerContentObserver(new ContentObserver(handler) {
                @Override
                public void onChange(boolean selfChange) {
                    if (host.isAttached())
                        host.getLoaderManager().restartLoader(2, null, ScreenCalendar.this);
                }
            });
            try {
                populateNotes(queryState.cursor);
            } catch (IllegalStateException e) {
                ErrorReporter.defaultReport().message("CURSOR ILLEGAL STATE EXCEPTION").exception(e).send();
                scheduleReload();
            }
        } else {
            com.sylalor.colornote.ColorNote.logMessage("Couldn't load cursor in Calendar");
            scheduleReload();
        }
    }

    /**
     * Retries every 150 ms while the counter is 10 or less, which allows up to 11 retries. The
     * counter returns to zero each time a non-null cursor arrives.
     */
    private void scheduleReload() {
        if (reloadAttempts > 10)
            return;
        reloadAttempts++;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                reload();
            }
        }, 150);
    }

    /**
     * Non-repeating notes go into the list for their start day when their start month equals the
     * displayed month. Repeating notes are stepped through their occurrences until the occurrences
     * pass the displayed month.
     */
    public void populateNotes(Cursor cursor) {
        clearMonthNotes();
        Calendar month = getTime();
        while (cursor.moveToNext()) {
            NoteRecord note = new NoteRecord(cursor);
            int recurrence = note.getReminderRepeat();
            if (recurrence == 0) {
                Calendar time = CalendarUtils.toCalendar(note.getStart());
                if (CalendarUtils.getMonth(time) == CalendarUtils.getMonth(month))
                    monthNotes[CalendarUtils.getDayOfMonth(time)].add(note);
                continue;
            }

            long timeStart = note.getStart();
            long timeEnd = note.getEnd();
            long timeAltEnd = note.getAltEnd();
            long timeRepeatEnd = note.getRepeatEnd();

            // type 144 keeps its last occurrence date in the end field
            if (recurrence == 144 && timeEnd != 0) {
                timeAltEnd = timeEnd;
                timeEnd = 0;
            }
            Calendar endDate = CalendarUtils.toCalendar(timeAltEnd);
            Calendar currentDate;
            // If the last occurrence (alt end) falls in an earlier month, stepping starts from it.
            // Example: the last occurrence is in March and May is shown; March is not May, so
            // nothing is added, and the next step lies past the alt end, so the loop stops at
            // once.
            if (timeAltEnd != 0 && (CalendarUtils.getYear(endDate) < CalendarUtils.getYear(month) ||
                    (CalendarUtils.getYear(endDate) == CalendarUtils.getYear(month) && CalendarUtils.getMonth(endDate) < CalendarUtils.getMonth(month)))) {
                timeStart = timeAltEnd;
            }
            currentDate = CalendarUtils.toCalendar(timeStart);
            // Each pass adds the occurrence when its year and month match the displayed month,
            // then moves on to the value nextRepeat returns. The loop stops once an occurrence's
            // month is past the displayed month.
            while (true) {
                if (CalendarUtils.getYear(currentDate) < CalendarUtils.getYear(month) ||
                        (CalendarUtils.getYear(currentDate) == CalendarUtils.getYear(month) &&
                                CalendarUtils.getMonth(currentDate) <= CalendarUtils.getMonth(month))) {
                    if (CalendarUtils.getMonth(currentDate) == CalendarUtils.getMonth(month)) {
                        if (CalendarUtils.getYear(currentDate) == CalendarUtils.getYear(month)) {
                            monthNotes[CalendarUtils.getDayOfMonth(currentDate)].add(note);
                        }
                    }
                } else
                    break;
                timeStart = NoteChecks.nextRepeat(getContext(), note.getReminderRepeat(), note.getStart(), timeStart, timeStart + 1, 2);
                currentDate.setTimeInMillis(timeStart);
                // A non-zero end keeps the loop going. A zero end with an alt end stops once an
                // occurrence passes that day; for example, with an alt end of Mar 15, an
                // occurrence on Mar 20 stops the loop. If both are zero, only the first occurrence
                // is considered.
                if (timeEnd == 0) {
                    if (timeAltEnd != 0) {
                        // stop after the last occurrence date
                        if (CalendarUtils.getYear(currentDate) > CalendarUtils.getYear(endDate))
                            break;
                        if (CalendarUtils.getYear(currentDate) == CalendarUtils.getYear(endDate) && CalendarUtils.getMonth(currentDate) > CalendarUtils.getMonth(endDate))
                            break;
                        if (CalendarUtils.getYear(currentDate) == CalendarUtils.getYear(endDate) && CalendarUtils.getMonth(currentDate) == CalendarUtils.getMonth(endDate) &&
                                CalendarUtils.getDayOfMonth(currentDate) > CalendarUtils.getDayOfMonth(endDate))
                            break;
                    } else
                        break;
                }
                // A non-zero repeat end also stops the loop once an occurrence is later than it.
                if (timeRepeatEnd != 0 && timeRepeatEnd < timeStart)
                    break;
            }
        }
        // Sorting, redrawing and notifying happen only after every bucket has been filled.
        sortMonthNotes();
        monthView.invalidateNotes();
        monthView.redrawMonth();
        listener.onNotesChanged();
    }

    private void clearMonthNotes() {
        for (ArrayList<NoteRecord> month : monthNotes)
            month.clear();
    }

    private void sortMonthNotes() {
        for (ArrayList<NoteRecord> list : monthNotes) {
            DisplayUtils.sortNotes(list);
        }
    }

    public boolean hasCursor() {
        return queryState.cursor != null;
    }

    public Calendar getTime() {
        return monthView.getTime();
    }

    public void refreshMonthView() {
        monthView.invalidateNotes();
        monthView.reloadNotes();
        monthView.redrawMonth();
    }

    public void applyTheme() {
        AppSettings appSettings = AppSettings.getInstance(getContext());
        setBackgroundColor(appSettings.getBackground(5));
        monthView.refreshTheme();
    }

    public void updateHeader() {
        headerView.hideMessage();
        // Passes the query's sort order to applyColorIndex.
        headerView.applyColorIndex(queryState.sortOrder);
        DateTimeFormatter dtf = DateTimeFormatter.getInstance(getContext());
        String title = dtf.formatDateAbbrev(monthView.getTime().getTimeInMillis());
        headerView.setTitle(title);
        headerView.setMenuIcon(R.drawable.dim_today_white);
        headerView.setMoreIcon(R.drawable.dim_more_white);
    }

    public void notifyDaySelected(Calendar day, Integer color) {
        listener.onDaySelected(day, color);
    }

    /**
     * Returns the live list for that day rather than a copy; day must be between 0 and 31.
     */
    public ArrayList<NoteRecord> getNotes(int day) {
        return monthNotes[day];
    }

    public void setTime(Calendar time) {
        monthView.setTime(time);
    }

    public Calendar resetToToday() {
        Calendar today = CalendarUtils.now();
        CalendarUtils.clearTime(today);
        monthView.setTime(today);
        updateHeader();
        return today;
    }

    public void setMonth(Calendar month) {
        monthView.setTime(month);
        updateHeader();
    }

    /**
     * The header is refreshed only when forceReload is true, while the data always reloads.
     */
    public void setSortOrder(int order, boolean forceReload) {
        this.queryState.sortOrder = order;
        this.reload();
        if (forceReload)
            updateHeader();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Dropping the reference makes hasCursor report false until the next load finishes.
        this.queryState.cursor = null;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CalendarCursorLoader(getContext(), this);
    }

    public void setCursorMonthDay(int day) {
        monthView.setCursorMonthDay(day);
    }

    /**
     * The month is captured when the loader is created. restartLoader creates a new loader through
     * onCreateLoader, so each reload queries the month shown at that moment.
     */
    static class CalendarCursorLoader extends CursorLoader {
        ListRefresher.QueryState queryState;
        Calendar month;

        public CalendarCursorLoader(Context context, ScreenCalendar view) {
            super(context);
            this.queryState = view.queryState;
            this.month = view.getTime();
        }

        @Override
        public Cursor loadInBackground() {
            try {
                return NoteQuery.queryNotes(getContext(), month, queryState.sortOrder);
            } catch (SQLiteException e) {
                // An SQLiteException becomes a null cursor, which onLoadFinished handles by
                // logging it and scheduling a retry.
                return null;
            }
        }
    }
}
