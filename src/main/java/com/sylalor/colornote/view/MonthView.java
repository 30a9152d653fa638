/*
 * Draws a 6 by 7 grid for the month held in time, using a CalendarCursor to map each cell to a day
 * and to tell which cells fall inside the month. monthNotes, indexed by day of month, supplies
 * each day's notes for drawing and the colour reported on selection. Taps go through getDayAt to
 * selectDay, which informs the listener and then the parent ScreenCalendar. Flings ask the parent
 * to turn the month. The parent and the notes come from outside; without them only day numbers are
 * drawn and flings are ignored.
 */
package com.sylalor.colornote.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.sylalor.colornote.data.NoteRecord;

import java.util.ArrayList;
import java.util.Calendar;

import app.gallarix.CalendarCursor;
import app.icons.ColorTheme;
import app.layout.AppSettings;
import app.notify.CalendarUtils;

/**
 * The month grid of the calendar screen: six weeks of day cells, each listing the titles of that
 * day's notes in their colours. A tap selects a day; a horizontal fling turns the month.
 */
public class MonthView extends View {

    public interface DayClickListener {
        void onDayTapped(Calendar day);

        void onDayChangedByDrag(Calendar calendar);

        void onDayChangedByFling(Calendar calendar);
    }

    private static final int ROWS = 6;
    private static final int COLUMNS = 7;

    private Calendar time = CalendarUtils.today();
    private CalendarCursor cursor;
    /**
     * Indexed by day of month; once set, every day of the shown month needs a non-null list, since
     * onDraw and selectDay read it without checking.
     */
    private ArrayList<NoteRecord>[] monthNotes;
    private DayClickListener dayClickListener;
    private ScreenCalendar parent;
    private final Paint dayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint notePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint();
    private final GestureDetector gestures;
    private int textColor = 0xff202020;
    private int gridColor = 0xffcccccc;
    private int todayColor = 0x3300aaff;

    public MonthView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Text sizes scale with screen density: at a density of 2, day numbers are 24 px and note
        // titles 20 px.
        float density = context.getResources().getDisplayMetrics().density;
        dayPaint.setTextSize(12 * density);
        notePaint.setTextSize(10 * density);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                int day = getDayAt(e.getX(), e.getY());
                if (day > 0) {
                    selectDay(day);
                }
                return day > 0;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Mostly vertical flings are left alone. A leftward fling (negative velocityX)
                // goes to the next month, a rightward one to the previous month.
                if (parent == null || Math.abs(velocityX) < Math.abs(velocityY)) {
                    return false;
                }
                Calendar month = velocityX < 0 ? parent.nextMonth() : parent.previousMonth();
                if (dayClickListener != null) {
                    dayClickListener.onDayChangedByFling(month);
                }
                return true;
            }
        });
        resetCursor(time.get(Calendar.DAY_OF_MONTH));
    }

    public void setOnDayClickListener(DayClickListener listener) {
        this.dayClickListener = listener;
    }

    public void setParent(ScreenCalendar parent) {
        this.parent = parent;
    }

    public void setMonthNotes(ArrayList<NoteRecord>[] monthNotes) {
        this.monthNotes = monthNotes;
    }

    public Calendar getTime() {
        return time;
    }

    public void setTime(Calendar time) {
        // A copy is kept, so later changes to the caller's Calendar do not move the view.
        this.time = (Calendar) time.clone();
        resetCursor(time.get(Calendar.DAY_OF_MONTH));
        invalidate();
    }

    public void setCursorMonthDay(int day) {
        // Moves the highlighted day without telling the listener or parent, unlike selectDay.
        cursor.setDay(day);
        invalidate();
    }

    private void resetCursor(int day) {
        cursor = new CalendarCursor(time.get(Calendar.YEAR), time.get(Calendar.MONTH), day,
                time.getFirstDayOfWeek());
    }

    public void invalidateNotes() {
        invalidate();
    }

    public void reloadNotes() {
        if (parent != null) {
            parent.reload();
        }
    }

    public void redrawMonth() {
        invalidate();
    }

    public void refreshTheme() {
        ColorTheme theme = AppSettings.getColorTheme(getContext());
        // Only the day-number colour changes here; the grid, the today shade and the title text
        // keep their own colours.
        textColor = theme.isLight() ? 0xff202020 : 0xffe0e0e0;
        invalidate();
    }

    /** The day of the shown month under a point, or 0 outside the month. */
    int getDayAt(float x, float y) {
        if (getWidth() == 0 || getHeight() == 0) {
            return 0;
        }
        // Scales the point into cell indices: on a 700 x 600 view, the point (250, 250) gives
        // column 250*7/700 = 2 and row 250*6/600 = 2.
        int column = (int) (x * COLUMNS / getWidth());
        int row = (int) (y * ROWS / getHeight());
        // Cells that belong to neighbouring months also return 0, so callers treat only positive
        // results as days.
        if (row < 0 || row >= ROWS || column < 0 || column >= COLUMNS
                || !cursor.isWithinCurrentMonth(row, column)) {
            return 0;
        }
        return cursor.getDayAt(row, column);
    }

    /** Selects a day of the shown month and tells the calendar screen. */
    public void selectDay(int day) {
        cursor.setDay(day);
        Calendar selected = (Calendar) time.clone();
        selected.set(Calendar.DAY_OF_MONTH, day);
        if (dayClickListener != null) {
            dayClickListener.onDayTapped(selected);
        }
        // The reported colour is that of the day's first note, or null when the day has none or no
        // notes are loaded.
        Integer color = null;
        if (monthNotes != null && !monthNotes[day].isEmpty()) {
            color = monthNotes[day].get(0).getColor();
        }
        if (parent != null) {
            parent.notifyDaySelected(selected, color);
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cellWidth = getWidth() / (float) COLUMNS;
        float cellHeight = getHeight() / (float) ROWS;
        ColorTheme theme = AppSettings.getColorTheme(getContext());
        Calendar today = CalendarUtils.today();
        // The today shade applies only when the cursor shows the current month; otherwise the same
        // day number in another month would be shaded.
        boolean thisMonth = CalendarUtils.getYear(today) == cursor.getYear()
                && CalendarUtils.getMonth(today) == cursor.getMonth();
        for (int row = 0; row < ROWS; row++) {
            for (int column = 0; column < COLUMNS; column++) {
                float left = column * cellWidth;
                float top = row * cellHeight;
                fillPaint.setColor(gridColor);
                // Each cell draws only its top and left edges; the neighbouring cells supply the
                // others.
                canvas.drawLine(left, top, left + cellWidth, top, fillPaint);
                canvas.drawLine(left, top, left, top + cellHeight, fillPaint);
                if (!cursor.isWithinCurrentMonth(row, column)) {
                    continue;
                }
                int day = cursor.getDayAt(row, column);
                if (thisMonth && day == CalendarUtils.getDayOfMonth(today)) {
                    fillPaint.setColor(todayColor);
                    canvas.drawRect(left, top, left + cellWidth, top + cellHeight, fillPaint);
                }
                dayPaint.setColor(textColor);
                // ascent is negative, so the baseline sits one text height plus 2 px below the
                // cell top.
                float y = top - dayPaint.ascent() + 2;
                canvas.drawText(String.valueOf(day), left + 4, y, dayPaint);
                if (monthNotes == null) {
                    continue;
                }
                // Each note line is the title size plus 4 px, so with 20 px text a line takes 24
                // px.
                float lineHeight = notePaint.getTextSize() + 4;
                for (NoteRecord note : monthNotes[day]) {
                    y += lineHeight;
                    // Titles stop once a baseline would pass the cell bottom, so a small cell
                    // shows only the notes that fit.
                    if (y > top + cellHeight) {
                        break;
                    }
                    fillPaint.setColor(theme.getNoteColor(note.getColor()));
                    // The bar spans the cell width less 2 px on each side, behind the title, in
                    // the theme's colour for the note.
                    canvas.drawRect(left + 2, y - lineHeight + 4, left + cellWidth - 2, y + 2, fillPaint);
                    notePaint.setColor(0xff202020);
                    canvas.drawText(note.getTitle() == null ? "" : note.getTitle(), left + 4, y, notePaint);
                }
            }
        }
    }
}
