/*
 * Reads a non-null Long from one fixed cursor column. forColumns adds "_id" to a projection list
 * through addIndexed and builds the reader at the index that call returns.
 */
package sm.sync;

import android.database.Cursor;

import java.util.List;

import sm.db.CursorReader;

public class IdColumnReader extends CursorReader<Long> {

    private final int columnIndex;

    public IdColumnReader(int columnIndex) {
        this.columnIndex = columnIndex;
    }

    public static IdColumnReader forColumns(List<String> columns) {
        int index = addIndexed(columns, "_id");
        return new IdColumnReader(index);
    }

    @Override
    public Long parseCursor(Cursor cursor) throws SyncProtocolException {
        return getNonNull(cursor, columnIndex, Long.class);
    }
}
