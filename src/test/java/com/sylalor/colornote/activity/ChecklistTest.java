/*
 * Exercises the checklist editor end to end under Robolectric. A checklist is created from the
 * main screen and edited through the add dialog, row clicks, drag handles and row menu buttons.
 * The editor is then left, and the saved note is read from the content provider, reopened and
 * deleted from its menu. The helpers send real touch events and force measure and layout passes,
 * because the list only positions its rows when laid out. addItem and findEditText are
 * package-visible, so other editor tests reuse them.
 */
package com.sylalor.colornote.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.sylalor.colornote.R;
import com.sylalor.colornote.data.NoteColumns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import app.store.CheckItem;
import app.store.IntentFactory;
import sm.text.TextUtil;

/** The checklist editor: add, check, reorder and remove items, save as text, reopen, delete from its menu. */
@RunWith(RobolectricTestRunner.class)
public class ChecklistTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The last laid-out child is taken as the add row; clicking it opens a dialog whose first
     * EditText gets the text, and the positive button confirms. Idling afterwards lets the list
     * show the new item before the caller goes on.
     */
    static void addItem(ListView list, String text) {
        View addRow = list.getChildAt(list.getChildCount() - 1);
        list.performItemClick(addRow, list.getCount() - 1, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        findEditText(dialog.getWindow().getDecorView()).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Drags a row by the middle of its handle down (or up) by some rows, the finger moving in steps
     * with a layout pass between them as frames are drawn, and checks that the item lands where
     * the highlighted gap was at release: after the other rows whose header is above the gap.
     */
    private static void drag(ListView list, int from, int rows) {
        View row = list.getChildAt(from);
        Object item = list.getItemAtPosition(from);
        // The touch point is the handle's horizontal middle, measured from the list's left edge,
        // and the row's vertical middle.
        int x = row.findViewById(R.id.checklist_drag_handle).getWidth() / 2;
        int y = row.getTop() + row.getHeight() / 2;
        long t = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        // Eight moves each add an eighth of the distance, 20 ms apart. For rows = 1 and 60 px
        // rows, integer math gives offsets 7, 15, 22 and so on up to 60. A layout pass follows
        // each move.
        for (int step = 1; step <= 8; step++) {
            list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + step * 20, android.view.MotionEvent.ACTION_MOVE,
                    x, y + rows * row.getHeight() * step / 8, 0));
            relayout(list);
        }
        // gapTop is the top of the last child whose item_body is visible, in list coordinates; it
        // stays -1 when none is.
        int gapTop = -1;
        for (int i = 0; i < list.getChildCount(); i++) {
            View body = list.getChildAt(i).findViewById(R.id.item_body);
            if (body.getVisibility() == View.VISIBLE) {
                gapTop = list.getChildAt(i).getTop() + body.getTop();
            }
        }
        assertTrue("the list shows a gap", gapTop >= 0);
        // Counts the other rows whose header starts above the gap; that count is the position
        // where the dragged item must land.
        int above = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (i != from && child.getTop() + child.findViewById(R.id.checklist_row_header).getTop() < gapTop) {
                above++;
            }
        }
        // Release at the full distance; the layout pass lets the adapter's new order show before
        // the check.
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 200, android.view.MotionEvent.ACTION_UP, x, y + rows * row.getHeight(), 0));
        relayout(list);
        assertEquals(item, list.getItemAtPosition(above));
    }

    private static void relayout(ListView list) {
        // A fixed 480 by 2000 size lets every row of these short lists be laid out as a child, so
        // getChildAt(i) stands for position i.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
    }

    /**
     * Depth-first search that returns the first EditText found; null when the tree has none.
     */
    static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = findEditText(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void itemsAreAddedCheckedMovedRemovedSavedAndRestored() {
        NoteEditor editor = NoteEditorTest.addNewFromMain(MainScreenTest.start(), 1);
        ListView list = editor.findViewById(R.id.checklist);
        // The empty string is offered too; the count of 4 below is milk, eggs and bread plus the
        // add row.
        for (String item : new String[] { "milk", "", "eggs", "bread" }) {
            addItem(list, item);
            relayout(list);
        }
        assertEquals("an empty item is not added", 4, list.getCount());

        // Clicking row 0 checks milk, which the saved text later shows as [V] milk.
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Each drag asserts its own landing; after moving row 1 down and then row 1 up, bread is
        // first.
        drag(list, 1, 1);
        drag(list, 1, -1);
        assertEquals("bread", ((CheckItem) list.getItemAtPosition(0)).getText());
        // Row 2's left menu button and row 0's right menu button change the items; the saved text
        // afterwards holds only eggs and milk.
        list.getChildAt(2).findViewById(R.id.note_left_menu).performClick();
        relayout(list);
        list.getChildAt(0).findViewById(R.id.note_right_menu).performClick();
        relayout(list);

        // Leaving the editor saves; the query sorts by _id descending, so the first row is the
        // note just saved.
        NoteEditorTest.back(editor);
        Uri uri;
        String text;
        try (Cursor c = context.getContentResolver().query(NoteColumns.Notes.CONTENT_URI,
                new String[] { "_id", "note", "note_type" }, null, null, "_id DESC")) {
            assertTrue(c.moveToFirst());
            uri = Uri.withAppendedPath(NoteColumns.Notes.CONTENT_URI, c.getString(0));
            text = c.getString(1);
            // The checklist is stored with note_type 16 and its items as lines of text, here the
            // open item before the checked one.
            assertEquals(16, c.getInt(2));
        }
        assertEquals("[ ] eggs\n[V] milk", text);
        List<CheckItem> items = TextUtil.parseCheckItems(text);
        assertEquals(2, items.size());
        assertFalse(items.get(0).isChecked());
        assertTrue(items.get(1).isChecked());

        NoteEditor reopened = NoteEditorTest.open(IntentFactory.viewIntent(context, uri, "LIST"));
        ListView again = reopened.findViewById(R.id.checklist);
        // Three rows: the two saved items plus the add row.
        assertEquals(3, again.getCount());
        assertTrue(((CheckItem) again.getItemAtPosition(1)).isChecked());
        assertEquals("eggs", ((CheckItem) again.getItemAtPosition(0)).getText());

        // Deleting from the menu finishes the editor but keeps the row, with active_state now 16.
        NoteEditorTest.pickFromMenu(reopened, R.string.editor_menu_delete);
        assertTrue(reopened.isFinishing());
        try (Cursor c = context.getContentResolver().query(uri, new String[] { "active_state" }, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(16, c.getInt(0));
        }
    }
}
