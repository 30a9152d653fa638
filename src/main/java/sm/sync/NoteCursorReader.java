/*
 * Reads a note's title, body, encrypted flag and modified date from a cursor row into NoteContent.
 * fromColumnNames registers the four column names in a caller's shared list and keeps the
 * positions returned. The cursor must therefore come from a query that selects that same list.
 * Every column must be non-null.
 */
package sm.sync;

import android.database.Cursor;

import java.util.List;

import sm.db.CursorReader;

/**
 * Utility for extracting note data from cursor based on its column names.
 *
 */
public class NoteCursorReader extends CursorReader<NoteContent<String>> {
    private final int titleIndex;
    private final int noteIndex;
    private final int encryptedIndex;
    private final int modifiedDateIndex;

    public NoteCursorReader(int titleIndex, int noteIndex, int encryptedIndex, int modifiedDateIndex) {
        this.titleIndex = titleIndex;
        this.noteIndex = noteIndex;
        this.encryptedIndex = encryptedIndex;
        this.modifiedDateIndex = modifiedDateIndex;
    }

    /**
     * Registration order is title, note, encrypted, modified_date, and the returned indices are
     * only valid for the list passed in.
     */
    public static NoteCursorReader fromColumnNames(List<String> columnNames) {
        int titleIndex = addIndexed(columnNames, "title");
        int noteIndex = addIndexed(columnNames, "note");
        int encryptedIndex = addIndexed(columnNames, "encrypted");
        int modifiedDateIndex = addIndexed(columnNames, "modified_date");
        return new NoteCursorReader(titleIndex, noteIndex, encryptedIndex, modifiedDateIndex);
    }

    @Override
    public NoteContent<String> parseCursor(Cursor cursor) throws SyncProtocolException {
        String title = getNonNull(cursor, titleIndex, String.class);
        String note = getNonNull(cursor, noteIndex, String.class);
        // The flag is read as a non-null Integer and unboxed.
        int encrypted = getNonNull(cursor, encryptedIndex, Integer.class);
        
        // The column holds epoch milliseconds, converted with AccountTime.FROM_MILLIS.
        AccountTime modifiedDate = getParsedNonNull(cursor, modifiedDateIndex, Long.class, AccountTime.FROM_MILLIS);

        return new NoteContent<String>(title, note, encrypted, modifiedDate);
    }
}
