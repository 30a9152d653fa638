/*
 * Keeps sync bookkeeping in SharedPreferences through static helpers. Last sync, auto sync, SD
 * backup and auth success times, the last sync status and error, and a pending OAuth state live in
 * the SYNC_RECORD_PREF file. The last sync log is stored as JSON in a separate SYNC_LOG_PREF file.
 * Every access to the record file goes through recordPrefs, which runs a one-time migration on
 * first use in the process. Writes use commit, which blocks until the data is written; getters
 * return a default, usually 0 or an empty string, when nothing is stored.
 */
package com.sylalor.colornote.data;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.Map;

import sm.json.JsonCodec;
import sm.log.ErrorReporter;
import sm.sync.StructLogBatch;
import sm.sync.StructLogBatchMapper;
import sm.sync.SyncProtocolException;
import app.layout.SyncErrorMessages;

public class SyncPrefs {
    /**
     * Current layout version of the record file; migrate does work only when the stored VERSION is
     * lower.
     */
    private static int VERSION = 1;

    /**
     * Set to false by the first recordPrefs call, so later calls skip migrate.
     */
    static private boolean init = true;

    private static final String PREF_LAST_AUTO_SDBACKUP_TIME = "PREF_LAST_AUTO_SDBACKUP_TIME";
    private static final String PREF_LAST_AUTO_SYNC_TIME = "PREF_LAST_AUTO_SYNC_TIME";
    public static final String PREF_LAST_NOTE_CHANGED_TIME = "PREF_LAST_NOTE_CHANGED_TIME";
    private static final String PREF_RESERVED_AUTO_SYNC_TIME = "PREF_RESERVED_AUTO_SYNC_TIME";
    private static final String VERSION_KEY = "VERSION";

    public final static String PREF_SYNC_ERROR_TIME_MILLIS = "SYNC_ERROR_TIME_MILLIS";

    private static final String PREF_LAST_AUTH_SUCCESS_TIME = "LAST_AUTH_SUCCESS_TIME";

    private static final String LAST_SYNC = "LAST_SYNC";
    private static final String LAST_SYNC_TIME_MILLIS = "LAST_SYNC_TIME_MILLIS";
    private static final String LAST_SYNC_CHECKOUT_TIME_MILLIS = "LAST_SYNC_CHECKOUT_TIME_MILLIS";
    private static final String SYNC_NOTE_COUNT = "SYNC_NOTE_COUNT";

    private static final String SYNC_ERROR_MESSAGE = "SYNC_ERROR_MESSAGE";
    private static final String SYNC_ERROR_EXCEPTION_NAME = "SYNC_ERROR_EXCEPTION_NAME";
    private static final String SYNC_ERROR_EXCEPTION_MSG = "SYNC_ERROR_EXCEPTION_MSG";

    private static final String LAST_SYNC_STATUS = "LAST_SYNC_STATUS";
    public static final int SYNC_STATUS_OK = 1;
    public static final String OAUTH_REQUESTED_STATE = "OAUTH_REQUESTED_STATE";

    public static long getLastSyncCheckoutTimeMillis(Context context) {
        return readLong(context, LAST_SYNC_CHECKOUT_TIME_MILLIS, 0);
    }

    /**
     * Stores the localized text from SyncErrorMessages, the exception's simple class name and its
     * raw message, together with the given time, in one commit. A null exception message goes
     * through putString(null), which removes that key.
     */
    public static void saveSyncError(Context context, long now, Exception e) {
        SharedPreferences.Editor editor = recordPrefs(context).edit();
        String message = SyncErrorMessages.getErrorMessage(context, e);
        String exceptionName = e.getClass().getSimpleName();
        String exceptionMsg = e.getMessage();
        editor.putLong(PREF_SYNC_ERROR_TIME_MILLIS, now);
        editor.putString(SYNC_ERROR_MESSAGE, message);
        editor.putString(SYNC_ERROR_EXCEPTION_NAME, exceptionName);
        editor.putString(SYNC_ERROR_EXCEPTION_MSG, exceptionMsg);
        editor.commit();
    }

    public static long getSyncErrorTimeMillis(Context context) {
        return readLong(context, PREF_SYNC_ERROR_TIME_MILLIS, 0);
    }

    public static String getSyncErrorMessage(Context context) {
        return readString(context, SYNC_ERROR_MESSAGE, "");
    }

    public static String getSyncErrorExceptionName(Context context) {
        return readString(context, SYNC_ERROR_EXCEPTION_NAME, "");
    }

    public static long getLastSyncTimeMillis(Context context) {
        return readLong(context, LAST_SYNC_TIME_MILLIS, 0);
    }

    public static void saveLastSyncStatus(Context context, int status) {
        SharedPreferences.Editor editor = recordPrefs(context).edit();
        editor.putInt(LAST_SYNC_STATUS, status);
        editor.commit();
    }

    /**
     * Reads 0 when nothing is stored or after clearLastSyncStatus; 0 never equals SYNC_STATUS_OK,
     * so the result is false.
     */
    public static boolean isLastSyncOk(Context context) {
        return readInt(context, LAST_SYNC_STATUS, 0) == SYNC_STATUS_OK;
    }

    public static void clearLastSyncStatus(Context context) {
        SharedPreferences.Editor editor = recordPrefs(context).edit();
        editor.remove(LAST_SYNC_STATUS);
        editor.commit();
    }

    /**
     * Both times default to 0, so with no error saved this returns false. An error at 2000 after a
     * sync at 1500 gives true, and equal times give false.
     */
    public static boolean hasErrorAfterLastSync(Context context) {
        long lastSyncTime = getLastSyncTimeMillis(context);
        long errorTime = getSyncErrorTimeMillis(context);
        return errorTime > lastSyncTime;
    }

    public static void saveOAuthRequestedState(Context context, String value) {
        SharedPreferences.Editor editor = recordPrefs(context).edit();
        editor.putString(OAUTH_REQUESTED_STATE, value);
        editor.commit();
    }

    /**
     * Returns null, not an empty string, when no state is saved.
     */
    public static String getOAuthRequestedState(Context context) {
        return readString(context, OAUTH_REQUESTED_STATE, null);
    }

    public static void clearOAuthRequestedState(Context context) {
        SharedPreferences.Editor editor = recordPrefs(context).edit();
        editor.remove(OAUTH_REQUESTED_STATE);
        editor.commit();
    }

    public static void saveLastAutoSyncTime(Context context, long timeMillis) {
        SharedPreferences.Editor editor = recordPrefs(context).edit();
        editor.putLong(PREF_LAST_AUTO_SYNC_TIME, timeMillis);
        editor.commit();
    }

    public static long getLastAutoSyncTime(Context context) {
        return readLong(context, PREF_LAST_AUTO_SYNC_TIME, 0);
    }

    public static void saveLastAutoSdBackupTime(Context context, long timeMillis) {
        SharedPreferences.Editor editor = recordPrefs(context).edit();
        editor.putLong(PREF_LAST_AUTO_SDBACKUP_TIME, timeMillis);
        editor.commit();
    }

    public static long getLastAutoSdBackupTime(Context context) {
        return readLong(context, PREF_LAST_AUTO_SDBACKUP_TIME, 0);
    }

    static void saveLastNoteChangedTime(Context context, long timeMillis) {
        SharedPreferences.Editor editor = recordPrefs(context).edit();
        editor.putLong(PREF_LAST_NOTE_CHANGED_TIME, timeMillis);
        editor.commit();
    }

    public static long getLastNoteChangedTime(Context context) {
        return readLong(context, PREF_LAST_NOTE_CHANGED_TIME, 0);
    }

    public static void saveReservedAutoSyncTime(Context context, long timeMillis) {
        SharedPreferences.Editor editor = recordPrefs(context).edit();
        editor.putLong(PREF_RESERVED_AUTO_SYNC_TIME, timeMillis);
        editor.commit();
    }

    public static long getReservedAutoSyncTime(Context context) {
        return readLong(context, PREF_RESERVED_AUTO_SYNC_TIME, 0);
    }

    /**
     * StructLogBatchMapper turns the log into a map, which is written as JSON under LAST_SYNC in
     * SYNC_LOG_PREF. That file is opened directly, so it does not trigger the record-file
     * migration; mode 0 is MODE_PRIVATE.
     */
    public static void saveLastSyncLog(Context context, StructLogBatch log) {

        Map<String, Object> formatted = (Map) StructLogBatchMapper.instance.format(log);
        JsonCodec formatter = new JsonCodec(true);
        String jsonData = formatter.format(formatted);

        SharedPreferences.Editor editor = context.getSharedPreferences("SYNC_LOG_PREF", 0).edit();
        editor.putString(LAST_SYNC, jsonData);
        editor.commit();
    }

    public static void clearLastSync(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("SYNC_LOG_PREF", 0).edit();
        editor.remove(LAST_SYNC);
        editor.commit();
    }

    public static StructLogBatch loadLastSync(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("SYNC_LOG_PREF", 0);
        String jsonData = prefs.getString(LAST_SYNC, null);

        try {
            JsonCodec parser = new JsonCodec(true);
            Object parsed = parser.parse(jsonData);
            return (StructLogBatch) StructLogBatchMapper.instance.toObjectRepresentation().parse(parsed);

        } catch (SyncProtocolException e) {
            // On a parse failure the raw JSON goes with the error report and null is returned, so
            // callers can get no log back.
            ErrorReporter.defaultReport().message("Invalid stored LastSync").exception(e).detail(jsonData).send();
            return null;
        }
    }

    public static long getLastAuthSuccessTime(Context context) {
        return readLong(context, PREF_LAST_AUTH_SUCCESS_TIME, 0);
    }

    public static SharedPreferences recordPrefs(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("SYNC_RECORD_PREF",
                Context.MODE_PRIVATE);
        // A static flag, not a stored value, decides whether migrate is called, so it is attempted
        // once per process; the stored VERSION decides whether it does any work.
        if (init) {
            migrate(context, preferences);
            init = false;
        }
        return preferences;
    }

    private static void migrate(Context context, SharedPreferences preferences) {
        int version = preferences.getInt(VERSION_KEY, 0);
        if (version < VERSION) {
            // migrate

            SharedPreferences.Editor editor = preferences.edit();

            if (version == 0) {
                // At version 0 any LAST_SYNC entry in the record file is removed; loadLastSync
                // reads that key only from SYNC_LOG_PREF.
                if (preferences.contains(LAST_SYNC)) {
                    editor.remove(LAST_SYNC);
                }

                // SYNC_NOTE_COUNT is copied from Preferences only when this file lacks it and the
                // value there is non-zero.
                if (!preferences.contains(SYNC_NOTE_COUNT)) {
                    int count = Preferences.getInt(context, SYNC_NOTE_COUNT, 0);
                    if (count != 0) {
                        // move migrated
                        editor.putInt(SYNC_NOTE_COUNT, count);
                    }
                }
            }
            // Written even when nothing was moved, so the next process sees version 1 and skips
            // the steps above.
            editor.putInt(VERSION_KEY, VERSION);

            try {
                // If commit fails, the IOException is only printed. init is still cleared, so this
                // process carries on with the old version, and the next process retries because
                // the stored VERSION is unchanged.
                commitOrThrow(editor);
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

    }

    private static void commitOrThrow(SharedPreferences.Editor editor) throws IOException {
        boolean ok = editor.commit();
        if (!ok) {
            throw new IOException();
        }
    }

    private static int readInt(Context context, String key, int defaultValue) {
        SharedPreferences prefs = recordPrefs(context);
        return prefs.getInt(key, defaultValue);
    }

    private static long readLong(Context context, String key, long defaultValue) {
        SharedPreferences prefs = recordPrefs(context);
        return prefs.getLong(key, defaultValue);
    }

    private static String readString(Context context, String key, String defaultValue) {
        SharedPreferences prefs = recordPrefs(context);
        return prefs.getString(key, defaultValue);
    }

    /**
     * This also removes VERSION. init stays false, so no migration runs until the next process,
     * which sees version 0 again; SYNC_LOG_PREF is untouched.
     */
    public static void clearAll(Context context) {
        SharedPreferences.Editor pref = SyncPrefs.recordPrefs(context).edit();
        pref.clear();
        pref.commit();
    }

}
