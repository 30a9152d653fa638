/*
 * Maps the synced metadata columns of a note cursor row to NoteFields. The constructor resolves
 * every column index once from the given column list, so one reader serves each row of a query
 * with that projection. parseCursor then reads by index and leaves the reminder columns to a
 * ReminderRowMapper built from the same list.
 */
package sm.sync;

import android.database.Cursor;

import java.util.List;

import sm.db.CursorReader;

/**
 * Reads the synced metadata columns of a note row, its reminder included.
 */
public class NoteFieldsCursorReader extends CursorReader<NoteFields> {
    private final int spaceIndex;
    private final int statusIndex;
    private final int folderIdIndex;
    private final int importanceIndex;
    private final int activeStateIndex;
    private final int typeIndex;
    private final int colorIndexIndex;
    private final int createdDateIndex;
    private final int minorModifiedDateIndex;
    private final int noteTypeIndex;
    private final ReminderRowMapper reminderReader;

    /**
     * The indices are fixed here, so the column list must be the one the cursor later passed to
     * parseCursor was queried with.
     */
    NoteFieldsCursorReader(List<String> columns) {
        spaceIndex = addIndexed(columns, "space");
        statusIndex = addIndexed(columns, "status");
        folderIdIndex = addIndexed(columns, "folder_id");
        importanceIndex = addIndexed(columns, "importance");
        activeStateIndex = addIndexed(columns, "active_state");
        typeIndex = addIndexed(columns, "type");
        colorIndexIndex = addIndexed(columns, "color_index");
        createdDateIndex = addIndexed(columns, "created_date");
        minorModifiedDateIndex = addIndexed(columns, "minor_modified_date");
        noteTypeIndex = addIndexed(columns, "note_type");
        reminderReader = ReminderRowMapper.fromColumns(columns);
    }

    public static NoteFieldsCursorReader fromColumnNames(List<String> columns) {
        return new NoteFieldsCursorReader(columns);
    }

    @Override
    public NoteFields parseCursor(Cursor c) throws SyncProtocolException {
        // The two date columns hold epoch milliseconds as Long and become AccountTime through
        // FROM_MILLIS; the reminder is parsed from the same cursor row.
        return new NoteFields(getNonNull(c, spaceIndex, Integer.class), getNonNull(c, statusIndex, Integer.class),
                getNonNull(c, folderIdIndex, Integer.class), getNonNull(c, importanceIndex, Integer.class),
                getNonNull(c, activeStateIndex, Integer.class), getNonNull(c, typeIndex, Integer.class),
                getNonNull(c, colorIndexIndex, Integer.class),
                getParsedNonNull(c, createdDateIndex, Long.class, AccountTime.FROM_MILLIS),
                getParsedNonNull(c, minorModifiedDateIndex, Long.class, AccountTime.FROM_MILLIS),
                getNonNull(c, noteTypeIndex, Integer.class), reminderReader.parseCursor(c));
    }
}
