/*
 * Writes a note's uuid and revision into ContentValues. create uses the same column names that
 * UuidRevisionCursorReader reads.
 */
package sm.sync;

import android.content.ContentValues;

import sm.db.ValuesWriter;
import sm.format.UuidConverter;

/**
 * Utility for writing uuid and revision of a note to db
 */
public class UuidRevisionWriter implements ValuesWriter<UuidRevision> {
    private final String uuidColumn;
    private final String revisionColumn;
    
    public UuidRevisionWriter(String uuidColumn, String revisionColumn) {
        this.uuidColumn = uuidColumn;
        this.revisionColumn = revisionColumn;
    }

    @Override
    public void putInto(ContentValues values, UuidRevision record) {
        // Uses formatNotNull, so the record must carry a uuid.
        values.put(uuidColumn, UuidConverter.INSTANCE.formatNotNull(record.uuid));
        values.put(revisionColumn, record.revision);
    }

    public static UuidRevisionWriter create() {
        return new UuidRevisionWriter("uuid", "revision");
    }
}
