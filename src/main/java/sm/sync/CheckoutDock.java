/*
 * Applies batches of encrypted note records from the server to the local notes table.
 * checkoutStages walks the stages in order, and each stage runs in its own transaction. In a stage
 * each record is decrypted, then either inserted as a new row or used to update the row found by
 * uuid. Records that fail to decrypt are collected and their uuid is passed to the
 * markDirtyByUuidSql statement. The checkout callback receives each stage's revision inside that
 * stage's transaction, and the overall revision only when every stage has completed. columnNames
 * is filled while the fields initialize, so findState's select and StateRowReader's indices refer
 * to the same column list.
 */
package sm.sync;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import com.sylalor.colornote.data.NoteQueries;
import sm.database.DatabaseTransaction;
import sm.db.CursorReader;
import app.error.ActionException;
import sm.format.UuidConverter;
import sm.log.ErrorReporter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

class CheckoutDock {
    private static final Logger LOG = Logger.getLogger("ColorNote.CheckoutDock"); 
    
    private final NoteQueries queries = new NoteQueries();
    /**
     * Must be declared before stateReader. Field initializers run in order, and fromColumnNames
     * appends to this list.
     */
    private final List<String> columnNames = new ArrayList<String>();
    private final StateRowReader stateReader = StateRowReader.fromColumnNames(columnNames);
    private final UuidRevisionWriter revisionWriter = UuidRevisionWriter.create();
    private final NoteValuesWriter noteValuesWriter = NoteValuesWriter.createDefault();
    private final NoteValuesWriter2 noteWriter = NoteValuesWriter2.create();
    private final DirtyStagedValues dirtyStagedValues = DirtyStagedValues.create();  

    private final PacketCipher stateCursorMapper;
    private final CheckoutCallback checkoutCallback;
    private final EncryptedRecordDecoder noteChecker;
    private final ErrorReporter analytics;

    CheckoutDock(ErrorReporter analytics, CheckoutCallback checkoutCallback, EncryptionKeys keys) {
        this.analytics = analytics;
        this.stateCursorMapper = new PacketCipher(keys);
        this.checkoutCallback = checkoutCallback;
        // Decryption chain used by checkoutStage: PacketCipher inside PacketDecryptor,
        // CipherKeyStore and EncryptedRecordDecoder.
        this.noteChecker = new EncryptedRecordDecoder(new CipherKeyStore(new PacketDecryptor(stateCursorMapper)));
    }

    /**
     * New rows start with dirty and staged both 0. An insert result of -1 is treated as failure.
     */
    private long insertNote(DatabaseTransaction db, Envelope<String> record)
            throws ActionException {
        long newRow;
        ContentValues values = new ContentValues();
        revisionWriter.putInto(values, record.uuidRevision);
        noteValuesWriter.putInto(values, record.values);
        noteWriter.putInto(values, record.payload);
        dirtyStagedValues.putInto(values, new DirtyStaged(0, 0));
        try {
            newRow = db.insert("notes", null, values);
        } catch (SQLException e) {
            throw new ActionException(e);
        }
        if (newRow == -1L) {
            throw new ActionException();
        }
        return newRow;
    }
    
    /**
     * Overwrites the row matched by uuid and resets dirty and staged to 0. Exactly one row must
     * change, so a uuid with no row, or with several rows, raises CheckoutException.
     */
    void updateNote(DatabaseTransaction db, Envelope<String> record)
            throws ActionException, CheckoutException {
        ContentValues values = new ContentValues();
        revisionWriter.putInto(values, record.uuidRevision);
        noteValuesWriter.putInto(values, record.values);
        noteWriter.putInto(values, record.payload);
        dirtyStagedValues.putInto(values, new DirtyStaged(0, 0));
        int result;
        String where = queries.equalsParam("uuid");
        String[] args = { UuidConverter.INSTANCE.formatNotNull(record.uuidRevision.uuid) };
        try {
            result = db.update("notes", values, where, args);
        } catch (SQLException e) {
            throw new ActionException(e);
        }
        if (result != 1) {
            throw new CheckoutException();
        }
    }
    
    /**
     * Returns null when no row has the uuid. The cursor is closed on every path, including when
     * parsing throws SyncProtocolException.
     */
    StateEntry findState(DatabaseTransaction db, UUID uuid)
            throws ActionException, SyncProtocolException {
        Cursor cursor = db.rawQuery(
                queries.selectByUuid(columnNames),
                new String[] { UuidConverter.INSTANCE.formatNotNull(uuid) });
        try {
            if (cursor.getCount() < 1) {
                return null;
            }
            if (!cursor.moveToFirst()) {
                throw new ActionException();
            }
            return stateReader.parseCursor(cursor);
            
        } finally {
            cursor.close();
        }
    }
    
    void executeStatement(DatabaseTransaction db, Envelope<EncryptedPacket> record)
            throws ActionException {
        // The uuid is formatted with format rather than formatNotNull.
        final String sql = queries.markDirtyByUuidSql;
        final Object[] bindArgs = new Object[] { UuidConverter.INSTANCE.format(record.uuidRevision.uuid) };
        try {
            db.execSQL(sql, bindArgs);
        } catch (SQLException e) {
            throw new ActionException(e);
        }
    }
    
    /**
     * A NoteInStage or CheckoutException from a stage is reported and ends the loop. Stages
     * committed earlier stay committed, and the changes merged so far are returned. That early
     * return skips onCheckout for lastRevision.
     */
    ChangeSet checkoutStages(DatabaseTransaction db, long lastRevision,
            List<TaggedPair<Long, List<Envelope<EncryptedPacket>>>> stages) throws ActionException {
        ChangeSet changes = new ChangeSet();
        for (TaggedPair<Long, List<Envelope<EncryptedPacket>>> stage : stages) {
            ChangeSet ch;
            try {
                ch = checkoutStage(db, stage);
            } catch (NoteInStageException e) {
                analytics.newReport()
                .warning("CheckoutDock NoteInStage")
                .exception(e)
                .send();
                return changes;
            } catch (CheckoutException e) {
                analytics.newReport()
                .error("CheckoutDock Abnormal Database update")
                .exception(e)
                .send();
                return changes;
            }
            changes = changes.merge(ch);
        }
        checkoutCallback.onCheckout(lastRevision);
        return changes;
    }
    
    /**
     * stage.key is the revision the stage brings the data up to. index counts every record,
     * including those that failed to decrypt. errors is keyed by uuid, so a repeated uuid keeps
     * the last record.
     */
    ChangeSet checkoutStage(
            DatabaseTransaction db,
            TaggedPair<Long, List<Envelope<EncryptedPacket>>> stage)
            throws ActionException, NoteInStageException, CheckoutException {
        Map<UUID, Envelope<EncryptedPacket>> errors = new HashMap<UUID, Envelope<EncryptedPacket>>();
        long lastRevision = stage.key;
        List<Envelope<EncryptedPacket>> records = stage.value;
        db.beginTransaction();
        try {
            Envelope<String> r;
            int index = 0;
            for (Envelope<EncryptedPacket> record : records) {
                try {
                    r = noteChecker.apply(record);
                    checkoutNote(db, r);
                } catch (CryptoException e) {
                    errors.put(record.uuidRevision.uuid, record);
                    executeStatement(db, record);
                }
                index ++;
            }
            // Called before the transaction is marked successful, so an exception from the
            // callback leaves the stage uncommitted.
            checkoutCallback.onCheckout(lastRevision);
            db.setTransactionSuccessful();
            LOG.log(Level.FINE, "Checkout: revision={0} count={1}", new Object[] { lastRevision, index });
            return new ChangeSet(index, errors);
        } finally {
            db.endTransaction();
        }
    }
    
    /**
     * Runs inside its own nested transaction. The return value is the row id for an insert or a
     * successful update, and 0 when the record was skipped or a malformed state forced an update
     * by uuid.
     */
    long checkoutNote(DatabaseTransaction db, Envelope<String> record)
            throws ActionException, CheckoutException, NoteInStageException {
        db.beginTransaction();
        try {
            StateEntry entry;
            try {
                entry = findState(db, record.uuidRevision.uuid);
            } catch (SyncProtocolException e) {
                // An unreadable state row is not fatal. The record overwrites it by uuid, and the
                // change is committed.
                analytics.newReport()
                .warning("CheckoutDock Malformed State/Index")
                .exception(e)
                .send();
                updateNote(db, record);
                db.setTransactionSuccessful();
                return 0;
            }
            long result;
            if (entry != null) {
                result = updateStateRow(db, entry, record);
            } else {
                result = insertNote(db, record);
            }
            if (result >= 0) {
                db.setTransactionSuccessful();
            }
            return result;
        } catch (SQLException e) {
            throw new ActionException(e);
        } finally {
            db.endTransaction();
        }
    }
    
    /**
     * A staged note aborts the whole stage. A dirty note keeps its local edit. A record older than
     * the stored revision is skipped, while an equal revision is rewritten: for example, with
     * stored revision 7, record 6 returns 0 and record 7 updates the row. Dirty and staged are not
     * written here because both were just checked to be 0.
     */
    long updateStateRow(DatabaseTransaction db, StateEntry entry, Envelope<String> record)
            throws NoteInStageException, CheckoutException, ActionException {
        {
            // invalid state: the note is still staged
            if (entry.state.staged != 0) {
                throw new NoteInStageException();
            }
    
            // there is a new unstaged note data: don't checkout
            if (entry.state.dirty != 0) {
                return 0;
            }
    
            // outdated
            if (record.uuidRevision.revision < entry.revision.revision) {
                return 0;
            }
    
            ContentValues values = new ContentValues();
            revisionWriter.putInto(values, record.uuidRevision);
            noteValuesWriter.putInto(values, record.values);
            noteWriter.putInto(values, record.payload);
            
            String where = queries.equalsLong("_id", entry.id);
            String[] args = new String[] {};
            int result;
            try {
                result = db.update("notes", values, where, args);
            } catch (SQLException e) {
                throw new ActionException(e);
            }
            // Exactly one row must match the _id found by findState.
            if (result != 1) {
                throw new CheckoutException();
            }
            return entry.id;
        }
    }
    
    static class StateEntry {
        final long id;
        final UuidRevision revision;
        final DirtyStaged state;
    
        StateEntry(long id, UuidRevision revision, DirtyStaged state) {
            this.id = id;
            this.revision = revision;
            this.state = state;
        }
    }
    
    /**
     * Parses the _id, uuid, revision and dirty/staged columns of one notes row into a StateEntry.
     */
    static class StateRowReader extends CursorReader<StateEntry> {
        private final int idIndex;
        private final UuidRevisionCursorReader uuidRevisionReader;
        private final DirtyStagedRowMapper dirtyStagedRowMapper;
        
        StateRowReader(int idIndex, UuidRevisionCursorReader uuidRevisionReader,
                DirtyStagedRowMapper dirtyStagedRowMapper) {
            this.idIndex = idIndex;
            this.uuidRevisionReader = uuidRevisionReader;
            this.dirtyStagedRowMapper = dirtyStagedRowMapper;
        }
    
        /**
         * Each reader registers its column names in the shared list and keeps the positions it
         * gets back. Reading the cursor is only correct when the query selects exactly this list.
         */
        static StateRowReader fromColumnNames(List<String> columnNames) {
            int id = addIndexed(columnNames, "_id");
            UuidRevisionCursorReader uuidRevisionReader = UuidRevisionCursorReader.fromColumnNames(columnNames);
            DirtyStagedRowMapper dirtyStagedRowMapper = DirtyStagedRowMapper.fromColumns(columnNames);
            return new StateRowReader(id, uuidRevisionReader, dirtyStagedRowMapper);
        }
    
        @Override
        public StateEntry parseCursor(Cursor cursor) throws SyncProtocolException {
            long id = cursor.getLong(idIndex);
            UuidRevision uuidRevision = uuidRevisionReader.parseCursor(cursor);
            DirtyStaged state = dirtyStagedRowMapper.parseCursor(cursor);
            return new StateEntry(id, uuidRevision, state);
        }
    }
    
    /**
     * Reported as an abnormal database update and stops checkoutStages.
     */
    static class CheckoutException extends Exception {
        private static final long serialVersionUID = -8233425346701718586L;
    }
    
    /**
     * Raised when a note is still staged locally. It is reported as a warning and stops
     * checkoutStages.
     */
    static class NoteInStageException extends Exception {
        private static final long serialVersionUID = 2354495102041950077L;
    }
}
