/*
 * Wraps one SQLiteDatabase so that writes from different threads run one at a time. Each write
 * method takes a shared fair ReentrantLock, calls the matching SQLiteDatabase method, and releases
 * the lock in a finally block, so an exception still frees it. Reads, raw queries and transaction
 * control go straight to the database without the lock. getDatabase hands out the wrapped instance
 * itself.
 */
package com.sylalor.colornote.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.concurrent.locks.ReentrantLock;

public class LockedDatabase {
    SQLiteDatabase db;
    ReentrantLock lock;

    public LockedDatabase(SQLiteDatabase db) {
        this.db = db;
        // Fair mode gives the lock to waiting threads in roughly arrival order. Because the lock
        // is reentrant, a thread that already holds it can take it again.
        lock = new ReentrantLock(true);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        lock.lock();
        try {
            return db.delete(table, whereClause, whereArgs);
        } finally {
            lock.unlock();
        }
    }

    public void execSql(String sql) {
        lock.lock();
        try {
            db.execSQL(sql);
        } finally {
            lock.unlock();
        }
    }

    public void execSqlWithArgs(String sql, Object[] args) {
        lock.lock();
        try {
            db.execSQL(sql, args);
        } finally {
            lock.unlock();
        }
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        lock.lock();
        try {
            return db.insert(table, nullColumnHack, values);
        } finally {
            lock.unlock();
        }
    }

    public long insertOrThrow(String table, String nullColumnHack, ContentValues values) {
        lock.lock();
        try {
            return db.insertOrThrow(table, nullColumnHack, values);
        } finally {
            lock.unlock();
        }
    }

    public int executeAndCountChanges(String sql, Object[] args) {
        lock.lock();
        try {
            db.execSQL(sql, args);
            // changes() reports the rows touched by the most recent INSERT, UPDATE or DELETE on
            // this connection. It is read while the lock is still held, so no other locked write
            // on this wrapper can replace that count first; the long result is cast to int.
            return (int) DatabaseUtils.longForQuery(db, "SELECT changes()", null);
        } finally {
            lock.unlock();
        }
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        lock.lock();
        try {
            return db.update(table, values, whereClause, whereArgs);
        } finally {
            lock.unlock();
        }
    }

    public void beginTransaction() {
        db.beginTransaction();
    }

    public void endTransaction() {
        db.endTransaction();
    }

    public SQLiteDatabase getDatabase() {
        return db;
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
        return db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    public Cursor queryWithLimit(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
        return db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
    }

    public Cursor rawQuery(String sql, String[] values) {
        return db.rawQuery(sql, values);
    }

    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }
}
