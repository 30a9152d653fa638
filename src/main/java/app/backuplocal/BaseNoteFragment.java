/*
 * Runs a note editor screen whose text, toolbar, menu and saving details come from subclasses
 * through abstract hooks. onCreate picks the note's URI from saved state, from an insert intent
 * (which creates the row at once), or from the intent's data, and opens a cursor on it.
 * onViewCreated then loads that cursor into the shared NoteRecord and the views through
 * attachCursor, and enters edit or view mode. The integer viewMode is the state every command
 * checks. hasChanges compares the live title and text against the loaded record, which decides
 * whether back, pause, find or the edit button write anything. Database changes are followed by a
 * requery, so the cursor observer reloads the record.
 */
package app.backuplocal;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.sylalor.colornote.R;
import com.sylalor.colornote.data.NoteColumns;
import com.sylalor.colornote.data.NoteQuery;
import com.sylalor.colornote.data.NoteRecord;
import com.sylalor.colornote.dialog.DialogFactory;
import com.sylalor.colornote.dialog.PasswordDialog;

import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.gallarix.ActionBarButtons;
import app.gallarix.EditorToolbar;
import app.gallarix.ToolbarController;
import app.icons.ColorTheme;
import app.icons.IconDrawableCache;
import app.layout.AppSettings;
import app.layout.DisplayUtils;
import app.layout.NoteChecks;
import app.layout.ScreenSizes;
import app.menu.MenuBuilder;
import app.menu.MenuEventListener;
import app.menu.MenuItemListener;
import app.menu.MenuPopupHelper;
import app.notes.NoteBatchActions;
import app.navigation.ToggleState;
import app.sharing.ShareHelper;
import app.tutorial.TutorialHighlighter;
import app.tutorial.TutorialManager;
import sm.undo.UndoManager;

/**
 * The note fragment of the editor: it opens the note of its intent (a new one for an insert),
 * switches between view and edit mode, saves on back through updateNote, and runs the menu,
 * toolbar and note dialogs. viewMode is 1 editing a new note, 2 editing, 3 viewing, 4 in the trash.
 */
public abstract class BaseNoteFragment extends Fragment implements MenuEventListener {
    /**
     * Key of the fragment argument that holds the launching Intent; onCreate reads it with
     * requireArguments, so the fragment must be created with this argument set.
     */
    public static final String ARG_INTENT = "intent";

    /**
     * Last saved state of the note as read from noteCursor. hasChanges compares against it and
     * discardChanges restores from it, so it is reloaded from the cursor after saves rather than
     * updated from the editor text.
     */
    protected NoteRecord note = new NoteRecord();
    /**
     * URI of the one note row. For an insert it is the row the provider returned, and it goes into
     * the saved instance state so a recreated fragment reopens that row instead of inserting
     * another.
     */
    protected Uri noteUri;
    /**
     * Null when there is no URI, when the query returned null, or after deleteNote; most commands
     * test it, and without it onViewCreated stops before setting any mode.
     */
    protected Cursor noteCursor;
    protected EditorToolbar titleEditor;
    protected ColorBar colorBar;
    /**
     * -1 means no caret position; it is only the value restored from saved state, while
     * onSaveInstanceState stores the subclass's current getCursorPosition().
     */
    protected int cursorPosition = -1;
    /**
     * Besides the four modes in the class comment, 0 is set just before the activity finishes, so
     * isEditMode is false from then on.
     */
    protected int viewMode;
    /**
     * Copied from the record in attachCursor; while true, canEdit refuses edit mode.
     */
    protected boolean locked;
    /**
     * Lets a subclass flag changes that the text and title comparison in hasChanges cannot see;
     * discardChanges resets it.
     */
    protected boolean modified;
    /**
     * Initial title and text of an inserted note, from the intent's subject and text extras;
     * onViewCreated turns a missing one into an empty string before calling insertNote.
     */
    protected String newTitle;
    protected String newText;
    /**
     * Colour index of the inserted note, read back from the values written to the new row.
     */
    protected int newColor;
    protected boolean useShareChooser;

    /**
     * True from the insert until the first save. While true, hasChanges always reports changes,
     * and back on an empty note, delete and discard remove the row outright instead of moving it
     * to the trash.
     */
    private boolean newNote;
    /**
     * Keyword from the launching intent, or null; subclasses read it through getSearchTerm.
     */
    private String searchTerm;
    /**
     * One history for the whole editor: the menu items, the action bar's toggle state and
     * discardChanges all act on this same instance.
     */
    private final UndoManager undoManager = new UndoManager();
    /**
     * Created in bindCommonViews, so onViewCreated, refreshMenu and setFooterVisibility need that
     * method to have run first.
     */
    private ToolbarController bottomToolbar;
    /** The bottom editor bar (undo, redo and the menu), shown where the new editor is on. */
    private ActionBarButtons actionBar;
    /**
     * May be missing from a layout; showCapacity checks for null.
     */
    private TextView capacityView;
    /**
     * Null when the layout has no find bar, which also keeps the find item out of the menu.
     */
    private View findBar;
    private EditText findInput;
    /**
     * The note body; Enter in the title and the keyboard's Next or Done move focus here.
     */
    private View contentView;

    /** Enter in the title moves on to the note body. */
    protected final View.OnKeyListener titleKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Enter is consumed on both key down and key up, so the title never gets a line break,
            // but focus moves only once, on the key up.
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                focusBody();
                return true;
            }
            // Other keys return false and reach the title field as usual.
            return keyCode == KeyEvent.KEYCODE_ENTER;
        }
    };

    /**
     * Next and Done from the soft keyboard move to the body just as the hardware Enter key does;
     * other actions return false and get the default handling.
     */
    protected final TextView.OnEditorActionListener titleActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {
                focusBody();
                return true;
            }
            return false;
        }
    };

    /** The strip in the note's colour under the title bar. */
    protected static class ColorBar {
        private final View view;

        ColorBar(View view) {
            this.view = view;
        }

        public void setVisibility(int visibility) {
            view.setVisibility(visibility);
        }

        public void setColor(int color) {
            // The stored value is a colour index that the current theme maps to a real colour, so
            // the same index shows differently after a theme change.
            view.setBackgroundColor(AppSettings.getColorTheme(view.getContext()).getNoteColor(color));
        }
    }

    // The hooks of each note type.
    protected abstract void updateCapacity();
    protected abstract void onNoteDeleted();
    protected abstract boolean isEditByDefault();
    protected abstract String getNoteText();
    protected abstract void setNoteText(String body);
    protected abstract String getNoteHtml();
    protected abstract void onColorChanged(ColorTheme theme, int newColor);
    protected abstract void restartInputMethod();
    public abstract void onWindowResized(boolean changed);
    public abstract boolean onSearchKeyPressed();
    protected abstract void onEnterEditMode(boolean emphasize, boolean scroll);
    protected abstract void onEnterViewMode(boolean scroll);
    protected abstract boolean isNoteEmpty();
    protected abstract void onCreateToolbar(ToolbarController toolbar, FloatingActionButton fab);
    protected abstract void onPrepareToolbar(ToolbarController toolbar, FloatingActionButton fab);
    protected abstract void updateTextColors();
    protected abstract void findText(String text, boolean forward);
    protected abstract void onSearchClosed();
    protected abstract void insertNote();
    protected abstract String getNoteTitle();
    protected abstract int getCursorPosition();
    protected abstract void setToolbarVisible(boolean visible);
    protected abstract void saveNote(boolean newNote, boolean pin);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The intent comes from the fragment's arguments, not from the activity; without the
        // argument the lines below fail.
        Intent intent = requireArguments().getParcelable(ARG_INTENT);
        searchTerm = intent.getStringExtra("EXTRA_VIEW_KEYWORD");
        // Saved state wins only when it has a URI. Restoring the URI, the mode and the newNote
        // flag here stops a recreated editor from inserting a second row for the same new note.
        if (savedInstanceState != null && savedInstanceState.getParcelable("noteUri") != null) {
            noteUri = savedInstanceState.getParcelable("noteUri");
            newNote = savedInstanceState.getBoolean("newNote");
            viewMode = savedInstanceState.getInt("viewMode");
            cursorPosition = savedInstanceState.getInt("cursorPosition", -1);
        } else if (Intent.ACTION_INSERT.equals(intent.getAction())) {
            // The new note's row exists from the start, hidden (active_state 256) until it is saved.
            ContentValues values = new ContentValues();
            values.put("type", 0);
            values.put("note_type", intent.getIntExtra("sylalor.intent.extra.TYPE", 0));
            values.put("color_index", intent.getIntExtra("sylalor.intent.extra.COLOR", 1));
            values.put("folder_id", intent.getIntExtra("sylalor.intent.extra.FOLDER", 0));
            values.put("reminder_type", intent.getIntExtra("sylalor.intent.extra.REMINDER_TYPE", 0));
            values.put("reminder_date", intent.getLongExtra("sylalor.intent.extra.REMINDER_DATE", 0));
            // The calendar places notes by their reminder base, so one added from a day shows there.
            values.put("reminder_base", intent.getLongExtra("sylalor.intent.extra.REMINDER_DATE", 0));
            values.put("active_state", 256);
            // The insert goes to the intent's data URI when one is given, otherwise to the notes
            // table.
            Uri uri = intent.getData() != null ? intent.getData() : NoteColumns.Notes.CONTENT_URI;
            noteUri = requireContext().getContentResolver().insert(uri, values);
            newNote = true;
            // An inserted note starts in mode 1; while newNote stays true, switchToEditMode also
            // returns to mode 1.
            viewMode = 1;
            newTitle = intent.getStringExtra(Intent.EXTRA_SUBJECT);
            newText = intent.getStringExtra(Intent.EXTRA_TEXT);
            // Read back from the values so that the default index 1 applies when the intent has no
            // colour extra.
            newColor = values.getAsInteger("color_index");
        } else {
            noteUri = intent.getData();
            // Example: an edit action, or a note type whose isEditByDefault is true, opens in mode
            // 2; a plain view action otherwise opens in mode 3.
            viewMode = Intent.ACTION_EDIT.equals(intent.getAction()) || isEditByDefault() ? 2 : 3;
        }
        if (noteUri != null) {
            // query can return null, in which case noteCursor stays null and the editor shows no
            // note.
            noteCursor = requireContext().getContentResolver().query(noteUri, null, null, null, null);
        }
        if (noteCursor != null) {
            // A requery after a flag or colour change reloads the note, not the text being edited.
            noteCursor.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    // The observer fires after each requery and reloads only the record, leaving
                    // the text in the views alone. Colours and menu are refreshed only while a
                    // view exists, since the requery can come after the view is destroyed.
                    if (noteCursor != null && noteCursor.moveToFirst()) {
                        note.loadFrom(noteCursor);
                        if (getView() != null) {
                            updateTextColors();
                            refreshMenu();
                        }
                    }
                }
            });
        }
    }

    /** Binds the title bar, colour strip, capacity text and bottom toolbar of the note layout. */
    protected void bindCommonViews(View view) {
        // Must run before onViewCreated, which hands bottomToolbar to onCreateToolbar and then
        // calls attachCursor, which writes into titleEditor.
        contentView = view.findViewById(R.id.note_content);
        capacityView = view.findViewById(R.id.capacity);
        colorBar = new ColorBar(view.findViewById(R.id.color_bar));
        titleEditor = new EditorToolbar(view.findViewById(R.id.editor_toolbar));
        titleEditor.setEditClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title bar's edit button toggles: in edit mode it saves and returns to view
                // mode, otherwise it asks for edit mode, which switchToEditMode may refuse.
                if (isEditMode()) {
                    saveAndView();
                } else {
                    switchToEditMode(false, "BUTTON");
                }
            }
        });
        titleEditor.setFillClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dialog 101 is the colour list in showDialog.
                showDialog(101);
            }
        });
        titleEditor.setDeleteClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This button opens the editor's popup menu through onMoreButtonClick.
                onMoreButtonClick();
            }
        });
        titleEditor.setGestureListener(new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // A double tap on the title asks for edit mode; it is ignored when the note is
                // locked, in the trash or already being edited.
                switchToEditMode(false, "TITLE");
                return true;
            }
        });
        findBar = view.findViewById(R.id.find_bar);
        if (findBar != null) {
            findInput = view.findViewById(R.id.find_input);
            findInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Each change to the query searches forward at once; an emptied field searches
                    // nothing.
                    if (s.length() > 0) {
                        findText(s.toString(), true);
                    }
                }
            });
            View.OnClickListener findClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // One listener serves the three buttons: close hides the bar, next searches
                    // forward and previous backward, and an empty query searches nothing.
                    if (v.getId() == R.id.find_close) {
                        showFindBar(false);
                    } else if (findInput.length() > 0) {
                        findText(findInput.getText().toString(), v.getId() == R.id.find_next);
                    }
                }
            };
            view.findViewById(R.id.find_next).setOnClickListener(findClick);
            view.findViewById(R.id.find_previous).setOnClickListener(findClick);
            view.findViewById(R.id.find_close).setOnClickListener(findClick);
        }
        bottomToolbar = new ToolbarController(requireActivity(), view.findViewById(R.id.editor_bottom_bar), R.layout.toolbar_item);
        actionBar = new ActionBarButtons(view.findViewById(R.id.editor_action_bar));
        actionBar.bind(this);
        // The bar is visible only when ScreenSizes reports a tablet and is gone on other screens.
        actionBar.setVisibility(ScreenSizes.isTablet(requireContext()) ? View.VISIBLE : View.GONE);
        bottomToolbar.setItemCallback(new ToolbarController.OnItemSelectedListener() {
            @Override
            public boolean onItemSelected(int id) {
                // Toolbar picks reach onMenuItemSelected with a null title and the FAB_BOTTOM
                // source, so the handler can tell them from options menu picks.
                return onMenuItemSelected(id, null, MenuItemListener.MenuSource.FAB_BOTTOM);
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The toolbar is built before the cursor is read, so the onPrepareToolbar call made by
        // refreshMenu later has items to update.
        onCreateToolbar(bottomToolbar, null);
        attachCursor();
        // The initial text is applied only on first creation; after a restore the row already
        // holds what was saved, and applying it again would repeat the insert.
        if (noteCursor != null && savedInstanceState == null && (newTitle != null || newText != null)) {
            newTitle = newTitle == null ? "" : newTitle;
            newText = newText == null ? "" : newText;
            insertNote();
        }
        // Without a cursor there is nothing to show, so the mode, menu and tutorial steps are
        // skipped.
        if (noteCursor == null) {
            return;
        }
        if (isEditMode()) {
            onEnterEditMode(false, false);
        } else {
            onEnterViewMode(false);
        }
        refreshMenu();
        showTutorialSteps();
    }

    /** Shows the tutorial step of this editor that is pending, if any. */
    protected void showTutorialSteps() {
    }

    /** Shows a tutorial step when it is the pending one, as TutorialHighlighter.showPendingStep does. */
    protected boolean showTutorialStep(TutorialManager.TutorialStep step, View view, Runnable action) {
        // Returns false without showing anything while the fragment has no activity.
        return getActivity() != null && TutorialHighlighter.showPendingStep(getActivity(), step, view, action);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("noteUri", noteUri);
        outState.putBoolean("newNote", newNote);
        outState.putInt("viewMode", viewMode);
        // The caret is taken from the subclass at save time, not from cursorPosition, which only
        // holds the restored value.
        outState.putInt("cursorPosition", getCursorPosition());
    }

    /** The tutorial goes on when the editor is back from another screen, as the reminder's. */
    @Override
    public void onResume() {
        super.onResume();
        // The tutorial resumes only when a note was opened.
        if (noteCursor != null) {
            showTutorialSteps();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Edits are kept when the editor leaves the screen, as on back.
        if (isEditMode() && noteCursor != null && hasChanges() && !isNoteEmpty()) {
            save();
            noteCursor.requery();
            if (noteCursor.moveToFirst()) {
                note.loadFrom(noteCursor);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // deleteNote closes the cursor and sets it to null, so this close does not run a second
        // time.
        if (noteCursor != null) {
            noteCursor.close();
        }
    }

    /** Reads the note from its cursor and shows it; an empty cursor means the note was deleted. */
    protected void attachCursor() {
        if (noteCursor == null) {
            return;
        }
        // Subclasses are told about the missing row and nothing is read from the cursor.
        if (!noteCursor.moveToFirst()) {
            onNoteDeleted();
            return;
        }
        note.loadFrom(noteCursor);
        locked = note.isLocked();
        // Active state 16 forces mode 4 whatever the intent asked for; in that mode canEdit and
        // isRemovable both return false.
        if (note.getActiveState() == 16) {
            viewMode = 4;
        }
        // setTextKeepState keeps the title field's selection while its text is replaced.
        titleEditor.setTextKeepState(note.getTitle());
        // unlockedText survives reloads, so once the right password has been given, later
        // requeries show the decrypted text without asking again.
        if (locked && unlockedText == null) {
            // A locked note shows its text only after the password is entered.
            setNoteText("");
            askPassword();
        } else {
            setNoteText(locked ? unlockedText : note.getContent());
        }
        // The colours follow the record's colour index under the current theme.
        onColorChanged(AppSettings.getColorTheme(requireContext()), note.getColor());
        updateTextColors();
    }

    /** The text of the locked note once the right password was entered; null until then. */
    protected String unlockedText;

    /** Asks the password of a locked note; a wrong one is refused with a message and asked again. */
    protected void askPassword() {
        // A password dialog already showing under this tag is not doubled, since attachCursor can
        // run again after each save.
        if (getParentFragmentManager().findFragmentByTag("password") != null) {
            return;
        }
        // The ciphertext and lock mode are captured now, so a reload while the dialog is open does
        // not change what it decrypts.
        final String cipherText = note.getContent();
        final int lockMode = note.getLockMode();
        DialogFactory.createTextInputDialog(new PasswordDialog.InputValidator() {
            @Override
            public boolean validate(String password) {
                try {
                    // On success unlockedText is set before the text is shown, so attachCursor
                    // shows the same text on any later reload.
                    unlockedText = NoteQuery.decryptText(cipherText, lockMode, password);
                } catch (GeneralSecurityException e) {
                    Toast.makeText(getActivity(), R.string.invalid_password, Toast.LENGTH_LONG).show();
                    return false;
                }
                setNoteText(unlockedText);
                return true;
            }
        }, null, true, R.string.enter_password).show(getParentFragmentManager(), "password");
    }

    public boolean isEditMode() {
        // Only modes 1 and 2 count as editing; 0, 3 and 4 do not.
        return viewMode == 1 || viewMode == 2;
    }

    protected boolean canEdit() {
        // Example: a locked note in mode 3 cannot enter edit mode, and neither can a note in the
        // trash, even once it is unlocked.
        return !locked && viewMode != 4 && noteCursor != null;
    }

    protected boolean isRemovable() {
        // A note in the trash, or with no cursor, is not offered for removal.
        return noteCursor != null && viewMode != 4;
    }

    public void switchToEditMode(boolean emphasize, String from) {
        // Returns without doing anything when the note cannot be edited or is already in edit
        // mode, so repeated taps and buttons change nothing.
        if (!canEdit() || isEditMode()) {
            return;
        }
        // A note not yet saved returns to mode 1, a saved one to mode 2.
        viewMode = newNote ? 1 : 2;
        onEnterEditMode(emphasize, false);
        updateTextColors();
        updateCapacity();
        refreshMenu();
    }

    /** Saves the edits and shows the note in view mode. */
    protected void saveAndView() {
        // Writes only when there are changes and text. A new note left empty goes to view mode
        // without being written. The requery and attachCursor bring the record and the views in
        // line with the saved row.
        if (hasChanges() && !isNoteEmpty()) {
            save();
            noteCursor.requery();
            attachCursor();
        }
        // View mode is entered whether or not anything was saved.
        viewMode = 3;
        onEnterViewMode(false);
        updateTextColors();
        refreshMenu();
    }

    /**
     * The bottom toolbar is hidden in edit mode and shown in view mode, and the input method is
     * restarted after each switch.
     */
    protected void setEditMode(boolean edit) {
        if (edit) {
            titleEditor.enterEditMode(true, note.getColor());
        } else {
            titleEditor.enterViewMode();
        }
        setToolbarVisible(!edit);
        restartInputMethod();
    }

    /** Saves the note; a new note's URI becomes the editor's result, as its action. */
    private void save() {
        // saveNote receives newNote before it is cleared, so a subclass can write a new note's
        // first save differently; pin is always false from here.
        saveNote(newNote, false);
        if (newNote) {
            requireActivity().setResult(Activity.RESULT_OK, new Intent(noteUri.toString()));
            // Cleared right after, so only the first save of an inserted note sets the activity
            // result.
            newNote = false;
        }
    }

    private boolean hasChanges() {
        // Example: an existing note with modified false and the same title and text as the record
        // reports no change, so back only closes the editor; a new note always reports a change.
        return newNote || modified || !getNoteText().equals(note.getContent())
                || !getNoteTitle().equals(note.getTitle());
    }

    /** Find in note works in view mode: opening the bar leaves edit mode with the edits saved. */
    protected void showFindBar(boolean show) {
        // Leaving edit mode runs saveAndView, so the search works on the saved text shown in view
        // mode.
        if (show && isEditMode()) {
            saveAndView();
        }
        findBar.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            findInput.requestFocus();
        } else {
            // Clearing the query runs the watcher, which skips empty text, so no search happens
            // before the subclass's onSearchClosed.
            findInput.setText("");
            onSearchClosed();
        }
    }

    protected void hideSoftInput(View view) {
        // Hides the keyboard shown for the window that the given view belongs to.
        InputMethodManager imm = (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private void focusBody() {
        View content = contentView;
        if (content != null) {
            content.requestFocus();
        }
    }

    /** Back saves the note and closes the editor. A new note left empty is dropped. */
    public boolean onBackPressed() {
        // Only edit mode writes on back; in view mode or the trash the editor just closes. An
        // existing note emptied in the editor keeps its last saved text, and only a new empty note
        // has its row deleted.
        if (noteCursor != null && isEditMode()) {
            if (isNoteEmpty()) {
                if (newNote) {
                    requireContext().getContentResolver().delete(noteUri, null, null);
                }
            } else if (hasChanges()) {
                save();
            }
        }
        // Mode 0 is set before finishing, so onPause, which runs as the activity closes, sees no
        // edit mode and does not save a second time.
        viewMode = 0;
        requireActivity().finish();
        return true;
    }

    public boolean handlesBackPressed() {
        // Back is handled here only while the fragment is attached.
        return isAdded();
    }

    public boolean canSave() {
        // True only in edit mode with some text.
        return isEditMode() && !isNoteEmpty();
    }

    public boolean canSearch() {
        // Search is offered only outside edit mode, which matches showFindBar leaving edit mode
        // before it opens.
        return !isEditMode();
    }

    public void onKeyboardChanged(boolean visible) {
        // Keyboard visibility is passed on as the subclass's resize flag.
        onWindowResized(visible);
    }

    public void prepareThemeChange() {
        AppSettings.ensureThemeLoaded(requireContext());
    }

    public void applyThemeChange() {
        // Re-applies the record's colour index under the newly loaded theme, then recolours the
        // text.
        onColorChanged(AppSettings.getColorTheme(requireContext()), note.getColor());
        updateTextColors();
    }

    protected void applyColorTheme(ColorTheme theme, int color) {
        // The title bar and action bar take the index while the root view gets the colour the
        // theme maps it to.
        titleEditor.applyColorScheme(color);
        actionBar.applyTheme(theme, color);
        if (getView() != null) {
            getView().setBackgroundColor(theme.getNoteColor(color));
        }
    }

    protected String getSearchTerm() {
        return searchTerm;
    }

    public UndoManager getUndoManager() {
        return undoManager;
    }

    /** The edit history as the editor bar's previous (undo) and next (redo) buttons step it. */
    public ToggleState getToggleState() {
        // A new adapter object is built on each call, but all of them step the same undoManager.
        return new ToggleState() {
            @Override
            public boolean hasPrevious() {
                return undoManager.canUndo();
            }

            @Override
            public void movePrevious(boolean fromMenu) {
                undoManager.undo();
                // refreshMenu runs after each step, so the undo and redo enabled states follow the
                // history.
                updateUndoButtons();
            }

            @Override
            public boolean hasNext() {
                return undoManager.canRedo();
            }

            @Override
            public void moveNext(boolean fromMenu) {
                undoManager.redo();
                updateUndoButtons();
            }
        };
    }

    /**
     * The editor bar's more button opens the editor's menu as a popup under the title bar, as the
     * title bar's menu button does; the tutorial points at its items.
     */
    public void onMoreButtonClick() {
        // The popup is built from a fresh createMenu and anchored to the title bar's anchor view,
        // and this fragment receives its callbacks.
        new MenuPopupHelper(requireActivity(), titleEditor.getAnchorView(), createMenu(), this).showTutorialStep();
    }

    protected void updateUndoButtons() {
        refreshMenu();
    }

    protected String getDefaultTitle() {
        // The default title is derived from the current body text, not the saved content.
        return DisplayUtils.getTitleFromText(getNoteText());
    }

    protected void showCapacity(boolean emphasize, int length, int max) {
        if (capacityView != null) {
            // Example: 120 characters of a 500 limit shows 120/500; the text is updated even when
            // emphasize is false and the view stays hidden.
            capacityView.setText(length + "/" + max);
            capacityView.setVisibility(emphasize ? View.VISIBLE : View.GONE);
        }
    }

    protected void setContentVisibility(int visibility) {
        if (contentView != null) {
            contentView.setVisibility(visibility);
        }
    }

    protected void setFooterVisibility(int visibility) {
        // Needs bindCommonViews to have run, since bottomToolbar is created there.
        bottomToolbar.setVisibility(visibility);
    }

    /** Writes the note row; time 0 leaves the modified date to the provider. */
    protected void updateNote(String title, String text, long time, int status, int color, long folderId) {
        // Every save writes active_state 0, which makes a new note's hidden row a normal note;
        // status, colour and folder are replaced by the values passed in.
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("note", text);
        values.put("status", status);
        values.put("color_index", color);
        values.put("folder_id", folderId);
        values.put("active_state", 0);
        if (time != 0) {
            values.put("modified_date", time);
        }
        requireContext().getContentResolver().update(noteUri, values, null, null);
    }

    private void updateColumns(ContentValues values) {
        // The requery fires the cursor observer, which reloads the record and refreshes colours
        // and menu; pin, tags and restore reach the views this way.
        requireContext().getContentResolver().update(noteUri, values, null, null);
        noteCursor.requery();
    }

    protected void refreshMenu() {
        if (getActivity() != null) {
            // invalidateOptionsMenu makes the system call onCreateOptionsMenu again, which builds
            // a fresh menu.
            getActivity().invalidateOptionsMenu();
        }
        // The toolbar and bars are updated only when the views are bound and a note is open.
        if (bottomToolbar != null && noteCursor != null) {
            onPrepareToolbar(bottomToolbar, null);
            // The title bar's links button and the editor bar's share button open the menu too,
            // in edit mode where the menu button hides.
            MenuBuilder menu = createMenu();
            // A new MenuBuilder is made on every refresh, so the subclass's onCreateMenu and
            // onPrepareMenu run each time, and the title bar's links and the action bar both use
            // this new menu.
            titleEditor.bindLinks(menu);
            actionBar.setActionListener(menu);
            actionBar.updateButtonStates();
        }
    }

    protected void addMenuItem(MenuBuilder menu, int id, int iconRes, int titleRes) {
        menu.addItem(id, iconRes, titleRes);
    }

    /** The editor's menu (MenuPopupHelper knows it by its tag): the mode's commands, then the note type's items. */
    protected MenuBuilder createMenu() {
        MenuBuilder builder = new MenuBuilder(IconDrawableCache.getInstance(), this, 0);
        builder.setTag("LISTEDITOR_MENU");
        // Only type 0 gets the date insertion item and the find item.
        boolean text = note.getType() == 0;
        if (isEditMode()) {
            // Undo and redo stay in the menu but are disabled when the history has nothing in that
            // direction.
            builder.addItem(R.id.editor_undo, 0, R.string.editor_undo).setEnabled(undoManager.canUndo());
            builder.addItem(R.id.editor_redo, 0, R.string.editor_redo).setEnabled(undoManager.canRedo());
            builder.addItem(2131296441, 0, R.string.editor_color);
            if (text) {
                builder.addItem(2131296374, 0, R.string.editor_menu_insert_date);
            }
        } else if (canEdit()) {
            builder.addItem(2131296518, 0, R.string.editor_edit);
        }
        if (text && findBar != null) {
            builder.addItem(R.id.editor_find, 0, R.string.editor_find);
        }
        // The base items come first; the subclass then adds its own through showMenu and adjusts
        // them through setMenu.
        showMenu(builder);
        setMenu(builder);
        return builder;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Without a note no items are added to the options menu.
        if (noteCursor != null) {
            createMenu().populateOptionsMenu(requireContext(), requireContext().getTheme(), menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The return value of onMenuItemSelected is ignored and the selection is always reported
        // as handled.
        onMenuItemSelected(item.getItemId(), String.valueOf(item.getTitle()), MenuItemListener.MenuSource.OPTIONS_MENU);
        return true;
    }

    /** The editor's own commands; each note type handles its items and hands the others on here. */
    @Override
    public boolean onMenuItemSelected(int id, String text, MenuItemListener.MenuSource source) {
        // Returns false even for the three ids it handles, and ignores all other ids.
        if (id == R.id.editor_find) {
            showFindBar(true);
        } else if (id == R.id.editor_undo) {
            undoManager.undo();
            updateUndoButtons();
        } else if (id == R.id.editor_redo) {
            undoManager.redo();
            updateUndoButtons();
        }
        return false;
    }

    /** Inserts the date and time at the caret, in edit mode. */
    protected void insertDate() {
        // The date goes in only when the focused view is an EditText; otherwise nothing is
        // inserted.
        switchToEditMode(false, "DATE");
        View focus = getView() == null ? null : getView().findFocus();
        if (focus instanceof EditText) {
            EditText edit = (EditText) focus;
            String date = DateUtils.formatDateTime(getContext(), System.currentTimeMillis(),
                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR);
            // Start and end are ordered because a selection can run backwards, and a negative
            // position is raised to 0. Example: a selection from 12 back to 5 replaces 5 to 12
            // with the date; a caret at 7 inserts at 7; no selection (-1, -1) inserts at 0.
            int start = Math.max(0, Math.min(edit.getSelectionStart(), edit.getSelectionEnd()));
            int end = Math.max(edit.getSelectionStart(), edit.getSelectionEnd());
            edit.getText().replace(start, Math.max(start, end), date);
        }
    }

    protected void shareNote() {
        // Passes the current editor title and text, including unsaved edits, plus the subclass's
        // HTML.
        ShareHelper.share(requireActivity(), getNoteTitle(), getNoteText(), getNoteHtml());
    }

    /** Moves the note to the trash and closes the editor; a new note is simply dropped. */
    protected void deleteNote() {
        // A new note's row is deleted directly with no message; a saved note goes through
        // NoteQuery and the user is told it moved to the trash.
        if (newNote) {
            requireContext().getContentResolver().delete(noteUri, null, null);
        } else {
            NoteQuery.deleteNote(requireContext(), noteUri);
            Toast.makeText(requireContext(), R.string.msg_moved_to_trash, Toast.LENGTH_SHORT).show();
        }
        // The cursor is closed and set to null, so onDestroy does not close it again and no later
        // command acts on the removed row.
        noteCursor.close();
        noteCursor = null;
        viewMode = 0;
        requireActivity().finish();
    }

    /** A status bar pin is reminder type NoteChecks.REMINDER_PIN. */
    private void setPinned(boolean pinned) {
        ContentValues values = new ContentValues();
        // Pinning replaces the note's reminder type, and both pinning and unpinning clear the
        // reminder date, so any other reminder on the note is lost.
        values.put("reminder_type", pinned ? NoteChecks.REMINDER_PIN : 0);
        values.put("reminder_date", 0);
        updateColumns(values);
        // The status-bar notification follows the pin.
        NoteChecks.validateAlarms(requireContext());
    }

    protected void removePin() {
        setPinned(false);
    }

    /** The reminder screen sets the note's reminder and schedules it. */
    protected void showReminderDialog() {
        // The reminder screen receives a list holding only this note's URI.
        NoteBatchActions.openReminderSettings(requireActivity(), Collections.singletonList(noteUri));
    }

    /** Labels are the note's tags, edited as one line of text. */
    protected void showLabelManager() {
        final EditText input = new EditText(requireContext());
        // The field starts with the record's tags; on OK the text is trimmed and written, and an
        // empty field clears the tags.
        input.setText(note.getTag());
        new AlertDialog.Builder(requireContext())
                .setTitle(R.string.editor_menu_labels)
                .setView(input)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ContentValues values = new ContentValues();
                        values.put("tags", input.getText().toString().trim());
                        updateColumns(values);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    protected void showNoteDetails() {
        Context c = requireContext();
        int flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR;
        // Created and modified dates come from the saved record, but the length counts the current
        // editor text, unsaved edits included.
        String details = c.getString(R.string.editor_created, DateUtils.formatDateTime(c, note.getCreatedDate(), flags))
                + "\n" + c.getString(R.string.editor_modified, DateUtils.formatDateTime(c, note.getModifiedDate(), flags))
                + "\n" + c.getString(R.string.editor_length, getNoteText().length());
        new AlertDialog.Builder(c).setTitle(R.string.editor_menu_details).setMessage(details)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    /** The note dialogs, 101 to 113. */
    protected void showDialog(int id) {
        // Cases that need confirmation act only in their positive button; cancel leaves the note
        // unchanged.
        Context c = requireContext();
        AlertDialog.Builder builder = new AlertDialog.Builder(c);
        switch (id) {
            case 101:
                builder.setTitle(R.string.editor_color).setItems(R.array.editor_color_names,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // which is the position in the names array, and
                                // AppSettings.colorIndices maps it to the stored index, so the two
                                // arrays must stay in the same order.
                                int color = AppSettings.colorIndices[which];
                                ContentValues values = new ContentValues();
                                values.put("color_index", color);
                                // This path writes the row without a requery, so the views are
                                // recoloured here directly from the chosen index.
                                requireContext().getContentResolver().update(noteUri, values, null, null);
                                onColorChanged(AppSettings.getColorTheme(requireContext()), color);
                                updateTextColors();
                                refreshMenu();
                            }
                        });
                break;
            case 102:
                builder.setMessage(R.string.editor_restore_message).setPositiveButton(R.string.editor_menu_restore,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ContentValues values = new ContentValues();
                                values.put("active_state", 0);
                                // Mode 3 is set before the requery, so the observer's menu refresh
                                // already sees view mode.
                                viewMode = 3;
                                updateColumns(values);
                            }
                        }).setNegativeButton(android.R.string.cancel, null);
                break;
            case 103:
                builder.setTitle(R.string.editor_menu_delete_note).setMessage(R.string.editor_delete_message).setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteNote();
                            }
                        }).setNegativeButton(android.R.string.cancel, null);
                break;
            case 104:
                // More: the commands of the bottom toolbar, which edit mode hides.
                final ViewGroup bar = bottomToolbar.getRootView().findViewById(R.id.toolbar_container);
                final List<View> shown = new ArrayList<>();
                List<CharSequence> titles = new ArrayList<>();
                for (int i = 0; i < bar.getChildCount(); i++) {
                    View item = bar.getChildAt(i);
                    if (item.getId() != View.NO_ID && item.getVisibility() == View.VISIBLE) {
                        shown.add(item);
                        titles.add(item.getContentDescription());
                    }
                }
                builder.setTitle(R.string.editor_menu_more).setItems(titles.toArray(new CharSequence[0]),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                onMenuItemSelected(shown.get(which).getId(), null, MenuItemListener.MenuSource.FAB_BOTTOM);
                            }
                        });
                break;
            case 105:
                shareNote();
                // Sharing needs no dialog, so it returns before builder.show.
                return;
            case 106:
                builder.setTitle(R.string.editor_menu_delete_permanently).setMessage(R.string.trash_delete_one).setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Deleted for good: the row is emptied, not moved to the trash.
                                NoteQuery.purgeNote(requireContext(), noteUri);
                                // Mode 0 before finishing, so onPause saves nothing from the
                                // removed row.
                                viewMode = 0;
                                requireActivity().finish();
                            }
                        }).setNegativeButton(android.R.string.cancel, null);
                break;
            case 107:
            case 108:
                // 107 and 108 differ only in their message; both pin the note on OK.
                builder.setTitle(R.string.editor_menu_pin).setMessage(id == 107 ? R.string.editor_pin_message : R.string.editor_pin_replace_message)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                setPinned(true);
                            }
                        }).setNegativeButton(android.R.string.cancel, null);
                break;
            case 109:
                // 109 and 112 are messages only, with no action behind OK.
                builder.setMessage(R.string.editor_archive_message).setPositiveButton(android.R.string.ok, null);
                break;
            case 112:
                builder.setMessage(R.string.editor_dictionary_missing).setPositiveButton(android.R.string.ok, null);
                break;
            case 113:
                builder.setTitle(R.string.editor_menu_discard).setMessage(R.string.editor_discard_message).setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                discardChanges();
                            }
                        }).setNegativeButton(android.R.string.cancel, null);
                break;
            default:
                // Unknown ids return without showing a dialog.
                return;
        }
        builder.show();
    }

    /** Drops the edits: a new note is removed, an existing one shows its saved text again. */
    private void discardChanges() {
        // A new note has no saved state to go back to, so discarding deletes its row and closes
        // the editor.
        if (newNote) {
            deleteNote();
            return;
        }
        modified = false;
        // The history is cleared so undo cannot bring back the dropped edits; title and body are
        // then reset from the record, which holds the last saved state.
        undoManager.clear();
        titleEditor.setTextKeepState(note.getTitle());
        setNoteText(note.getContent());
        viewMode = 3;
        onEnterViewMode(false);
        updateTextColors();
        refreshMenu();
    }

    protected abstract void onCreateMenu(MenuBuilder menu);
    protected abstract void onPrepareMenu(MenuBuilder menu);
    protected abstract void onMenuClosed(MenuBuilder menu);

    @Override
    public void showMenu(MenuBuilder menu) {
        // MenuBuilder's create, prepare and close events are passed on to the subclass hooks.
        onCreateMenu(menu);
    }

    @Override
    public void setMenu(MenuBuilder menu) {
        onPrepareMenu(menu);
    }

    @Override
    public void hideMenu(MenuBuilder menu) {
        onMenuClosed(menu);
    }
}
