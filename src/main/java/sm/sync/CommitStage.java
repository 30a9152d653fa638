/*
 * Runs the local side of a note sync round. commitUpdates first gives notes missing a UUID their
 * UUIDs, then, in one transaction, marks a limited set of recent note ids through
 * markStagedByIdsSql. exportNotes reads rows from selectStagedWhere into entries keyed by
 * revision. Once the server has answered, applyChanges applies every check-in result through one
 * NoteCommitter inside a single transaction, and aggregateResults splits the outcomes into
 * conflict ids, bad ids, updated remote envelopes and summed statistics.
 */
package sm.sync;

import android.database.Cursor;

import app.error.ActionException;
import com.sylalor.colornote.data.NoteQueries;
import com.sylalor.colornote.data.NoteUuidGenerator;
import sm.log.ErrorReporter;
import sm.database.DatabaseConnection;
import sm.database.DatabaseTransaction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

class CommitStage {
	
	private final ErrorReporter er;
    /**
     * This same list instance is given to the row reader and to selectStagedWhere, so the query
     * and the parser share one column list.
     */
    private final List<String> columns = new ArrayList<String>();
	private final SyncRecordReader rowReader;
    private final NoteQueries syncNoteQueries = new NoteQueries();
    private final Runnable onChanged;
    private final NoteUuidGenerator noteColumnMinders=new NoteUuidGenerator();
    
	private final static Logger log = Logger.getLogger("ColorNote.CommitStageNG");

	CommitStage(ErrorReporter er, Runnable onChanged) {
		this.rowReader = SyncRecordReader.create(columns);
		this.er = er;
		this.onChanged=onChanged;
	}

	/**
	 * Finalize database operations
	 */
	void commitUpdates(DatabaseTransaction tx, int limit, Set<Long> excluded) throws ActionException, NoteCommitter.UpdateFailedException {
	    
	    // UUID assignment runs before beginTransaction, so its effects do not depend on the
	    // marking transaction below.
	    int assigned=noteColumnMinders.assignMissingUuidsTx(tx);
	    if (assigned > 0) {
	        log.log(Level.INFO, "generated Note UUIDs: {0}", assigned);
	    }
	    tx.beginTransaction();
	    try {
	        List<Long> list = queryLimitedIds(tx, limit, excluded);
	        int updated = tx.execute(syncNoteQueries.markStagedByIdsSql(list), new Object[0]);
	        // A row count that differs from the id count throws before setTransactionSuccessful,
	        // so endTransaction rolls the marking back. Example: 5 ids but 4 updated rows give
	        // "updated:4, list:5".
	        if (updated != list.size()) {
	            throw new NoteCommitter.UpdateFailedException("updated:" + updated +", list:" + list.size());
	        }
	        tx.setTransactionSuccessful();
	    } finally {
	        tx.endTransaction();
	    }
	}
	
    /**
     * Reads the first column of at most limit rows, then removes the excluded ids, so the result
     * can be shorter than limit. Example: limit 3, rows 10, 11, 12 and excluded {11} give [10,
     * 12]. A limit of 0 gives an empty list.
     */
    private List<Long> queryLimitedIds(DatabaseConnection tx, int limit, Set<Long> excluded) throws ActionException {
        String sql = syncNoteQueries.recentNotesQuery(limit);
        List<Long> list = new ArrayList<Long>();
        Cursor cursor = tx.rawQuery(sql, null);
        try {
            int count = Math.min(cursor.getCount(), limit);
            for (int i=0; i<count; i++) {
                boolean hasRow = cursor.moveToPosition(i);
                if (!hasRow) {
                    // Fails if a position inside the reported count cannot be reached.
                    throw new ActionException();
                }
                long id = cursor.getLong(0);
                list.add(id);
            }
        } finally {
            cursor.close();
        }
        list.removeAll(excluded);
        return list;
    }
	
	void markCommitted(DatabaseTransaction tx) throws ActionException {
	    // Mark all as committed
		tx.execute(syncNoteQueries.markStagedSql, new Object[0]);
	}

	/**
	 * Getting sync notes from cursor
	 */
	Map<Long, SyncEntry<String>> exportNotes(DatabaseConnection tx) throws ActionException {
		// Get Notes that are staged(edited);
		
		Map<Long, SyncEntry<String>> map = new TreeMap<Long, SyncEntry<String>>();
		// The cursor is closed in finally even if a step throws.
		String sql = syncNoteQueries.selectStagedWhere(columns);
        Cursor cursor = tx.rawQuery(sql, new String[0]);
        try {
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                SyncEntry<String> sync_note;
                try {
                    // A row that cannot be parsed is reported and skipped, so a single bad row
                    // does not stop the export.
                    sync_note = rowReader.parseCursor(cursor);
                } catch (SyncProtocolException e) {
                    er.newReport()
                    .error("CommitStage.export()")
                    .exception(e)
                    .send();
                    continue;
                }
                // The TreeMap keeps entries in ascending revision order. Two rows with the same
                // revision leave only the later one.
                map.put(sync_note.revision, sync_note);
            }
        } finally {
            cursor.close();
        }
		return map;
	}

	/**
	 * @param conflicts Local conflict ids
	 * @param bads Local bads ids
	 */
	SyncResultStatistics aggregateResults(Map<Long, CommitOutcome> outcomes, Set<Long> conflicts, Set<Long> bads, Map<UUID, Envelope<EncryptedPacket>> updated) {
		// The three collections passed in are filled as output. An outcome can count as both
		// conflict and bad, and a later outcome with the same remote UUID replaces an earlier one
		// in updated.
		SyncResultStatistics statx = new SyncResultStatistics();
		for (Map.Entry<Long, CommitOutcome> entry: outcomes.entrySet()) {
			long local_id = entry.getKey();
			CommitOutcome outcome = entry.getValue();
			if (outcome.hasConflict) {
				conflicts.add(local_id);
			}
			if (outcome.bads > 0) {
				bads.add(local_id);
			}
			if (outcome.remote != null) {
			    updated.put(outcome.remote.uuidRevision.uuid, outcome.remote);
			}
			statx.checkin += outcome.checkins;
			statx.conflict += outcome.conflicts;
			statx.bad += outcome.bads;
		}
		return statx;
	}

    /**
     * Any exception from apply skips setTransactionSuccessful, so every change in this batch is
     * rolled back and no outcomes are returned.
     */
    Map<Long, CommitOutcome> applyChanges(DatabaseTransaction tx,
            Map<Long, CheckinResult<SyncResult>> commit_map)
            throws ActionException, NoteCommitter.LocalDataException, NoteCommitter.CommitException {

        Map<Long, CommitOutcome> outcomes = new HashMap<Long, CommitOutcome>();

        tx.beginTransaction();
        try {
            // The committer is bound to this transaction, so it has to be created after
            // beginTransaction.
            NoteCommitter noteCommitter = new NoteCommitter(er, tx, onChanged);
			for (Map.Entry<Long, CheckinResult<SyncResult>> entry : commit_map.entrySet()) {
				CommitOutcome outcome = noteCommitter.apply(entry);
				outcomes.put(entry.getKey(), outcome);
			}
			tx.setTransactionSuccessful();
		} finally {
			tx.endTransaction();
		}
		return outcomes;
	}
}
