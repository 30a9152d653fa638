/*
 * Gives the provider a lazily opened connection onto trashed notes. On first use, session builds
 * an in-memory database, attaches the notes file and defines a temporary view over it. The result
 * is cached, wrapped in a LockedDatabase, until close drops it.
 */
package com.sylalor.colornote.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * The store behind the provider's tempnotes paths: the notes in the recycle bin. It is a second,
 * read-only connection that attaches the notes database and shows its trashed rows (active_state
 * 16) as a table named notes, so the provider's note queries run on it unchanged.
 */
public class TempNoteStore {
    private static TempNoteStore instance;

    private final Context context;
    private LockedDatabase session;

    private TempNoteStore(Context context) {
        this.context = context;
    }

    public static synchronized TempNoteStore getInstance(Context context) {
        Context app = context.getApplicationContext();
        // A different application context creates a new instance, and with it a new session.
        if (instance == null || instance.context != app) {
            instance = new TempNoteStore(app);
        }
        return instance;
    }

    public synchronized LockedDatabase session() {
        if (session == null) {
            // Opening the notes database first makes sure its schema exists before the view.
            NoteProvider.getDataManager(context).readSession();
            // create(null) opens an in-memory database; the attachment and the temporary view
            // belong to this connection only, so they are rebuilt whenever the session is.
            SQLiteDatabase db = SQLiteDatabase.create(null);
            db.execSQL("ATTACH DATABASE ? AS src", new Object[] { context.getDatabasePath("colornote.db").getPath() });
            db.execSQL("CREATE TEMP VIEW notes AS SELECT * FROM src.notes WHERE active_state = " + NoteQuery.STATE_TRASH);
            session = new LockedDatabase(db);
        }
        return session;
    }

    /** Closes the cached connection; the next session attaches the notes database anew. */
    public static synchronized void close() {
        if (instance != null && instance.session != null) {
            instance.session.getDatabase().close();
            // Clearing the field lets the next call to session build a new connection.
            instance.session = null;
        }
    }
}
