/*
 * Shows the notes list inside Main or a widget's setup screen and runs batch actions on a
 * selection. onCreateView builds the ScreenGridList from the saved group and layout modes, and the
 * ListRefresher hooks pass colour, group and layout changes on to it. A selection brings up the
 * bottom menu. Its taps read the checked uris into selectedUris, start a NoteBatchActions call and
 * end the action mode. Changes come back as EVENT_NOTES_CHANGED, which reloads the list; locked
 * notes first go through a password dialog.
 */
package sm.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.sylalor.colornote.R;
import com.sylalor.colornote.activity.Main;
import com.sylalor.colornote.activity.NoteWidgetConfigure;
import com.sylalor.colornote.data.NoteColumns;
import com.sylalor.colornote.data.NoteQuery;
import com.sylalor.colornote.data.NoteRecord;
import com.sylalor.colornote.data.Preferences;
import com.sylalor.colornote.dialog.DialogFactory;
import com.sylalor.colornote.dialog.PasswordDialog;
import com.sylalor.colornote.view.ScreenGridList;

import java.security.GeneralSecurityException;
import java.util.ArrayList;

import app.backuplocal.ListRefresher;
import app.icons.ColorTheme;
import app.layout.AppSettings;
import app.menu.MenuBuilder;
import app.notes.BatchOperation;
import app.notes.NoteBatchActions;
import app.notify.ColorUtils;
import sm.widget.BottomMenu;

/**
 * The notes screen: the list or grid of notes, filtered by colour and grouped by the sort mode.
 */
public class NoteListFragment extends ListRefresher {
    /**
     * Null until onCreateView runs, which is why getScreenListView and sendEvent check it.
     */
    ScreenGridList screen;

    public static NoteListFragment newInstance() {
        return new NoteListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot stays false because the fragment manager adds the returned view to the
        // container.
        View view = inflater.inflate(R.layout.note_list_fragment, container, false);
        viewHolder.bindViews(view, this);
        Context context = getActivity();
        // Group mode is stored per category and read with queryState.category, while layout mode
        // is one setting for all. Both go into queryState before setup receives it.
        queryState.groupMode = Preferences.getGroupMode(context, queryState.category);
        queryState.layoutMode = Preferences.getLayoutMode(context);
        screen = view.findViewById(R.id.screen_grid_list);
        screen.setup(this, false, queryState, 0);
        screen.setListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // A widget's configuration screen takes the picked note instead of opening it.
                if (getActivity() instanceof NoteWidgetConfigure) {
                    ((NoteWidgetConfigure) getActivity()).applyNoteToWidget(id);
                } else {
                    openNote(id);
                }
            }
        });
        screen.setMultiChoiceModeListener(getMultiChoiceListener());
        // A tap on the empty list acts as the add button: it opens the add menu in Main and does
        // nothing in other hosts.
        screen.setEmptyClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFabClick();
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first load waits until onCreateView has set up the screen.
        screen.reloadCursor(true);
    }

    @Override
    public int getDisplayType() {
        // Returns 0 inside Main and 1 in any other host, such as the widget setup screen.
        return getActivity() instanceof Main ? 0 : 1;
    }

    @Override
    protected AbsListView getScreenListView() {
        return screen == null ? null : screen.getCurrentView();
    }

    public ScreenGridList getScreen() {
        return screen;
    }

    @Override
    protected void onThemeChanged(Context context, ColorTheme theme) {
        screen.applyTheme();
        viewHolder.onThemeChanged(theme);
    }

    @Override
    protected void setColorFilter(int colorIndex) {
        screen.setSortOrder(colorIndex);
    }

    @Override
    protected void setGroupMode(int groupMode) {
        screen.setGroupMode(groupMode, true);
    }

    @Override
    protected void setLayoutMode(int layoutMode) {
        screen.setLayoutMode(layoutMode);
    }

    @Override
    public void sendEvent(int event) {
        super.sendEvent(event);
        // Other events only reach ListRefresher. Before the view exists there is no list to
        // reload.
        if (event == EVENT_NOTES_CHANGED && screen != null) {
            screen.reloadCursor(false);
        }
    }

    @Override
    public void onFabClick() {
        if (getActivity() instanceof Main) {
            ((Main) getActivity()).showAddNewMenu();
        }
    }

    @Override
    public void showMenu(MenuBuilder menu) {
        menu.setTitle(getString(R.string.app_name));
        menu.addToolbarItem(R.id.menu_view_options, R.raw.ic_labels, R.string.button_view);
        menu.addToolbarItem(R.id.menu_calendar, R.raw.ic_note_text, R.string.menu_calendar);
        menu.addItem(R.id.menu_search, R.raw.ic_labels, R.string.menu_search);
        menu.addItem(R.id.menu_trash, R.raw.ic_note_checklist, R.string.trash_title);
    }

    @Override
    public void setMenu(MenuBuilder menu) {
    }

    @Override
    public void hideMenu(MenuBuilder menu) {
    }

    @Override
    public boolean onMenuItemSelected(int id, String text, MenuSource source) {
        // Calendar, search and trash need Main's pages. In any other host they fall through to
        // false, which leaves the item unhandled.
        if (id == R.id.menu_view_options) {
            showViewOptions();
            return true;
        } else if (id == R.id.menu_calendar && getActivity() instanceof Main) {
            ((Main) getActivity()).showPage(Main.PAGE_CALENDAR);
            return true;
        } else if (id == R.id.menu_search && getActivity() instanceof Main) {
            ((Main) getActivity()).showPage(Main.PAGE_SEARCH);
            return true;
        } else if (id == R.id.menu_trash && getActivity() instanceof Main) {
            ((Main) getActivity()).showPage(Main.PAGE_TRASH);
            return true;
        }
        return false;
    }

    @Override
    protected BottomMenu createBottomMenu() {
        // Calls getView, so this must run only while the view exists.
        return new BottomMenu(getActivity(), getView().findViewById(R.id.bottom_menu_container), R.layout.bottom_menu);
    }

    /**
     * The batch actions on the selected notes, as the recycle bin's: delete, colour and lock work on
     * several notes; archive and reminder on one (checkSingleSelection).
     */
    @Override
    protected boolean setupBottomMenu(BottomMenu menu) {
        // Lock and Unlock, and Archive and Unarchive, are all added here; onPrepareBottomMenu
        // shows one item of each pair.
        menu.setCallback(menuCallback);
        menu.addItem(R.id.menu_delete, R.string.menu_move_to_trash, R.raw.ic_note_text);
        menu.addItem(R.id.menu_color, R.string.editor_color, R.raw.ic_labels);
        menu.addItem(R.id.menu_lock, R.string.menu_lock, R.raw.ic_cell_lock);
        menu.addItem(R.id.menu_unlock, R.string.menu_unlock, R.raw.ic_cell_lock);
        menu.addItem(R.id.menu_archive, R.string.editor_menu_archive, R.raw.ic_raw_0f);
        menu.addItem(R.id.menu_unarchive, R.string.editor_menu_unarchive, R.raw.ic_raw_4c);
        menu.addItem(R.id.menu_editor_reminder, R.string.editor_menu_reminder, R.raw.ic_raw_32);
        return true;
    }

    /** Unlock takes Lock's place while a locked note is selected, Unarchive Archive's for an archived one. */
    @Override
    protected boolean onPrepareBottomMenu(BottomMenu menu) {
        if (menu == null) {
            return false;
        }
        // Runs one getNote query per selected note. A note that is not found counts as neither
        // locked nor archived.
        ArrayList<Uri> uris = screen.getSelectedUris(NoteColumns.Notes.CONTENT_URI);
        boolean locked = false;
        boolean archived = false;
        for (Uri uri : uris) {
            NoteRecord note = NoteQuery.getNote(getActivity(), uri);
            locked |= note != null && note.isLocked();
            archived |= note != null && note.isArchived();
        }
        boolean single = uris.size() == 1;
        // Example: two notes, one locked and one archived, show Unlock and Unarchive but not
        // Archive or Reminder, since two is not a single note. An empty selection shows Lock but
        // no archive or reminder item. Delete and Colour are never hidden here.
        menu.setItemVisible(R.id.menu_lock, !locked);
        menu.setItemVisible(R.id.menu_unlock, locked);
        menu.setItemVisible(R.id.menu_archive, single && !archived);
        menu.setItemVisible(R.id.menu_unarchive, archived);
        menu.setItemVisible(R.id.menu_editor_reminder, single);
        return false;
    }

    /** The notes of the last batch action; a password asked for afterwards still unlocks these. */
    private ArrayList<Uri> selectedUris = new ArrayList<Uri>();

    /**
     * Actions that change notes at once end the action mode and send EVENT_NOTES_CHANGED at the
     * bottom. Colour, lock and unlock return early because their work ends later, in
     * operationCallback.
     */
    private final BottomMenu.Callback menuCallback = new BottomMenu.Callback() {
        @Override
        public boolean onItemSelected(int itemId) {
            // The selection is read again from the list's checked items on every tap.
            selectedUris = screen.getSelectedUris(NoteColumns.Notes.CONTENT_URI);
            Activity activity = getActivity();
            if (itemId == R.id.menu_delete) {
                NoteBatchActions.deleteNotes(activity, selectedUris);
            } else if (itemId == R.id.menu_color) {
                // The dialog ends the action mode only when a colour is picked; cancelling it
                // leaves the selection in place.
                showColorDialog();
                return true;
            } else if (itemId == R.id.menu_lock || itemId == R.id.menu_unlock) {
                // Notes are locked with the master password; a selection holding a locked note
                // comes back as NEED_PASSWORD_CHECK, and its password then unlocks it.
                NoteBatchActions.lockNotes(activity, NoteColumns.Notes.CONTENT_URI,
                        NoteBatchActions.toNoteIds(selectedUris), null, true, operationCallback);
                // Lock and Unlock make the same call. There is no reload here, because onResult
                // sends EVENT_NOTES_CHANGED when the batch ends.
                finishActionMode();
                return true;
            } else if (itemId == R.id.menu_archive) {
                // markNotes also receives this fragment.
                NoteBatchActions.markNotes(activity, NoteListFragment.this, selectedUris);
            } else if (itemId == R.id.menu_unarchive) {
                NoteBatchActions.clearNoteFlags(activity, selectedUris);
            } else if (itemId == R.id.menu_editor_reminder) {
                NoteBatchActions.openReminderSettings(activity, selectedUris);
            } else {
                // An unknown id keeps the action mode open and leaves the tap to other handlers.
                return false;
            }
            finishActionMode();
            sendEvent(EVENT_NOTES_CHANGED);
            return true;
        }
    };

    private final BatchOperation.Callback operationCallback = new BatchOperation.Callback() {
        @Override
        public void onStart() {
            // Progress stays visible while the batch runs; onResult hides it first.
            getSelectionHost().showProgress();
        }

        @Override
        public void onResult(BatchOperation.ResultCode resultCode, BatchOperation.ErrorCode errorCode) {
            // The batch can finish after the fragment has detached; then there is nothing to update.
            // Otherwise the list is reloaded once the notes are changed.
            if (getActivity() == null) {
                return;
            }
            getSelectionHost().hideProgress();
            if (resultCode == BatchOperation.ResultCode.NEED_PASSWORD_CHECK) {
                // A copy is passed because the next menu tap replaces selectedUris while the
                // dialog is open. No reload happens here: a correct password reloads the list in
                // validate.
                askPasswordToUnlock(new ArrayList<Uri>(selectedUris));
                return;
            }
            if (resultCode == BatchOperation.ResultCode.FAILURE) {
                // Passes warn_unexpected_error along with the error code; a result of 0 shows no
                // dialog.
                int errorMsg = BatchOperation.getErrorMessage(errorCode, R.string.warn_unexpected_error);
                if (errorMsg != 0) {
                    ColorUtils.showErrorDialog(getActivity(), R.string.error, errorMsg);
                }
            }
            // The list reloads after a failure too, so any notes that did change show up.
            sendEvent(EVENT_NOTES_CHANGED);
        }
    };

    /** The picked colour goes to every selected note in one batch. */
    private void showColorDialog() {
        new AlertDialog.Builder(getActivity()).setTitle(R.string.editor_color).setItems(R.array.editor_color_names,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finishActionMode();
                        // which is the row picked in editor_color_names and is looked up in
                        // AppSettings.colorIndices, so both must list the colours in the same
                        // order: row 2 applies colorIndices[2]. selectedUris still holds the notes
                        // from the tap that opened the dialog, even though the action mode has
                        // already ended.
                        NoteBatchActions.setNotesColor(getActivity(), NoteColumns.Notes.CONTENT_URI,
                                NoteBatchActions.toNoteIds(selectedUris), AppSettings.colorIndices[which], operationCallback);
                    }
                }).show();
    }

    /** Asks the password the notes were locked with; a wrong one is refused and asked again. */
    private void askPasswordToUnlock(final ArrayList<Uri> uris) {
        DialogFactory.createTextInputDialog(new PasswordDialog.InputValidator() {
            @Override
            public boolean validate(String password) {
                try {
                    // A GeneralSecurityException means the password did not unlock the notes;
                    // returning false keeps the dialog open for another try.
                    NoteQuery.unlockNotes(getActivity(), uris, password);
                } catch (GeneralSecurityException e) {
                    Toast.makeText(getActivity(), R.string.invalid_password, Toast.LENGTH_LONG).show();
                    return false;
                }
                // The list reloads only after a successful unlock.
                sendEvent(EVENT_NOTES_CHANGED);
                return true;
            }
        }, null, true, R.string.enter_password).show(getParentFragmentManager(), "password");
    }

    @Override
    public boolean allowsSelection() {
        return true;
    }

    @Override
    protected void onSelectionStarted() {
        screen.enableActionMode();
        // The add button stays disabled while notes are selected; onSelectionEnded turns it back
        // on.
        setMainFabEnabled(false);
    }

    @Override
    protected void onSelectionEnded() {
        screen.hideActionMode();
        setMainFabEnabled(true);
    }
}
