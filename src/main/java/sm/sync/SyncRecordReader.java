/*
 * Reads one note row from a cursor into a SyncEntry of String content. create registers the _id
 * column and lets each sub-reader add its own columns to the same list, so the cursor's projection
 * must be that list. parseCursor combines the id, the account UUID and revision, and the note
 * fields. The note content is read only when the dirty/staged data says the row is staged.
 */
package sm.sync;

import android.database.Cursor;

import sm.db.CursorReader;

import java.util.List;

public class SyncRecordReader extends CursorReader<SyncEntry<String>> {

    private final int idColumn;

    private final DirtyStagedRowMapper dirtyStagedMapper;

    private final UuidRevisionCursorReader uuidRevisionReader;

    private final NoteFieldsCursorReader noteFieldsReader;

    private final NoteCursorReader noteReader;

    public SyncRecordReader(int idColumn, DirtyStagedRowMapper dirtyStagedMapper,
                            UuidRevisionCursorReader uuidRevisionReader, NoteFieldsCursorReader noteFieldsReader,
                            NoteCursorReader noteReader) {
        this.idColumn = idColumn;
        this.dirtyStagedMapper = dirtyStagedMapper;
        this.uuidRevisionReader = uuidRevisionReader;
        this.noteFieldsReader = noteFieldsReader;
        this.noteReader = noteReader;
    }

    public static SyncRecordReader create(List<String> columns) {
        int idColumn = CursorReader.addIndexed(columns, "_id");
        DirtyStagedRowMapper dirtyStagedMapper = DirtyStagedRowMapper.fromColumns(columns);
        UuidRevisionCursorReader uuidRevisionReader = UuidRevisionCursorReader.fromColumnNames(columns);
        NoteFieldsCursorReader noteFieldReader = NoteFieldsCursorReader.fromColumnNames(columns);
        NoteCursorReader noteReader = NoteCursorReader.fromColumnNames(columns);
        return new SyncRecordReader(idColumn, dirtyStagedMapper, uuidRevisionReader, noteFieldReader, noteReader);
    }

    @Override
    public SyncEntry<String> parseCursor(Cursor c) throws SyncProtocolException {
        // The _id must be non-null. It is widened to long and used as the SyncEntry revision.
        Integer id = CursorReader.getNonNull(c, idColumn, Integer.class);
        DirtyStaged dirtyStaged = dirtyStagedMapper.parseCursor(c);
        UuidRevision account = uuidRevisionReader.parseCursor(c);
        NoteFields fields = noteFieldsReader.parseCursor(c);
        // Only a staged row has its content columns parsed. For any other row the entry carries
        // null data, so its content columns are never read.
        if (dirtyStaged.isStaged()) {
            NoteContent<String> note = noteReader.parseCursor(c);
            return new SyncEntry<>(id, account, fields, note);
        } else {
            return new SyncEntry<>(id, account, fields, null);
        }
    }

}
