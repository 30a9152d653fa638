/*
 * Writes a Long into ContentValues under a column name fixed at construction; a null Long is
 * stored as null.
 */
package sm.sync;

import android.content.ContentValues;

import sm.db.ValuesWriter;

public class LongColumnWriter implements ValuesWriter<Long> {

    private final String columnName;

    public LongColumnWriter(String columnName) {
        this.columnName = columnName;
    }

    @Override
    public void putInto(ContentValues values, Long value) {
        values.put(columnName, value);
    }
}
