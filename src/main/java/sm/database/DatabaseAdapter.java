/*
 * Exposes a LockedDatabase through the DatabaseTransaction interface. Each method forwards one
 * call and rethrows a SQLiteException as an ActionException carrying it as the cause; any other
 * exception passes through unchanged. The adapter keeps no state of its own besides the wrapped
 * database.
 */
package sm.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import com.sylalor.colornote.data.LockedDatabase;
import sm.database.DatabaseTransaction;
import app.error.ActionException;

public class DatabaseAdapter implements DatabaseTransaction {
    private final LockedDatabase database;

    public DatabaseAdapter(LockedDatabase database) {
        this.database = database;
    }

    @Override
    public int delete(String table, String whereClause, String[] whereArgs) throws ActionException {
        try {
            return this.database.delete(table, whereClause, whereArgs);
        } catch (SQLiteException e) {
            throw new ActionException(e);
        }
    }

    /**
     * No transaction state is tracked here: calls reach the database in the caller's order, so
     * pairing each begin with an end is the caller's job.
     */
    @Override
    public void beginTransaction() throws ActionException {
        try {
            this.database.beginTransaction();
        } catch (SQLiteException e) {
            throw new ActionException(e);
        }
    }

    @Override
    public void endTransaction() throws ActionException {
        try {
            this.database.endTransaction();
        } catch (SQLiteException e) {
            throw new ActionException(e);
        }
    }

    @Override
    public void setTransactionSuccessful() throws ActionException {
        try {
            this.database.setTransactionSuccessful();
        } catch (SQLiteException e) {
            throw new ActionException(e);
        }
    }

    @Override
    public void execSQL(String sql, Object[] bindArgs) throws ActionException {
        try {
            this.database.execSqlWithArgs(sql, bindArgs);
        } catch (SQLiteException e) {
            throw new ActionException(e);
        }
    }

    @Override
    public long insert(String table, String nullColumnHack, ContentValues values) throws ActionException {
        try {
            return this.database.insert(table, nullColumnHack, values);
        } catch (SQLiteException e) {
            throw new ActionException(e);
        }
    }

    @Override
    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) throws ActionException {
        try {
            return this.database.update(table, values, whereClause, whereArgs);
        } catch (SQLiteException e) {
            throw new ActionException(e);
        }
    }

    /**
     * Unlike execSQL, which returns nothing, this returns the int that executeAndCountChanges
     * reports for the statement.
     */
    @Override
    public int executeUpdate(String sql, Object[] bindArgs) throws ActionException {
        try {
            return this.database.executeAndCountChanges(sql, bindArgs);
        } catch (SQLiteException e) {
            throw new ActionException(e);
        }
    }

    /**
     * The returned Cursor belongs to the caller, who must close it.
     */
    @Override
    public Cursor rawQuery(String sql, String[] selectionArgs) throws ActionException {
        try {
            return this.database.rawQuery(sql, selectionArgs);
        } catch (SQLiteException e) {
            throw new ActionException(e);
        }
    }

    /**
     * Closes nothing: the LockedDatabase is not released here and remains usable by anyone else
     * holding it.
     */
    @Override
    public void close() {
    }
}
