/*
 * Each entry is dispatched on the response status. Status 200 stores the server revision on the
 * local row, and 400 changes nothing. Status 409 either records the request's revision or loads
 * the local note, asks a resolver from ConflictResolverFactory to pick a resolution, and applies
 * it. Every write must change exactly one row, or UpdateFailedException is thrown. The
 * beforeCommit callback runs before each conflict resolution.
 */
package sm.sync;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import com.sylalor.colornote.data.NoteQueries;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import app.error.ActionException;
import sm.format.UuidConverter;
import sm.conflict.ConflictResolverFactory;
import sm.transform.Transformer;
import sm.log.ErrorReporter;
import sm.database.DatabaseTransaction;

/**
 * Applies one server response, keyed by the local row id, to the local notes table and reports
 * what happened as a CommitOutcome.
 */
public class NoteCommitter implements Transformer<Map.Entry<Long, CheckinResult<SyncResult>>, CommitOutcome> {

    private final DatabaseTransaction database;
    /**
     * Runs at the start of every conflict resolution, before the local row is read.
     */
    private final Runnable beforeCommit;
    private final NoteQueries queries = new NoteQueries();
    /**
     * Starts with _id and is passed, still mutable, to each reader below and to the local select.
     * Field initializers run in textual order, so this list must stay declared above the readers.
     * loadLocal relies on _id being column 0.
     */
    private final List<String> idColumns = new ArrayList<String>(Collections.singletonList("_id"));

    /**
     * All three readers parse the same cursor row in loadLocal.
     */
    private final UuidRevisionCursorReader noteRowMapper = UuidRevisionCursorReader.fromColumnNames(idColumns);
    private final NoteFieldsCursorReader tagRowMapper = NoteFieldsCursorReader.fromColumnNames(idColumns);
    private final NoteCursorReader stateRowMapper = NoteCursorReader.fromColumnNames(idColumns);

    /**
     * Together these three writers fill the ContentValues used by writeStaged.
     */
    private final UuidRevisionWriter colorRowMapper = UuidRevisionWriter.create();
    private final NoteValuesWriter reminderRowMapper = NoteValuesWriter.createDefault();
    private final NoteValuesWriter2 dataRowMapper = NoteValuesWriter2.create();

    private final ErrorReporter logger;

    public NoteCommitter(ErrorReporter logger, DatabaseTransaction database, Runnable beforeCommit) {
        this.logger = logger;
        this.database = database;
        this.beforeCommit = beforeCommit;
    }

    /**
     * Moves the row from oldUuid to newUuid, binding the new value first and the old value second.
     * Any count other than one row, such as 0 when oldUuid is absent, throws
     * UpdateFailedException.
     */
    public void replaceUuid(UUID oldUuid, UUID newUuid) throws ActionException, UpdateFailedException {
        String sql = queries.assignUuidSql;
        Object[] bindValues = { UuidConverter.INSTANCE.formatNotNull(newUuid), UuidConverter.INSTANCE.formatNotNull(oldUuid) };
        int updated = database.execute(sql, bindValues);
        if (updated != 1) {
            throw new UpdateFailedException("updated:" + updated);
        }
    }

    /**
     * Leaves the database untouched and ignores localUid; the outcome is (0, 0, 1, true, null).
     */
    private CommitOutcome keepRemote(long localUid) throws ActionException,
            UpdateFailedException {
        return new CommitOutcome(0, 0, 1, true, null);
    }

    /**
     * Reads the local note by uuid and rebuilds it as an Envelope. No row gives NotFoundException.
     * A row whose _id is not localId gives IdMismatchException, so a uuid held by another row is
     * not taken for this one. The cursor is closed on every path.
     */
    private Envelope<String> loadLocal(long localId, UUID uuid) throws ActionException, SyncProtocolException, NotFoundException, IdMismatchException {

        String sql = queries.selectByUuid(idColumns);
        String[] bindValues = {UuidConverter.INSTANCE.formatNotNull(uuid)};

        Cursor cursor = database.query(sql, bindValues);
        try {
            if (cursor.getCount() < 1) {
                throw new NotFoundException();
            }
            if (!cursor.moveToFirst()) {
                throw new ActionException(); // mustn't reach here
            }
            long _id = cursor.getLong(0);
            if (_id != localId) {
                throw new IdMismatchException();
            }

            UuidRevision uuidRevision = noteRowMapper.parseCursor(cursor);
            NoteFields state = tagRowMapper.parseCursor(cursor);
            NoteContent content = stateRowMapper.parseCursor(cursor);
            return new Envelope<String>(uuidRevision, state, content);
        } finally {
            cursor.close();
        }

    }

    /**
     * Base for failures to write a commit; the message carries the affected row count.
     */
    static class CommitException extends Exception {
        CommitException(String message) {
            super(message);
        }
    }

    static class UpdateFailedException extends CommitException {
        UpdateFailedException(String message) {
            super(message);
        }
    }

    /**
     * Base for problems with the local row itself, as opposed to write failures.
     */
    static class LocalDataException extends Exception {
    }

    static class NotFoundException extends LocalDataException {
    }

    static class IdMismatchException extends LocalDataException {
    }

    /**
     * Sets only the revision from the request's uuidRevision on its row, and returns the request
     * inside the outcome (0, 1, 0, false, request).
     */
    private CommitOutcome commitRemote(Envelope<EncryptedPacket> request) throws ActionException, UpdateFailedException {
        updateNote(request.uuidRevision);
        return new CommitOutcome(0, 1, 0, false, request);
    }

    /**
     * Status 200 needs a revision of at least 1, and 409 needs a conflict body. A violation, or
     * any other status such as 500, throws IllegalArgumentException.
     */
    private CommitOutcome commitByStatus(long localId, CheckinResult<SyncResult> response) throws ActionException, LocalDataException, CommitException {
        switch(response.status) {
            case 200:
                long revision = response.revision;
                if (revision < 1) {
                    throw new IllegalArgumentException();
                }
                return markUpdated(localId, revision);
            case 400:
                return keepRemote(localId);
            case 409:
                if (response.conflict == null) {
                    throw new IllegalArgumentException();
                }
                return commitResponse(localId, response.conflict);
        }
        throw new IllegalArgumentException();
    }

    /**
     * The revision is built into the SQL by updateRevisionSql, so no bind values are passed. For
     * example, if the row was deleted in the meantime, updated is 0 and
     * UpdateFailedException("updated:0") is thrown.
     */
    private CommitOutcome markUpdated(long localId, long revision) throws ActionException, UpdateFailedException {
        String sql = queries.updateRevisionSql(localId, revision);
        int updated = 0;
        try {
            updated = database.execute(sql, new Object[0]);
        } catch (SQLException e) {
            throw new ActionException(e);
        }
        if (updated != 1) {
            throw new UpdateFailedException("updated:" + updated);
        }
        return new CommitOutcome(1, 0, 0, false, null);
    }

    private void updateFromRemote(Envelope<String> response) throws ActionException, UpdateFailedException {
        updateNote(response.uuidRevision);
    }

    /**
     * Applies the revision from uuidRevision to the row with that uuid via
     * updateRevisionByUuidSql; exactly one row must change, and an SQLException becomes an
     * ActionException.
     */
    private void updateNote(UuidRevision uuidRevision) throws ActionException, UpdateFailedException {
        String sql = queries.updateRevisionByUuidSql(uuidRevision.revision);
        Object[] bindValues = new Object[]{UuidConverter.INSTANCE.formatNotNull(uuidRevision.uuid)};
        int updated = 0;
        try {
            updated = database.execute(sql, bindValues);
        } catch (SQLException e) {
            throw new ActionException(e);
        }
        if (updated != 1) {
            throw new UpdateFailedException("updated:" + updated);
        }
    }

    /**
     * Fills ContentValues from the remote envelope's uuidRevision, values and payload, sets staged
     * to 0, and updates the notes row matching the uuid. The staged put comes after the writers,
     * so it replaces any staged value they set.
     */
    private void writeStaged(Envelope<String> response) throws ActionException, UpdateFailedException {
        final ContentValues values = new ContentValues();
        colorRowMapper.putInto(values, response.uuidRevision);
        reminderRowMapper.putInto(values, response.values);
        dataRowMapper.putInto(values, response.payload);
        values.put("staged", 0);

        String whereClause = queries.equalsParam("uuid");
        String[] whereValues = new String[]{UuidConverter.INSTANCE.formatNotNull(response.uuidRevision.uuid)};
        int updated = 0;
        try {
            updated = database.update("notes", values, whereClause, whereValues);
        } catch (SQLException e) {
            throw new ActionException(e);
        }
        if (updated != 1) {
            throw new UpdateFailedException("updated:" + updated);
        }
    }

    private CommitOutcome resolveAndCommit(long localId, Envelope<String> response) throws ActionException, LocalDataException, CommitException {
        resolveConflict(localId, response);
        return new CommitOutcome(0, 1, 0, false, null);
    }

    /**
     * A local row that fails to parse is replaced by the remote note, and a warning is sent. A
     * missing or mismatched row propagates as LocalDataException. Otherwise the resolver is chosen
     * by the remote reminder, and any result other than 1, 2 or 3 leaves the row unchanged.
     */
    private void resolveConflict(long localId, Envelope<String> response) throws ActionException, LocalDataException, CommitException {
        beforeCommit.run();

        Envelope<String> local;
        try {
            local = loadLocal(localId, response.uuidRevision.uuid);
        } catch (SyncProtocolException e) {
            logger.newReport().warning("CommitStage.resolveConflict - bad local found").exception(e).send();
            writeStaged(response);
            return;
        }

        UUID uuid = response.uuidRevision.uuid;
        int resBit = ConflictResolverFactory.resolverFor(response.values.reminder).resolve(local, response);
        // 1: keep both under a new uuid, 2: take the remote revision, 3: overwrite with the remote note
        switch(resBit) {
            case 1:
                replaceUuid(uuid, UUID.randomUUID());
                break;
            case 2:
                updateFromRemote(response);
                break;
            case 3:
                writeStaged(response);
                break;
        }
    }

    /**
     * When toStringResult yields no envelope, the request's revision is recorded instead.
     * Otherwise the conflict is resolved against the local row.
     */
    private CommitOutcome commitResponse(long localId, SyncResult response) throws ActionException, LocalDataException, CommitException {
        Envelope<String> stringResponse = response.toStringResult();
        if (stringResponse == null) {
            return commitRemote(response.request);
        }
        return resolveAndCommit(localId, stringResponse);
    }

    /**
     * Null keys or values are rejected with IllegalArgumentException before any database work.
     */
    @Override
    public CommitOutcome apply(Map.Entry<Long, CheckinResult<SyncResult>> entry) throws LocalDataException, CommitException, ActionException {
        Long localId = entry.getKey();
        CheckinResult<SyncResult> response = entry.getValue();
        if (localId == null) {
            throw new IllegalArgumentException();
        }
        if (response == null) {
            throw new IllegalArgumentException();
        }
        return commitByStatus(localId, response);
    }
}
