/*
 * Tests NoteProvider through the content resolver and the NoteQuery helpers under Robolectric.
 * Notes added by the insert helper are read back one by one and counted per colour through
 * CONTENT_COUNTS_URI. They are moved to the trash at CONTENT_DELETED_URI and restored from it.
 * They are matched through the search suggestion URI that global search builds from the app's
 * searchable metadata, and updated through the flag helpers. The trash must refuse inserts with
 * IllegalArgumentException.
 */
package com.sylalor.colornote.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.SearchManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NoteProviderTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = context.getContentResolver();

    /**
     * Inserts a plain note of type NOTE and returns the provider's row URI, whose last segment is
     * the id that ContentUris.parseId reads.
     */
    private Uri insert(String title, String text, int color) {
        ContentValues values = new ContentValues();
        values.put("type", 0);
        values.put("note_type", NoteColumns.TYPE.NOTE);
        values.put("color_index", color);
        values.put("title", title);
        values.put("note", text);
        return resolver.insert(NoteColumns.Notes.CONTENT_URI, values);
    }

    /**
     * getColumnIndexOrThrow fails loudly if a query leaves out _id.
     */
    private static long idAt(Cursor c) {
        return c.getLong(c.getColumnIndexOrThrow("_id"));
    }

    @Test
    public void insertedNoteIsReadBackAndCountedByColour() {
        Uri first = insert("Shopping", "milk", 1);
        insert("Work", "report", 1);
        insert("Ideas", "", 3);

        NoteRecord note = NoteQuery.getNote(context, first);
        assertEquals("Shopping", note.getTitle());
        assertEquals("milk", note.getContent());
        assertEquals(1, note.getColor());
        assertTrue(note.getCreatedDate() > 0);

        Map<Integer, Integer> counts = new HashMap<Integer, Integer>();
        // One row per colour, with color_index and notes_count columns; the loop turns the rows
        // into a map for a single comparison.
        Cursor c = resolver.query(NoteColumns.Notes.CONTENT_COUNTS_URI, null, null, null, null);
        while (c.moveToNext()) {
            counts.put(c.getInt(c.getColumnIndex("color_index")), c.getInt(c.getColumnIndex("notes_count")));
        }
        c.close();
        Map<Integer, Integer> expected = new HashMap<Integer, Integer>();
        expected.put(1, 2);
        expected.put(3, 1);
        // Worked example: two notes in colour 1 and one in colour 3 give {1=2, 3=1}, and map
        // equality means no other colour has a row.
        assertEquals(expected, counts);
    }

    @Test
    public void trashedNoteIsFoundUnderTempnotesAndLeavesTheList() {
        Uri uri = insert("Old plan", "draft", 2);
        long id = ContentUris.parseId(uri);
        // deleteNote moves the note to the trash, where the next query finds it under the same id.
        NoteQuery.deleteNote(context, uri);
        // A live note with the same title checks that the trash queries return only trashed rows.
        insert("Old plan", "kept", 2);

        Cursor trash = resolver.query(NoteColumns.Notes.CONTENT_DELETED_URI, null, null, null, null);
        assertTrue(trash.moveToFirst());
        assertEquals(id, idAt(trash));
        trash.close();
        // The title/ path segment filters the trash by title; only the trashed note matches, not
        // the live one.
        Cursor byTitle = resolver.query(Uri.withAppendedPath(NoteColumns.Notes.CONTENT_DELETED_URI, "title/Old plan"), null, null, null, null);
        assertEquals(1, byTitle.getCount());
        byTitle.close();
        // The list query must return only the second, live note.
        Cursor list = NoteQuery.queryNotes(context, false, 0, 2, 0, 0, 0, 0);
        assertEquals(1, list.getCount());
        assertTrue(list.moveToFirst() && idAt(list) != id);
        list.close();

        // Restoring the id to CONTENT_URI empties the trash again.
        NoteQuery.restoreNotes(context, NoteColumns.Notes.CONTENT_URI, Collections.singletonList(id));
        trash = resolver.query(NoteColumns.Notes.CONTENT_DELETED_URI, null, null, null, null);
        assertEquals(0, trash.getCount());
        trash.close();
    }

    /** The suggest authority that global search reads from the searchable activity's configuration. */
    private String suggestAuthority() throws Exception {
        // Resolves the app's ACTION_SEARCH activity, loads its android.app.searchable XML and
        // reads searchSuggestAuthority from the first start tag.
        PackageManager pm = context.getPackageManager();
        Intent search = new Intent(Intent.ACTION_SEARCH).setPackage(context.getPackageName());
        XmlResourceParser xml = pm.resolveActivity(search, PackageManager.GET_META_DATA).activityInfo
                .loadXmlMetaData(pm, "android.app.searchable");
        // Skips the document start and any text up to the first element, which carries the
        // searchable attributes.
        while (xml.next() != XmlResourceParser.START_TAG) {
        }
        return xml.getAttributeValue("http://schemas.android.com/apk/res/android", "searchSuggestAuthority");
    }

    @Test
    public void searchSuggestionsMatchTitlesAndOnlyUnlockedText() throws Exception {
        Uri shopping = insert("Groceries", "eggs", 1);
        ContentValues locked = new ContentValues();
        // encrypted set to 1 marks the second note as locked after insert, through an update by
        // title.
        locked.put("encrypted", 1);
        insert("Secret", "groceries hidden", 1);
        resolver.update(NoteColumns.Notes.CONTENT_URI, locked, "title = ?", new String[] { "Secret" });

        // The query GROC must match the title Groceries even though the case differs, while the
        // locked note's body text must not match.
        Uri suggest = Uri.parse("content://" + suggestAuthority() + "/" + SearchManager.SUGGEST_URI_PATH_QUERY + "/GROC");
        Cursor c = resolver.query(suggest, null, null, null, null);
        assertEquals(1, c.getCount());
        assertTrue(c.moveToFirst());
        assertEquals("Groceries", c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
        // Each suggestion's intent data is the note's own content URI.
        assertEquals(shopping.toString(), c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA)));
        c.close();

        // A suggest URI with no query segment returns null instead of a cursor.
        Uri empty = Uri.parse("content://" + NoteColumns.AUTHORITY + "/" + SearchManager.SUGGEST_URI_PATH_QUERY);
        assertNull(resolver.query(empty, null, null, null, null));
    }

    @Test
    public void updatesKeepFlagBitsAndTrashIsReadOnly() {
        Uri uri = insert("Task", "x", 1);
        // Worked numbers from the assertions: after this call the flags read 48, that is 32 with
        // 16 added.
        NoteQuery.updateStatus(context, uri, 32, 16, 16);
        assertEquals(48, NoteQuery.getFlags(context, uri));
        // Then 16 is cleared while 32 stays, leaving 32, and the note must still not read as
        // archived.
        NoteQuery.updateFlags(context, uri, 48, 0, 16);
        assertEquals(32, NoteQuery.getFlags(context, uri));
        assertFalse(NoteQuery.getNote(context, uri).isArchived());

        try {
            // The trash URI takes reads only; an insert there throws IllegalArgumentException.
            resolver.insert(NoteColumns.Notes.CONTENT_DELETED_URI, new ContentValues());
            throw new AssertionError("insert into the trash must fail");
        } catch (IllegalArgumentException expected) {
        }
    }
}
