/*
 * Persists SyncRecord fields in SharedPreferences obtained lazily from a PreferencesProvider, with
 * SyncRecordPreferencesMapper defining the key layout. Each write stages, in one editor, the
 * created time if absent plus its own fields, then commits synchronously. A failed commit surfaces
 * as IOException. loadRecord makes sure a created time is stored before it builds the record.
 */
package app.store;

import android.content.SharedPreferences;

import java.io.IOException;
import java.util.logging.Logger;

import sm.job.SyncJobResult;
import sm.sync.AccountTime;
import sm.sync.LogEntry;

public class SyncRecordStore {
    private static final Logger LOG = Logger.getLogger("ColorNote.SyncRecordStore");
    private final PreferencesProvider preferencesProvider;
    private final SyncRecordPreferencesMapper mapper;
    private final SharedPreferences syncPreferences;
    private SharedPreferences preferences;

    public interface PreferencesProvider {
        SharedPreferences getPreferences();
    }

    public SyncRecordStore(PreferencesProvider preferencesProvider, SharedPreferences syncPreferences, SyncRecordPreferencesMapper mapper) {
        this.preferencesProvider = preferencesProvider;
        this.preferences = null;
        this.syncPreferences = syncPreferences;
        this.mapper = mapper;
    }

    private void commit(SharedPreferences.Editor e) throws IOException {
        LOG.fine("committing");
        // commit() writes synchronously and returns false on failure, which is turned into an
        // IOException.
        boolean ok = e.commit();
        if (!ok) {
            throw new IOException();
        }
    }

    /**
     * Synchronized so the provider is asked only once; the result is cached for later calls.
     */
    private synchronized SharedPreferences getPreferences() {
        if (preferences == null) {
            preferences = preferencesProvider.getPreferences();
        }
        return preferences;
    }

    /**
     * Returns the stored created time if there is one; otherwise it commits t and returns it, so
     * the first load fixes the creation time.
     */
    private AccountTime ensureCreatedTime(AccountTime t) throws IOException {
        SharedPreferences sp = getPreferences();
        AccountTime ret = mapper.readCreatedTime(sp);
        if (ret != null) {
            return ret;
        }

        LOG.fine("CreatedTime: " + t);

        SharedPreferences.Editor e = sp.edit();
        mapper.writeCreatedTime(e, t);
        commit(e);
        return t;
    }

    void writeAuthRecord(AccountTime now) throws IOException {
        SharedPreferences sp = getPreferences();
        SharedPreferences.Editor e = sp.edit();
        mapper.writeCreatedTimeIfAbsent(sp, e, now);
        mapper.writeLastAuthTime(e, now);
        commit(e);
    }

    void writeSyncErrorRecord(LogEntry err) throws IOException {
        SharedPreferences sp = getPreferences();
        SharedPreferences.Editor e = sp.edit();
        mapper.writeCreatedTimeIfAbsent(sp, e, err.timestamp);
        mapper.writeSyncError(e, err);
        commit(e);
    }

    void writeSyncJobRecord(AccountTime now, SyncJobResult result) throws IOException {
        SharedPreferences sp = getPreferences();
        SharedPreferences.Editor e = sp.edit();
        mapper.writeCreatedTimeIfAbsent(sp, e, now);
        // The last sync time is written on every call. The note count is written only with a
        // result, and the checkout time only when getCheckoutCount() is above 0. For example, note
        // count 12 with checkout count 0 stores 12 and now, leaving the checkout time as it was.
        mapper.writeLastSyncTime(e, now);

        if (result != null) {
            int notesCount = result.getNoteCount();
            mapper.writeNoteCount(e, notesCount);
            if (result.getCheckoutCount() > 0) {
                mapper.writeLastCheckoutTime(e, now);
            }
        }

        commit(e);
    }

    /*
     * Load sync record.
     * @param t used as createdTime if createdTime doesn't exist.
     */
    SyncRecord loadRecord(AccountTime t) throws IOException {
        AccountTime createdTime = ensureCreatedTime(t);
        SyncRecord r = new SyncRecord(createdTime);
        SharedPreferences p = getPreferences();
        // The record is read after ensureCreatedTime has committed, so its createdTime matches the
        // stored one.
        mapper.readRecord(r, p, syncPreferences);
        return r;
    }

}
