/*
 * Runs one note operation on a background thread and reports its outcome to a callback on the UI
 * thread. A caller supplies an Operation that returns an ErrorCode. BatchTask first checks, when
 * asked to, whether the selected notes need a password. It then runs the operation and maps the
 * outcome to a ResultCode. toErrorCode turns a SQLite exception into an ErrorCode, and
 * getErrorMessage turns that code into a string resource id.
 */
package app.notes;

import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.AsyncTask;

import com.sylalor.colornote.R;
import com.sylalor.colornote.data.NoteQuery;

import java.util.List;

import app.db.errors.DbErrors;

public class BatchOperation {
  public static enum ErrorCode {
    NONE,
    UNKNOWN,
    DISK_FULL,
    CANT_OPEN_DB
  };

  public static enum ResultCode {
    SUCCESS,
    FAILURE,
    NEED_PASSWORD_CHECK
  }

  public interface Callback {
    void onStart();

    void onResult(ResultCode result, ErrorCode errorCode);
  }

  public static interface Operation {
    ErrorCode execute(final Context context, final Uri allNotesUri, final List<Long> selectedIds);
  }

  /**
   * As an AsyncTask, each instance may be executed only once. onStart fires before the background
   * work and onResult after it, both on the UI thread and only when a callback is given.
   */
  static class BatchTask extends AsyncTask<Void, Integer, Integer> {

    private Operation operation;
    private List<Long> noteIds;
    private Callback callback;
    private Context context;
    private Uri uri;
    private boolean checkPassword;
    /**
     * Stays NONE unless the operation reports an error, so onPostExecute can hand the failing code
     * to the callback.
     */
    private ErrorCode errorCode = ErrorCode.NONE;

    BatchTask(final Context context, final Uri allNotesUri, final List<Long> selectedIds, boolean checkPassword,
        Operation operation,
        Callback callback) {
      this.context = context;
      this.uri = allNotesUri;
      this.noteIds = selectedIds;
      this.callback = callback;
      this.operation = operation;
      this.checkPassword = checkPassword;
    }

    // Returns 0 on success, 1 on failure and 2 when a password check is needed first.
    @Override
    protected Integer doInBackground(Void... params) {
      // The password check short-circuits: when a check is needed, the operation is never
      // executed.
      if (checkPassword && NoteQuery.needsPasswordCheck(context, uri, noteIds)) {
        return 2;
      }

      ErrorCode result = operation.execute(context, uri, noteIds);
      if (result != ErrorCode.NONE) {
        errorCode = result;
      }
      if (errorCode != ErrorCode.NONE) {
        return 1;
      }
      return 0;
    }

    @Override
    protected void onPostExecute(Integer result) {
      if (callback != null) {
        // Success and password-check results carry a null ErrorCode; only FAILURE passes the
        // recorded code.
        if (result == 0) {
          callback.onResult(ResultCode.SUCCESS, null);
        } else if (result == 2) {
          callback.onResult(ResultCode.NEED_PASSWORD_CHECK, null);
        } else if (result == 1) {
          callback.onResult(ResultCode.FAILURE, errorCode);
        }
      }
    }

    @Override
    protected void onPreExecute() {
      if (callback != null) {
        callback.onStart();
      }
    }
  }

  public static ErrorCode toErrorCode(SQLiteException e) {
    // Disk-full is tested first, so an exception matching both checks maps to DISK_FULL; anything
    // unrecognised becomes UNKNOWN.
    if (DbErrors.isDiskFull(e)) {
      return ErrorCode.DISK_FULL;
    }
    if (DbErrors.isOpenFailure(e)) {
      return ErrorCode.CANT_OPEN_DB;
    }
    return ErrorCode.UNKNOWN;
  }

  public static int getErrorMessage(ErrorCode errorCode, int defaultErrorMessage) {
    // Returns 0 for NONE, meaning no message. UNKNOWN falls to the default, so
    // getErrorMessage(UNKNOWN, x) returns x.
    switch (errorCode) {
      case NONE:
        return 0;
      case DISK_FULL:
        return R.string.db_error_message_disk_full;
      case CANT_OPEN_DB:
        return R.string.db_error_message_cant_open_db;
      default:
        return defaultErrorMessage;
    }
  }

}
