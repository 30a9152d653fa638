/*
 * Wraps the note database manager's read lock and logs at fine level around acquiring and
 * releasing it; lock and unlock are meant to be called in pairs, as the locking database wrappers
 * do.
 */
package app.database;

import com.sylalor.colornote.data.NoteDatabaseManager;

import java.util.logging.Logger;

class DatabaseLock {

    private static final Logger logger = Logger.getLogger("ColorNote.DatabaseLocking");

    void lock() {
        logger.fine("Locking database...");
        NoteDatabaseManager.acquireReadLock();
        logger.fine("Locking database... Done.");
    }

    void unlock() {
        logger.fine("Unlocking database...");
        NoteDatabaseManager.releaseReadLock();
        logger.fine("Unlocking database... Done.");
    }
}
