/*
 * Write session that adds inserts, updates, deletes and plain statements to the read calls of
 * DatabaseConnection. Work follows the SQLiteDatabase order: begin, the writes,
 * setTransactionSuccessful, then endTransaction. The default methods are short aliases and
 * overloads that forward to the abstract calls.
 */
package sm.database;

import android.content.ContentValues;

import app.error.ActionException;

/**
 * A write session on the notes database, with the transaction markers of SQLiteDatabase.
 */
public interface DatabaseTransaction extends DatabaseConnection {

    int delete(String table, String whereClause, String[] whereArgs) throws ActionException;

    void beginTransaction() throws ActionException;

    void endTransaction() throws ActionException;

    void setTransactionSuccessful() throws ActionException;

    void execSQL(String sql, Object[] bindArgs) throws ActionException;

    long insert(String table, String nullColumnHack, ContentValues values) throws ActionException;

    int update(String table, ContentValues values, String whereClause, String[] whereArgs) throws ActionException;

    /** Runs an UPDATE or DELETE statement and returns the number of rows it changed. */
    int executeUpdate(String sql, Object[] bindArgs) throws ActionException;

    default void begin() throws ActionException {
        beginTransaction();
    }

    /**
     * In that order, end follows every begin, even after a failed write, so it belongs in a
     * finally block.
     */
    default void end() throws ActionException {
        endTransaction();
    }

    /**
     * commit only marks the work successful and does not end the transaction, so end must still be
     * called.
     */
    default void commit() throws ActionException {
        setTransactionSuccessful();
    }
    default void markSuccessful() throws ActionException {
        setTransactionSuccessful();
    }
    default int execute(String sql, Object[] bindArgs) throws ActionException {
        return executeUpdate(sql, bindArgs);
    }
    default int executeUpdate(String sql) throws ActionException {
        // Passes an empty argument array, so the statement must contain no ? placeholders.
        return executeUpdate(sql, new Object[0]);
    }
    default int update(String table, ContentValues values, String whereClause) throws ActionException {
        // Passes null whereArgs, so the clause must hold its values inline, without ?
        // placeholders.
        return update(table, values, whereClause, null);
    }
    default int delete(String table, String whereClause) throws ActionException {
        return delete(table, whereClause, null);
    }
}
