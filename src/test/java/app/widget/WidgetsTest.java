/*
 * Drives the app's home-screen widgets through the Robolectric shadow of AppWidgetManager. Each
 * test creates a widget id for one provider class and layout, binds or refreshes it, and reads
 * TextViews from the view the shadow holds for that id. Note data goes in and changes only through
 * the content resolver, the editor and the reminder screen. Widgets therefore pick up edits,
 * trashing and reminders by the app's own paths rather than by direct calls. Widget rows in
 * WidgetDatabase outlive a test, so the @After hook deletes every one.
 */
package app.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sylalor.colornote.R;
import com.sylalor.colornote.activity.NoteEditor;
import com.sylalor.colornote.activity.NoteEditorTest;
import com.sylalor.colornote.activity.NoteWidgetConfigure;
import com.sylalor.colornote.data.NoteColumns;
import com.sylalor.colornote.receiver.NoteWidget;
import com.sylalor.colornote.receiver.NoteWidget2x2;
import com.sylalor.colornote.receiver.TodayWidget2x2;

import java.util.Calendar;

import app.layout.RemindersTest;
import app.store.IntentFactory;
import app.store.WidgetDatabase;
import app.store.WidgetRecord;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

/** Note widgets bound to a note, refreshed on edits, the trash state, the Today widget. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    /**
     * The Robolectric application; every insert, widget call and database lookup in these tests
     * goes through it.
     */
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * createWidget hands out ids on this shadow, and getViewFor returns the views last applied to
     * an id, which is what text() reads.
     */
    final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

    /** The widget rows outlive a test (one database per process); the host removes its widgets. */
    @After
    public void removeWidgets() {
        // Deletes by widgetId for each stored row; with no rows the loop does nothing.
        for (WidgetRecord record : WidgetDatabase.getInstance(app).getAllWidgets()) {
            WidgetDatabase.getInstance(app).deleteWidget(record.widgetId);
        }
    }

    /**
     * Inserts a note with type 0 and color_index 3 and returns its content URI; note_type comes
     * from the caller, 0 for text and 16 in the checklist widget test.
     */
    Uri insertNote(String title, String text, int type) {
        ContentValues v = new ContentValues();
        v.put("title", title);
        v.put("note", text);
        v.put("type", 0);
        v.put("note_type", type);
        v.put("color_index", 3);
        return app.getContentResolver().insert(NoteColumns.Notes.CONTENT_URI, v);
    }

    /**
     * If the widget's view has no such id, findViewById gives null and getText throws, so a wrong
     * layout fails loudly.
     */
    String text(int widgetId, int viewId) {
        return ((TextView) widgets.getViewFor(widgetId).findViewById(viewId)).getText().toString();
    }

    @Test
    public void configuredWidgetShowsTheNoteAndFollowsItsEdits() {
        Uri note = insertNote("Groceries", "milk", 0);
        int id = widgets.createWidget(NoteWidget2x2.class, R.layout.widget_2x2_layout);
        // Binds the widget id to the note's row id; the last argument is 2 for the 2x2 provider
        // and 1 for the text widget below. The assertions right after read the views without
        // idling, so the views are filled by this call.
        WidgetBuilder.saveWidgetState(app, id, ContentUris.parseId(note), 2);
        assertEquals("Groceries", text(id, android.R.id.title));
        assertEquals("milk", text(id, android.R.id.text1));

        ContentValues v = new ContentValues();
        v.put("note", "milk and eggs");
        // The change goes only through the content resolver, and the widget text is read right
        // after with no extra step.
        app.getContentResolver().update(note, v, null, null);
        assertEquals("milk and eggs", text(id, android.R.id.text1));
    }

    @Test
    public void configureScreenBindsThePickedNoteToTheWidget() throws Exception {
        Uri note = insertNote("Picked", "text", 0);
        int id = widgets.createWidget(NoteWidget2x2.class, R.layout.widget_2x2_layout);
        // Registers which provider owns this id, as the configure screen is started for a bound
        // widget.
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(app, NoteWidget2x2.class);
        widgets.addBoundWidget(id, info);
        Intent configure = new Intent(app, NoteWidgetConfigure.class);
        configure.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        NoteWidgetConfigure activity = Robolectric.buildActivity(NoteWidgetConfigure.class, configure).setup().get();
        final ListView list = activity.findViewById(R.id.listView);
        // Up to 200 rounds of idling plus 10 ms sleep, about two seconds, until the picker holds
        // exactly two rows: the add-new row and the one note.
        for (int i = 0; i < 200 && (list.getAdapter() == null || list.getAdapter().getCount() != 2); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Row 0 is the list's add-new row (id -1); row 1 is the note.
        list.performItemClick(null, 1, list.getAdapter().getItemId(1));
        // Picking the note stores the note id for this widget, sets RESULT_OK and renders the
        // widget with the note's title.
        assertEquals(ContentUris.parseId(note), WidgetDatabase.getInstance(app).getNoteId(id));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("Picked", text(id, android.R.id.title));
    }

    @Test
    public void checklistWidgetShowsItsOpenCount() {
        // Lines with [ ] are open and [V] checked, so two of the three items are open and text2
        // must show 2.
        Uri note = insertNote("List", "[ ] a\n[V] b\n[ ] c", 16);
        // A different provider and layout from the 2x2 tests, bound with 1 as the last
        // saveWidgetState argument.
        int id = widgets.createWidget(NoteWidget.class, R.layout.widget_text_layout);
        WidgetBuilder.saveWidgetState(app, id, ContentUris.parseId(note), 1);
        assertEquals("2", text(id, android.R.id.text2));
    }

    @Test
    public void trashedNoteShowsTheTrashState() {
        Uri note = insertNote("Gone", "x", 0);
        int id = widgets.createWidget(NoteWidget2x2.class, R.layout.widget_2x2_layout);
        WidgetBuilder.saveWidgetState(app, id, ContentUris.parseId(note), 2);
        // Deleted from the editor's menu, as the app does.
        NoteEditor editor = Robolectric.buildActivity(NoteEditor.class, IntentFactory.editIntent(app, note)).setup().get();
        // Lets the editor finish loading the note before its menu is used.
        ShadowLooper.idleMainLooper();
        NoteEditorTest.pickFromMenu(editor, R.string.editor_menu_delete);
        // The widget keeps its binding after the delete, and text1 shows the moved-to-trash
        // message in place of the note text.
        assertEquals(app.getString(R.string.msg_moved_to_trash), text(id, android.R.id.text1));
    }

    @Test
    public void todayWidgetListsTodaysNotesAndAClickOpensTheNote() {
        int id = widgets.createWidget(TodayWidget2x2.class, R.layout.widget2_layout);
        // Calling onUpdate directly renders the Today widget once for this id, before any note
        // exists.
        new TodayWidget2x2().onUpdate(app, AppWidgetManager.getInstance(app), new int[] { id });
        // The note gets a reminder for today from the editor's menu; the widget follows.
        Uri note = insertNote("Call mum", "", 0);
        // Gives the note an all-day reminder for the current date through the reminder screen
        // helpers; the widget view is then read with no further update call.
        RemindersTest.save(RemindersTest.reminderFromEditor(app, note), R.id.reminder_all_day, Calendar.getInstance(), 0);
        View root = widgets.getViewFor(id);
        assertEquals("Call mum", ((TextView) root.findViewById(R.id.text1)).getText().toString());
        // A click on the first row starts an activity whose data is exactly the note URI.
        root.findViewById(R.id.text1).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(note, started.getData());
    }
}
