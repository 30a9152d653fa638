/*
 * Carries out the note list's actions on a selection of notes. The actions that take note ids and
 * a Callback wrap a NoteQuery call in an Operation and run it as a BatchTask on the thread pool,
 * with results arriving through the callback. The actions that take note URIs work synchronously
 * on the calling thread and report failures with a toast or dialog. getCheckedNoteUris reads the
 * selection from a list view, and toNoteIds turns those URIs into the ids the batch actions need.
 */
package app.notes;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.BaseColumns;
import android.util.SparseBooleanArray;
import android.widget.AbsListView;
import android.widget.Toast;

import com.sylalor.colornote.R;
import com.sylalor.colornote.activity.ReminderSettings;
import com.sylalor.colornote.data.NoteQuery;
import com.sylalor.colornote.data.NoteRecord;

import java.util.ArrayList;
import java.util.List;

import sm.assertion.Preconditions;
import app.layout.NoteChecks;
import app.db.errors.DbErrors;
import app.db.errors.ServerException;
import sm.format.ReminderTimes;
import app.notes.BatchOperation.BatchTask;
import app.notes.BatchOperation.Callback;
import app.notes.BatchOperation.ErrorCode;
import app.notes.BatchOperation.Operation;
import app.notify.ColorUtils;
import sm.log.ErrorReporter;
import app.backuplocal.ListRefresher;
import app.sharing.ShareHelper;
import sm.util.Toaster;

import static app.notes.BatchOperation.toErrorCode;

public class NoteBatchActions {

  public static void runOperation(final Context context, final Uri allNotesUri, final List<Long> selectedIds,
      boolean checkPassword,
      final Callback callback) {
    // The SQLite failure is printed and converted to an ErrorCode rather than thrown, so the
    // callback receives FAILURE instead of the exception escaping the background thread.
    new BatchTask(context, allNotesUri, selectedIds, checkPassword, new Operation() {
      @Override
      public BatchOperation.ErrorCode execute(final Context context, final Uri allNotesUri, final List<Long> selectedIds) {
        try {
          NoteQuery.runOperation(context, allNotesUri, selectedIds);
          return ErrorCode.NONE;
        } catch (SQLiteException e) {
          e.printStackTrace();
          return toErrorCode(e);
        }

      }
    }, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  public static void deleteNotes(final Context context, final List<Uri> selectedUris) {
    // Holds the message id of the last failing delete. Every URI is still attempted, and 0 means
    // all of them succeeded.
    int errorCode = 0;
    for (Uri uri : selectedUris) {
      try {
        NoteQuery.deleteNote(context, uri);
      } catch (SQLException e) {
        errorCode = DbErrors.getErrorMessageId(e, R.string.db_error_message_deleting_notes);
      }
    }

    // One dialog or one toast is shown for the whole batch, not one per note.
    if (errorCode != 0) {
      ColorUtils.showErrorDialog(context, R.string.error, errorCode);
    } else {
      Toaster.makeText(context, R.string.message_notes_deleted, Toast.LENGTH_SHORT).show();
    }
  }

  // The actions below are expected to run on a single selected note.
  private final static void checkSingleSelection(final List<Uri> selectedUris) {
    // Allows zero or one URI; a larger selection fails the assertion before any note is touched.
    Preconditions.assertTrue(selectedUris.size() <= 1);
  }

  public static void markNotes(final Context context, final ListRefresher refresher, final List<Uri> selectedUris) {
    checkSingleSelection(selectedUris);
    for (Uri uri : selectedUris) {
      // The record is read before the flags change, and its flags are passed along with 16 and 16.
      // needsRefresh is also given this earlier record.
      NoteRecord record = NoteQuery.getNote(context, uri);
      NoteQuery.updateFlags(context, uri, record.getFlags(), 16, 16);
      if (NoteChecks.needsRefresh(record)) {
        // Sends the same event as hideNotes when the note requires a list refresh.
        refresher.sendEvent(1018);
      }
    }
  }

  public static void emptyNotes(final Context context, final Uri allNotesUri, final List<Long> selectedIds,
      final Callback callback) {
    new BatchTask(context, allNotesUri, selectedIds, false, new Operation() {
      @Override
      public BatchOperation.ErrorCode execute(final Context context, final Uri allNotesUri, final List<Long> selectedIds) {
        try {
          NoteQuery.emptyNotes(context, allNotesUri, selectedIds);
          return ErrorCode.NONE;
        } catch (SQLiteException e) {
          return toErrorCode(e);
        }
      }
    }, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  public static void lockNotes(final Context context, final Uri allNotesUri, final List<Long> selectedIds,
      final String password,
      final boolean remindPinLock, final Callback callback) {
    // remindPinLock doubles as the task's password-check flag. When it is true and NoteQuery
    // reports a check is needed, nothing is locked and the callback gets NEED_PASSWORD_CHECK.
    new BatchTask(context, allNotesUri, selectedIds, remindPinLock, new Operation() {
      @Override
      public BatchOperation.ErrorCode execute(final Context context2, final Uri allNotesUri2, final List<Long> selectedIds2) {
        try {
          // The context, URI and ids come from execute's parameters, which the task fills with the
          // values it was built with; only password is captured from the enclosing method.
          NoteQuery.lockNotes(context2, allNotesUri2, selectedIds2, password);
          return ErrorCode.NONE;
        } catch (SQLiteException e) {
          return toErrorCode(e);
        }

      }
    }, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  public static void resetNotes(final Context context, final List<Uri> selectedUris) {
    for (Uri uri : selectedUris) {
      // Each note's current color is read first and passed to resetNote.
      final int color = NoteQuery.getColor(context, uri);
      NoteQuery.resetNote(context, uri, color);
    }
  }

  public static ArrayList<Uri> getCheckedNoteUris(final AbsListView listView, final Uri allNotesUri) {
    final ArrayList<Uri> result = new ArrayList<Uri>();
    // The sparse array can hold positions whose value is false after being unchecked, so only
    // entries with a true value count.
    final SparseBooleanArray checked = listView.getCheckedItemPositions();
    for (int i = 0; i < checked.size(); i++) {
      if (checked.valueAt(i)) {
        // Adapters may return either NoteRecord objects or cursors. For a cursor, the _ID column
        // of that row is appended to allNotesUri, so id 42 gives allNotesUri/42.
        final Object item = listView.getAdapter().getItem(checked.keyAt(i));
        if (item instanceof NoteRecord) {
          result.add(((NoteRecord) item).getUri());
        } else if (item instanceof Cursor) {
          final Cursor cursor = (Cursor) item;
          result.add(ContentUris.withAppendedId(allNotesUri, cursor.getLong(cursor.getColumnIndex(BaseColumns._ID))));
        } else if (item == null) {
          ErrorReporter.defaultReport().title("INVALID CHEKCED ITEM").message("item = null").send();
        } else {
          ErrorReporter.defaultReport().title("INVALID CHEKCED ITEM").message("item = " + item.getClass().getName()).send();
        }
      }
    }
    return result;
  }

  public static List<Long> toNoteIds(final List<Uri> selectedUris) {
    final List<Long> selectedIds = new ArrayList<Long>();
    for (Uri uri : selectedUris) {
      // parseId reads the trailing path segment, so a URI ending in /42 yields 42.
      selectedIds.add(ContentUris.parseId(uri));
    }
    return selectedIds;
  }

  public static void hideNotes(final Context context, final ListRefresher refresher, final List<Uri> selectedUris) {
    checkSingleSelection(selectedUris);
    // Set when any note fails with ServerException. The loop goes on to the next URI, and a single
    // toast is shown at the end.
    boolean error = false;
    for (Uri uri : selectedUris) {
      try {
        NoteQuery.setHidden(context, uri, true);
        // The note is read after setHidden, so needsRefresh sees the record after the change.
        NoteRecord note = NoteQuery.getNote(context, uri);
        if (NoteChecks.needsRefresh(note)) {
          refresher.sendEvent(1018);
        }
      } catch (ServerException e) {
        error = true;
      }
    }
    if (error) {
      Toaster.makeText(context, R.string.error, Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Unlike hideNotes, it accepts any number of URIs and sends no refresh event.
   */
  public static void unhideNotes(final Context context, final List<Uri> selectedUris) {
    boolean error = false;
    for (Uri uri : selectedUris) {
      try {
        NoteQuery.setHidden(context, uri, false);
      } catch (ServerException e) {
        error = true;
      }
    }
    if (error) {
      Toaster.makeText(context, R.string.error, Toast.LENGTH_LONG).show();
    }
  }

  public static void purgeNotes(final Context context, final List<Uri> selectedUris) {
    checkSingleSelection(selectedUris);
    for (Uri uri : selectedUris) {
      NoteQuery.purgeNote(context, uri);
    }
  }

  public static void cancelReminders(final Context context, final Uri allNotesUri, final List<Long> selectedIds,
      final Callback callback) {
    new BatchTask(context, allNotesUri, selectedIds, false, new Operation() {
      @Override
      public BatchOperation.ErrorCode execute(final Context context, final Uri allNotes, final List<Long> selectedIds) {
        try {
          NoteQuery.cancelReminders(context, allNotes, selectedIds);
        } catch (SQLiteException e) {
          return toErrorCode(e);
        }
        return ErrorCode.NONE;
      }
    }, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  public static void verifyNotes(final Context context, final Uri allNotesUri, final List<Long> selectedIds,
      final Callback callback) {
    new BatchTask(context, allNotesUri, selectedIds, false, new Operation() {
      @Override
      public BatchOperation.ErrorCode execute(final Context context, final Uri allNotes, final List<Long> selectedIds) {
        ErrorCode result = ErrorCode.NONE;
        // Every id is checked even after a failure. result keeps the code of the last failing
        // note, and a note that fails verification without an exception counts as UNKNOWN. For
        // example, ids [1,2,3] where 2 returns false and 3 throws a disk-full error yield
        // DISK_FULL.
        for (Long id : selectedIds) {
          Uri uri = ContentUris.withAppendedId(allNotes, id);
          try {
            if (!NoteQuery.verifyNote(context, uri)) {
              result = ErrorCode.UNKNOWN;
            }
          } catch (SQLiteException e) {
            result = toErrorCode(e);
          }

        }
        return result;
      }
    }, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  public static void setNotesColor(final Context context, final Uri allNotesUri, final List<Long> selectedIds,
      final int color,
      final Callback callback) {
    new BatchTask(context, allNotesUri, selectedIds, false, new Operation() {
      @Override
      public BatchOperation.ErrorCode execute(final Context context, final Uri allNotesUri, final List<Long> selectedIds) {
        ErrorCode result = ErrorCode.NONE;
        // As in verifyNotes, the loop continues past failures and returns the last failure's code.
        // Notes other than the failing one are still processed.
        for (Long id : selectedIds) {
          Uri uri = ContentUris.withAppendedId(allNotesUri, id);
          try {
            // The previous color is read per note and handed to setColor together with the new
            // one.
            int oldColor = NoteQuery.getColor(context, uri);
            NoteQuery.setColor(context, uri, color, oldColor);
          } catch (SQLiteException e) {
            result = toErrorCode(e);
          }
        }
        return result;
      }
    }, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  public static void scheduleReminder(final Activity activity, final List<Uri> selectedUris) {
    // Needs a non-empty list, since get(0) throws on an empty one; only the first URI is used.
    NoteRecord note = NoteQuery.getNote(activity, selectedUris.get(0));
    ReminderTimes reminder = ReminderTimes.forType(note.getNoteType());
    // Any RuntimeException from building the subject and body or from starting the share shows a
    // generic error toast.
    try {
      ShareHelper.share(activity, note.getTitle(),
          reminder.toSubject(note.getText(activity, false)),
          reminder.toBody(note.getText(activity, false)));
    } catch (RuntimeException e) {
      Toaster.makeText(activity, R.string.error, Toast.LENGTH_LONG).show();
    }
  }

  public static void openReminderSettings(final Activity activity, final List<Uri> selectedUris) {
    NoteRecord note = NoteQuery.getNote(activity, selectedUris.get(0));

    // The settings screen receives the note's id, its folder and each reminder field as extras,
    // keyed by BaseColumns._ID and the literal names below.
    Intent i = new Intent(activity, ReminderSettings.class);
    i.putExtra(BaseColumns._ID, note.getId());
    i.putExtra("folder_id", note.getFolderId());
    i.putExtra("reminder_type", note.getReminderType());
    i.putExtra("reminder_repeat", note.getReminderRepeat());
    i.putExtra("reminder_base", note.getReminderBase());
    i.putExtra("reminder_date", note.getReminderDate());
    i.putExtra("reminder_repeat_ends", note.getReminderRepeatEnds());

    activity.startActivity(i);
  }

  public static void restoreNotes(final Context context, final Uri allNotesUri, final List<Long> selectedIds,
      final Callback callback) {
    new BatchTask(context, allNotesUri, selectedIds, false, new Operation() {
      @Override
      public BatchOperation.ErrorCode execute(final Context context, final Uri allNotesUri, final List<Long> selectedIds) {
        try {
          NoteQuery.restoreNotes(context, allNotesUri, selectedIds);
          return ErrorCode.NONE;
        } catch (SQLiteException e) {
          return toErrorCode(e);
        }
      }
    }, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  public static void clearNoteFlags(final Context context, final List<Uri> selectedUris) {
    for (Uri uri : selectedUris) {
      // Passes the current flags with 0 and 16, where markNotes passes 16 and 16.
      NoteQuery.updateFlags(context,
          uri,
          NoteQuery.getFlags(context, uri),
          0,
          16);
    }
  }

  public static void eraseNotes(final Context context, final List<Uri> selectedUris) {
    checkSingleSelection(selectedUris);
    // Same handling as hideNotes: all URIs are tried, and any ServerException leads to one error
    // toast at the end.
    boolean error = false;
    for (Uri uri : selectedUris) {
      try {
        NoteQuery.eraseNote(context, uri);
      } catch (ServerException e) {
        error = true;
      }
    }
    if (error) {
      Toaster.makeText(context, R.string.error, Toast.LENGTH_LONG).show();
    }
  }
}
