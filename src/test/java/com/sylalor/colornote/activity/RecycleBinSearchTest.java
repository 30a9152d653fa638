/*
 * Covers Main's recycle bin and search pages. Static helpers move every note to the bin through
 * NoteQuery, confirm the latest alert dialog, and pick popup entries found among the window
 * manager's attached views; NoteEditorTest reuses pickFromPopup. The tests restore, delete and
 * empty the bin, check that search lists only matching notes and passes the keyword when opening
 * one, and check that the search page survives the activity being recreated.
 */
package com.sylalor.colornote.activity;

import static com.sylalor.colornote.activity.MainScreenTest.insertNote;
import static com.sylalor.colornote.activity.MainScreenTest.start;
import static com.sylalor.colornote.activity.MainScreenTest.waitForCount;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.sylalor.colornote.R;
import com.sylalor.colornote.data.NoteColumns;
import com.sylalor.colornote.data.NoteQuery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import app.menu.MenuItemModel;

/** The recycle bin and the search, reached from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class RecycleBinSearchTest {

    private static void trashAll() {
        // Each row of this query is deleted by its uri through NoteQuery.deleteNote. With three
        // inserted notes, the bin then holds 3, as the first waitForCount expects.
        Cursor c = NoteQuery.queryNotes(RuntimeEnvironment.getApplication(), false, 1, 2, 10000, 0, 0, 0);
        while (c.moveToNext()) {
            NoteQuery.deleteNote(RuntimeEnvironment.getApplication(),
                    android.content.ContentUris.withAppendedId(NoteColumns.Notes.CONTENT_URI, c.getLong(c.getColumnIndex("_id"))));
        }
        c.close();
    }

    private static int count(Cursor c) {
        // The cursor is closed as soon as it is counted, so callers can pass a fresh query inline.
        int n = c.getCount();
        c.close();
        return n;
    }

    private static void confirm() {
        // The idle lets the dialog opened by the preceding click be created before it is fetched
        // as the latest one.
        shadowOf(Looper.getMainLooper()).idle();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Picks an entry of the toolbar's overflow popup. */
    static void pickFromOverflow(Main main, int title) {
        pickFromPopup(main, main.findViewById(R.id.menuButton2), title);
    }

    /** Taps the button and picks the entry of the popup list that it shows, the latest window that holds one. */
    public static void pickFromPopup(Activity activity, View button, int title) {
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The shadow lists the root view of every attached window. Scanning from the end tries the
        // newest window first, so a popup from an earlier pick is reached only when the newer ones
        // hold no match.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
        for (int w = windows.size() - 1; w >= 0; w--) {
            // A popup window's first descendant is its list.
            View view = windows.get(w);
            // The loop follows first children down until it reaches a ListView or a leaf. A window
            // whose first branch holds no list yields no items and is skipped.
            while (view instanceof ViewGroup && !(view instanceof ListView) && ((ViewGroup) view).getChildCount() > 0) {
                view = ((ViewGroup) view).getChildAt(0);
            }
            for (int i = 0; view instanceof ListView && i < ((ListView) view).getCount(); i++) {
                Object item = ((ListView) view).getItemAtPosition(i);
                // Only MenuItemModel rows count, compared by their text with the string of the
                // given resource.
                if (item instanceof MenuItemModel && activity.getString(title).equals(((MenuItemModel) item).getText())) {
                    ((ListView) view).performItemClick(null, i, i);
                    shadowOf(Looper.getMainLooper()).idle();
                    return;
                }
            }
        }
        fail("no popup item " + activity.getString(title));
    }

    @Test
    public void trashedNotesShowInTheBinWhoseActionsRestoreDeleteAndEmpty() throws Exception {
        insertNote("Apple", 1, 0);
        insertNote("Banana", 2, 0);
        insertNote("Cherry", 3, 0);
        // After this, all three notes are in the bin and none is listed among the active notes.
        trashAll();
        Main main = start();
        pickFromOverflow(main, R.string.trash_title);
        ListView trash = main.findViewById(R.id.trash_list);
        waitForCount(trash, 3);

        // Checking row 0 selects it for the bin's bottom actions. Restore moves it back, so the
        // bin falls to 2 and the active query returns 1.
        trash.setItemChecked(0, true);
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.bottom_restore).performClick();
        waitForCount(trash, 2);
        assertEquals(1, count(NoteQuery.queryNotes(main, false, 1, 2, 10000, 0, 0, 0)));

        trash.setItemChecked(0, true);
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.bottom_delete).performClick();
        // Delete in the bin needs a confirmation. Afterwards the bin has 1 row and the active
        // count stays 1, so the note left without being restored.
        confirm();
        waitForCount(trash, 1);
        assertEquals(1, count(NoteQuery.queryNotes(main, false, 1, 2, 10000, 0, 0, 0)));

        // The bin's toolbar button empties the bin.
        main.findViewById(R.id.menuButton0).performClick();
        confirm();
        waitForCount(trash, 0);
        // queryRecycleBin with 6 returns no rows once the bin has been emptied.
        assertEquals(0, count(NoteQuery.queryRecycleBin(main, 6)));
    }

    @Test
    public void searchShowsOnlyMatchingNotesAndOpensTheNoteWithTheWord() throws Exception {
        insertNote("Apple pie", 1, 0);
        insertNote("Banana", 2, 0);
        Main main = start();
        pickFromOverflow(main, R.string.menu_search);
        EditText input = main.findViewById(R.id.searchInput);
        final ListView results = main.findViewById(R.id.note_list);

        // Lower-case "apple" finds "Apple pie" but not "Banana", so the results reach exactly one
        // row.
        input.setText("apple");
        waitForCount(results, 1);
        results.performItemClick(null, 0, results.getAdapter().getItemId(0));
        Intent open = shadowOf(main).getNextStartedActivity();
        // Opening a result passes the searched word along as EXTRA_VIEW_KEYWORD with a view
        // action.
        assertEquals("apple", open.getStringExtra("EXTRA_VIEW_KEYWORD"));
        assertEquals(Intent.ACTION_VIEW, open.getAction());

        // Clearing the query removes the list's adapter and shows no toast.
        input.setText("");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, results.getAdapter());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void theSearchPageSurvivesARotation() throws Exception {
        insertNote("Apple pie", 1, 0);
        // visible attaches the window so that the overflow popup can be shown. recreate destroys
        // and rebuilds the activity, and the rebuilt Main must return to the search page with a
        // working input.
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup().visible();
        pickFromOverflow(controller.get(), R.string.menu_search);
        Main main = controller.recreate().get();
        assertEquals(Main.PAGE_SEARCH, main.getPage());
        ((EditText) main.findViewById(R.id.searchInput)).setText("apple");
        waitForCount((ListView) main.findViewById(R.id.note_list), 1);
    }
}
