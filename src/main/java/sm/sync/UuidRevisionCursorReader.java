/*
 * Reads a note's uuid and revision from a cursor row. The uuid is stored as text and parsed with
 * UuidConverter; the revision is an integer column. fromColumnNames registers "uuid" and then
 * "revision" in the shared list and keeps their positions. Both values must be non-null, or
 * parsing fails.
 */
package sm.sync;

import android.database.Cursor;

import java.util.List;
import java.util.UUID;

import sm.db.CursorReader;
import sm.format.UuidConverter;

/**
 * Utility for extracting uuid and revision from cursor based on its column names.
 *
 */
public class UuidRevisionCursorReader extends CursorReader<UuidRevision> {
    private final int uuidIndex;
    private final int revisionIndex;

    public UuidRevisionCursorReader(int uuidIndex, int revisionIndex) {
        this.uuidIndex = uuidIndex;
        this.revisionIndex = revisionIndex;
    }

    public static UuidRevisionCursorReader fromColumnNames(List<String> columnNames) {
        int uuidIndex = addIndexed(columnNames, "uuid");
        int revisionIndex = addIndexed(columnNames, "revision");
        return new UuidRevisionCursorReader(uuidIndex, revisionIndex);
    }

    @Override
    public UuidRevision parseCursor(Cursor cursor) throws SyncProtocolException {
        UUID uuid = getParsedNonNull(cursor, uuidIndex, String.class, UuidConverter.INSTANCE);
        // Read as an Integer, whereas UuidRevisionMapper reads the revision as a long.
        int revision = getNonNull(cursor, revisionIndex, Integer.class);
        return new UuidRevision(uuid, revision);
    }
}
