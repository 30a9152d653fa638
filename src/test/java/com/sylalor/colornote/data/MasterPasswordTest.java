package com.sylalor.colornote.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.GeneralSecurityException;
import java.util.Collections;

/** Issue 10: a note locked under the master password is stored encrypted and opens only with it. */
@RunWith(RobolectricTestRunner.class)
public class MasterPasswordTest {
    final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void lockedNoteIsEncryptedAndOpensOnlyWithTheRightPassword() throws Exception {
        SecurityPrefs.setPassword(app, "4321", null);
        ContentValues v = new ContentValues();
        v.put("title", "Bank");
        v.put("note", "pin 0000");
        v.put("type", 0);
        v.put("note_type", 0);
        v.put("color_index", 1);
        Uri uri = app.getContentResolver().insert(NoteColumns.Notes.CONTENT_URI, v);

        NoteQuery.lockNotes(app, NoteColumns.Notes.CONTENT_URI, Collections.singletonList(ContentUris.parseId(uri)), null);

        Cursor c = app.getContentResolver().query(uri, new String[] { "note", "encrypted" }, null, null, null);
        c.moveToFirst();
        String stored = c.getString(0);
        int encrypted = c.getInt(1);
        c.close();
        assertEquals(2, encrypted);
        assertNotEquals("pin 0000", stored);
        try {
            NoteQuery.decryptText(stored, encrypted, "1111");
            fail("a wrong password opened the note");
        } catch (GeneralSecurityException expected) {
        }
        assertEquals("pin 0000", NoteQuery.decryptText(stored, encrypted, SecurityPrefs.getStoredPassword(app, false)));
    }

    @Test
    public void changedPasswordReencryptsLockedNotes() throws Exception {
        SecurityPrefs.setPassword(app, "old1", null);
        ContentValues v = new ContentValues();
        v.put("title", "t");
        v.put("note", "secret");
        v.put("type", 0);
        v.put("note_type", 0);
        v.put("color_index", 1);
        Uri uri = app.getContentResolver().insert(NoteColumns.Notes.CONTENT_URI, v);
        NoteQuery.lockNotes(app, NoteColumns.Notes.CONTENT_URI, Collections.singletonList(ContentUris.parseId(uri)), null);
        SecurityPrefs.setPassword(app, "new2", null);
        SecurityPrefs.reencryptWithOldPassword(app, "old1");
        Cursor c = app.getContentResolver().query(uri, new String[] { "note" }, null, null, null);
        c.moveToFirst();
        assertEquals("secret", NoteQuery.decryptText(c.getString(0), 2, "new2"));
        c.close();
    }
}
