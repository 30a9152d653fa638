/*
 * Supplies DatabaseAdapter instances over sessions from NoteDatabaseManager, turning a
 * SQLiteException raised while opening a session into WrappedActionException. openConnection goes
 * through getWritableDb, which calls readSession. openTransaction goes through getReadableDb,
 * which calls writeSession. Every call opens a new session and a new adapter.
 */
package sm.database;

import com.sylalor.colornote.data.LockedDatabase;
import com.sylalor.colornote.data.NoteDatabaseManager;
import android.database.sqlite.SQLiteException;

import sm.database.DatabaseConnection;
import sm.database.DatabaseFactory;
import sm.database.DatabaseTransaction;
import app.error.WrappedActionException;

public class BackupReader implements DatabaseFactory {
    private final NoteDatabaseManager dbHelper;

    public BackupReader(NoteDatabaseManager dbHelper) {
        this.dbHelper = dbHelper;
    }

    private LockedDatabase getWritableDb() throws WrappedActionException {
        try {
            return this.dbHelper.readSession();
        } catch (SQLiteException e) {
            throw new WrappedActionException(e);
        }
    }

    private LockedDatabase getReadableDb() throws WrappedActionException {
        try {
            return this.dbHelper.writeSession();
        } catch (SQLiteException e) {
            throw new WrappedActionException(e);
        }
    }

    /**
     * DatabaseAdapter's close does nothing, so closing the returned connection leaves the session
     * as it is.
     */
    @Override
    public DatabaseConnection openConnection() throws WrappedActionException {
        LockedDatabase db = getWritableDb();
        return new DatabaseAdapter(db);
    }

    @Override
    public DatabaseTransaction openTransaction() throws WrappedActionException {
        LockedDatabase db = getReadableDb();
        return new DatabaseAdapter(db);
    }
}
