/*
 * Abstract ListRefresher screen that answers a DateNotesDialog: a note picked in the day's list is
 * opened through openNote, and focus clicks and context-menu requests are accepted and ignored. A
 * subclass overrides those only when it needs them.
 */
package sm.backuplocal;

import android.view.ContextMenu;
import android.view.View;

import app.backuplocal.ListRefresher;
import sm.dialog.DateNotesDialog;

/**
 * A note screen that shows one day's notes in a DateNotesDialog and takes its picks.
 */
public abstract class NoteListHost extends ListRefresher implements DateNotesDialog.DateNotesCallback,
        View.OnCreateContextMenuListener {

    @Override
    public void onNoteSelected(long id) {
        openNote(id);
    }

    @Override
    public void onFocusClick() {
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    }
}
