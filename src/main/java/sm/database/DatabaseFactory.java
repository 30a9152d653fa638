/*
 * Opens read sessions (DatabaseConnection) and write sessions (DatabaseTransaction) on the notes
 * database. Implementations supply only openConnection and openTransaction. open and connect are
 * aliases of the first, and beginTransaction and transaction are aliases of the second.
 */
package sm.database;

import app.error.WrappedActionException;

/**
 * Opens sessions on the notes database.
 */
public interface DatabaseFactory {

    DatabaseConnection openConnection() throws WrappedActionException;

    DatabaseTransaction openTransaction() throws WrappedActionException;

    default DatabaseConnection open() throws WrappedActionException {
        return openConnection();
    }

    /**
     * This only opens the write session; the transaction itself still starts with begin or
     * beginTransaction on the returned object.
     */
    default DatabaseTransaction beginTransaction() throws WrappedActionException {
        return openTransaction();
    }
    default DatabaseConnection connect() throws WrappedActionException {
        return openConnection();
    }
    default DatabaseTransaction transaction() throws WrappedActionException {
        return openTransaction();
    }
}
