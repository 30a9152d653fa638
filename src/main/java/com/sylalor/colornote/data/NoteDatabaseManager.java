/*
 * Hands out LockedDatabase wrappers over the helper's readable or writable database, reusing one
 * wrapper while the underlying SQLiteDatabase object stays the same. It also exposes a read/write
 * lock that callers acquire and release around database work.
 */
package com.sylalor.colornote.data;

import android.database.sqlite.SQLiteDatabase;

import java.util.concurrent.locks.ReentrantReadWriteLock;

public class NoteDatabaseManager {
    private final NoteProvider.DatabaseHelper openHelper;
    /**
     * Static, so every manager instance shares it; each acquire must be matched by a release of
     * the same kind.
     */
    private static ReentrantReadWriteLock dbLock = new ReentrantReadWriteLock();
    private LockedDatabase cachedSession;

    public NoteDatabaseManager(NoteProvider.DatabaseHelper openHelper) {
        this.openHelper = openHelper;
    }

    private LockedDatabase sessionFor(SQLiteDatabase db) {
        if (cachedSession == null || cachedSession.db != db) {
            cachedSession = new LockedDatabase(db);
        }
        return cachedSession;
    }

    public LockedDatabase readSession() {
        return sessionFor(openHelper.getReadableDatabase());
    }

    public LockedDatabase writeSession() {
        return sessionFor(openHelper.getWritableDatabase());
    }

    public static void acquireReadLock() {
        dbLock.readLock().lock();
    }

    public static void acquireWriteLock() {
        dbLock.writeLock().lock();
    }

    public static void releaseReadLock() {
        dbLock.readLock().unlock();
    }

    public static void releaseWriteLock() {
        dbLock.writeLock().unlock();
    }
}
