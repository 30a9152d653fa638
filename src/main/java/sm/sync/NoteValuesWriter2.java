/*
 * Writes a NoteContent's title, content, locked flag and modified time into ContentValues. create
 * uses the same four column names NoteCursorReader reads, so written rows read back with it. The
 * modified time is stored as epoch milliseconds.
 */
package sm.sync;

import android.content.ContentValues;

import sm.db.ValuesWriter;

/**
 * Utility for writing note data to db
 */
public class NoteValuesWriter2 implements ValuesWriter<NoteContent<String>> {
    private final String noteColumn;
    private final String encryptedColumn;
    private final String modifiedDateColumn;
    private final String titleColumn;
    
    /**
     * The parameter order is title, note, encrypted, modified date, unlike the field order. Each
     * assignment goes by name.
     */
    public NoteValuesWriter2(String titleColumn, String noteColumn, String encryptedColumn, String modifiedDateColumn) {
        this.titleColumn = titleColumn;
        this.noteColumn = noteColumn;
        this.modifiedDateColumn = modifiedDateColumn;
        this.encryptedColumn = encryptedColumn;
    }

    @Override
    public void putInto(ContentValues values, NoteContent<String> note) {
        values.put(titleColumn, note.title);
        values.put(noteColumn, note.content);
        // The locked value goes into the encrypted column.
        values.put(encryptedColumn, note.locked);
        values.put(modifiedDateColumn, note.modified.millis);
    }

    public static NoteValuesWriter2 create() {
        return new NoteValuesWriter2("title", "note", "encrypted", "modified_date");
    }
}
