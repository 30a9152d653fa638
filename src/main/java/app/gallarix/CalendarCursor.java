/*
 * Tracks a selected cell in MonthDisplayHelper's month grid of 6 rows by 7 columns, where edge
 * cells hold days of the neighbouring months. Each move steps by a day or a week. When a step
 * leaves the current month, the move switches the helper to the adjacent month and returns true.
 * getDay reads the day under the cursor.
 */
package app.gallarix;

import android.util.MonthDisplayHelper;

public class CalendarCursor extends MonthDisplayHelper {
    private int row;
    private int column;

    public CalendarCursor(int year, int month, int day, int weekStart) {
        super(year, month, weekStart);
        row = getRowOf(day);
        column = getColumnOf(day);
    }

    /**
     * Keeps the weekday column. Past the month's end it moves to next month and takes the first
     * row where that column is inside it, such as the first Tuesday.
     */
    public boolean moveToNextWeek () {
        if (isWithinCurrentMonth(row + 1, column)) {
            row++;
            return false;
        }

        nextMonth();
        row = 0;
        while (!isWithinCurrentMonth(row, column)) {
            row++;
        }
        return true;
    }

    // 0 no change. -1 previous month, 1 next month
    public int getMonthOffset() {
        if (isWithinCurrentMonth(row, column)) {
            return 0;
        }
        // An outside cell in the first row can only be a leading day of the previous month; any
        // other outside cell is a trailing day.
        if (row == 0) {
            return -1;
        }
        return 1;
    }

    public boolean moveToPreviousDay () {
        if (column == 0) {
            // From row 0 this gives row -1, which MonthDisplayHelper counts as outside the month,
            // so the cursor moves to the previous month's last day.
            row--;
            column = 6;
        } else {
            column--;
        }
        if (isWithinCurrentMonth(row, column)) {
            return false;
        }

        previousMonth();
        int day = getNumberOfDaysInMonth();
        row = getRowOf(day);
        column = getColumnOf(day);

        return true;
    }

    public boolean moveToNextDay () {
        if (column == 6) {
            row++;
            column = 0;
        } else {
            column ++;
        }
        if (isWithinCurrentMonth(row, column)) {
            return false;
        }

        nextMonth();
        // Scanning row 0 from column 0 stops at the first in-month cell, which is day 1 of the new
        // month.
        row = 0;
        column = 0;
        while (!isWithinCurrentMonth(row, column)) {
            column++;
        }
        return true;
    }


    public boolean moveToPreviousWeek () {
        if (isWithinCurrentMonth(row - 1, column)) {
            row--;
            return false;
        }

        previousMonth();
        row = 5;
        while (!isWithinCurrentMonth(row, column)) {
            row--;
        }
        return true;
    }

    public void setDay (int day) {
        row = getRowOf(day);
        column = getColumnOf(day);
    }

    public void setPosition(int row, int column) {
        this.row = row;
        this.column = column;
    }

    public boolean isAt (int row, int column) {
        return this.row == row && this.column == column;
    }


    public int getDay () {
        return getDayAt(row, column);
    }
}
