/*
 * Robolectric tests that start the Main activity on the real content provider and check what its
 * screens show and write back. Each test inserts notes through the resolver before the activity
 * starts, so the first load already sees them. It then clicks views and dialogs and idles the main
 * looper until the loaders' results arrive. Assertions read the adapters, views and dialogs, and
 * read provider columns directly through column(). The helpers above the tests find the list
 * fragment, the pages of the options dialog and the calendar fragment. They also poll with
 * waitFor, because list and calendar reloads finish on background threads.
 */
package com.sylalor.colornote.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;

import com.sylalor.colornote.R;
import com.sylalor.colornote.data.NoteColumns;
import com.sylalor.colornote.data.NoteRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.time.Duration;
import java.util.concurrent.Callable;

import app.backuplocal.SideMenuFragment;
import app.icons.ColorTheme;
import app.layout.AppSettings;
import app.layout.NoteChecks;
import app.menu.MenuItemModel;
import app.store.LabelItem;
import sm.backuplocal.CalendarFragment;
import com.sylalor.colornote.view.MonthView;
import sm.fragments.NoteListFragment;

/** The main screen from the app's start: the provider's notes in list and grid, view options, calendar, selection, side menu. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Writes one note through the provider with a fixed type and note_type of 0 and a text derived
     * from the title, so lookups by title in column() find it.
     */
    static void insertNote(String title, int color, long reminderDate) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("note", title + " text");
        values.put("color_index", color);
        values.put("type", 0);
        values.put("note_type", 0);
        // A reminderDate of 0 leaves the three reminder columns unwritten. The calendar test
        // relies on this: Shopping, inserted with 0, is not counted on the reminder day.
        if (reminderDate != 0) {
            values.put("reminder_type", 16);
            values.put("reminder_date", reminderDate);
            values.put("reminder_base", reminderDate);
        }
        // Failing on a null insert URI stops the test here instead of surfacing later as a wrong
        // row count.
        assertNotNull(RuntimeEnvironment.getApplication().getContentResolver().insert(NoteColumns.Notes.CONTENT_URI, values));
    }

    /** Runs the main looper until the loaders' background work has delivered and the condition holds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 1000 rounds with a 10 ms sleep each, so about ten seconds of sleeping before
        // giving up.
        for (int i = 0; i < 1000; i++) {
            // Idling runs the tasks posted to the main looper, including loader deliveries that
            // background threads finished since the last round.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // Sleeping gives background loader threads real time to finish, since idling alone
            // only drains tasks that were already posted.
            Thread.sleep(10);
        }
        // Reaching here means the condition never held within the rounds, which fails the calling
        // test.
        throw new AssertionError("condition not reached");
    }

    static int shown(AbsListView view) {
        // Returns -1 while no adapter is set, so waiting for a count of 0 cannot succeed before
        // the first load has delivered.
        return view.getAdapter() == null ? -1 : view.getAdapter().getCount();
    }

    public static void waitForCount(final AbsListView view, final int count) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown(view) == count;
            }
        });
    }

    public static Main start() {
        // setup runs the create, start and resume steps, and visible attaches the window so rows
        // are laid out and have real heights.
        return Robolectric.buildActivity(Main.class).setup().visible().get();
    }

    /** Main started on Banana (colour 1) and Apple (colour 3), once both are listed. */
    private static Main startWithTwoNotes() throws Exception {
        // Banana is colour 1 and Apple colour 3; the filter and colour tests depend on these
        // values and on Banana being inserted first.
        insertNote("Banana", 1, 0);
        insertNote("Apple", 3, 0);
        Main main = start();
        waitForCount((ListView) main.findViewById(R.id.listView), 2);
        return main;
    }

    private static NoteListFragment list(Main main) {
        // Each page fragment is found by the tag "PAGE" followed by its page constant, for example
        // the list under PAGE_LIST.
        return (NoteListFragment) main.getSupportFragmentManager().findFragmentByTag("PAGE" + Main.PAGE_LIST);
    }

    /** Opens the list's view options and returns the dialog's page whose first row has this title. */
    private static AdapterView<?> optionsPage(Main main, int firstTitle) {
        list(main).showViewOptions();
        return shownPage(main, firstTitle);
    }

    /** The page of the options dialog just opened whose first row has this title. */
    private static AdapterView<?> shownPage(Main main, int firstTitle) {
        // Idling first lets the dialog just requested be created before it is fetched as the
        // latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup pager = dialog.findViewById(R.id.pager_notes);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // A pager child is either the AdapterView itself or a layout that holds one under the
            // id grid.
            AdapterView<?> page = pager.getChildAt(i) instanceof AdapterView
                    ? (AdapterView<?>) pager.getChildAt(i) : (AdapterView<?>) pager.getChildAt(i).findViewById(R.id.grid);
            Object first = page.getAdapter().getItem(0);
            // The first item is either a MenuItemModel or a LabelItem; its visible text is
            // compared with the resource string to pick the page.
            String text = first instanceof MenuItemModel ? ((MenuItemModel) first).getText() : ((LabelItem) first).getName();
            if (main.getString(firstTitle).equals(text)) {
                return page;
            }
        }
        throw new AssertionError("no such page");
    }

    private static void pick(AdapterView<?> page, int position) {
        // Clicking with a null view and the adapter's own id triggers the item listener the same
        // way a tap on that row would.
        page.performItemClick(null, position, page.getAdapter().getItemId(position));
    }

    private static CalendarFragment calendar(final Main main) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                CalendarFragment calendar = (CalendarFragment) main.getSupportFragmentManager().findFragmentByTag("PAGE" + Main.PAGE_CALENDAR);
                // The calendar counts as ready only once it is attached, visible and its screen
                // holds a cursor, meaning its query has delivered.
                return calendar != null && calendar.isVisible() && calendar.getScreen().hasCursor();
            }
        });
        return (CalendarFragment) main.getSupportFragmentManager().findFragmentByTag("PAGE" + Main.PAGE_CALENDAR);
    }

    /** Clicks a debounced button after the debounce interval has passed. */
    private static void click(View button) {
        // Advancing the paused clock by 300 ms keeps a click made right after an earlier one from
        // being dropped. The idle afterwards runs whatever the click posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listRowsShowTheirNoteColourAndAReadableDateUnderOneBar() throws Exception {
        insertNote("Banana", 1, 0);
        Main main = start();
        // The screen keeps no support action bar, and the editor test below checks the same thing.
        assertNull(main.getSupportActionBar());
        ListView listView = main.findViewById(R.id.listView);
        waitForCount(listView, 1);
        View row = listView.getChildAt(0);
        ColorTheme theme = AppSettings.getColorTheme(main);
        View panel = row.findViewById(R.id.color_panel);
        View base = row.findViewById(R.id.base);
        // The colour panel must have been laid out, and the base must fill the whole row.
        assertTrue(panel.getHeight() > 0 && base.getHeight() == row.getHeight());
        // The panel's colour is the theme's colour for index 1, the index Banana was inserted
        // with.
        assertEquals(theme.getNoteColor(1), ((ColorDrawable) panel.getBackground()).getColor());
        TextView date = row.findViewById(R.id.date);
        assertTrue(date.getText().length() > 0);
        assertEquals(255, Color.alpha(date.getCurrentTextColor()));
        // The date is fully opaque and differs from the row background, so it stays readable.
        assertNotEquals(((ColorDrawable) base.getBackground()).getColor(), date.getCurrentTextColor());
    }

    @Test
    public void aColourRenamedThroughALongPressShowsItsNameInThePickerAndTheFilter() throws Exception {
        insertNote("Banana", 1, 0);
        Main main = start();
        waitForCount((ListView) main.findViewById(R.id.listView), 1);
        AdapterView<?> colors = optionsPage(main, R.string.empty_label_name);
        // A long press on the colour at row 1 of the filter page opens a menu. The label is edited
        // between two clicks of its plus-minus button, then the menu is dismissed.
        colors.getChildAt(1).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog menu = ShadowDialog.getLatestDialog();
        click(menu.findViewById(R.id.menu_plus_minus));
        GridView grid = menu.findViewById(R.id.grid);
        ((EditText) grid.getChildAt(1).findViewById(R.id.edit)).setText("Work");
        click(menu.findViewById(R.id.menu_plus_minus));
        menu.dismiss();

        // Reopening the options reads the saved name back from the label page.
        colors = optionsPage(main, R.string.empty_label_name);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Work", ((TextView) colors.getChildAt(1).findViewById(R.id.text)).getText().toString());
        // Picking the renamed colour filters the list, and the header title changes to the label's
        // name.
        pick(colors, 1);
        final TextView subtitle = main.findViewById(R.id.header_title);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Work".equals(subtitle.getText().toString());
            }
        });
    }

    @Test
    @Config(qualifiers = "w320dp-h640dp")
    public void atANarrowWidthTheOverflowOpensTheCalendar() throws Exception {
        Main main = start();
        // At the narrow width the calendar is reached through the overflow menu.
        RecycleBinSearchTest.pickFromOverflow(main, R.string.menu_calendar);
        assertTrue(calendar(main).isVisible());
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void aNoteAddedFromACalendarDayShowsOnThatDay() throws Exception {
        Main main = start();
        // menuButton1 opens the calendar. Picking day 15 then shows a dialog whose nav button
        // starts the editor.
        main.findViewById(R.id.menuButton1).performClick();
        ((MonthView) calendar(main).getView().findViewById(R.id.month_view)).selectDay(15);
        shadowOf(Looper.getMainLooper()).idle();
        click(ShadowDialog.getLatestDialog().findViewById(R.id.button_nav));
        NoteEditor editor = NoteEditorTest.open(shadowOf(main).getNextStartedActivity());
        assertNull(editor.getSupportActionBar());
        ((EditText) editor.findViewById(R.id.editor_edit_text)).setText("Dentist");
        // Going back from the editor saves the note, which must then appear on day 15 with an
        // all-day reminder type.
        NoteEditorTest.back(editor);

        final CalendarFragment calendar = calendar(main);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return calendar.getScreen().getNotes(15).size() == 1;
            }
        });
        assertEquals("Dentist", calendar.getScreen().getNotes(15).get(0).getTitle());
        assertEquals(NoteChecks.REMINDER_ALL_DAY, column("Dentist", "reminder_type"));
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // No notification posted during the flow may use the channel id "channel_pin_v2".
        for (Notification posted : shadowOf(nm).getAllNotifications()) {
            assertNotEquals("channel_pin_v2", posted.getChannelId());
        }
    }

    @Test
    public void startShowsProviderNotesInListAndGrid() throws Exception {
        Main main = startWithTwoNotes();
        ListView listView = main.findViewById(R.id.listView);
        assertEquals(View.VISIBLE, listView.getVisibility());

        // Row 2 of the view-mode page switches to the grid. The list is hidden as INVISIBLE, not
        // GONE.
        pick(optionsPage(main, R.string.view_mode_list), 2);
        GridView grid = main.findViewById(R.id.gridView);
        waitForCount(grid, 2);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(View.INVISIBLE, listView.getVisibility());
    }

    @Test
    public void colorFilterAndSortChangeWhatShows() throws Exception {
        Main main = startWithTwoNotes();
        final ListView listView = main.findViewById(R.id.listView);

        // Picking row 1 of the sort page reloads the list, and the wait lasts until Apple is the
        // first row.
        pick(optionsPage(main, R.string.sort_by_modified_time), 1);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Apple".equals(new NoteRecord((Cursor) listView.getAdapter().getItem(0)).getTitle());
            }
        });

        // Row 1 of the colour page shows only colour 1, leaving Banana alone; row 0 brings back
        // every colour.
        pick(optionsPage(main, R.string.empty_label_name), 1);
        waitForCount(listView, 1);
        assertEquals("Banana", new NoteRecord((Cursor) listView.getAdapter().getItem(0)).getTitle());
        pick(optionsPage(main, R.string.empty_label_name), 0);
        waitForCount(listView, 2);
    }

    @Test
    public void calendarShowsNotesOnTheirReminderDayAndFiltersThemByColour() throws Exception {
        final Calendar day = Calendar.getInstance();
        // Noon keeps both reminders inside today's day range. Dentist and Gym have reminders and
        // Shopping does not, so two notes fall on the day.
        day.set(Calendar.HOUR_OF_DAY, 12);
        insertNote("Dentist", 2, day.getTimeInMillis());
        insertNote("Shopping", 4, 0);
        insertNote("Gym", 4, day.getTimeInMillis());
        final Main main = start();
        main.showPage(Main.PAGE_CALENDAR);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                CalendarFragment calendar = (CalendarFragment) main.getSupportFragmentManager().findFragmentByTag("PAGE" + Main.PAGE_CALENDAR);
                return calendar.getScreen().hasCursor();
            }
        });
        final CalendarFragment calendar = (CalendarFragment) main.getSupportFragmentManager().findFragmentByTag("PAGE" + Main.PAGE_CALENDAR);
        assertEquals(2, calendar.getScreen().getNotes(day.get(Calendar.DAY_OF_MONTH)).size());

        click(main.findViewById(R.id.menuButton0));
        // Row 2 of the colour page keeps colour 2 only, so Dentist is left alone on the day.
        pick(shownPage(main, R.string.empty_label_name), 2);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return calendar.getScreen().getNotes(day.get(Calendar.DAY_OF_MONTH)).size() == 1;
            }
        });
        assertEquals("Dentist", calendar.getScreen().getNotes(day.get(Calendar.DAY_OF_MONTH)).get(0).getTitle());
    }

    @Test
    public void longPressSelectsNotesAndTheBatchActionMovesThemToTheTrash() throws Exception {
        Main main = startWithTwoNotes();
        ListView listView = main.findViewById(R.id.listView);
        // Checking a row selects it as a long press would, and the selection yields one note URI.
        listView.setItemChecked(0, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list(main).getScreen().getSelectedUris(NoteColumns.Notes.CONTENT_URI).size());

        // The batch delete moves the checked note to the recycle bin, and the reloaded list shows
        // one row.
        main.findViewById(R.id.menu_delete).performClick();
        waitForCount(listView, 1);
    }

    /** The provider's value of a column of the note with this title. */
    private static int column(String title, String column) {
        // The query reads one column of the row whose title matches, so each test must use titles
        // that appear only once.
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(NoteColumns.Notes.CONTENT_URI,
                new String[] { column }, "title = ?", new String[] { title }, null);
        c.moveToFirst();
        int value = c.getInt(0);
        c.close();
        return value;
    }

    public static NoteRecord row(AbsListView view, int position) {
        return new NoteRecord((Cursor) view.getAdapter().getItem(position));
    }

    /**
     * Waits for the list to be reloaded after a batch action, its first row archived or not, and no
     * other load to come: each load sets a new adapter, which drops a selection made before it.
     */
    private static void waitForRow(final Main main, final ListView listView, final boolean archived) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return row(listView, 0).isArchived() == archived && loaded(main);
            }
        });
    }

    /** No load of the list is running. */
    public static boolean loaded(Main main) {
        // Checks whether the list fragment's LoaderManager still has any loader running.
        return !LoaderManager.getInstance(list(main)).hasRunningLoaders();
    }

    @Test
    public void twoSelectedNotesGetANewColourInOneAction() throws Exception {
        Main main = startWithTwoNotes();
        ListView listView = main.findViewById(R.id.listView);
        // Both rows are checked so that a single colour action applies to both notes.
        listView.setItemChecked(0, true);
        listView.setItemChecked(1, true);
        shadowOf(Looper.getMainLooper()).idle();

        main.findViewById(R.id.menu_color).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView colors = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Position 4 of the colour dialog stores color_index 5, and the wait lasts until both rows
        // show it in the provider.
        colors.performItemClick(null, 4, colors.getAdapter().getItemId(4));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return column("Banana", "color_index") == 5 && column("Apple", "color_index") == 5;
            }
        });
    }

    @Test
    public void archiveAndReminderOfferedForOneSelectedNoteAndUnarchiveUndoesIt() throws Exception {
        Main main = startWithTwoNotes();
        ListView listView = main.findViewById(R.id.listView);
        listView.setItemChecked(0, true);
        listView.setItemChecked(1, true);
        shadowOf(Looper.getMainLooper()).idle();
        // With two notes selected, the archive and reminder actions are hidden; they come back
        // once only one note stays checked.
        assertEquals(View.GONE, main.findViewById(R.id.menu_archive).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.menu_editor_reminder).getVisibility());

        listView.setItemChecked(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        String title = row(listView, 0).getTitle();
        main.findViewById(R.id.menu_archive).performClick();
        // The status is read right after the click, so the archive write has reached the provider
        // before the list reloads; 16 is the archive bit.
        assertEquals(16, column(title, "status"));
        waitForRow(main, listView, true);

        listView.setItemChecked(0, true);
        shadowOf(Looper.getMainLooper()).idle();
        // An archived note offers unarchive instead of archive, and unarchiving sets status back
        // to 0.
        assertEquals(View.GONE, main.findViewById(R.id.menu_archive).getVisibility());
        main.findViewById(R.id.menu_unarchive).performClick();
        assertEquals(0, column(title, "status"));
        waitForRow(main, listView, false);

        listView.setItemChecked(0, true);
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.menu_editor_reminder).performClick();
        Intent reminder = shadowOf(main).getNextStartedActivity();
        assertEquals(ReminderSettings.class.getName(), reminder.getComponent().getClassName());
        // The reminder screen is started with the note's id in the "_id" extra.
        assertEquals(row(listView, 0).getId(), reminder.getLongExtra("_id", -1));
    }

    @Test
    public void addButtonOffersTheNoteTypesAndOpensTheEditorOnANewNote() {
        Main main = start();
        main.findViewById(R.id.fab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView types = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Picking position 1 of the note-type dialog starts an ACTION_INSERT intent whose type
        // extra is 16.
        types.performItemClick(null, 1, types.getAdapter().getItemId(1));
        Intent insert = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals(16, insert.getIntExtra("sylalor.intent.extra.TYPE", -1));
    }

    @Test
    public void sideMenuOpensAndItsItemsLeadWhereTheySay() throws Exception {
        Main main = start();
        // The primary button puts the side menu fragment into main_container. Its item at position
        // 2 starts Settings, and back returns the container to the note list.
        main.findViewById(R.id.primaryButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SideMenuFragment menu = (SideMenuFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_container);
        assertNotNull(menu);

        GridView grid = menu.getView().findViewById(R.id.grid);
        grid.performItemClick(null, 2, 12);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.class.getName(), next.getComponent().getClassName());

        main.onBackPressed();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof NoteListFragment);
    }
}
