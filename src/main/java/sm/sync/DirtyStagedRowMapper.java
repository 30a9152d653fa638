/*
 * Reads a note row's dirty and staged integers into a DirtyStaged. fromColumns registers both
 * column names with addIndexed and keeps the returned indices, which parseCursor later uses to
 * read non-null values.
 */
package sm.sync;

import android.database.Cursor;

import java.util.List;

import sm.db.CursorReader;

public class DirtyStagedRowMapper extends CursorReader<DirtyStaged> {

    private final int dirtyIndex;
    private final int stagedIndex;

    public DirtyStagedRowMapper(int dirtyIndex, int stagedIndex) {
        this.dirtyIndex = dirtyIndex;
        this.stagedIndex = stagedIndex;
    }

    public static DirtyStagedRowMapper fromColumns(List<String> columns) {
        int dirtyIndex = addIndexed(columns, "dirty");
        int stagedIndex = addIndexed(columns, "staged");
        return new DirtyStagedRowMapper(dirtyIndex, stagedIndex);

    }

    @Override
    public DirtyStaged parseCursor(Cursor cursor) throws SyncProtocolException {

        // The order is dirty then staged, matching the DirtyStaged constructor.
        Integer dirty = getNonNull(cursor, dirtyIndex, Integer.class);
        Integer staged = getNonNull(cursor, stagedIndex, Integer.class);

        return new DirtyStaged(dirty, staged);
    }
}
