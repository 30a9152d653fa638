/*
 * Gives notes a fresh random UUID where they lack one. Each method walks a cursor of note ids,
 * writes a new UUID per row with setUuidByIdSql, and returns how many of those updates changed
 * exactly one row. The cursor is closed in finally, even when an update throws.
 */
package com.sylalor.colornote.data;

import android.database.Cursor;

import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import app.error.ActionException;
import sm.database.DatabaseTransaction;
import sm.sync.SyncProtocolException;
import sm.format.UuidConverter;

public class NoteUuidGenerator {
    private final NoteQueries queries = new NoteQueries();
    private static final Logger LOG = Logger.getLogger("ColorNote.NoteUUIDGenerator");
    public NoteUuidGenerator() {}

    public int assignMissingUuids(LockedDatabase db) {
        int count = 0;
        Cursor cursor = db.rawQuery(queries.idUuidSelect, new String[0]);
        try {
            int idIndex = cursor.getColumnIndexOrThrow("_id");
            int uuidIndex = cursor.getColumnIndexOrThrow("uuid");
            while (cursor.moveToNext()) {
                long id = cursor.getLong(idIndex);
                String uuidString = cursor.getString(uuidIndex);
                UUID uuid = null;
                try {
                    uuid = UuidConverter.instance.parse(uuidString);
                } catch (SyncProtocolException e) {
                    LOG.log(Level.WARNING, "Malformed UUID stored", e);
                }
                // A stored value that fails to parse is logged and then treated like a missing
                // one, so it is overwritten too.
                if (uuid != null) continue;
                uuid = UUID.randomUUID();
                if (db.executeAndCountChanges(queries.setUuidByIdSql,
                    new Object[]{UuidConverter.instance.formatNotNull(uuid), id}) == 1) {
                    LOG.log(Level.FINE, "Note #{0} - {1}", new Object[]{id, uuid});
                    count++;
                }
            }
        } finally {
            cursor.close();
        }
        return count;
    }

    public int assignMissingUuidsTx(DatabaseTransaction tx) throws ActionException {
        // Selects only rows whose uuid is NULL, so unlike assignMissingUuids this leaves malformed
        // values in place. Column 0 is _id, the only column selected.
        Cursor cursor = tx.rawQuery(queries.idSelectWhereUuidNull, new String[0]);
        int count = 0;
        try {
            while (cursor.moveToNext()) {
                long id = cursor.getLong(0);
                UUID uuid = UUID.randomUUID();
                if (tx.executeUpdate(queries.setUuidByIdSql, new Object[]{UuidConverter.instance.formatNotNull(uuid), id}) == 1) {
                    LOG.log(Level.FINE, "Note #{0} - {1}", new Object[]{id, uuid});
                    count++;
                }
            }
        } finally {
            cursor.close();
        }
        return count;
    }
}
