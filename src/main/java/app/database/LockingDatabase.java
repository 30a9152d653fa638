/*
 * Decorates a database factory so that each connection or transaction it opens holds the database
 * lock until it is closed. Each open method takes the lock first and hands it to the returned
 * wrapper, whose close releases it.
 */
package app.database;

import sm.database.DatabaseConnection;
import sm.database.DatabaseFactory;
import sm.database.DatabaseTransaction;
import app.error.WrappedActionException;

public class LockingDatabase implements DatabaseFactory {
    private final DatabaseLock lock;
    private final DatabaseFactory delegate;

    public LockingDatabase(DatabaseFactory delegate) {
        this(new DatabaseLock(), delegate);
    }

    /**
     * Package-visible constructor that lets a different lock instance be supplied.
     */
    LockingDatabase(DatabaseLock lock, DatabaseFactory delegate) {
        this.lock = lock;
        this.delegate = delegate;
    }

    @Override
    public LockingQuery openConnection() throws WrappedActionException {
        // The lock is taken before opening, so the delegate's open call already runs under it.
        lock.lock();
        try {
            DatabaseConnection query = delegate.openConnection();
            return new LockingQuery(lock, query);
        } catch (Exception ex) {
            lock.unlock();
            throw ex;
        }
    }

    @Override
    public LockingWritableDatabase openTransaction() throws WrappedActionException {
        lock.lock();
        try {
            DatabaseTransaction writableDatabase = delegate.openTransaction();
            return new LockingWritableDatabase(lock, writableDatabase);
        } catch (Exception ex) {
            lock.unlock();
            throw ex;
        }
    }
}
