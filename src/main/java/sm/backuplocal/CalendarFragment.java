/*
 * Hosts a ScreenCalendar inside the note list framework. The screen loads the month with the
 * host's query state and calls back here when a day is chosen or changed. A chosen day is
 * remembered and its notes are shown in a dialog. The add actions then create a reminder note for
 * that day, or for the screen's time before any day is chosen. Header icons, menu items and host
 * events all end in a reload of the screen, so the month stays current.
 */
package sm.backuplocal;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sylalor.colornote.R;
import com.sylalor.colornote.activity.Main;
import com.sylalor.colornote.data.NoteColumns;
import com.sylalor.colornote.dialog.DialogFactory;
import com.sylalor.colornote.view.ScreenCalendar;

import java.util.Calendar;

import app.icons.ColorTheme;
import app.menu.MenuBuilder;
import app.store.IntentFactory;

/**
 * The calendar screen: a month of notes by their reminder days. A tapped day shows its notes in a
 * dialog, from which a note opens or a new one is added on that day.
 */
public class CalendarFragment extends NoteListHost implements ScreenCalendar.CalendarListener {
    ScreenCalendar screen;
    /**
     * Null until a day is tapped; onNavClick then falls back to the screen's time.
     */
    Calendar selectedDay;

    public static CalendarFragment newInstance() {
        return new CalendarFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.calendar_fragment, container, false);
        viewHolder.bindViews(view, this);
        screen = view.findViewById(R.id.screen_calendar);
        screen.init(this, this, queryState);
        screen.resetToToday();
        viewHolder.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The header menu icon jumps to today, the more icon goes forward a month, and any
                // other clicked view goes back a month; each case then reloads.
                if (v.getId() == R.id.header_menu_icon) {
                    screen.resetToToday();
                } else if (v.getId() == R.id.moreIcon) {
                    screen.nextMonth();
                } else {
                    screen.previousMonth();
                }
                screen.reload();
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first load runs once the view is created, after onCreateView has set up the screen.
        screen.reload();
    }

    public ScreenCalendar getScreen() {
        return screen;
    }

    @Override
    public void onDaySelected(Calendar day, Integer color) {
        selectedDay = day;
        // The dialog lists the notes held for that day of month in the loaded month.
        DialogFactory.createCalendarDialog(this, screen.getNotes(day.get(Calendar.DAY_OF_MONTH)), day)
                .show(getParentFragmentManager(), "dialog");
    }

    @Override
    public void onDayChanged(Calendar date) {
        screen.reload();
    }

    @Override
    public void onNotesChanged() {
    }

    /** Up goes back to the note list. */
    @Override
    public void onUpClick() {
        // Outside a Main activity, Up does nothing.
        if (getActivity() instanceof Main) {
            ((Main) getActivity()).showPage(Main.PAGE_LIST);
        }
    }

    /** Adds a note with a reminder on the selected day. */
    @Override
    public void onNavClick() {
        Calendar day = selectedDay != null ? selectedDay : screen.getTime();
        // The reminder time is the chosen day's Calendar time in milliseconds.
        startActivity(IntentFactory.insertReminderIntent(getActivity(), NoteColumns.Notes.CONTENT_URI, 0,
                queryState.sortOrder, day.getTimeInMillis()));
    }

    @Override
    protected void onThemeChanged(Context context, ColorTheme theme) {
        screen.applyTheme();
        viewHolder.onThemeChanged(theme);
    }

    @Override
    protected void setColorFilter(int colorIndex) {
        // The chosen colour index is handed to the screen's setSortOrder.
        screen.setSortOrder(colorIndex, true);
    }

    @Override
    protected void setGroupMode(int groupMode) {
    }

    @Override
    protected void setLayoutMode(int layoutMode) {
    }

    @Override
    public void sendEvent(int event) {
        super.sendEvent(event);
        // The screen reloads after the host has handled the event, so the month reflects its
        // result.
        screen.reload();
    }

    @Override
    public void onFabClick() {
        onNavClick();
    }

    @Override
    public void showMenu(MenuBuilder menu) {
        menu.setTitle(getString(R.string.menu_calendar));
        menu.addToolbarItem(R.id.menu_view_options, R.raw.ic_labels, R.string.button_color);
        menu.addToolbarItem(R.id.menu_notes, R.raw.ic_note_text, R.string.menu_notes);
    }

    @Override
    public void setMenu(MenuBuilder menu) {
    }

    @Override
    public void hideMenu(MenuBuilder menu) {
    }

    @Override
    public boolean onMenuItemSelected(int id, String text, MenuSource source) {
        if (id == R.id.menu_view_options) {
            showViewOptions();
            return true;
        } else if (id == R.id.menu_notes) {
            onUpClick();
            return true;
        }
        // Other ids return false so that another handler may take them.
        return false;
    }
}
