/*
 * Sends SQLite exceptions to an error reporter, titling each report with the log tag plus the
 * exception class name. Callers pass any exception to handle. Anything that is not an
 * SQLiteException fails the cast and is printed locally instead of reported. For SQLite exceptions
 * whose type is not in a fixed list, the message is a JSON document combining the exception
 * message with a snapshot of the database file and install location from DbStatusCollector. Listed
 * types send only the plain message.
 */
package app.store;

import android.content.Context;
import android.database.sqlite.SQLiteException;

import java.util.HashMap;

import sm.json.JsonCodec;
import sm.log.ErrorReporter;

public class DbErrorReporter {
    private final DbStatusCollector statusCollector;
    private final boolean enabled = true;
    private final ErrorReporter logger;
    private final String logTag;

    DbErrorReporter(DbStatusCollector statusCollector,
            ErrorReporter logger, String logTag) {
        this.statusCollector = statusCollector;
        this.logger = logger;
        this.logTag = logTag;
    }

    public static DbErrorReporter create(Context context, ErrorReporter logger,
            String logTag) {
        DbStatusCollector statusCollector = new DbStatusCollector(context);
        return new DbErrorReporter(statusCollector, logger, logTag);
    }

    /**
     * The status map is built only for types that pass isReportable, so a listed type such as
     * SQLiteFullException skips the file and package lookups. Title example: tag "DB:" with a
     * plain SQLiteException gives "DB:android.database.sqlite.SQLiteException".
     */
    private void report(SQLiteException e) {
        if (isReportable(e)) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("message", e.getMessage());
            // The value may be null when collecting the status failed; it is still put under this
            // key and formatted.
            map.put("NoteDBStatus", statusCollector.collectInfoMap());
            String data = new JsonCodec(true).format(map);

            logger.newReport().title(logTag + e.getClass().getName()).exception(e).message(data).send();
        } else {
            logger.newReport().title(logTag + e.getClass().getName()).exception(e)
                    .message(e.getMessage()).send();
        }
    }

    public void handle(Exception e) {
        try {
            // only handle SQLiteException
            report((SQLiteException) e);
        } catch (RuntimeException e2) {
            // A non-SQLite argument throws ClassCastException at the cast, and any runtime failure
            // inside report, including from the logger, ends up printed here instead of reaching
            // the caller.
            e2.printStackTrace();
        }
    }

    /**
     * Matches on the simple class name, so only these exact class names are excluded. Returns true
     * for types outside the list, such as a plain SQLiteException or
     * SQLiteCantOpenDatabaseException.
     */
    private boolean isReportable(SQLiteException e) {
        String t = e.getClass().getSimpleName();
        return !t.equals("SQLiteOutOfMemoryException")
                && !t.equals("SQLiteFullException")
                && !t.equals("SQLiteBindOrColumnIndexOutOfRangeException")
                && !t.equals("SQLiteDatabaseCorruptException")
                && !t.equals("SQLiteTableLockedException")
                && !t.equals("SQLiteMisuseException")
                && !t.equals("SQLiteDoneException")
                && !t.equals("SQLiteAbortException")
                && !t.equals("SQLiteBlobTooBigException")
                && !t.equals("SQLiteConstraintException")
                && !t.equals("SQLiteDatabaseLockedException")
                && !t.equals("SQLiteDatatypeMismatchException");
    }

}
