/*
 * Transaction wrapper that passes each write and transaction-control call straight to the delegate
 * transaction. It inherits close and rawQuery from LockingQuery, which forward reads and release
 * the lock.
 */
package app.database;

import android.content.ContentValues;

import sm.database.DatabaseTransaction;
import app.error.ActionException;

class LockingWritableDatabase extends LockingQuery implements DatabaseTransaction {

    /**
     * Keeps the delegate typed as a transaction, because the superclass stores it only as a
     * connection; both fields refer to the same object.
     */
    private final DatabaseTransaction delegate2;

    LockingWritableDatabase(DatabaseLock lock, DatabaseTransaction delegate) {
        super(lock, delegate);
        this.delegate2 = delegate;
    }

    @Override
    public int delete(String table, String selectionClause, String[] selectionArgs) throws ActionException {
        return delegate2.delete(table, selectionClause, selectionArgs);
    }

    @Override
    public void endTransaction() throws ActionException {
        delegate2.endTransaction();
    }

    @Override
    public void beginTransaction() throws ActionException {
        delegate2.beginTransaction();
    }

    @Override
    public void setTransactionSuccessful() throws ActionException {
        delegate2.setTransactionSuccessful();
    }

    @Override
    public void execSQL(String sql, Object[] args) throws ActionException {
        delegate2.execSQL(sql, args);
    }

    @Override
    public long insert(String table, String nullColumnHack, ContentValues values) throws ActionException {
        return delegate2.insert(table, nullColumnHack, values);
    }

    @Override
    public int update(String table, ContentValues values, String whereClause, String[] whereArgs)
            throws ActionException {
        return delegate2.update(table, values, whereClause, whereArgs);
    }

    @Override
    public int executeUpdate(String sql, Object[] bindArgs) throws ActionException {
        return delegate2.executeUpdate(sql, bindArgs);
    }
}
