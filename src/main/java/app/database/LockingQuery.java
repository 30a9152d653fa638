/*
 * Connection wrapper that forwards queries to its delegate and releases the lock, taken when it
 * was opened, once it is closed.
 */
package app.database;

import android.database.Cursor;

import sm.database.DatabaseConnection;
import app.error.ActionException;

class LockingQuery implements DatabaseConnection {

    private final DatabaseLock lock;
    private final DatabaseConnection delegate;

    LockingQuery(DatabaseLock lock, DatabaseConnection delegate) {
        this.lock = lock;
        this.delegate = delegate;
    }

    @Override
    public void close() {
        // The finally block releases the lock even when closing the delegate throws.
        try {
            delegate.close();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public Cursor rawQuery(String sql, String[] stringArgs) throws ActionException {
        return delegate.rawQuery(sql, stringArgs);
    }
}
