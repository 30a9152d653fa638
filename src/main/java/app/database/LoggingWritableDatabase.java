/*
 * Decorates a database transaction by logging each operation and its arguments, forwarding the
 * call, and then logging the result. Writes and transaction markers are logged at FINE, while raw
 * queries, returned cursors and returned values go to FINER. A logger set to FINE therefore shows
 * changes without the query detail. Each method returns exactly what the delegate returned.
 */
package app.database;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.logging.Level;
import java.util.logging.Logger;

import sm.database.DatabaseTransaction;
import app.error.ActionException;
import app.notify.Strings;

public class LoggingWritableDatabase implements DatabaseTransaction {

    private final Logger logger = Logger.getLogger("ColorNote.DatabaseLogging");
    private final DatabaseTransaction delegate;

    public LoggingWritableDatabase(DatabaseTransaction delegate) {
        this.delegate = delegate;
    }

    /**
     * Logs the column names of a returned cursor without moving it, then gives the same cursor
     * back to the caller.
     */
    private Cursor logCursorResult(Cursor cursor) {
        logger.log(Level.FINER, "- returns a cursor: ");
        logger.log(Level.FINER, "  - columns: " + Strings.join(", ", cursor.getColumnNames()));
        return cursor;
    }

    @Override
    public int delete(String table, String selection, String[] selectionArgs) throws ActionException {
        logger.log(Level.FINE, "deleting:");
        logger.log(Level.FINE, "- table: " + table);
        logger.log(Level.FINE, "- where: " + selection);
        // Argument lists are logged only when non-null and non-empty, so an absent array is never
        // joined.
        if (selectionArgs != null && selectionArgs.length > 0) {
            logger.log(Level.FINE, "- whereArgs: " + Strings.join(", ", selectionArgs));
        }
        return logIntResult(delegate.delete(table, selection, selectionArgs));
    }

    @Override
    public void endTransaction() throws ActionException {
        // The end marker is logged after the delegate call, so it does not appear when ending the
        // transaction throws.
        delegate.endTransaction();
        logger.log(Level.FINE, "==== TXN End =====");
    }

    @Override
    public void beginTransaction() throws ActionException {
        // The begin marker is logged before the call, so it appears even if beginning fails.
        logger.log(Level.FINE, "==== TXN Begin ===");
        delegate.beginTransaction();
    }

    @Override
    public void setTransactionSuccessful() throws ActionException {
        logger.log(Level.FINE, "---- TXN Success -");
        delegate.setTransactionSuccessful();
    }

    @Override
    public void execSQL(String sql, Object[] args) throws ActionException {
        logger.log(Level.FINE, "executing (raw):");
        logger.log(Level.FINE, "- sql: " + sql);
        if (args != null && args.length > 0) {
            // Elements are converted by string concatenation, which turns a null element into the
            // text "null" instead of throwing.
            String[] logging = new String[args.length];
            for (int i = 0; i < args.length; i++) {
                logging[i] = args[i] + "";
            }
            logger.log(Level.FINE, "- args: " + Strings.join(", ", logging));
        }
        delegate.execSQL(sql, args);
    }

    @Override
    public long insert(String table, String nullColumnHack, ContentValues values) throws ActionException {
        logger.log(Level.FINE, "inserting into:");
        logger.log(Level.FINE, "- table: " + table);
        // ContentValues are logged through their toString.
        logger.log(Level.FINE, "- values: " + values);
        return logLongResult(delegate.insert(table, nullColumnHack, values));
    }

    @Override
    public int update(String table, ContentValues values, String whereClause,
            String[] whereArgs) throws ActionException {
        logger.log(Level.FINE, "updating:");
        logger.log(Level.FINE, "- table: " + table);
        logger.log(Level.FINE, "- values: " + values);
        logger.log(Level.FINE, "- where: " + whereClause);
        if (whereArgs != null && whereArgs.length > 0) {
            logger.log(Level.FINE, "- whereArgs: " + Strings.join(", ", whereArgs));
        }
        return logIntResult(delegate.update(table, values, whereClause, whereArgs));
    }

    @Override
    public int executeUpdate(String sql, Object[] bindArgs) throws ActionException {
        logger.log(Level.FINE, "updating (raw):");
        logger.log(Level.FINE, "- sql: " + sql);
        if (bindArgs != null && bindArgs.length > 0) {
            String[] logging = new String[bindArgs.length];
            for (int i = 0; i < bindArgs.length; i++) {
                logging[i] = bindArgs[i] + "";
            }
            logger.log(Level.FINE, "- args: " + Strings.join(", ", logging));
        }
        return logIntResult(delegate.executeUpdate(sql, bindArgs));
    }

    @Override
    public Cursor rawQuery(String sql, String[] stringArgs) throws ActionException {
        logger.log(Level.FINER, "querying (raw):");
        logger.log(Level.FINER, "- sql: " + sql);
        if (stringArgs != null && stringArgs.length > 0) {
            logger.log(Level.FINER, "- stringArgs: " + Strings.join(", ", stringArgs));
        }
        return logCursorResult(delegate.rawQuery(sql, stringArgs));
    }

    /**
     * Logs the delegate's count and returns it unchanged, so each wrapped call stays a single
     * return expression.
     */
    private int logIntResult(int result) {
        logger.log(Level.FINER, "- returns: " + result);
        return result;
    }

    private long logLongResult(long result) {
        logger.log(Level.FINER, "- returns: " + result);
        return result;
    }

    @Override
    public void close() {
        // Close is forwarded without being logged.
        delegate.close();
    }
}
