/*
 * Writes a DirtyStaged's two values into ContentValues under configurable columns. create uses the
 * same dirty and staged names that DirtyStagedRowMapper.fromColumns reads.
 */
package sm.sync;

import android.content.ContentValues;

import sm.db.ValuesWriter;

public class DirtyStagedValues implements ValuesWriter<DirtyStaged> {

    private final String dirtyColumn;
    private final String stagedColumn;

    public DirtyStagedValues(String dirtyColumn, String stagedColumn) {
        this.dirtyColumn = dirtyColumn;
        this.stagedColumn = stagedColumn;
    }

    @Override
    public void putInto(ContentValues values, DirtyStaged staged) {
        values.put(dirtyColumn, staged.dirty);
        values.put(stagedColumn, staged.staged);
    }

    public static DirtyStagedValues create() {
        return new DirtyStagedValues("dirty", "staged");
    }
}
