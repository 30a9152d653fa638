/*
 * Drives NoteEditor under Robolectric. Static helpers open it from an intent, from Main's add-new
 * dialog or from Main's list, press back, and pick items from its overflow popup; other test
 * classes call these helpers too. Each test then acts on the editor and reads the notes provider
 * directly to check what was saved: text saved on back, view and edit mode, undo, colour, date,
 * find, archive and trash, labels from the more dialog, the dark theme's contrast, and the print
 * layout of a shared note. The main looper is idled after each action so that posted work finishes
 * before assertions run.
 */
package com.sylalor.colornote.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.style.BackgroundColorSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.ColorUtils;

import com.sylalor.colornote.R;
import com.sylalor.colornote.data.NoteColumns;
import com.sylalor.colornote.data.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import app.backuplocal.BaseNoteFragment;
import app.store.IntentFactory;
import sm.fragments.EditorFragment;
import sm.settings.SettingsFragment;

/** The text note editor: new note, save on back, view and edit mode, the menu actions. */
@RunWith(RobolectricTestRunner.class)
public class NoteEditorTest {
    /**
     * All queries and inserts go through this application's content resolver, so rows written by
     * the editor and by the test are visible to each other within one test.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * setup runs create, start and resume. Idling afterwards lets work posted during those steps,
     * such as the editor fragment's loading, finish before the caller looks for views.
     */
    static NoteEditor open(Intent intent) {
        ActivityController<NoteEditor> controller = Robolectric.buildActivity(NoteEditor.class, intent).setup();
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    /**
     * A null or a class cast here means the editor did not add an EditorFragment under the
     * EDITOR_CONTAINER tag.
     */
    private static BaseNoteFragment note(NoteEditor editor) {
        return ((EditorFragment) editor.getSupportFragmentManager().findFragmentByTag("EDITOR_CONTAINER")).getNoteFragment();
    }

    /**
     * Sends both halves of a key press, as a device would. The idle lets the save and finish
     * triggered by back complete before the caller checks the provider.
     */
    static void back(NoteEditor editor) {
        editor.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        editor.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
    }

    /**
     * The tests read these columns by position (1 title, 2 note, 3 status, 4 color_index, 5
     * active_state), so reordering the array breaks every check. Ordering by _id DESC puts the
     * newest row first for moveToFirst.
     */
    private Cursor notes(Uri uri) {
        return context.getContentResolver().query(uri,
                new String[] { "_id", "title", "note", "status", "color_index", "active_state" }, null, null, "_id DESC");
    }

    /**
     * Counts every row the notes uri returns. The empty-note check relies on this count staying
     * unchanged.
     */
    private int count() {
        try (Cursor c = notes(NoteColumns.Notes.CONTENT_URI)) {
            return c.getCount();
        }
    }

    /**
     * Writes the row straight to the provider without the editor, always with colour index 1 and
     * both type fields 0.
     */
    private Uri insertNote(String title, String text) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("note", text);
        values.put("type", 0);
        values.put("note_type", 0);
        values.put("color_index", 1);
        return context.getContentResolver().insert(NoteColumns.Notes.CONTENT_URI, values);
    }

    /** From the app's start: the add-new menu's text entry opens the editor on a new note. */
    static NoteEditor addNewFromMain(Main main, int position) {
        // The fab shows a dialog whose list position picks the kind of note; the tests pass 0.
        // getNextStartedActivity removes the intent it returns, so each call consumes exactly one
        // started activity.
        main.findViewById(R.id.fab).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog addNew = (AlertDialog) ShadowDialog.getLatestDialog();
        addNew.getListView().performItemClick(null, position, 0);
        Intent insert = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        return open(insert);
    }

    /** Taps the editor's menu button that shows, found by its description, and picks an item of its popup. */
    public static void pickFromMenu(NoteEditor editor, int title) {
        // The idle comes first so that the menu button exists. The button is found by its content
        // description, and the first match is taken; if none is shown, get(0) throws.
        ShadowLooper.idleMainLooper();
        ArrayList<View> buttons = new ArrayList<>();
        editor.getWindow().getDecorView().findViewsWithText(buttons, editor.getString(R.string.show_more_actions),
                View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        RecycleBinSearchTest.pickFromPopup(editor, buttons.get(0), title);
    }

    /** From the app's list: a click on the first row opens that note in the editor. */
    static NoteEditor openFromList(Main main) throws Exception {
        ListView list = main.findViewById(R.id.listView);
        // Clicking before the list holds a row would give no child at index 0. The click passes
        // the adapter's id for row 0, which the list's listener receives.
        MainScreenTest.waitForCount(list, 1);
        list.performItemClick(list.getChildAt(0), 0, list.getAdapter().getItemId(0));
        return open(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void typedTextIsSavedOnBackAndAnEmptyNoteIsNot() throws Exception {
        // The count is taken before Main starts, so the later before + 1 checks hold however many
        // notes earlier setup left behind.
        int before = count();
        Main main = MainScreenTest.start();
        final ListView list = main.findViewById(R.id.listView);
        // The loop ends once shown reports a non-negative value, meaning the list has loaded. That
        // value then becomes the baseline listed.
        MainScreenTest.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return MainScreenTest.shown(list) >= 0;
            }
        });
        int listed = MainScreenTest.shown(list);
        NoteEditor editor = addNewFromMain(main, 0);
        EditText body = editor.findViewById(R.id.editor_edit_text);
        assertEquals(View.VISIBLE, body.getVisibility());
        body.setText("Shopping\nmilk");
        back(editor);
        assertTrue(editor.isFinishing());

        assertEquals(before + 1, count());
        try (Cursor c = notes(NoteColumns.Notes.CONTENT_URI)) {
            c.moveToFirst();
            assertEquals(android.app.Activity.RESULT_OK, shadowOf(editor).getResultCode());
            // The result intent's action ends in "/" plus the id of the newest row, so the editor
            // hands the saved note's uri back to its caller.
            assertTrue(shadowOf(editor).getResultIntent().getAction().endsWith("/" + c.getLong(0)));
            // The first line of the body, "Shopping", is stored as the title.
            assertEquals("Shopping", c.getString(1));
            assertEquals("Shopping\nmilk", c.getString(2));
            assertEquals(0, c.getInt(5));
        }

        MainScreenTest.waitForCount(list, listed + 1);

        // A second new note is opened and backed out of without typing; the unchanged before + 1
        // count shows that no row was added for it.
        NoteEditor empty = addNewFromMain(main, 0);
        back(empty);
        assertEquals(before + 1, count());
    }

    @Test
    public void reopenedNoteShowsViewModeAndDoubleTapEdits() {
        Uri uri = insertNote("Plan", "Plan\nwalk");
        NoteEditor editor = open(IntentFactory.viewIntent(context, uri, "LIST"));
        View view = editor.findViewById(R.id.editor_text_view);
        EditText body = editor.findViewById(R.id.editor_edit_text);
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals(View.INVISIBLE, body.getVisibility());
        // The edit text already holds the body while invisible, so the switch to edit mode only
        // has to change visibility.
        assertEquals("Plan\nwalk", body.getText().toString());

        // Two down-up pairs at the same point, 50 ms apart and each lasting 10 ms, form a double
        // tap on the text view, which switches the editor to edit mode.
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < 2; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t + i * 50, t + i * 50, MotionEvent.ACTION_DOWN, 5, 5, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(t + i * 50, t + i * 50 + 10, MotionEvent.ACTION_UP, 5, 5, 0));
        }
        assertEquals(View.VISIBLE, body.getVisibility());
        assertTrue(note(editor).isEditMode());

        // After the append, back updates the existing row at uri rather than inserting a new one;
        // the query on that uri sees the new text.
        body.append(" fast");
        back(editor);
        try (Cursor c = notes(uri)) {
            c.moveToFirst();
            assertEquals("Plan\nwalk fast", c.getString(2));
        }
    }

    @Test
    public void menuUndoesColoursArchivesInsertsDateFindsAndDeletesToTrash() {
        Uri uri = insertNote("Todo", "Todo");
        NoteEditor editor = open(IntentFactory.editIntent(context, uri));
        BaseNoteFragment note = note(editor);

        // Without the new editor's flag the title bar keeps the menu and the editor bar hides.
        assertEquals(View.GONE, editor.findViewById(R.id.editor_action_bar).getVisibility());
        EditText body = editor.findViewById(R.id.editor_edit_text);
        body.append(" later");
        pickFromMenu(editor, R.string.editor_undo);
        assertEquals("Todo", body.getText().toString());

        pickFromMenu(editor, R.string.editor_color);
        AlertDialog colours = (AlertDialog) ShadowDialog.getLatestDialog();
        // The fifth colour entry is picked. The later assertion that color_index is 5 is the only
        // check of this choice.
        colours.getListView().performItemClick(null, 4, 4);
        ShadowLooper.idleMainLooper();

        // Only growth in length is checked, so the test does not depend on the date's format or
        // where it is inserted.
        int length = body.length();
        pickFromMenu(editor, R.string.editor_menu_insert_date);
        assertTrue(body.length() > length);

        // A capital whose lower case is longer (Turkish dotted I) leaves the highlights on the matches.
        body.getText().insert(0, "\u0130zmir ");
        pickFromMenu(editor, R.string.editor_find);
        // Find leaves edit mode, so the matches are selected and highlighted in the text view
        // rather than in the edit text.
        assertFalse(note.isEditMode());
        ((EditText) editor.findViewById(R.id.find_input)).setText("todo");
        TextView view = editor.findViewById(R.id.editor_text_view);
        assertEquals(6, view.getSelectionStart());
        assertEquals(10, view.getSelectionEnd());
        for (BackgroundColorSpan span : ((Spannable) view.getText()).getSpans(0, view.length(), BackgroundColorSpan.class)) {
            assertEquals(6, ((Spannable) view.getText()).getSpanStart(span));
        }

        pickFromMenu(editor, R.string.editor_menu_archive);
        try (Cursor c = notes(uri)) {
            c.moveToFirst();
            assertEquals(5, c.getInt(4));
            // Masking with 16 checks only that bit, so other status bits may be set too.
            assertEquals(16, c.getInt(3) & 16);
        }

        pickFromMenu(editor, R.string.editor_menu_delete);
        assertTrue(editor.isFinishing());
        // The row still exists after delete, with active_state 16, so delete changes the note's
        // state instead of removing the row.
        try (Cursor c = context.getContentResolver().query(uri, new String[] { "active_state" }, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(16, c.getInt(0));
        }
    }

    @Test
    public void moreOffersTheToolbarCommandsWhileEditingAndDeleteNoteAsksFirst() throws Exception {
        Main main = MainScreenTest.start();
        NoteEditor editor = addNewFromMain(main, 0);
        ((EditText) editor.findViewById(R.id.editor_edit_text)).setText("Trip");
        pickFromMenu(editor, R.string.editor_menu_more);
        ListView more = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The entry is matched by the text of the string resource with this number. If nothing
        // matches, no click happens, and the latest dialog is still the more list.
        String labels = editor.getString(2131820819);
        for (int i = 0; i < more.getCount(); i++) {
            if (labels.equals(String.valueOf(more.getItemAtPosition(i)))) {
                more.performItemClick(null, i, i);
            }
        }
        AlertDialog label = (AlertDialog) ShadowDialog.getLatestDialog();
        // ChecklistTest.findEditText locates the label dialog's input, and the positive button
        // applies the typed label to the note.
        ChecklistTest.findEditText(label.getWindow().getDecorView()).setText("travel");
        label.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        back(editor);
        // The result intent's action holds the saved note's uri, which the test parses to read the
        // stored tags and text.
        Uri uri = Uri.parse(shadowOf(editor).getResultIntent().getAction());
        try (Cursor c = context.getContentResolver().query(uri, new String[] { "tags", "note" }, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("travel", c.getString(0));
            assertEquals("Trip", c.getString(1));
        }

        // openFromList opens the first listed row, which is expected to be the note just saved.
        // Delete note acts only after the confirmation dialog's positive button.
        NoteEditor viewer = openFromList(main);
        pickFromMenu(viewer, R.string.editor_menu_delete_note);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(viewer.isFinishing());
        try (Cursor c = context.getContentResolver().query(uri, new String[] { "active_state", "note" }, null, null, null)) {
            assertTrue(c.moveToFirst());
            // The note keeps its text while its active_state becomes 16.
            assertEquals(16, c.getInt(0));
            assertEquals("Trip", c.getString(1));
        }
    }

    @Test
    public void darkThemeChosenInSettingsGivesNoteTextThatReadsOnItsGround() {
        Main main = MainScreenTest.start();
        // The primary button opens the side menu. The grid item at position 2, with id 12, starts
        // Settings, which is then built from that intent.
        main.findViewById(R.id.primaryButton).performClick();
        ShadowLooper.idleMainLooper();
        ((GridView) main.findViewById(R.id.grid)).performItemClick(null, 2, 12);
        Settings settings = Robolectric.buildActivity(Settings.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        ((SettingsFragment) settings.getSupportFragmentManager().findFragmentById(R.id.preference_container))
                .findPreference(Preferences.THEME_NAME).performClick();
        ShadowLooper.idleMainLooper();
        ListView themes = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The theme is chosen by its visible label "Dark", so the test does not depend on where
        // that entry sits in the list.
        for (int i = 0; i < themes.getCount(); i++) {
            if ("Dark".equals(String.valueOf(themes.getItemAtPosition(i)))) {
                themes.performItemClick(null, i, i);
            }
        }
        ShadowLooper.idleMainLooper();

        // A fresh Main is started so that the chosen theme applies from creation on.
        NoteEditor editor = addNewFromMain(MainScreenTest.start(), 0);
        // The view with this id must have a ColorDrawable background, or the cast fails.
        int ground = ((ColorDrawable) editor.findViewById(2131296794).getBackground()).getColor();
        int text = ((EditText) editor.findViewById(R.id.editor_edit_text)).getCurrentTextColor();
        // Dark, not just the light theme's mid-tone note colour (luminance about 0.34).
        assertTrue(ColorUtils.calculateLuminance(ground) < 0.2);
        // The text must reach a contrast ratio above 4.5 to 1 against the note's ground.
        assertTrue(ColorUtils.calculateContrast(text, ground) > 4.5);
    }

    @Test
    public void sharedNoteIsLaidOutForPrintingLineByLine() throws Exception {
        // The note spans two lines so that the printed page can show how a line break is
        // converted.
        insertNote("Two lines", "first line\nsecond line");
        NoteEditor editor = openFromList(MainScreenTest.start());
        pickFromMenu(editor, R.string.editor_menu_share);
        Intent chooser = shadowOf(editor).getNextStartedActivity();
        Intent print = null;
        // The share chooser carries extra initial intents. The one aimed at SendToPrinter is kept;
        // if none is found, print stays null.
        for (Parcelable p : chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)) {
            if (SendToPrinter.class.getName().equals(((Intent) p).getComponent().getClassName())) {
                print = (Intent) p;
            }
        }
        SendToPrinter printer = Robolectric.buildActivity(SendToPrinter.class, print).setup().get();
        // The shadow keeps the last data passed to loadDataWithBaseURL, and the note's newline has
        // become a <br>. Passing html as the message prints the page when the check fails.
        String html = shadowOf(printer.webView).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("first line<br>second line"));
    }
}
