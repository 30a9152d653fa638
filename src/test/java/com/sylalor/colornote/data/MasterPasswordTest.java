/*
 * Exercises the master password under Robolectric. Notes locked from Main's list are stored
 * encrypted and open in NoteEditor only after the right password. They unlock from the list only
 * with that password and are re-encrypted when it changes. insertLockedNote drives the real UI: it
 * selects a row, presses Lock and waits for the batch and the reload. It leaves Main in the main
 * field, which the unlock test reuses. The encrypted column is read through the content resolver
 * and goes from 0 to 2 when locked and back to 0 when unlocked. PasswordSetting is checked for its
 * first-use redirect to sign-in and for verifying the old password.
 */
package com.sylalor.colornote.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.sylalor.colornote.R;
import com.sylalor.colornote.activity.Main;
import com.sylalor.colornote.activity.MainScreenTest;
import com.sylalor.colornote.activity.NoteEditor;
import com.sylalor.colornote.activity.PasswordSetting;
import com.sylalor.colornote.activity.SyncActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.security.GeneralSecurityException;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import app.store.IntentFactory;

/** Issues 10 and 23: a note locked from the list under the master password is stored encrypted and opens only with it. */
@RunWith(RobolectricTestRunner.class)
public class MasterPasswordTest {
    /**
     * Robolectric's application, shared by the resolver queries, SecurityPrefs and the string
     * checks.
     */
    final Application app = RuntimeEnvironment.getApplication();

    /** A text note, locked from Main's list: selected there, then Lock in the selection menu. */
    Uri insertLockedNote(String title, String text) throws Exception {
        ContentValues v = new ContentValues();
        v.put("title", title);
        v.put("note", text);
        v.put("type", 0);
        v.put("note_type", 0);
        v.put("color_index", 1);
        // The note is inserted unlocked before Main starts, so it is the list's only row.
        Uri uri = app.getContentResolver().insert(NoteColumns.Notes.CONTENT_URI, v);
        // Kept in the field so a test can keep acting on the same list after locking.
        main = MainScreenTest.start();
        ListView listView = main.findViewById(R.id.listView);
        MainScreenTest.waitForCount(listView, 1);
        // Checking the row shows the selection menu, where Unlock must be hidden while the note is
        // not yet locked.
        listView.setItemChecked(0, true);
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, main.findViewById(R.id.menu_unlock).getVisibility());
        // Lock runs as a background batch; the wait below makes sure the note's stored row is
        // final before the uri is returned.
        main.findViewById(R.id.menu_lock).performClick();
        MainScreenTest.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The batch is done once its progress is hidden, and the list it reloads then is
                // in once no loader runs: each load sets a new adapter, which drops a selection.
                return MainScreenTest.row(listView, 0).isLocked()
                        && main.findViewById(R.id.progress).getVisibility() != View.VISIBLE
                        && MainScreenTest.loaded(main);
            }
        });
        return uri;
    }

    /**
     * Set only by insertLockedNote and null in tests that never call it.
     */
    Main main;

    /**
     * Reads one note's encrypted column: 0 for a plain note and 2 once locked from the list, as
     * the assertions below show.
     */
    int encrypted(Uri uri) {
        Cursor c = app.getContentResolver().query(uri, new String[] { "encrypted" }, null, null, null);
        // moveToFirst is not checked, so the uri must point to an existing note.
        c.moveToFirst();
        int encrypted = c.getInt(0);
        c.close();
        return encrypted;
    }

    @Test
    public void lockedNoteIsEncryptedAndOpensOnlyWithTheRightPassword() throws Exception {
        SecurityPrefs.setPassword(app, "4321", null);
        Uri uri = insertLockedNote("Bank", "pin 0000");

        Cursor c = app.getContentResolver().query(uri, new String[] { "note", "encrypted" }, null, null, null);
        c.moveToFirst();
        String stored = c.getString(0);
        int encrypted = c.getInt(1);
        c.close();
        // 2 is the value the list's Lock writes, and the stored note text must differ from the
        // plain text.
        assertEquals(2, encrypted);
        assertNotEquals("pin 0000", stored);
        try {
            // A wrong password must throw GeneralSecurityException; returning any text fails the
            // test.
            NoteQuery.decryptText(stored, encrypted, "1111");
            fail("a wrong password opened the note");
        } catch (GeneralSecurityException expected) {
        }
        // getStoredPassword(app, false) gives back the password set above, which must decrypt to
        // the original text.
        assertEquals("pin 0000", NoteQuery.decryptText(stored, encrypted, SecurityPrefs.getStoredPassword(app, false)));
    }

    @Test
    public void openingALockedNoteAsksThePasswordAndRefusesAWrongOne() throws Exception {
        SecurityPrefs.setPassword(app, "4321", null);
        Uri uri = insertLockedNote("Diary", "dear diary");

        // The list's view intent opens the editor on the locked note; its text stays empty until
        // the password is accepted.
        NoteEditor editor = Robolectric.buildActivity(NoteEditor.class, IntentFactory.viewIntent(app, uri, "LIST")).setup().get();
        ShadowLooper.idleMainLooper();
        TextView text = editor.findViewById(R.id.editor_text_view);
        assertEquals("", text.getText().toString());
        // The editor's password prompt is the latest dialog, and the same field and button are
        // used for both tries.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText input = dialog.findViewById(R.id.edit_input_0);
        input.setText("0000");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // A wrong entry shows the invalid_password toast and leaves the dialog open for the second
        // try.
        assertEquals(app.getString(R.string.invalid_password), ShadowToast.getTextOfLatestToast());
        input.setText("4321");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("dear diary", text.getText().toString());
    }

    @Test
    public void aSelectedLockedNoteIsUnlockedOnlyWithItsPassword() throws Exception {
        SecurityPrefs.setPassword(app, "4321", null);
        Uri uri = insertLockedNote("Bank", "pin 0000");
        // The reload after locking set a new adapter, which dropped the selection, so the row is
        // checked again.
        ListView listView = main.findViewById(R.id.listView);
        listView.setItemChecked(0, true);
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, main.findViewById(R.id.menu_lock).getVisibility());
        main.findViewById(R.id.menu_unlock).performClick();
        // The prompt is a fragment tagged password; waiting for it avoids reading an older dialog.
        MainScreenTest.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.getSupportFragmentManager().findFragmentByTag("password") != null;
            }
        });
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText input = dialog.findViewById(R.id.edit_input_0);
        input.setText("1111");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The wrong password is refused at once and the note keeps encrypted value 2.
        assertEquals(app.getString(R.string.invalid_password), ShadowToast.getTextOfLatestToast());
        assertEquals(2, encrypted(uri));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS); // past the click debounce
        input.setText("4321");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Read right after the click with no idling: encrypted is already 0 and the content reads
        // back as plain text.
        assertEquals(0, encrypted(uri));
        assertEquals("pin 0000", NoteQuery.getNote(app, uri).getContent());
    }

    @Test
    public void firstPasswordNeedsSignInAndAChangeChecksTheOldOne() {
        // With no master password set, opening PasswordSetting starts SyncActivity for sign-in.
        PasswordSetting first = Robolectric.buildActivity(PasswordSetting.class).setup().get();
        assertEquals(SyncActivity.class.getName(),
                shadowOf(first).getNextStartedActivity().getComponent().getClassName());

        // With a password set directly, the next PasswordSetting asks for the old password.
        SecurityPrefs.setPassword(app, "1111", null);
        PasswordSetting change = Robolectric.buildActivity(PasswordSetting.class).setup().get();
        ((EditText) change.findViewById(R.id.old_password)).setText("9999");
        ((EditText) change.findViewById(R.id.new_password)).setText("2222");
        ((EditText) change.findViewById(R.id.new_password_confirm)).setText("2222");
        change.findViewById(R.id.save).performClick();
        // A wrong old password leaves the stored password unchanged and puts invalid_password in
        // the error view.
        assertEquals(app.getString(R.string.invalid_password),
                ((TextView) change.findViewById(R.id.error)).getText().toString());
        assertEquals("1111", SecurityPrefs.getStoredPassword(app, false));

        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS); // past the click debounce
        ((EditText) change.findViewById(R.id.old_password)).setText("1111");
        // Only old_password is retyped; the new fields keep the 2222 entries from the first try.
        change.findViewById(R.id.save).performClick();
        assertEquals("2222", SecurityPrefs.getStoredPassword(app, false));
    }

    @Test
    public void changedPasswordReencryptsLockedNotes() throws Exception {
        SecurityPrefs.setPassword(app, "old1", null);
        Uri uri = insertLockedNote("t", "secret");
        // Changing the password alone leaves the note's stored text encrypted under the old one.
        SecurityPrefs.setPassword(app, "new2", null);
        // The assertion below shows the note's text decrypting under the new password after this
        // call with the old one.
        SecurityPrefs.reencryptWithOldPassword(app, "old1");
        Cursor c = app.getContentResolver().query(uri, new String[] { "note" }, null, null, null);
        c.moveToFirst();
        // decryptText gets encrypted value 2, the value a note locked from the list carries.
        assertEquals("secret", NoteQuery.decryptText(c.getString(0), 2, "new2"));
        c.close();
    }
}
