/*
 * Follows the tutorial from Main's first start to its end, reading progress from PREF_STATUS in
 * the "TUTORIAL" preferences. Each step shows a dialog whose text is checked against STEP_TEXTS,
 * and tapping its close arrow advances the stored status by one. Skipping stores 1000 and
 * finishing stores 2000. Between steps the test does what the step asks: it starts the editor Main
 * launched, types, presses back and picks in the app's dialogs. It also waits for the notes list
 * to reload whenever the user returns to it. firstStart builds Main before each test, and
 * editorController always holds the most recent editor.
 */
package app.tutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.sylalor.colornote.AppHolder;
import com.sylalor.colornote.R;
import com.sylalor.colornote.activity.Main;
import com.sylalor.colornote.activity.NoteEditor;
import com.sylalor.colornote.activity.ReminderSettings;
import com.sylalor.colornote.data.NoteColumns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import app.backuplocal.SideMenuFragment;
import app.layout.NoteChecks;
import sm.fragments.NoteListFragment;
import sm.text.TextUtil;

/** The tutorial from the app's start: offered on a first start, followed from the side menu to its end. */
@RunWith(RobolectricTestRunner.class)
public class TutorialTest {

    /**
     * Kept so that Main can be paused and resumed around a list reload.
     */
    private ActivityController<Main> controller;
    private Main main;
    private ActivityController<NoteEditor> editorController;

    /** The tutorial's own store, in the context the app holder hands it. */
    private static SharedPreferences store() {
        // Read through the context the app holder exposes, so the test sees what the tutorial
        // writes. A missing PREF_STATUS reads as 0.
        return AppHolder.requireInstance().getContext().getSharedPreferences("TUTORIAL", Context.MODE_PRIVATE);
    }

    private static int savedStatus() {
        return store().getInt("PREF_STATUS", 0);
    }

    private static void idle() {
        // Steps wait up to a second for their target view to be laid out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static void tap(int id) {
        // Clicks a view in the newest dialog, then idles so the following step can appear.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        idle();
    }

    /** The shown step says what its number's text says; its arrow is tapped. */
    private void step(int number) {
        // The step number indexes STEP_TEXTS directly.
        assertEquals(main.getString(STEP_TEXTS[number]),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text)).getText().toString());
        tap(R.id.btnClose);
        // Closing step n stores n + 1; for example, step(5) leaves 6.
        assertEquals(number + 1, savedStatus());
    }

    /**
     * Entry 0 is unused, so index n holds tutorial_stepN for steps 1 to 27.
     */
    private static final int[] STEP_TEXTS = {0, R.string.tutorial_step1, R.string.tutorial_step2,
            R.string.tutorial_step3, R.string.tutorial_step4, R.string.tutorial_step5, R.string.tutorial_step6,
            R.string.tutorial_step7, R.string.tutorial_step8, R.string.tutorial_step9, R.string.tutorial_step10,
            R.string.tutorial_step11, R.string.tutorial_step12, R.string.tutorial_step13, R.string.tutorial_step14,
            R.string.tutorial_step15, R.string.tutorial_step16, R.string.tutorial_step17, R.string.tutorial_step18,
            R.string.tutorial_step19, R.string.tutorial_step20, R.string.tutorial_step21, R.string.tutorial_step22,
            R.string.tutorial_step23, R.string.tutorial_step24, R.string.tutorial_step25, R.string.tutorial_step26,
            R.string.tutorial_step27};

    /** The newest dialog of the app's own, under the tutorial's. */
    private static AlertDialog latestAlert() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Walks the shown dialogs from newest to oldest and returns the first showing AlertDialog,
        // passing over any newer dialog that is not one.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof AlertDialog && shown.get(i).isShowing()) {
                return (AlertDialog) shown.get(i);
            }
        }
        throw new AssertionError("no dialog");
    }

    private static EditText findEditText(View view) {
        // Depth-first, children in index order; returns the first EditText found, or null.
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The editor the last step opened from the notes screen. */
    private NoteEditor editor() {
        // Starts the editor that Main launched most recently. This replaces editorController, so
        // only the latest editor can be paused or resumed.
        editorController = Robolectric.buildActivity(NoteEditor.class, shadowOf(main).getNextStartedActivity()).setup();
        NoteEditor editor = editorController.get();
        idle();
        return editor;
    }

    /** The user comes back to the notes screen once the notes list shows the count. */
    private void backToNotes(int notes) throws InterruptedException {
        // The list view is taken from the fragment tagged "PAGE" + PAGE_LIST before Main is
        // paused.
        AbsListView list = ((NoteListFragment) main.getSupportFragmentManager().findFragmentByTag("PAGE" + Main.PAGE_LIST))
                .getScreen().getCurrentView();
        controller.pause();
        // Up to 200 rounds of about 10 ms until the adapter exists and holds exactly that many
        // notes. On timeout it carries on, and the later steps fail instead.
        for (int i = 0; i < 200 && (list.getAdapter() == null || list.getAdapter().getCount() != notes); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Resuming and idling lets the next step's dialog show on the notes screen.
        controller.resume();
        idle();
    }

    @Before
    public void firstStart() {
        // visible() attaches the window so that the tutorial's target views are laid out. Because
        // this runs before each test, every test begins at a first start with step 1 offered.
        controller = Robolectric.buildActivity(Main.class).setup().visible();
        main = controller.get();
        idle();
    }

    @Test
    public void firstStartOffersTheTutorialOnce() {
        // A first start stores 1 and shows step 1.
        assertEquals(1, savedStatus());
        assertEquals(main.getString(R.string.tutorial_step1),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text)).getText().toString());
        tap(R.id.btnSkip);
        // Skipping stores 1000, after which the tutorial no longer asks to be shown.
        assertEquals(1000, savedStatus());
        assertFalse(TutorialManager.getInstance().shouldShow());

        Dialog before = ShadowDialog.getLatestDialog();
        Robolectric.buildActivity(Main.class).setup().visible();
        idle();
        // A second start of Main shows no new dialog: the newest one is still the same object.
        assertSame(before, ShadowDialog.getLatestDialog());
        assertEquals(1000, savedStatus());
    }

    @Test
    public void sideMenuStartsTheTutorialWhichIsFollowedToItsEnd() throws Exception {
        // The first-start offer is skipped, so the side menu has to start the tutorial.
        tap(R.id.btnSkip);
        main.findViewById(R.id.primaryButton).performClick();
        idle();
        SideMenuFragment menu = (SideMenuFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_container);
        GridView grid = menu.getView().findViewById(R.id.grid);
        grid.performItemClick(null, 4, 14);
        idle();
        // This check confirms that the grid click started the tutorial.
        assertTrue(TutorialManager.getInstance().isActive());

        // The welcome, the add button and the type menu's Text lead into the text editor.
        step(1);
        step(2);
        step(3);
        NoteEditor text = editor();
        // Opening the editor moves the status to 4 without any tap.
        assertEquals(4, savedStatus());
        ((EditText) text.findViewById(R.id.editor_edit_text)).setText("Hello tutorial");
        // Back is sent as both key down and key up; together they move the status to 5.
        text.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        text.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        assertEquals(5, savedStatus());
        step(5);
        // Closing step 5 also finishes the text editor.
        assertTrue(text.isFinishing());

        // Back on the notes, the add button and Checklist open the checklist editor.
        backToNotes(1);
        step(6);
        step(7);
        NoteEditor checklist = editor();
        step(8);
        EditText title = checklist.findViewById(R.id.editor_toolbar).findViewById(R.id.text);
        title.setText("Shopping");
        // The IME "next" action on the title is what lets step 9 follow.
        title.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        idle();
        step(9);
        step(10);
        // Types the first item into the app's dialog shown behind the tutorial.
        findEditText(latestAlert().getWindow().getDecorView()).setText("Milk");
        idle();
        step(11);
        step(12);
        findEditText(latestAlert().getWindow().getDecorView()).setText("Eggs");
        idle();
        step(13);
        step(14);
        step(15);
        // Closing step 15 finishes the checklist editor.
        assertTrue(checklist.isFinishing());

        // The saved checklist is opened from the list; an item is checked off, the colour changed,
        // and the editor menu's reminder opens the reminder screen, where the note is pinned to the status bar.
        backToNotes(2);
        step(16);
        step(17);
        checklist = editor();
        step(18);
        step(19);
        step(20);
        step(21);
        latestAlert().getListView().performItemClick(null, 2, 2);
        idle();
        step(22);
        step(23);
        step(24);
        // The editor is paused while the reminder screen it started runs in front, then resumed
        // once that screen finishes.
        editorController.pause();
        ReminderSettings reminder = Robolectric.buildActivity(ReminderSettings.class,
                shadowOf(checklist).getNextStartedActivity()).setup().get();
        idle();
        step(25);
        // Closing step 25 finishes the reminder screen.
        assertTrue(reminder.isFinishing());
        editorController.resume();
        idle();
        step(26);
        assertTrue(checklist.isFinishing());
        try (Cursor c = main.getContentResolver().query(NoteColumns.Notes.CONTENT_URI,
                new String[] { "title", "note", "reminder_type" }, "note_type = 16", null, null)) {
            // The saved checklist must keep its title, hold two items with the first checked, and
            // be pinned through reminder_type.
            assertTrue(c.moveToFirst());
            assertEquals("Shopping", c.getString(0));
            assertEquals(TextUtil.parseCheckItems(c.getString(1)).size(), 2);
            assertTrue(TextUtil.parseCheckItems(c.getString(1)).get(0).isChecked());
            assertEquals(NoteChecks.REMINDER_PIN, c.getInt(2));
        }

        backToNotes(2);
        // The last step hides its skip button.
        assertEquals(View.INVISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.btnSkip).getVisibility());
        tap(R.id.btnClose);
        // Closing it stores 2000 and ends the tutorial.
        assertEquals(2000, savedStatus());
        assertFalse(TutorialManager.getInstance().isActive());
    }
}
