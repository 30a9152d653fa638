/*
 * Maps sync exceptions to user-facing strings and builds the last-sync-error status text from
 * values stored in SyncPrefs.
 */
package app.layout;

import android.content.Context;
import android.text.Html;
import android.text.format.DateUtils;

import com.sylalor.colornote.R;
import com.sylalor.colornote.data.SyncPrefs;
import com.sylalor.colornote.sync.errors.AccountNotMatch;
import com.sylalor.colornote.sync.errors.AuthRequired;

import java.io.IOException;

import app.db.errors.DbErrors;
import sm.rpc.RemoteException2;

public class SyncErrorMessages {

    private final Context context;

    public SyncErrorMessages(Context context) {
        this.context = context;
    }

    /**
     * Branches are tested in order, so a type that is also an IOException or RuntimeException is
     * caught by those earlier branches. A RemoteException2 with code 448 yields the
     * duplicated-install message, 446 the auth-required one, and any other code the server's own
     * message. Unmatched types get the generic client error.
     */
    public static String getErrorMessage(Context context, Exception e) {
        String msg;
        if (e instanceof IOException) {
            msg = context.getString(R.string.sync_error_network_error);
        } else if (e instanceof SecurityException) {
            msg = context.getString(R.string.sync_error_security_error);
        } else if (e instanceof RuntimeException) {
            // DbErrors chooses a message id for the exception, with the general sync error as its
            // default.
            int id = DbErrors.getErrorMessageId(e, R.string.sync_error_general);
            msg = context.getString(id);
        } else if (e instanceof AuthRequired) {
            msg = context.getString(R.string.message_sync_error_auth_required);
        } else if (e instanceof RemoteException2) {
            RemoteException2 exception = (RemoteException2) e;
            if (exception.getCode() == 448 ) {
                msg = context.getString(R.string.toast_duplicated_install);
            } else if (exception.getCode() == 446 ) {
                msg = context.getString(R.string.message_sync_error_auth_required);
            } else {
                msg = exception.getErrorMessage();
            }
        } else if (e instanceof AccountNotMatch) {
            msg = context.getString(R.string.message_sync_error_account_not_match);
        } else {
            msg = context.getString(R.string.sync_error_client);
        }
        return msg;
    }

    public String describeError(Exception exception) {
        Context context = this.context;
        return getErrorMessage(context, exception);
    }

    public static CharSequence buildSyncStatusText(Context context) {
        long time = SyncPrefs.getSyncErrorTimeMillis(context);
        String formatted = formatTimestamp(context, time);
        String resourceText = context.getString(R.string.last_sync_error_message, formatted);
        String message = SyncPrefs.getSyncErrorMessage(context);
        // The stored message appears in red on a second line, below the header that embeds the
        // formatted error time.
        String textSpan = "<font color='red'>" + message + "</font>";
        String text = resourceText + "<br/>" + textSpan;
        return Html.fromHtml(text);
    }

    public static String formatTimestamp(Context context, long time) {
        // Abbreviated date and time without the year, used for the stored error time.
        int flags = DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_SHOW_TIME;
        return DateUtils.formatDateTime(context, time, flags);
    }
}
