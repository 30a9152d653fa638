/*
 * Shows notes dated today in a DateNotesDialog over an activity that sets no content view of its
 * own. Each resume queries today's notes into a cursor, shows the list dialog over it and starts a
 * high-priority background task that marks notes checked against the current time; each pause
 * dismisses the list and closes the cursor. Picking a note opens it, and the focus callback opens
 * an add-new menu whose choice starts a reminder insert. Cancelling the list finishes the
 * activity, while cancelling the menu returns to a fresh list.
 */
package com.sylalor.colornote.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.database.Cursor;
import android.os.Bundle;

import com.sylalor.colornote.data.NoteColumns;
import com.sylalor.colornote.data.NoteQuery;

import app.layout.NoteChecks;
import sm.dialog.DateNotesDialog;
import app.store.IntentFactory;
import app.menu.MenuFactory;
import app.menu.MenuItemListener;
import app.notify.BackgroundTask;
import app.notify.CalendarUtils;

public class Today extends ThemeTransparentActivity implements DateNotesDialog.DateNotesCallback {
   /**
    * Open only between onResume and onPause; the list dialog reads from it, so it is closed only
    * after that dialog is dismissed.
    */
   Cursor cursor;
   Dialog listDialog;
   Dialog pickerDialog;
   boolean listDialogShown = false;
   boolean pickerDialogShown = false;
   OnCancelListener finishOnCancel = new OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialog) {
         Today.this.finish();
      }
   };
    /**
     * Backing out of the add-new menu rebuilds today's list from the current cursor instead of
     * finishing.
     */
    OnCancelListener reopenOnCancel = new OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            Today.this.showTodayDialog(1);
        }
    };

    @Override
    public void onNoteSelected(long noteId) {
        openTodayNote(noteId);
    }

    @Override
    public void onUpClick() {
    }

    @Override
    public void onNavClick() {
    }

    private class RefreshTodayTask extends BackgroundTask<String, Integer, Long> {
        RefreshTodayTask() {
            super(TaskPriority.HIGH);
        }

        @Override
        protected Long doInBackground(String... params) {
            NoteChecks.markNotesChecked(Today.this, System.currentTimeMillis());
            return Long.valueOf(0);
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        @Override
        protected void onPostExecute(Long result) {
        }
    }

    public void openTodayNote(long noteId) {
        startActivity(IntentFactory.viewNoteIntent(this, NoteColumns.Notes.CONTENT_URI, noteId, "TODAY"));
    }

    /**
     * The label id comes from the add-new menu, and the new reminder is stamped with the current
     * time.
     */
    public void openPickedNote(int mLabelId) {
        startActivity(IntentFactory.insertReminderIntent(this, NoteColumns.Notes.CONTENT_URI, mLabelId, 0, System.currentTimeMillis()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate because the base class creates the theme manager there.
        applyTheme(2);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // The cursor opened in onResume is closed here and cleared, so each resume opens a fresh
        // query and a paused activity holds no open cursor. The list dialog reading it is
        // dismissed first; onResume shows it again.
        if (this.listDialogShown) {
            if (this.listDialog != null) {
                this.listDialog.dismiss();
                this.listDialog = null;
            }
            this.listDialogShown = false;
        }
        if (!(this.cursor == null || this.cursor.isClosed())) {
            this.cursor.close();
            this.cursor = null;
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.cursor = NoteQuery.queryByDate(this, System.currentTimeMillis(), true);
        // The cursor must be assigned before this call, since the list dialog is handed it.
        showTodayDialog(1);
        // A new task per resume, so notes are checked against the time of each return.
        new RefreshTodayTask().execute(new String[0]);
    }

    @Override
    protected void onStop() {
        // The picker is dismissed on stop so it does not outlive the activity's visible period;
        // the list dialog is already gone with onPause, and onResume shows it again.
        if (this.pickerDialogShown) {
            if (this.pickerDialog != null) {
                this.pickerDialog.dismiss();
                this.pickerDialog = null;
            }
            this.pickerDialogShown = false;
        }
        super.onStop();
    }

    @Override
    public void onFocusClick() {
        showTodayDialog(2);
    }

    // 1 shows today's notes, 2 shows the add-new picker
    void showTodayDialog(int type) {
        Dialog dialog = null;
        switch (type) {
            case 1:
                DateNotesDialog datedNotesDialog = DateNotesDialog.createForToday(this);
                dialog = datedNotesDialog;
                dialog.setOnCancelListener(this.finishOnCancel);
                datedNotesDialog.showCursorForDate(CalendarUtils.today(), this.cursor);
                this.listDialogShown = true;
                this.listDialog = dialog;
                break;
            case 2:
                // Choosing any menu item starts a new reminder note with that item's label id and
                // reports the selection handled.
                dialog = MenuFactory.createAddNewMenu(this, new MenuItemListener() {
                    @Override
                    public boolean onMenuItemSelected(int mLabelId, String feature, MenuSource Source) {
                        Today.this.openPickedNote(mLabelId);
                        return true;
                    }
                }, null).createDialog(this);
                dialog.setOnCancelListener(this.reopenOnCancel);
                this.pickerDialogShown = true;
                this.pickerDialog = dialog;
                break;
        }
        dialog.show();
    }
}
