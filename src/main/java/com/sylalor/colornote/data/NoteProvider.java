/*
 * Serves the app's notes through Android's content-provider interface, backed by a SQLite "notes"
 * table plus a separate temporary-note store. Each request is matched to an integer code by
 * URI_MATCHER, and the code picks both the database session and the SQL run. Every insert, update
 * and delete passes a caller check, holds NoteDatabaseManager's shared lock until a finally block
 * releases it, notifies observers of the URI, and then requests a backup. Schema creation and
 * version upgrades live in the nested DatabaseHelper, which, with its NoteDatabaseManager, is kept
 * in static fields created lazily by initDatabase and shared by every caller in the process.
 * Updates go through updateNotes, which stamps modification dates and ORs bits into the dirty
 * column.
 */
package com.sylalor.colornote.data;

import android.app.SearchManager;
import android.app.backup.BackupManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;

import com.sylalor.colornote.ColorNote;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import app.layout.AppRoot;
import sm.sync.EventType;
import sm.hooks.DatabaseHooks;
import app.store.SaveListener;
import app.widget.WidgetBuilder;
import sm.log.ErrorReporter;
import sm.database.DatabaseAdapter;
import app.database.LoggingWritableDatabase;
import app.notify.BackgroundTask;
import sm.util.TimeUtils;

/**
 * One instance is created by the platform, but the database state it uses is static, so
 * getDataManager and notifyDatabaseChanged can reach the same database without a provider
 * instance.
 */
public class NoteProvider extends ContentProvider {

    private static Logger LOGGER = Logger.getLogger("ColorNote.NoteProvider");

    private Handler handler;

    public NoteProvider() {
        handler = new Handler(Looper.getMainLooper());
        ErrorReporter.getOrCreate(null);
    }

    /**
     * The column order here must match the array built by buildSuggestRow, because
     * MatrixCursor.addRow takes values by position.
     */
    private static final String[] SUGGEST_PROJECTION = new String[] { "_id", SearchManager.SUGGEST_COLUMN_TEXT_1,
                                                                     SearchManager.SUGGEST_COLUMN_TEXT_2,
                                                                     SearchManager.SUGGEST_COLUMN_INTENT_DATA,
                                                                     SearchManager.SUGGEST_COLUMN_SHORTCUT_ID,
                                                                     SearchManager.SUGGEST_COLUMN_SPINNER_WHILE_REFRESHING };

    /**
     * buildSuggestRow reads _id and title from these columns; encrypted is fetched but not read in
     * this class.
     */
    private static final String[] NOTE_PROJECTION = new String[] { "_id", "title", "encrypted" };

    /**
     * Codes returned by URI_MATCHER; every switch in this class branches on them, and a URI
     * matching none of them gets NO_MATCH and falls into a default branch that throws
     * IllegalArgumentException.
     */
    private static final int NOTES = 1;
    private static final int NOTES_ID = 2;

    private static final int SEARCH_SUGGEST = 3;

    private static final int SEARCH_SHORTCUT = 4;

    private static final int COUNTS = 5;

    private static final int NOTES_TITLE = 6;

    /**
     * Codes 10 to 12 address the store returned by TempNoteStore rather than the main database;
     * query accepts all three, update only the id form, and insert and delete none.
     */
    private static final int TEMPORARY_NOTES = 10;
    private static final int TEMPORARY_NOTES_ID = 11;
    private static final int TEMPORARY_NOTES_TITLE = 12;

    private static final UriMatcher URI_MATCHER;
    static {
        // In the patterns below, "#" matches only a numeric segment and "*" any single segment, so
        // "notes/abc" matches nothing while "notes/title/abc" matches NOTES_TITLE.
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URI_MATCHER.addURI("note.sylalor.provider.colornote", "notes", NOTES);
        URI_MATCHER.addURI("note.sylalor.provider.colornote", "notes/#", NOTES_ID);
        URI_MATCHER.addURI("note.sylalor.provider.colornote", "notes/title/*", NOTES_TITLE);
        URI_MATCHER.addURI("note.sylalor.provider.colornote", "counts", COUNTS);

        // Each search path is registered both bare and with a trailing segment, so a request
        // without the typed text still matches and reaches the branch that treats the text as
        // null.
        URI_MATCHER.addURI("note.sylalor.provider.colornote", SearchManager.SUGGEST_URI_PATH_QUERY, SEARCH_SUGGEST);

        URI_MATCHER.addURI("note.sylalor.provider.colornote", SearchManager.SUGGEST_URI_PATH_QUERY + "/*", SEARCH_SUGGEST);

        URI_MATCHER.addURI("note.sylalor.provider.colornote", SearchManager.SUGGEST_URI_PATH_SHORTCUT, SEARCH_SHORTCUT);

        URI_MATCHER.addURI("note.sylalor.provider.colornote", SearchManager.SUGGEST_URI_PATH_SHORTCUT + "/*", SEARCH_SHORTCUT);

        URI_MATCHER.addURI("note.sylalor.provider.colornote", "tempnotes", TEMPORARY_NOTES);
        URI_MATCHER.addURI("note.sylalor.provider.colornote", "tempnotes/#", TEMPORARY_NOTES_ID);
        URI_MATCHER.addURI("note.sylalor.provider.colornote", "tempnotes/title/*", TEMPORARY_NOTES_TITLE);
    }

    /**
     * Identity mapping from requested column to table column; with the query builder in strict
     * mode, only names listed here can be requested in a projection, so dirty, staged and uuid
     * cannot be read through query.
     */
    private static HashMap<String, String> PROJECTION_MAP;

    static {
        PROJECTION_MAP = new HashMap<String, String>();
        PROJECTION_MAP.put("_id", "_id");
        PROJECTION_MAP.put("active_state", "active_state");

        PROJECTION_MAP.put("account_id", "account_id");
        PROJECTION_MAP.put("folder_id", "folder_id");

        // status
        PROJECTION_MAP.put("status", "status");
        PROJECTION_MAP.put("space", "space");
        PROJECTION_MAP.put("type", "type");

        // content
        PROJECTION_MAP.put("title", "title");
        PROJECTION_MAP.put("note", "note");
        PROJECTION_MAP.put("note_ext", "note_ext");
        PROJECTION_MAP.put("note_type", "note_type");
        PROJECTION_MAP.put("tags", "tags");

        // numbers
        PROJECTION_MAP.put("importance", "importance");
        PROJECTION_MAP.put("created_date", "created_date");
        PROJECTION_MAP.put("modified_date", "modified_date");
        PROJECTION_MAP.put("minor_modified_date", "minor_modified_date");

        // reminder
        PROJECTION_MAP.put("reminder_date", "reminder_date");
        PROJECTION_MAP.put("reminder_base", "reminder_base");
        PROJECTION_MAP.put("reminder_last", "reminder_last");
        PROJECTION_MAP.put("reminder_duration", "reminder_duration");
        PROJECTION_MAP.put("reminder_type", "reminder_type");
        PROJECTION_MAP.put("reminder_option", "reminder_option");
        PROJECTION_MAP.put("reminder_repeat", "reminder_repeat");
        PROJECTION_MAP.put("reminder_repeat_ends", "reminder_repeat_ends");

        // location / color / encryption
        PROJECTION_MAP.put("latitude", "latitude");
        PROJECTION_MAP.put("longitude", "longitude");
        PROJECTION_MAP.put("color_index", "color_index");
        PROJECTION_MAP.put("encrypted", "encrypted");

        PROJECTION_MAP.put("revision", "revision");
    }

    /**
     * Opens the database file at schema version 6 and builds or migrates it; the stored context
     * lets onUpgrade read and write the sort-mode preference.
     */
    public static class DatabaseHelper extends SQLiteOpenHelper {

        Context context;

        public DatabaseHelper(Context context, String name) {
            super(context, name, null, 6);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase sdb) {
            LockedDatabase db = new LockedDatabase(sdb);
            createTables(db);
            createIndexes(db);
            LoggingWritableDatabase database = new LoggingWritableDatabase(new DatabaseAdapter(db));
            // Hook failures here are logged and reported but not rethrown, so creating the
            // database still succeeds when the hook fails.
            try {
                DatabaseHooks.listener.onPreSave(database);
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "DatabaseHelper.onCreate()", e);
                ErrorReporter.defaultReport().message("DatabaseHelper.onCreate()").exception(e).send();
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase sdb, int oldVersion, int newVersion) {
            switch (oldVersion) {

                case 1:
                    // Add status column
                    sdb.execSQL("ALTER TABLE notes ADD COLUMN status INTEGER DEFAULT 0;");
                case 2:
                    // Shifts the stored colour indexes up by one and the saved sort mode with
                    // them, so that both keep pointing at the same entries; for example a note
                    // with color_index 3 becomes 4, and a sort mode of 5 becomes 6, while 6 and
                    // above stay as they are.
                    sdb.execSQL("UPDATE notes SET color_index=color_index+1 WHERE color_index <= 5");
                    int sortMode = Preferences.getSortMode(context);
                    if (sortMode <= 5) {
                        Preferences.setSortMode(context, sortMode + 1);
                    }
                    // Add folder, importance, extension and reminder columns
                    sdb.execSQL("ALTER TABLE notes ADD COLUMN folder_id INTEGER DEFAULT 0;");
                    sdb.execSQL("ALTER TABLE notes ADD COLUMN importance INTEGER DEFAULT 0;");
                    sdb.execSQL("ALTER TABLE notes ADD COLUMN note_ext TEXT DEFAULT '';");
                    sdb.execSQL("ALTER TABLE notes ADD COLUMN active_state INTEGER DEFAULT 0;");
                    sdb.execSQL("ALTER TABLE notes ADD COLUMN reminder_type INTEGER DEFAULT 0;");
                    sdb.execSQL("ALTER TABLE notes ADD COLUMN reminder_option INTEGER DEFAULT 0;");
                    sdb.execSQL("ALTER TABLE notes ADD COLUMN reminder_base INTEGER DEFAULT 0;");
                    sdb.execSQL("ALTER TABLE notes ADD COLUMN reminder_last INTEGER DEFAULT 0;");
                    sdb.execSQL("ALTER TABLE notes ADD COLUMN reminder_duration INTEGER DEFAULT 0;");
                    sdb.execSQL("ALTER TABLE notes ADD COLUMN reminder_repeat INTEGER DEFAULT 0;");

                    // One timestamp is reused for every column below, so converted rows get equal
                    // reminder_base, reminder_date and reminder_last.
                    long nowTime = TimeUtils.normalizeTime(System.currentTimeMillis());
                    // convert reminder date
                    sdb.execSQL("UPDATE notes SET reminder_type = 32, reminder_repeat = 0, reminder_base = reminder_date WHERE reminder_date > 0");
                    // convert notes with reminder_date = -1
                    sdb.execSQL("UPDATE notes SET reminder_type = 16, reminder_repeat = 144, reminder_base = " + nowTime
                                + ", reminder_date = " + nowTime + ", reminder_last = " + nowTime + " WHERE reminder_date = -1");

                    sdb.execSQL("UPDATE notes SET status = 16 WHERE status = 1");
                    sdb.execSQL("UPDATE notes SET type = 16 WHERE type = 1");
                case 3:
                    // Add account, location and sync columns
                    sdb.execSQL("ALTER TABLE notes ADD COLUMN account_id INTEGER DEFAULT 0;");
                    sdb.execSQL("ALTER TABLE notes ADD COLUMN space INTEGER DEFAULT 0;");
                    sdb.execSQL("ALTER TABLE notes ADD COLUMN latitude DOUBLE DEFAULT 0;");
                    sdb.execSQL("ALTER TABLE notes ADD COLUMN longitude DOUBLE DEFAULT 0;");

                    // minor modification date
                    sdb.execSQL("ALTER TABLE notes ADD COLUMN minor_modified_date INTEGER DEFAULT 0;");

                    // Existing rows start with dirty set to 1 and no uuid; uuids are filled in by
                    // the version 4 step, which this case falls into.
                    sdb.execSQL("ALTER TABLE notes ADD COLUMN dirty INTEGER DEFAULT 1");
                    sdb.execSQL("ALTER TABLE notes ADD COLUMN staged INTEGER DEFAULT 0");
                    sdb.execSQL("ALTER TABLE notes ADD COLUMN uuid TEXT");
                    sdb.execSQL("ALTER TABLE notes ADD COLUMN revision INTEGER DEFAULT 0");

                    sdb.execSQL("UPDATE notes SET minor_modified_date = modified_date");

                    // Same column set as createTables, so that an upgraded database and a newly
                    // created one share the SyncAccount layout.
                    sdb.execSQL("CREATE TABLE SyncAccount(_id INTEGER PRIMARY KEY NOT NULL,client_uuid TEXT,"
                                + "repository_built INTEGER DEFAULT 0 NOT NULL,base_revision INTEGER DEFAULT 0 NOT NULL,"
                                + "auth_token TEXT,email TEXT,colornote_id TEXT,fb_access"
                                + " TEXT,fb_user_name TEXT)");

                    // Additional indexes
                    sdb.execSQL("CREATE INDEX idx_note1 ON notes(active_state,account_id,folder_id,space)");
                    sdb.execSQL("CREATE INDEX idx_note2 ON notes(reminder_type,reminder_date)");
                    sdb.execSQL("CREATE INDEX idx_note3 ON notes(reminder_repeat,reminder_base)");
                    sdb.execSQL("CREATE INDEX idx_note4 ON notes(title)");

                    sdb.execSQL("CREATE INDEX idx_note_s1 ON notes(dirty)");
                    sdb.execSQL("CREATE INDEX idx_note_s2 ON notes(staged)");

                case 4: {
                    // A database upgraded from 3 already has auth_token from the CREATE TABLE
                    // above, so the ALTER runs only when the upgrade started at 4, and a
                    // duplicate-column failure is logged and ignored.
                    if (oldVersion == 4) {
                        try {
                            // the column may be missing in version 4 databases
                            sdb.execSQL("ALTER TABLE SyncAccount ADD COLUMN auth_token TEXT;");
                        } catch (Exception e) {
                            ColorNote.log("Column already exists");
                        }
                    }

                    // Runs for every upgrade from version 4 or lower, filling uuids for rows that
                    // have none, including the rows that got a null uuid column in the version 3
                    // step.
                    LockedDatabase db = new LockedDatabase(sdb);
                    NoteUuidGenerator updater = new NoteUuidGenerator();
                    updater.assignMissingUuids(db);
                }
                case 5:
                    // Clears the sync accounts and marks every note dirty with no staged state and
                    // revision 0, so all notes count as unsynced afterwards.
                    sdb.execSQL("DELETE FROM SyncAccount");
                    sdb.execSQL("UPDATE notes SET dirty = 1,staged = 0,revision = 0");
                    try {
                        // Wrapped in its own try because the column can already be there, and the
                        // error from adding it twice must not stop the upgrade.
                        sdb.execSQL("ALTER TABLE notes ADD COLUMN reminder_repeat_ends INTEGER DEFAULT 0;");
                    } catch (SQLiteException e) {
                        // the column may already exist; ignore this error
                    }
            }
            // Runs after any schema step, including when oldVersion matched no case; failures are
            // logged and reported but the upgrade is not stopped.
            LockedDatabase db = new LockedDatabase(sdb);
            LoggingWritableDatabase database = new LoggingWritableDatabase(new DatabaseAdapter(db));
            try {
                DatabaseHooks.listener.onPostUpdate(database, oldVersion, newVersion);
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "DatabaseHelper.onUpgrade()", e);
                ErrorReporter.defaultReport().message("DatabaseHelper.onUpgrade()").exception(e).send();
            }
        }

        @Override
        public void onDowngrade(SQLiteDatabase sdb, int oldVersion, int newVersion) {
            ErrorReporter.defaultReport().title("DOWNGRADE DB").detail("old:" + oldVersion + ", new:" + newVersion).send();

            LockedDatabase db = new LockedDatabase(sdb);
            LoggingWritableDatabase database = new LoggingWritableDatabase(new DatabaseAdapter(db));
            try {
                DatabaseHooks.listener.onPreUpdate(database, oldVersion, newVersion);
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "DatabaseHelper.onDowngrade()", e);
                ErrorReporter.defaultReport().message("DatabaseHelper.onDowngrade()").exception(e).send();
            }
        }
    }

    /**
     * Replaces both tables with empty ones of the current schema and then calls the save hooks,
     * after-save first and then before-save.
     */
    static void clearAllData(LockedDatabase db) {
        db.execSql("DROP TABLE IF EXISTS notes;");
        db.execSql("DROP TABLE IF EXISTS SyncAccount;");
        createTables(db);
        createIndexes(db);
        LoggingWritableDatabase database = new LoggingWritableDatabase(new DatabaseAdapter(db));
        SaveListener saveListener;
        // Unlike the DatabaseHelper callbacks, a hook failure here is rethrown as a
        // RuntimeException, so callers see that the reset did not finish.
        try {
            saveListener = DatabaseHooks.listener;
            saveListener.onPostSave(database);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "NoteProvider.clearAllData()", e);
            ErrorReporter.defaultReport().message("NoteProvider.clearAllData()").exception(e).send();
            throw new RuntimeException(e);
        }
        // Reached only when onPostSave returned normally, since the catch above always throws, so
        // saveListener is set here.
        try {
            saveListener.onPreSave(database);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "NoteProvider.clearAllData()", e);
            ErrorReporter.defaultReport().message("NoteProvider.clearAllData()").exception(e).send();
            throw new RuntimeException(e);
        }
    }

    /**
     * Creates the version 6 schema in one step; any column added here must also be added in a new
     * onUpgrade case so that existing databases get it.
     */
    static void createTables(LockedDatabase db) {
        // Rows take dirty 1, staged 0, revision 0 and no uuid unless the insert supplies them;
        // insert always supplies uuid, revision and dirty.
        db.execSql("CREATE TABLE notes (_id INTEGER PRIMARY KEY AUTOINCREMENT,active_state"
                   + " INTEGER DEFAULT 0,account_id INTEGER DEFAULT 0,folder_id INTEGER DEFAULT 0,status INTEGER DEFAULT 0,"
                   + "space INTEGER DEFAULT 0,type INTEGER NOT NULL,title TEXT NOT NULL COLLATE LOCALIZED,note"
                   + " TEXT NOT NULL ,note_ext TEXT DEFAULT '',note_type INTEGER NOT NULL,tags TEXT DEFAULT '',importance"
                   + " INTEGER DEFAULT 0,created_date INTEGER NOT NULL,modified_date INTEGER NOT NULL,minor_modified_date"
                   + " INTEGER DEFAULT 0,reminder_type INTEGER DEFAULT 0,reminder_option INTEGER DEFAULT 0,reminder_date"
                   + " INTEGER DEFAULT 0,reminder_base INTEGER DEFAULT 0,reminder_last INTEGER DEFAULT 0,reminder_duration"
                   + " INTEGER DEFAULT 0,reminder_repeat INTEGER DEFAULT 0,reminder_repeat_ends INTEGER DEFAULT 0,latitude"
                   + " DOUBLE DEFAULT 0,longitude DOUBLE DEFAULT 0,color_index INTEGER NOT NULL,encrypted INTEGER DEFAULT 0,"
                   + "dirty INTEGER DEFAULT 1,staged INTEGER DEFAULT 0,uuid TEXT,revision"
                   + " INTEGER DEFAULT 0);");
        db.execSql("CREATE TABLE SyncAccount(_id INTEGER PRIMARY KEY NOT NULL,client_uuid TEXT,"
                   + "repository_built INTEGER DEFAULT 0 NOT NULL,base_revision INTEGER DEFAULT 0 NOT NULL,"
                   + "auth_token TEXT,email TEXT,colornote_id TEXT,fb_access TEXT,"
                   + "fb_user_name TEXT)");
    }

    static void createIndexes(LockedDatabase db) {
        // Additional indexes
        db.execSql("CREATE INDEX idx_note1 ON notes(active_state,account_id,folder_id,space)");
        db.execSql("CREATE INDEX idx_note2 ON notes(reminder_type,reminder_date)");
        db.execSql("CREATE INDEX idx_note3 ON notes(reminder_repeat,reminder_base)");
        db.execSql("CREATE INDEX idx_note4 ON notes(title)");

        db.execSql("CREATE INDEX idx_note_s1 ON notes(dirty)");
        db.execSql("CREATE INDEX idx_note_s2 ON notes(staged)");
    }

    /**
     * Changes the caller's ContentValues in place to stamp dates before updateNotes builds its
     * SQL.
     */
    private static void modifyUpdateValues(ContentValues values) {
        Long now = System.currentTimeMillis();

        // A reminder-only update, one that sets reminder_last without reminder_type, skips
        // minor_modified_date unless it clears reminder_date: values {reminder_last,
        // reminder_date=0} get the stamp, while {reminder_last, reminder_date=5000} do not.
        if (values.containsKey("reminder_last") && !values.containsKey("reminder_type")) {
            // reminder-only updates keep the minor modified date unless the reminder date is cleared
            if (values.containsKey("reminder_date") && values.getAsLong("reminder_date") == 0) {
                values.put("minor_modified_date", now);
            }
        } else {
            values.put("minor_modified_date", now);
        }

        // A content change gets modified_date set to now unless the caller set one; for example
        // {note:"milk"} ends up with both minor_modified_date and modified_date set to now.
        if (values.containsKey("note") && !values.containsKey("modified_date")) {
            values.put("modified_date", now);
        }
    }

    /**
     * Builds one parameterised UPDATE for the notes table and returns the number of changed rows
     * as reported by executeAndCountChanges.
     */
    static int updateNotes(LockedDatabase db, ContentValues values, String where, String[] selectionArgs) {
        int result = 0;

        modifyUpdateValues(values);

        // Bit 2 is set when minor_modified_date is written and bit 1 when modified_date is;
        // {note:"milk"} gives 3, while {reminder_last, reminder_date=5000} gives 0, leaving the
        // dirty column unchanged.
        int dirtyFlag = 0;

        if (values.containsKey("minor_modified_date")) {
            dirtyFlag |= 2;
        }

        if (values.containsKey("modified_date")) {
            dirtyFlag |= 1;
        }

        ArrayList<Object> args = new ArrayList<Object>();
        StringBuilder sb = new StringBuilder(20 * 12);

        sb.append("UPDATE ");
        sb.append("notes");
        sb.append(" SET ");

        ArrayList<String> assignments = new ArrayList<String>();
        // Values are bound in SET order and selectionArgs are added after them, which matches the
        // order of the "?" marks in the final SQL, so the where clause's own placeholders must be
        // exactly those in selectionArgs.
        for (Map.Entry<String, Object> entry : values.valueSet()) {
            assignments.add(entry.getKey() + "=?");
            args.add(entry.getValue());
        }
        // OR only adds bits, so an update never clears a dirty bit set earlier.
        assignments.add("dirty=dirty|" + dirtyFlag);
        String join = TextUtils.join(", ", assignments);
        sb.append(join);

        // With an empty where clause the update touches every row and selectionArgs is ignored.
        if (!TextUtils.isEmpty(where)) {
            sb.append(" WHERE ");
            sb.append(where);

            if (selectionArgs != null) {
                args.addAll(Arrays.asList(selectionArgs));
            }
        }
        result = db.executeAndCountChanges(sb.toString(), args.toArray());
        return result;
    }

    /**
     * Shared by every provider instance and static caller; set together in initDatabase, and only
     * dbHelper is cleared by closeDatabase.
     */
    static NoteDatabaseManager dbManager;
    static DatabaseHelper dbHelper;

    /**
     * Creates the database objects on first use, so this works even before the provider's onCreate
     * has run.
     */
    public static NoteDatabaseManager getDataManager(Context context) {
        if (dbHelper == null) {
            initDatabase(context);
        }
        return dbManager;
    }

    /**
     * Returns null for a null or empty query; otherwise it lower-cases the text and searches with
     * a "%text%" pattern bound twice, for example "Milk" giving "%milk%".
     */
    private Cursor querySuggestions(LockedDatabase db, String query) {
        if (query == null) {
            query = "";
        } else {
            query = query.toLowerCase();
        }

        if (query.equals("")) {
            return null;
        }

        Cursor notes = db.query("notes", NOTE_PROJECTION, NoteQuery.searchSelection(), new String[] { "%" + query + "%", "%" + query + "%" }, null, null, "modified_date DESC");
        MatrixCursor cursor = new MatrixCursor(SUGGEST_PROJECTION);
        // At most 15 suggestions are built, newest modification first, and the source cursor is
        // closed before the in-memory cursor is returned.
        for (int i = 0; notes.moveToNext() && i < 15; i++) {
            Object[] r = buildSuggestRow(notes);
            cursor.addRow(r);
        }
        notes.close();
        return cursor;
    }

    /**
     * For note 42 titled "Shop" this gives {"42", "Shop", "", the notes content URI with 42
     * appended, "42", "true"}, so the shortcut id is the row id that queryShortcut later parses
     * back.
     */
    private Object[] buildSuggestRow(Cursor notes) {
        long rowId = notes.getLong(notes.getColumnIndex("_id"));
        String c = String.valueOf(rowId);
        return new String[] { c, notes.getString(notes.getColumnIndex("title")), "",
                ContentUris.withAppendedId(NoteColumns.Notes.CONTENT_URI, rowId).toString(), c, "true", };
    }

    /**
     * Returns null when the id is null or not a number, since Long.valueOf throws
     * NumberFormatException for both, and also when no note has that id.
     */
    private Cursor queryShortcut(LockedDatabase db, String shortcutId) {
        long id;
        try {
            id = Long.valueOf(shortcutId);
        } catch (NumberFormatException e) {
            return null;
        }
        MatrixCursor matrix = new MatrixCursor(SUGGEST_PROJECTION);
        Cursor notes = db.query("notes", NOTE_PROJECTION, "_id = ?", new String[] { String.valueOf(id) }, null, null, null);
        if (notes.moveToNext()) {
            Object[] r = buildSuggestRow(notes);
            matrix.addRow(r);
        } else {
            matrix = null;
        }
        notes.close();
        return matrix;
    }

    /**
     * Makes sure the database objects exist before listeners that react to the event read it.
     */
    public static void notifyDatabaseChanged(Context context) {
        initDatabase(context);
        AppRoot.instance.getEventBus().dispatch(EventType.DatabaseChanged, null);
    }

    @Override
    public int delete(Uri uri, String where, String[] selectionArgs) {
        int count = 0;

        // A call from another app without the GLOBAL_SEARCH permission returns 0 instead of
        // throwing; calls from this app's own uid always pass.
        if ((Binder.getCallingUid() != Process.myUid()) && (getContext().checkCallingPermission(android.Manifest.permission.GLOBAL_SEARCH) == PackageManager.PERMISSION_DENIED)) {
            return count;
        }

        // The lock is held for the whole operation and released in finally, including when an
        // unknown URI throws.
        NoteDatabaseManager.acquireReadLock();
        try {
            LockedDatabase db = dbManager.writeSession();

            String id;
            switch (URI_MATCHER.match(uri)) {

                case NOTES: {
                    count = db.delete("notes", where, selectionArgs);
                    break;
                }

                case NOTES_ID: {
                    id = uri.getPathSegments().get(1);
                    // The caller's clause is wrapped in parentheses so that it can only narrow the
                    // id match: id 5 with "a=1 OR b=2" gives "_id=5 AND (a=1 OR b=2)".
                    count = db.delete("notes", "_id=" + id + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), selectionArgs);
                    break;
                }
                default: {
                    throw new IllegalArgumentException("Unknown URI " + uri);
                }
            }

            // Observers are notified and a backup is requested even when no row was deleted.
            getContext().getContentResolver().notifyChange(uri, null);
            requestBackup();
        } finally {
            NoteDatabaseManager.releaseReadLock();
        }

        return count;
    }

    @Override
    public String getType(Uri url) {
        switch (URI_MATCHER.match(url)) {

            case NOTES: {
                return "vnd.android.cursor.dir/vnd.sylalor.colornote.note";
            }

            case NOTES_ID: {
                return "vnd.android.cursor.item/vnd.sylalor.colornote.note";
            }

            case NOTES_TITLE: {
                return "vnd.android.cursor.item/vnd.sylalor.colornote.note.title";
            }

            case SEARCH_SUGGEST: {
                return SearchManager.SUGGEST_MIME_TYPE;
            }
            case SEARCH_SHORTCUT: {
                return SearchManager.SHORTCUT_MIME_TYPE;
            }
            case TEMPORARY_NOTES: {
                return "vnd.android.cursor.dir/vnd.sylalor.colornote.note";
            }
            case TEMPORARY_NOTES_ID: {
                return "vnd.android.cursor.item/vnd.sylalor.colornote.note";
            }
            case TEMPORARY_NOTES_TITLE: {
                return "vnd.android.cursor.item/vnd.sylalor.colornote.note.title";
            }
            default: {
                throw new IllegalArgumentException("Unknown URI " + url);
            }
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        long rowId;

        // Same caller check as delete; a refused caller gets null instead of an exception.
        if ((Binder.getCallingUid() != Process.myUid()) && (getContext().checkCallingPermission(android.Manifest.permission.GLOBAL_SEARCH) == PackageManager.PERMISSION_DENIED)) {
            return null;
        }

        NoteDatabaseManager.acquireReadLock();
        try {
            LockedDatabase db = dbManager.writeSession();

            ContentValues values;
            switch (URI_MATCHER.match(uri)) {

                case NOTES: {
                    if (initialValues != null) {
                        // Works on a copy, so the caller's ContentValues is left unchanged by the
                        // defaults added below.
                        values = new ContentValues(initialValues);
                    } else {
                        values = new ContentValues();
                    }

                    Long now = System.currentTimeMillis();

                    if (values.containsKey("created_date") == false) {
                        values.put("created_date", now);
                    }

                    if (values.containsKey("modified_date") == false) {
                        values.put("modified_date", now);
                    }
                    // minor_modified_date, uuid and revision are always set here, replacing any
                    // value the caller passed; created_date and modified_date are kept when
                    // supplied.
                    values.put("minor_modified_date", now);

                    values.put("uuid", UUID.randomUUID().toString());
                    values.put("revision", 0);

                    // Stays true only when the caller supplied neither title nor note; both
                    // columns are NOT NULL, so missing ones are filled with empty strings.
                    boolean emptyNote = true;

                    if (values.containsKey("title") == false) {
                        values.put("title", "");
                    } else {
                        emptyNote = false;
                    }

                    if (values.containsKey("note") == false) {
                        values.put("note", "");
                    } else {
                        emptyNote = false;
                    }

                    Integer state = values.getAsInteger("active_state");
                    // An empty note with active_state 256 is stored with dirty 0; every other
                    // insert gets 3, both bits that updateNotes uses for the two modification
                    // dates.
                    if (emptyNote && state != null && state == 256) {
                        values.put("dirty", 0);
                    } else {
                        values.put("dirty", 3);
                    }

                    // Throws on a database error; a non-positive row id also ends in SQLException,
                    // so the method never returns a URI without a row.
                    rowId = db.insertOrThrow("notes", "note", values);
                    if (rowId > 0) {
                        // Observers are notified on the new row's URI rather than on the
                        // collection URI that was passed in.
                        Uri insertUri = ContentUris.withAppendedId(NoteColumns.Notes.CONTENT_URI, rowId);
                        getContext().getContentResolver().notifyChange(insertUri, null);
                        requestBackup();
                        return insertUri;
                    }
                    throw new SQLException("NoteProvider : Failed to insert row into " + uri);
                }
                default: {
                    throw new IllegalArgumentException("Unknown URI " + uri);
                }
            }
        } finally {
            NoteDatabaseManager.releaseReadLock();
        }

    }

    @Override
    public boolean onCreate() {
        // A provider is created once per application start; a helper left from an earlier start
        // (the same process running several, as tests do) belongs to that start's files.
        closeDatabase();
        initDatabase(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor c;

        if ((Binder.getCallingUid() != Process.myUid()) && (getContext().checkCallingPermission(android.Manifest.permission.GLOBAL_SEARCH) == PackageManager.PERMISSION_DENIED)) {
            return null;
        }

        NoteDatabaseManager.acquireReadLock();
        try {
            // Strict mode with PROJECTION_MAP rejects projection columns that are not in the map.
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            qb.setTables("notes");
            qb.setProjectionMap(PROJECTION_MAP);
            qb.setStrict(true);

            SQLiteQueryBuilder countQb = null;
            String where;
            LockedDatabase db;
            switch (URI_MATCHER.match(uri)) {

                case NOTES: {
                    db = dbManager.readSession();
                    break;
                }

                case NOTES_ID: {
                    db = dbManager.readSession();
                    // appendWhere is ANDed with the caller's selection, so a selection can only
                    // narrow the id match.
                    qb.appendWhere("_id=" + uri.getPathSegments().get(1));
                    break;
                }

                case SEARCH_SUGGEST: {
                    // The search branches return early with cursors that have no notification URI;
                    // the finally block still releases the lock.
                    String suggestQuery = uri.getPathSegments().size() > 1 ? uri.getLastPathSegment().toLowerCase()
                                                                          : null;
                    return querySuggestions(dbManager.readSession(), suggestQuery);
                }

                case SEARCH_SHORTCUT: {
                    String shortcutId = uri.getPathSegments().size() > 1 ? uri.getLastPathSegment() : null;
                    return queryShortcut(dbManager.readSession(), shortcutId);
                }

                // Counts use a separate builder with no projection map, grouped by color_index, so
                // the result has one row per colour with its note count; the sort order is not
                // applied to it.
                case COUNTS: {
                    db = dbManager.readSession();
                    countQb = new SQLiteQueryBuilder();
                    countQb.setTables("notes");
                    countQb.setStrict(true);
                    break;
                }

                case TEMPORARY_NOTES_TITLE:
                case NOTES_TITLE: {
                    // Chooses the main database or the temporary store by matching the URI again,
                    // since both codes share this branch.
                    db = URI_MATCHER.match(uri) == NOTES_TITLE ? dbManager.readSession() : TempNoteStore.getInstance(getContext()).session();
                    // Segment 2 is the title in "notes/title/X" and "tempnotes/title/X"; single
                    // quotes are doubled to stay inside the SQL literal, so O'Neil becomes
                    // 'O''Neil'.
                    String title = uri.getPathSegments().get(2);
                    if (title != null) {
                        title = title.replace("'", "''");
                    }

                    where = "title = '" + title + "'";
                    qb.appendWhere(where);
                    break;
                }

                case TEMPORARY_NOTES: {
                    db = TempNoteStore.getInstance(getContext()).session();
                    break;
                }

                case TEMPORARY_NOTES_ID: {
                    db = TempNoteStore.getInstance(getContext()).session();
                    qb.appendWhere("_id=" + uri.getPathSegments().get(1));
                    break;
                }

                default: {
                    throw new IllegalArgumentException("Unknown URI " + uri);
                }
            }

            // If no sort order is specified use the default
            String orderBy;
            // Notes list newest first unless the caller gives an order.
            if (TextUtils.isEmpty(sortOrder)) {
                orderBy = "modified_date DESC";
            } else {
                orderBy = sortOrder;
            }

            // Get the database and run the query
            if (countQb != null) {
                c = countQb.query(db.getDatabase(), new String[] { "count(*) as notes_count", "color_index" }, selection,
                                  selectionArgs, "color_index", null, null);
            } else {
                c = qb.query(db.getDatabase(), projection, selection, selectionArgs, null, null, orderBy);
            }

            // Tell the cursor what uri to watch, so it knows when its source data changes
            c.setNotificationUri(getContext().getContentResolver(), uri);
        } finally {
            NoteDatabaseManager.releaseReadLock();
        }
        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] selectionArgs) {
        if ((Binder.getCallingUid() != Process.myUid()) && (getContext().checkCallingPermission(android.Manifest.permission.GLOBAL_SEARCH) == PackageManager.PERMISSION_DENIED)) {
            return 0;
        }

        NoteDatabaseManager.acquireReadLock();
        try {
            int count = 0;
            String id;
            // A write session is opened before the switch for every URI, including the
            // temporary-note case, which then swaps to its own store.
            LockedDatabase db = dbManager.writeSession();
            switch (URI_MATCHER.match(uri)) {

                case NOTES: {
                    count = updateNotes(db, values, where, selectionArgs);
                    break;
                }

                case NOTES_ID: {

                    id = uri.getPathSegments().get(1);
                    count = updateNotes(db, values, "_id=" + id + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), selectionArgs);
                    break;
                }

                case TEMPORARY_NOTES_ID: {
                    // Reports every update of a temporary note with a stack trace, then still
                    // carries it out with the same id and where rules as NOTES_ID.
                    ErrorReporter.defaultReport().message("INVALID TEMPNOTE UPDATE").withStackTrace().send();
                    id = uri.getPathSegments().get(1);
                    db = TempNoteStore.getInstance(getContext()).session();
                    count = updateNotes(db, values, "_id=" + id + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), selectionArgs);
                    break;
                }
                default: {
                    throw new IllegalArgumentException("Unknown URI " + uri);
                }
            }

            getContext().getContentResolver().notifyChange(uri, null);
            // Only single-note updates refresh widgets; updates through the NOTES URI with a where
            // clause do not.
            if (URI_MATCHER.match(uri) == NOTES_ID) {
                // A widget that shows this note is redrawn with its new content.
                WidgetBuilder.refreshWidgetsByUri(getContext(), uri);
            }
            requestBackup();
            return count;
        } finally {
            NoteDatabaseManager.releaseReadLock();
        }

    }

    /**
     * Does nothing while a helper exists; the application context is used so that the static
     * helper does not keep a shorter-lived context alive.
     */
    public static void initDatabase(Context context) {
        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(context.getApplicationContext(), "colornote.db");
            dbManager = new NoteDatabaseManager(dbHelper);
        }
    }

    /**
     * Only the helper is cleared; dbManager keeps the old helper until the next initDatabase
     * replaces both.
     */
    public static void closeDatabase() {
        if (dbHelper != null) {
            dbHelper.close();
            dbHelper = null;
        }
    }

    /**
     * Lets other code use the same URI codes as this provider.
     */
    public static int matchUri(Uri uri) {
        return URI_MATCHER.match(uri);
    }

    /**
     * The string params and the progress and result types are not used; the task only records the
     * change time and tells the backup service that data changed.
     */
    private static class BackupTask extends BackgroundTask<String, Integer, Long> {

        Context context;

        BackupTask(Context context) {
            super(TaskPriority.NORMAL);
            this.context = context;
        }

        @Override
        protected Long doInBackground(String... params) {
            // The time is stored first, so it is already saved when the backup service is told
            // about the change.
            SyncPrefs.saveLastNoteChangedTime(context, System.currentTimeMillis());

            BackupManager.dataChanged(context.getPackageName());
            return 0L;
        }

        @Override
        protected void onProgressUpdate(Integer... params) {}

        @Override
        protected void onPostExecute(Long result) {}

    }

    /**
     * Called after each insert, update and delete; each call creates and starts a new task.
     */
    public void requestBackup() {
        BackupTask task = new BackupTask(getContext());
        task.execute(new String[0]);
    }
}
