/*
 * Classifies a Throwable as a full disk, an oversized binder transaction or a database open
 * failure, and maps it to a user-facing string resource id. The type checks look only at the
 * throwable itself and its direct cause, so a SQLiteFullException wrapped two levels deep is not
 * recognised.
 */
package app.db.errors;

import android.database.sqlite.SQLiteFullException;
import android.os.TransactionTooLargeException;

import com.sylalor.colornote.R;

public class DbErrors {
    public static boolean isDiskFull(Throwable e) {
        if (e instanceof SQLiteFullException) {
            return true;
        }
        if (e.getCause() instanceof SQLiteFullException) {
            return true;
        }

        return false;
    }
    public static boolean isTransactionTooLarge(Throwable e) {
        if (e instanceof TransactionTooLargeException) {
            return true;
        }
        if (e.getCause() instanceof TransactionTooLargeException) {
            return true;
        }

        return false;
    }

    /**
     * A disk-full error takes priority over an open failure when both match. Anything else returns
     * defaultMessage unchanged.
     */
    public static int getErrorMessageId(Throwable e, int defaultMessage) {
        if (isDiskFull(e)) {
            return R.string.storage_location_no_space_left;
        }
        if(isOpenFailure(e)) {
            return R.string.file_access_denied;
        }
        return defaultMessage;
    }

    public static boolean isOpenFailure(Throwable e) {
        if (e.getMessage() == null) return false;
        return e.getMessage().contains("Could not open the database");
    }
}
