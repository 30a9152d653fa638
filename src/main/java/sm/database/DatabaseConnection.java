/*
 * Read access to the notes database through raw SQL. Both query overloads forward to rawQuery, so
 * an implementation supplies only rawQuery and close.
 */
package sm.database;

import android.database.Cursor;

import app.error.ActionException;

/**
 * A read session on the notes database. Closing it ends the session.
 */
public interface DatabaseConnection {

    Cursor rawQuery(String sql, String[] selectionArgs) throws ActionException;

    void close();

    default Cursor query(String sql, String[] selectionArgs) throws ActionException {
        return rawQuery(sql, selectionArgs);
    }
    /**
     * Null selection arguments suit SQL that has no ? placeholders.
     */
    default Cursor query(String sql) throws ActionException {
        return rawQuery(sql, null);
    }
}
