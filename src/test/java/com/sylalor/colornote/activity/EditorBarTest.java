/*
 * Runs the note editor with the stored bottom-menu flag set before each test, so the editor bar
 * takes over the title bar's menu. The tests type into a new note and use the bar's undo and redo
 * buttons. They pick share, reminder and delete from the popup anchored on the share button, then
 * check the saved note's active_state through the content provider. Notes are made from the main
 * screen and reopened from its list, so both editing and view mode are covered.
 */
package com.sylalor.colornote.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.sylalor.colornote.R;
import com.sylalor.colornote.data.InternalPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * With the new editor that the remote config once turned on (the stored flag), the
 * title bar gives its menu away to the editor bar, whose buttons undo, redo and open the menu.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorBarTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void storedNewEditorFlag() {
        // Stored before any activity is built in the test.
        InternalPrefs.setBottomEditorMenu(context, true);
    }

    private static void pick(NoteEditor editor, int title) {
        // The popup is anchored on button_share; title is the string resource of the entry to
        // pick.
        RecycleBinSearchTest.pickFromPopup(editor, editor.findViewById(R.id.button_share), title);
    }

    /**
     * Reads one note's active_state; fails if the URI has no row.
     */
    private int activeState(Uri uri) {
        try (Cursor c = context.getContentResolver().query(uri, new String[] { "active_state" }, null, null, null)) {
            assertTrue(c.moveToFirst());
            return c.getInt(0);
        }
    }

    @Test
    public void textNoteBarUndoesAndRedoesATypedChangeSharesWhileEditingAndDeletesInViewMode() throws Exception {
        Main main = MainScreenTest.start();
        NoteEditor editor = NoteEditorTest.addNewFromMain(main, 0);
        // In this mode the title bar's menu and links buttons are GONE.
        assertEquals(View.GONE, editor.findViewById(R.id.button_menu).getVisibility());
        assertEquals(View.GONE, editor.findViewById(R.id.button_links).getVisibility());
        View undo = editor.findViewById(R.id.button_primary);
        View redo = editor.findViewById(R.id.button_secondary);
        // On a fresh note there is nothing to undo or redo.
        assertFalse(undo.isEnabled());
        assertFalse(redo.isEnabled());

        EditText body = editor.findViewById(R.id.editor_edit_text);
        // A single setText is one change, so one undo clears all of it and one redo brings it all
        // back.
        body.setText("Trip");
        assertTrue(undo.isEnabled());
        undo.performClick();
        assertEquals("", body.getText().toString());
        assertFalse(undo.isEnabled());
        assertTrue(redo.isEnabled());
        redo.performClick();
        assertEquals("Trip", body.getText().toString());
        assertFalse(redo.isEnabled());

        pick(editor, R.string.editor_menu_share);
        Intent chooser = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent, whose EXTRA_TEXT is the note body.
        assertEquals("Trip", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        NoteEditorTest.back(editor);
        // The editor's result intent carries the saved note's URI as its action string.
        Uri uri = Uri.parse(shadowOf(editor).getResultIntent().getAction());

        // Reopened from the list the note is in view mode, where delete is offered.
        NoteEditor viewer = NoteEditorTest.openFromList(main);
        pick(viewer, R.string.editor_menu_delete);
        assertTrue(viewer.isFinishing());
        // The row remains after the delete, with active_state set to 16.
        assertEquals(16, activeState(uri));
    }

    @Test
    public void checklistBarSharesWhileEditingAndOpensRemindersAndDeletesInViewMode() throws Exception {
        Main main = MainScreenTest.start();
        NoteEditor editor = NoteEditorTest.addNewFromMain(main, 1);
        ChecklistTest.addItem(editor.findViewById(R.id.checklist), "milk");
        pick(editor, R.string.editor_menu_share);
        Intent chooser = shadowOf(editor).getNextStartedActivity();
        // Shared checklist text uses the saved line form, [ ] for an open item.
        assertEquals("[ ] milk", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        NoteEditorTest.back(editor);
        Uri uri = Uri.parse(shadowOf(editor).getResultIntent().getAction());

        NoteEditor viewer = NoteEditorTest.openFromList(main);
        pick(viewer, R.string.editor_menu_reminder);
        // The reminder entry starts ReminderSettings; the viewer stays open for the delete that
        // follows.
        assertEquals(ReminderSettings.class.getName(), shadowOf(viewer).getNextStartedActivity().getComponent().getClassName());
        pick(viewer, R.string.editor_menu_delete);
        assertTrue(viewer.isFinishing());
        assertEquals(16, activeState(uri));
    }
}
