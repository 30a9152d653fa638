/*
 * Shows a note's plain text in one of two stacked views, a read-only lined view and an editable
 * lined editor, and swaps them when the fragment enters edit or view mode. Loading a body fills
 * both views with suppressWatch set, then a background task builds a styled span that replaces the
 * read view's text; user edits in the editor are recorded as undo entries through the editor's
 * text watcher. A word-lookup bar copies the word under the cursor, filters suggestions from a
 * content provider, and can insert the chosen word or open the external activity named in the
 * intent. The fragment also runs a three-tip tutorial keyed by stepState, find-in-note
 * highlighting over the read view, and the toolbar and menu items chosen by view mode, screen
 * size, lock state and note state.
 */
package app.backuplocal;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.BaseColumns;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.FilterQueryProvider;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.sylalor.colornote.R;
import com.sylalor.colornote.data.InternalPrefs;
import com.sylalor.colornote.data.NoteQuery;
import com.sylalor.colornote.data.Preferences;
import com.sylalor.colornote.view.EditorScrollView;
import com.sylalor.colornote.view.LinedEditText;
import com.sylalor.colornote.view.LinedTextView;

import java.util.ArrayList;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.icons.ColorTheme;
import app.icons.IconDrawableCache;
import app.gallarix.DebouncedClickListener;
import app.gallarix.DebouncedItemClickListener;
import app.gallarix.NoteToolbar;
import app.gallarix.ToolbarController;
import app.layout.AppSettings;
import app.layout.DisplayUtils;
import sm.dialog.RatingPrompt;
import app.layout.NoteChecks;
import app.layout.ScreenSizes;
import app.menu.MenuBuilder;
import app.menu.MenuItemListener;
import app.menu.MenuItemModel;
import app.notify.ColorUtils;
import sm.notify.SpanUtils;
import sm.log.ErrorReporter;
import app.tutorial.TutorialManager;
import sm.undo.UndoRecord;
import sm.util.DeviceUtils;
import sm.util.Toaster;

public class TextEditorFragment extends BaseNoteFragment {
    private static final Logger LOG = Logger.getLogger("ColorNote.TextEditor");
    private EditorScrollView scrollView;
    private ViewGroup toolbar;
    private LinedTextView textView;
    private LinedEditText editText;
    private View colorView;
    private EditText searchInput;
    private ListView suggestionList;
    private ImageButton dictButton;
    private ImageButton insertButton;
    private ImageButton closeButton;
    private View hintView;
    /**
     * True while the lookup input holds focus; back press then returns focus to the editor instead
     * of leaving.
     */
    private boolean searchFocused;
    /**
     * Range of the word the editor last reported, reapplied as the editor selection when the
     * lookup input gains focus.
     */
    private int selectionStart;
    private int selectionEnd;
    /**
     * While true, each body edit copies the title derived from the body into the title field; it
     * turns on only in onEnterEditMode and off once the title diverges.
     */
    private boolean textSynced;
    private Toast emptyToast;
    private TextSwitcher modeSwitcher;
    /**
     * Tutorial position: 0 before any tip, then 1, 2 or 3 after the first, second or third tip is
     * shown; rewindTip can move it back.
     */
    private int stepState;
    /**
     * Highest tip reached; rewinding stepState never lowers it, so per-step logging happens once.
     */
    private int tipStep;
    /**
     * When true, the editor watchers skip recording undo entries and selection updates; set during
     * programmatic loads and while an undo record is applied.
     */
    private boolean suppressWatch = false;
    /**
     * Filled in beforeTextChanged and read in the following onTextChanged to build one undo entry
     * from the pair.
     */
    private CharSequence beforeText;
    private int beforeSelection;
    private Toast filterToast;
    private LoadSpannableTask loadTask;
    /**
     * Start offsets of case-insensitive matches of lastSearch in the read view, in ascending order
     * as the matcher finds them.
     */
    private ArrayList<Integer> matchOffsets = new ArrayList<>();
    private String lastSearch;
    /**
     * Created without a looper argument, so it posts to the looper of the thread that constructs
     * the fragment.
     */
    Handler uiHandler = new Handler();

    /**
     * Collects the offsets of all occurrences of the search text and highlights them.
     */
    private void highlightSearch(String term) {
        // Pattern.quote makes the term literal, so a term like "a.b" matches only the text "a.b"
        // and not "axb".
        lastSearch = term;
        matchOffsets.clear();
        Spannable spannable = getEditorSpannable();

        Matcher m = Pattern.compile(Pattern.quote(term), Pattern.CASE_INSENSITIVE).matcher(spannable);
        while (m.find()) {
            int start = m.start();
            int end = m.end();
            matchOffsets.add(start);
        }
        // Spans change only when at least one match exists.
        if (matchOffsets.size() > 0) {
            ColorTheme theme = AppSettings.getColorTheme(requireContext());
            SpanUtils.clearMatches(spannable, theme.getHighlightColor());
            SpanUtils.highlightMatches(spannable, term, theme.getHighlightColor());
        }
    }

    private void openDictionary() {
        // Explicit intent to one named activity; canHandleIntent decides whether the launch or the
        // fallback dialog runs.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClassName("com.sylalor.colordict", "com.sylalor.colordict.activity.Main");
        if (RatingPrompt.canHandleIntent(getActivity(), intent)) {
            String word = searchInput.getText().toString();
            // An empty lookup word returns without launching or showing the dialog.
            if(word == null || word.length() == 0) return;
            hideSoftInput(searchInput);
            intent.setData(Uri.parse(word));
            startActivity(intent);
        } else {
            showDialog(112);
        }
    }

    private Spannable getEditorSpannable() {
        Spannable spannable;
        CharSequence currentText = textView.getText();
        // Spans must go onto the very object the view displays to show up.
        if(currentText instanceof Spannable) {
            spannable = (Spannable) currentText;
        } else {
            // A non-spannable buffer is copied into a Spannable and set back with
            // BufferType.SPANNABLE, so later calls receive this same object.
            spannable = Spannable.Factory.getInstance().newSpannable(currentText);
            textView.setText(spannable, TextView.BufferType.SPANNABLE);
        }
        return spannable;
    }

    private void setupSuggestions() {
        // Starts with no cursor; rows only appear once the filter query provider returns one.
        final CursorAdapter adapter = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_1, null,
                new String[] { SearchManager.SUGGEST_COLUMN_TEXT_1 }, new int[] { android.R.id.text1 }) {
            @Override
            public CharSequence convertToString(Cursor cursor) {
                // Gives the adapter the text column as the string form of a row.
                return cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1));
            }
        };

        adapter.setFilterQueryProvider(new FilterQueryProvider() {

            @Override
            public Cursor runQuery(CharSequence constraint) {
                // A null constraint yields no cursor.
                if (constraint == null)
                    return null;
                // An empty constraint yields an empty cursor with the expected columns, so the
                // list clears without querying the provider.
                if (constraint.length() == 0) {
                    return new MatrixCursor(
                            new String[] { BaseColumns._ID, SearchManager.SUGGEST_COLUMN_TEXT_1 });
                }
                // The constraint is appended unescaped as the last path segment of the provider
                // URI.
                Uri uri = Uri.parse(
                        "content://com.sylalor.colordict.colordictprovider/search_suggest_query/" + constraint);

                @SuppressLint("Recycle")
                Cursor c = getActivity().getContentResolver().query(uri, null, null, null, null);

                return c;
            }
        });

        suggestionList.setAdapter(adapter);
    }

    private void setupListeners() {
        // A debounced click on the lookup input sends focus back to the editor, which hides the
        // suggestion list through the focus listener below.
        searchInput.setOnClickListener(new DebouncedClickListener() {

            @Override
            public void onDebouncedClick(View v) {
                editText.requestFocus();
            }
        });

        searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    suggestionList.setVisibility(View.VISIBLE);
                    searchFocused = true;
                    // Guards against a stored word range beyond a text that has since shrunk,
                    // since setSelection past the end throws.
                    if (selectionEnd <= editText.getText().length()) {
                        editText.setSelection(selectionStart, selectionEnd);
                    }
                    // Refilters with the current input, because filterSuggestions ignores calls
                    // made while the input is unfocused.
                    filterSuggestions(searchInput.getText().toString());
                } else {
                    suggestionList.setVisibility(View.GONE);
                    searchFocused = false;
                }
            }
        });

        editText.setOnWordChangedListener(new LinedEditText.OnWordChangedListener() {

            @Override
            public void onWordChanged(String word, int start, int end, boolean changed) {
                // Setting the input fires its text watcher, which refilters only if the input is
                // focused.
                searchInput.setText(word);
                selectionStart = start;
                selectionEnd = end;
            }
        });

        InputFilter[] filters = editText.getFilters();
        // Replaces the filter only when the editor carries exactly one LengthFilter; any other
        // filter setup is left untouched.
        if (filters != null && filters.length == 1 && filters[0] instanceof InputFilter.LengthFilter) {
            editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(150000) {

                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
                        int dend) {

                    // LengthFilter returns null when the input fits and the kept part otherwise;
                    // at 149995 characters, pasting 10 keeps 5 and shows the toast.
                    CharSequence result = super.filter(source, start, end, dest, dstart, dend);

                    if (result != null) {
                        // notify toast.
                        if (filterToast != null) {
                            // Cancels the previous toast so repeated truncations do not queue
                            // several.
                            filterToast.cancel();
                        }
                        filterToast = Toast.makeText(getContext(),
                                R.string.editor_error_unexpected, Toast.LENGTH_LONG);
                        filterToast.show();
                    }

                    return result;
                }
            } });
        }

        suggestionList.setOnItemClickListener(new DebouncedItemClickListener() {

            @Override
            public void onDebouncedItemClick(AdapterView<?> l, View v, int position, long id) {
                // Reads the text column from the tapped row's cursor, puts it in the lookup input
                // and hands focus back to the editor.
                Cursor cursor = (Cursor) suggestionList.getItemAtPosition(position);
                String word = cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1));
                searchInput.setText(word);
                editText.requestFocus();
            }
        });

        insertButton.setOnClickListener(new DebouncedClickListener() {

            @Override
            public void onDebouncedClick(View v) {
                // These locals shadow the stored word range fields, which stay unchanged here.
                int selectionStart = editText.getSelectionStart();
                int selectionEnd = editText.getSelectionEnd();

                Editable editableText = editText.getEditableText();

                // Selection start can exceed end when the user selects backwards; replace needs an
                // ordered range.
                if (selectionStart > selectionEnd) {
                    int t = selectionEnd;
                    selectionEnd = selectionStart;
                    selectionStart = t;
                }

                // Replaces the selection, or inserts at the caret when nothing is selected, with
                // the lookup text.
                editableText.replace(selectionStart, selectionEnd, searchInput.getText().toString());
                editText.setSelection(editText.getSelectionEnd());
                editText.requestFocus();
            }
        });

        closeButton.setOnClickListener(new DebouncedClickListener() {

            @Override
            public void onDebouncedClick(View v) {
                // Turning the preference off persists across sessions, so onEnterEditMode and
                // onResume no longer set up the bar.
                Preferences.setColorDictEnabled(getActivity(), false);
                hintView.setVisibility(View.GONE);
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable editable) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                filterSuggestions(s);
            }
        });

        editText.setOnSelectionChangedListener(new LinedEditText.OnSelectionChangedListener() {

            @Override
            public void onSelectionChanged(int selStart, int selEnd) {
                // Programmatic loads and undo steps must not overwrite the caret stored in the
                // newest record.
                if (suppressWatch) {
                    return;
                }
                // Updating the newest record lets undo restore the caret where the user last left
                // it.
                UndoRecord undoRecord = getUndoManager().getLast();
                if (undoRecord != null) {
                    undoRecord.updateSelection(selStart, selEnd);
                }
            }
        });

        // listen the text change
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                // Tutorial: at step 1 typing more than one character shows tip two; at step 2
                // shrinking back to one character or less rewinds to tip one.
                if (stepState == 1 && s.toString().length() > 1) {
                    showNextTip();
                } else if(stepState == 2 && s.toString().length() <=1) {
                    rewindTip();
                }

                updateCapacity();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (suppressWatch) {
                    return;
                }
                // save state before
                beforeText = s.subSequence(start, start + count);
                beforeSelection = Selection.getSelectionStart(s);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!suppressWatch) {
                    // save state after
                    CharSequence after = s.subSequence(start, start + count);
                    int selectionEnd = Selection.getSelectionEnd(s);

                    // add to undo stack
                    TextUndoEntry entry = new TextUndoEntry(s.length(), start, beforeText, after, beforeSelection,
                            selectionEnd);
                    // Only a result of 2 from add refreshes the undo buttons.
                    int result = getUndoManager().add(entry);

                    if (result == 2) {
                        updateUndoButtons();
                    }
                }

                // Title syncing runs whether or not suppressWatch is set.
                if (textSynced) {
                    String text = getEditorText();
                    titleEditor.setTextKeepState(text);
                }
            }
        });

        titleEditor.addTextWatcher(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                // Only switches syncing off; it is switched on again by onEnterEditMode when the
                // texts match.
                if (textSynced && !getEditorText().equals(titleEditor.getTextTrimmed())) {
                    textSynced = false;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        dictButton.setOnClickListener(new DebouncedClickListener() {

            @Override
            public void onDebouncedClick(View v) {
                openDictionary();
            }
        });

        searchInput.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter opens the lookup only on key down and consumes it; other keys and the
                // key-up event pass through.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        openDictionary();
                        return true;
                    }
                }
                return false;
            }
        });

        titleEditor.getEditor().setOnKeyListener(titleKeyListener);
        titleEditor.setEditorActionListener(titleActionListener);

        textView.setOnDoubleTapListener(gestureListener);
    }

    GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Link taps take precedence over the edit hint.
            if (textView.handleLinkClick(e))
                return true;

            if (canEdit() && isResumed()) {
                // The hint toast shows until the double-tap edit count reaches 5; the toast object
                // is built once and reused.
                if (InternalPrefs.getDtapEditCount(getActivity()) < 5) {

                    if (emptyToast == null) {
                        emptyToast = Toaster.makeText(getActivity(), R.string.editor_hint_double_tap, Toast.LENGTH_SHORT);
                    }
                    emptyToast.show();

                    // Returning true consumes the tap so it is not handled further.
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (canEdit()) {
                // The count stops rising at 5, the same threshold that silences the single-tap
                // hint.
                if (InternalPrefs.getDtapEditCount(getActivity()) < 5)
                    InternalPrefs.incrementDtapEditCount(getActivity());
                // Maps the tap point to a text offset in the read view, clamps it to the editor
                // length, and leaves the selection alone for a negative offset.
                int pos = textView.getOffsetAt((int) e.getX(), (int) e.getY());
                if (pos > editText.length())
                    pos = editText.length();
                if (pos >= 0)
                    editText.setSelection(pos);

                switchToEditMode(false, "TAP");
            }
            // Always consumes the double tap, even when editing is not allowed.
            return true;
        }

    };

    private void setViewVisible(View v, boolean visible) {
        // On API 26 and up a hidden view keeps its place in the layout as INVISIBLE with zero
        // height; below that it becomes GONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (visible) {
                ViewGroup.LayoutParams params = v.getLayoutParams();
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                v.setLayoutParams(params);
                v.setVisibility(View.VISIBLE);
            } else {
                ViewGroup.LayoutParams params = v.getLayoutParams();
                params.height = 0;
                v.setLayoutParams(params);
                v.setVisibility(View.INVISIBLE);
            }
        } else {
            if (visible) {
                v.setVisibility(View.VISIBLE);
            } else {
                v.setVisibility(View.GONE);
            }
        }
    }

    private void updateToolbarIcons() {
        // Tinting applies only while the lookup feature is enabled; called from onResume and
        // configuration changes.
        if (Preferences.isColorDictEnabled(getActivity())) {
            DisplayUtils.setImageTint(dictButton, AppSettings.getColorTheme(getActivity()).getIconTint());
            DisplayUtils.setImageTint(insertButton, AppSettings.getColorTheme(getActivity()).getIconTint());
            DisplayUtils.setImageTint(closeButton, AppSettings.getColorTheme(getActivity()).getIconTint());
        }
    }

    private void filterSuggestions(CharSequence s) {
        // No-op unless the lookup input is focused, so programmatic text changes do not query the
        // provider.
        if (!searchInput.isFocused())
            return;
        CursorAdapter adapter = (CursorAdapter) suggestionList.getAdapter();

        // Resets the list to the top before the filter runs; the filter then runs asynchronously
        // and the completion listener does nothing.
        suggestionList.setSelection(0);
        adapter.getFilter().filter(s, new Filter.FilterListener() {

            @Override
            public void onFilterComplete(int count) {
            }
        });
    }

    private void toggleNoteFlag() {
        // Archived notes pass 0 and others pass 16 alongside the same 16, so this one handler
        // serves both the archive and unarchive items.
        if (note.isArchived()) {
            NoteQuery.updateStatus(getActivity(), noteUri, note.getStatus(), 0, 16);
        } else {
            NoteQuery.updateStatus(getActivity(), noteUri, note.getStatus(), 16, 16);
            // The notice check runs only on the archiving path.
            if (NoteChecks.needsArchiveNotice(note)) {
                showDialog(109);
            }
        }
        // Requery reloads the note cursor so the note reflects the new status.
        noteCursor.requery();
    }


    /**
     * Updates the capacity display.
     */

    @Override
    protected void updateCapacity() {
        if (editText == null)
            return;
        int length = editText.length();
        if (isEditMode()) {
            // In edit mode the first argument turns true within the last 100 characters of the
            // 150000 limit: 149950 gives true, 149900 gives false.
            if (length > 149900) {
                showCapacity(true, length, 150000);
            } else {
                showCapacity(false, length, 150000);
            }
        } else {
            // Outside edit mode the first argument is always false.
            showCapacity(false, length, 150000);
        }
    }

    @Override
    protected void onNoteDeleted() {
        NoteChecks.clearNotification(getActivity(), noteUri);
        // Hides content and footer, puts the deleted message in both views and drops the note
        // cursor.
        setContentVisibility(View.INVISIBLE);
        setFooterVisibility(View.GONE);
        editText.setText(getText(R.string.editor_note_deleted));
        textView.setText(getText(R.string.editor_note_deleted));
        colorBar.setVisibility(View.GONE);
        titleEditor.hideActions();
        noteCursor = null;
    }

    @Override
    protected boolean isEditByDefault() {
        return Preferences.isEditByDefault(getActivity());
    }

    @Override
    protected String getNoteText() {
        return editText.getText().toString();
    }

    @Override
    protected void setNoteText(String body) {
        // A null body is reported and ignored, leaving the current text as it is.
        if (body == null) {
            ErrorReporter.defaultReport()
                    .title("!!!!!! TEXT IS NULL IN TEXTEDITOR !!!!!!")
                    .send();
            return;
        }

        // prevent textwatcher from firing
        suppressWatch = true;

        // An empty editor means a first load: the saved caret is applied once and then reset to
        // -1.
        if (editText.getText().length() == 0) {
            editText.setTextKeepState(body);
            // Restore edit cursor position
            if (cursorPosition >= 0) {
                try {
                    editText.setSelection(cursorPosition);
                    cursorPosition = -1;
                } catch (IndexOutOfBoundsException e2) {
                    editText.setSelection(editText.getText().length());
                }

            } else {
                editText.setSelection(editText.getText().length());
            }
        } else {
            try {
                // A reload into a non-empty editor keeps the current selection.
                editText.setTextKeepState(body);
            } catch (SecurityException e) {
                ErrorReporter.defaultReport().severe().message("SET TEXT ERROR").exception(e).send();
                editText.setText(body);
            }
        }

        suppressWatch = false;

        // Auto-linking stays off; link handling is switched to the custom handler once the
        // background span is ready.
        textView.setAutoLinkMask(0);

        String queryTerm = getSearchTerm();

        // The read view shows the plain body, highlighted when a search term is active, until
        // LoadSpannableTask replaces it.
        if (queryTerm != null) {
            Spannable spannable = Spannable.Factory.getInstance().newSpannable(body);
            ColorTheme theme = AppSettings.getColorTheme(getActivity());
            SpanUtils.highlightMatches(spannable, queryTerm, theme.getHighlightColor());
            textView.setText(spannable, TextView.BufferType.SPANNABLE);
        } else {
            textView.setText(body);
        }

        // cancel any running load
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            // cancel(false) lets a running worker finish, but the task skips onPostExecute, so an
            // older body cannot overwrite this one.
            loadTask.cancel(false);
        }
        // start worker
        loadTask = new LoadSpannableTask(body);
        // The thread-pool executor runs the task in parallel instead of queuing it on the serial
        // default executor.
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        TextUndoEntry undoEntry = (TextUndoEntry) getUndoManager().getLast();

        // Each entry stores the text length after its change; if the loaded body differs, as with
        // 120 against 95, the stack no longer applies and is cleared.
        if (undoEntry != null && undoEntry.getLength() != editText.getText().length()) {
            LOG.fine("Undo data mismatch : " + undoEntry.getLength() + "," + editText.getText().length());
            // mismatch!!!
            getUndoManager().clear();
            updateUndoButtons();
        }

    }

    private String getEditorText() {
        String text = editText.getText().toString();
        // The title that the body implies, compared with the title field to decide syncing.
        return DisplayUtils.getTitleFromText(text);
    }

    @Override
    protected String getNoteHtml() {
        // Built from the read view's text, so its spans, not the editor's plain text, shape the
        // HTML.
        return Html.toHtml(new SpannedString(textView.getText()));
    }

    @Override
    protected void onColorChanged(ColorTheme theme, int newColor) {
        // Pushes the new color into every colored view and the note model before reapplying theme
        // and text colors.
        colorView.setBackgroundColor(theme.getNoteColor(newColor));
        note.setColor(newColor);
        titleEditor.applyColorScheme(newColor);
        editText.setColor(newColor);
        textView.setColor(newColor);
        colorBar.setColor(newColor);
        applyColorTheme(theme, newColor);
        updateTextColors();
    }

    @Override
    protected void restartInputMethod() {
        // Posted so the restart runs after the current message; by then the fragment may be
        // detached, hence the null activity check.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) {
                    return;
                }

                try {
                    InputMethodManager imm = (InputMethodManager) getActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.restartInput(titleEditor.getEditor());
                    imm.restartInput(editText);
                } catch (SecurityException e) {
                    // ignored
                }
            }
        });
    }

    @Override
    public void onWindowResized(boolean changed) {
        if (editText != null) {
            editText.requestLayout();
        }
    }

    @Override
    public boolean onSearchKeyPressed() {
        // Parsed as (mode is neither 1 nor 2) or (lookup disabled): mode 3 returns true at once;
        // in mode 1 with lookup enabled the input gets focus and false is returned.
        if (viewMode != 1 && viewMode != 2 || !Preferences.isColorDictEnabled(getActivity())) {
            return true;
        }
        searchInput.requestFocus();
        return false;
    }

    @Override
    protected void onEnterEditMode(boolean emphasize, boolean scroll) {
        // The lookup bar and its icons appear only while the lookup preference is on.
        if (Preferences.isColorDictEnabled(getActivity())) {
            hintView.setVisibility(View.VISIBLE);
            dictButton.setImageDrawable(IconDrawableCache.getInstance().getDarkIcon(2131755069));
            insertButton.setImageDrawable(IconDrawableCache.getInstance().getDarkIcon(2131755015));
            closeButton.setImageDrawable(IconDrawableCache.getInstance().getDarkIcon(2131755030));
        }

        setViewVisible(textView, false);
        setViewVisible(editText, true);
        setEditMode(true);
        editText.requestFocus();

        // Syncing starts only when the title currently equals the title derived from the body; a
        // custom title stays untouched.
        if (getEditorText().equals(titleEditor.getTextTrimmed())) {
            textSynced = true;
        }

        // The keyboard is shown after the editor has focus.
        ColorUtils.showKeyboard(getActivity(), editText);
    }

    @Override
    protected void onEnterViewMode(boolean scroll) {
        // The lookup bar is hidden in view mode whatever the preference.
        hintView.setVisibility(View.GONE);

        setViewVisible(textView, true);
        setViewVisible(editText, false);
        setEditMode(false);

        ColorUtils.hideKeyboard(getActivity(), editText, false);

        if (scroll) {
            scrollView.scrollTo(0, 0);
        }

        // Leaving edit mode finishes the tutorial: from step 2 one call shows tip three; from step
        // 1 two calls pass through tip two to tip three.
        if (stepState == 2) {
            showNextTip();
        } else if (stepState == 1) {
            showNextTip();
            showNextTip();
        }
    }

    @Override
    public void onPause() {
        // Cancels the hint toast so it does not outlive the screen.
        if (emptyToast != null) {
            emptyToast.cancel();
        }

        if (textView.isFocused()) {
            textView.clearFocus();
        }
        super.onPause();
    }

    @Override
    public boolean onBackPressed() {
        // Checks run in a fixed order: lookup focus first, then tutorial step 1 with an empty
        // note, then step 2, then the base class.
        if (searchFocused) {
            editText.requestFocus();
            return true;
        }

        if (stepState == 1) {
            if (isNoteEmpty()) {
                // At step 1 an empty note shows tip one as a toast and keeps the user in the
                // editor.
                Toaster.makeText(getActivity(), R.string.editor_tip_1, Toast.LENGTH_LONG).show();
                return true;
            }
        }
        // The second tip asks for back to save: it saves and leaves edit mode, which shows the
        // last tip.
        if (stepState == 2) {
            saveAndView();
            return true;
        }

        return super.onBackPressed();
    }

    @Override
    public boolean handlesBackPressed() {
        // Must mirror the conditions in onBackPressed so callers know in advance that the fragment
        // will consume back.
        if (searchFocused) {
            return true;
        }

        if (stepState == 1) {
            if (isNoteEmpty()) {
                return true;
            }
        }
        if (stepState == 2) {
            return true;
        }

        return super.handlesBackPressed();
    }

    @Override
    protected boolean isNoteEmpty() {
        int textLength = editText.getText().toString().length();
        int titleLength = titleEditor.getTextTrimmed().length();
        // A body of only whitespace counts as non-empty; only the title is trimmed.
        return textLength == 0 && titleLength == 0;
    }

    @Override
    protected void onCreateToolbar(ToolbarController toolbar, FloatingActionButton mFab) {
        // Builds the item list from scratch on each call.
        toolbar.clearItems();
        toolbar.addItem(2131296336, R.string.editor_menu_pin, 2131755011);
        toolbar.addItem(2131296964, R.string.editor_menu_unpin, 2131755083);
        toolbar.addItem(R.id.menu_delete, R.string.editor_menu_delete_note, 2131755033);

        // Tablets add a zero-id item in place of the archive pair; onCreateMenu adds archive to
        // the menu on tablets instead.
        if(ScreenSizes.isTablet(requireContext())) {
            toolbar.addItem(0, 0, 0);
            toolbar.addItem(2131296554, R.string.editor_menu_labels, 2131755069);
        } else {
            toolbar.addItem(2131296426, R.string.editor_menu_archive, 2131755023);
            toolbar.addItem(2131296965, R.string.editor_menu_unarchive, 2131755084);
            toolbar.addItem(2131296554, R.string.editor_menu_labels, 2131755069);
        }

        toolbar.addItem(2131296374, R.string.editor_menu_insert_date, 2131755053);
    }

    @Override
    protected void onPrepareToolbar(final ToolbarController toolbar, final FloatingActionButton mFab) {

        // archive/de-archive
        if(!ScreenSizes.isTablet(requireContext())) {
            if (note.isArchived()) {
                toolbar.setItemVisible(2131296426, false);
                toolbar.setItemVisible(2131296965, true);
            } else {
                toolbar.setItemVisible(2131296426, true);
                toolbar.setItemVisible(2131296965, false);
            }
        }

        // pin, unpin
        if (note.getPinState() == NoteChecks.REMINDER_PIN) {
            toolbar.setItemVisible(2131296336, false);
            toolbar.setItemVisible(2131296964, true);
        } else {
            toolbar.setItemVisible(2131296336, true);
            toolbar.setItemVisible(2131296964, false);
        }

    }

    @Override
    protected void updateTextColors() {

        ColorTheme theme = AppSettings.getColorTheme(getActivity());

        // Edit mode takes precedence over archived state; archived notes dim only the read view to
        // alpha 102 of 255, about 40 percent.
        if (isEditMode()) {
            titleEditor.updateTextStyle(1, theme, note.getColor());
            textView.setTextColor(theme.getTextColor(note.getColor()));
            editText.setTextColor(theme.getTextColor(note.getColor()));
        } else if (note.isArchived()) {
            titleEditor.updateTextStyle(2, theme, note.getColor());
            textView.setTextColor(DisplayUtils.withAlpha(102, theme.getTextColor(note.getColor())));
            editText.setTextColor(theme.getTextColor(note.getColor()));
        } else {
            titleEditor.updateTextStyle(3, theme, note.getColor());
            textView.setTextColor(theme.getTextColor(note.getColor()));
            editText.setTextColor(theme.getTextColor(note.getColor()));
        }
    }

    @Override
    protected void findText(String text, boolean forward) {
        // Matches are recollected only for a new term; since matching ignores case, a change of
        // case alone reuses the stored offsets.
        if(!text.equalsIgnoreCase(lastSearch)) {
            highlightSearch(text);
        }

        if(matchOffsets.size() <= 0)
            return;

        int offset = -1;
        if(forward) {
            // Forward takes the first match starting at or after the selection end; with offsets
            // 4, 20 and 37, an end of 21 picks 37 and an end of 38 wraps to 4.
            int cur = textView.getSelectionEnd();
            if(cur < 0) cur = 0;
            for(int i=0; i<matchOffsets.size(); i++) {
                int pos = matchOffsets.get(i);
                if(pos >= cur) {
                    offset = pos;
                    break;
                }
            }
            if(offset < 0 && cur > 0) {
                offset = matchOffsets.get(0);
            }
        } else {
            // Backward takes the last match ending at or before the selection start; with term
            // length 3, a start of 37 picks 20 because 37 plus 3 exceeds 37.
            int cur = textView.getSelectionStart();
            // A start at 0 or unset is treated as past the end, so the search begins from the last
            // match.
            if(cur <= 0) cur = Integer.MAX_VALUE;
            for(int i=matchOffsets.size()-1; i>=0; i--) {
                int pos = matchOffsets.get(i);
                if(pos+text.length() <= cur) {
                    offset = pos;
                    break;
                }
            }
            if(offset < 0) {
                offset = matchOffsets.get(matchOffsets.size()-1);
            }
        }

        if(offset >= 0) {
            // do scroll.
            try {
                // Marks the chosen match as current, selects it in the read view and scrolls to
                // the top of its line.
                Spannable spannable = getEditorSpannable();
                ColorTheme theme = AppSettings.getColorTheme(requireContext());
                SpanUtils.clearMatches(spannable, theme.getCurrentHighlightColor());
                SpanUtils.highlightCurrent(spannable, offset, offset + text.length(), theme.getCurrentHighlightColor());
                // also move cursor to current match
                Selection.setSelection(spannable, offset, offset + text.length());

                // scroll to the line of the match
                int line = textView.getLayout().getLineForOffset(offset);
                int pos = textView.getLayout().getLineTop(line);
                scrollView.scrollTo(0, pos);
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    protected void onSearchClosed() {
        // Removes the spans and resets the stored term, so the next find recomputes offsets.
        Spannable spannable = getEditorSpannable();
        SpanUtils.clearSpans(spannable);
        matchOffsets.clear();
        lastSearch = null;
    }

    void startTipSwitcher() {
        // Resets both tutorial counters; the factory supplies the views the switcher alternates
        // between, inflated from the tip layout.
        modeSwitcher.setVisibility(View.VISIBLE);
        stepState = 0;
        tipStep = 0;
        modeSwitcher.setFactory(new ViewSwitcher.ViewFactory() {

            @Override
            public View makeView() {
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                return inflater.inflate(R.layout.editor_tip_text, modeSwitcher, false);
            }
        });

        Animation in = AnimationUtils.loadAnimation(getActivity(),
                android.R.anim.slide_in_left);
        Animation out = AnimationUtils.loadAnimation(getActivity(),
                android.R.anim.slide_out_right);

        // set the animation type of ViewSwitcher
        modeSwitcher.setInAnimation(in);
        modeSwitcher.setOutAnimation(out);

        // Shows tip one, leaving stepState at 1.
        showNextTip();
    }

    void showNextTip() {
        // Each call shows the tip for the current stepState and increments it; at stepState 3 a
        // call does nothing.
        if(stepState == 0) {
            modeSwitcher.setText(getString(R.string.editor_tip_1));
            stepState++;
            if(tipStep == 0) tipStep = 1;
        } else if(stepState == 1) {
            modeSwitcher.setText(getString(R.string.editor_tip_2));
            stepState++;
            if(tipStep == 1) {
                tipStep = 2;
                // Sub-step logging fires only when tipStep advances, so rewinding and repeating
                // tip two does not log it again.
                TutorialManager.getInstance().logSubStep(2);
            }
        } else if(stepState == 2) {
            modeSwitcher.setText(getString(R.string.editor_tip_3));
            stepState++;
            if(tipStep == 2) {
                tipStep = 3;
            }
            // Advancing the tutorial is not guarded by tipStep and runs each time tip three is
            // reached.
            TutorialManager.getInstance().advanceStep();
            // The note is written: the next step saves it by leaving the editor.
            showTutorialStep(TutorialManager.TutorialStep.STEP5_TEXT_COMPLETE, null, new Runnable() {
                @Override
                public void run() {
                    // The completion step's action runs the fragment's own back handling.
                    onBackPressed();
                }
            });
        }
    }

    void rewindTip() {
        // Going back two places and showing the next tip re-shows the earlier tip: from 2 it drops
        // to 0, tip one shows, and stepState ends at 1.
        stepState -= 2;
        showNextTip();
    }

    /**
     * Builds the styled text off the main thread and applies it on the main thread; setNoteText
     * cancels an older instance before starting a new one.
     */
    class LoadSpannableTask extends AsyncTask<Void, Integer, Spannable> {
        Context context;
        private String text;

        LoadSpannableTask(String text) {
            this.text = text;
            // The context is captured on the main thread at construction, since requireContext
            // throws once the fragment is detached.
            this.context = requireContext();
        }

        @Override
        protected Spannable doInBackground(Void... arg0) {
            // A detached fragment yields null, which onPostExecute ignores.
            if (getActivity() == null) {
                // cancel processing by returning null.
                return null;
            }

            // The span depends on the locked flag; a null result skips highlighting and is dropped
            // later.
            SpannableString spannable = SpanUtils.buildSpannable(context, locked, text);

            if (spannable != null){
                String queryTerm = getSearchTerm();
                if (queryTerm != null) {
                    ColorTheme theme = AppSettings.getColorTheme(context);
                    SpanUtils.highlightMatches(spannable, queryTerm, theme.getHighlightColor());
                }
            }

            return spannable;
        }

        @Override
        protected void onPostExecute(Spannable spannable) {
            if (spannable == null) {
                return;
            }

            // A task cancelled after finishing its work still must not replace newer text.
            if (isCancelled()) {
                return;
            }

            if (getActivity() == null) {
                return;
            }

            // disable autolink,
            textView.setAutoLinkMask(0);
            // Replaces the provisional text from setNoteText; link taps are then handled by
            // onSingleTapConfirmed through handleLinkClick.
            textView.setText(spannable, TextView.BufferType.SPANNABLE);
            // enable manual autolink handler
            textView.setCustomLinkClickable(true);
        }

    }

    /**
     * Binds the generic undo record to this editor: the stored length, start, replaced and
     * inserted text and the carets are applied to the editor's text.
     */
    class TextUndoEntry extends UndoRecord {
        private TextUndoEntry(int length, int start, CharSequence before, CharSequence after, int selectionBefore,
                              int selectionAfter) {
            super(length, start, before, after, selectionBefore, selectionAfter);
        }

        @Override
        protected Editable getEditable() {
            return editText.getText();
        }

        @Override
        protected void setUndoing(boolean value) {
            // Raising suppressWatch while an entry is applied keeps the watchers from recording
            // the undo itself as a new entry.
            suppressWatch = value;
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Retints the lookup buttons for the configuration now in effect.
        updateToolbarIcons();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * Inflate the layout for this fragment
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.text_editor_fragment, null);

        if(!Preferences.isAnimationEnabled(getActivity())) ColorUtils.disableAnimations(view);

        // The shared views must be bound before setupListeners, which attaches watchers to the
        // title editor.
        bindCommonViews(view);

        colorView = view.findViewById(2131296794);
        toolbar = view.findViewById(R.id.editor_bottom_bar);
        editText = view.findViewById(R.id.editor_edit_text);
        textView = view.findViewById(R.id.editor_text_view);
        searchInput = view.findViewById(R.id.dict_input);
        suggestionList = view.findViewById(R.id.dict_suggestions);
        dictButton = view.findViewById(R.id.dict_button);
        insertButton = view.findViewById(R.id.dict_insert);
        closeButton = view.findViewById(R.id.dict_close);
        hintView = view.findViewById(R.id.dict_hint);
        modeSwitcher = view.findViewById(R.id.editor_tip_switcher);
        scrollView = view.findViewById(R.id.editor_scroll);

        // Adds the no-suggestions input flag only where DeviceUtils asks for it.
        if(DeviceUtils.needsNoSuggestionsFlag()) {
            editText.setInputType(editText.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        }

        Context context = getContext();
        // Layouts that are not large get a 5 dp padding on both views.
        if(!ScreenSizes.isLargeLayout(context)) {
            int padding = DisplayUtils.dpToPx(context, 5);
            editText.setPadding(padding, padding, padding, padding);
            textView.setPadding(padding, padding, padding, padding);
        }


        // Listeners go on before the adapter exists; filterSuggestions needs the adapter only once
        // the lookup input is focused.
        setupListeners();

        searchFocused = false;
        textSynced = false;

        setupSuggestions();

        selectionStart = selectionEnd = 0;


        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        TutorialManager manager = TutorialManager.getInstance();
        // The tip sequence starts only when the text-editor tutorial step is pending.
        if(manager.isPendingStep(TutorialManager.TutorialStep.STEP4_TEXT_EDITOR)) {
            startTipSwitcher();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The font size is reapplied on each resume, so a changed preference takes effect when the
        // user returns.
        int textSize = Preferences.getFontSize(getActivity());
        editText.setTextSize(textSize);
        textView.setTextSize(textSize);

        if (Preferences.isColorDictEnabled(getActivity())) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setClassName("com.sylalor.colordict", "com.sylalor.colordict.activity.Main");
            // When the lookup activity cannot be resolved, insert is hidden and close is shown;
            // otherwise the reverse.
            if (!RatingPrompt.canHandleIntent(getActivity(), intent)) {
                insertButton.setVisibility(View.GONE);
                closeButton.setVisibility(View.VISIBLE);
            } else {
                insertButton.setVisibility(View.VISIBLE);
                closeButton.setVisibility(View.GONE);
            }
            updateToolbarIcons();
        }
    }

    @Override
    protected final void insertNote() {
        // Writes the base class's pending title, text and color with time 0, then reloads and
        // reattaches the cursor.
        updateNote(newTitle, newText, 0, note.getStatus(), newColor, note.getFolderId());
        noteCursor.requery();
        attachCursor();
    }

    @Override
    protected String getNoteTitle() {
        String title = titleEditor.getTextTrimmed();
        // An empty trimmed title falls back to the default title.
        return title.equals("")? getDefaultTitle(): title;
    }

    @Override
    protected int getCursorPosition() {
        try {
            // Mode 3 reads the read view's caret, modes 1 and 2 the editor's; other modes or any
            // exception give -1, which setNoteText treats as no saved position.
            switch (viewMode) {
                case 3:
                    return textView.getSelectionStart();
                case 1:
                case 2:
                    return editText.getSelectionStart();
            }
        } catch (Exception e) {
        }
        return -1;
    }

    @Override
    protected void setToolbarVisible(boolean visible) {
        if (visible) {
            toolbar.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the toolbar's space in the layout.
            toolbar.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void saveNote(boolean newNote, boolean pin) {
        // The modified flag is cleared before writing.
        modified = false;
        String body = getNoteText();
        String title = getNoteTitle();
        note.setTitle(title);
        // The status is passed through applyFlags with the same 0 and 16 as the unarchive path in
        // toggleNoteFlag.
        int status = NoteQuery.applyFlags(note.getStatus(), 0, 16);
        long time;
        // Pinning writes the last modified time plus one, so 1000 becomes 1001; otherwise 0 is
        // passed.
        if (pin) {
            time = note.getModifiedTime() + 1;
        } else {
            time = 0;
        }
        updateNote(note.getTitle(), body, time, status, note.getColor(), note.getFolderId());
    }

    @Override
    public boolean onMenuItemSelected(int itemId, String path, MenuItemListener.MenuSource source) {
        switch (itemId) {
            case 2131296336:
                // The pin item opens one dialog when a reminder time is set and another when it is
                // 0.
                if (note.getReminderTime() != 0L) {
                    showDialog(108);
                    break;
                }
                showDialog(107);
                break;
            case 2131296374:
                insertDate();
                break;
            case 2131296426:
            // Archive and unarchive share a handler; toggleNoteFlag reads the note's state to
            // choose the direction.
            case 2131296965:
                toggleNoteFlag();
                break;
            case 2131296441:
                showDialog(101);
                break;
            case R.id.menu_delete:
                showDialog(103);
                break;
            case 2131296486:
                showDialog(106);
                break;
            case 2131296508:
                showDialog(113);
                break;
            case 2131296518:
                switchToEditMode(false, "MENU");
                break;
            case 2131296554:
                showLabelManager();
                break;
            case 2131296638:
                shareNote();
                break;
            case R.id.menu_editor_reminder:
                showReminderDialog();
                break;
            case 2131296783:
                deleteNote();
                break;
            case R.id.menu_restore:
                showDialog(102);
                break;
            case 2131296789:
                showDialog(104);
                break;
            case 2131296832:
                showNoteDetails();
                break;
            case 2131296964:
                removePin();
                break;
            case 2131296971:
                showDialog(105);
                break;
            default:
                super.onMenuItemSelected(itemId, path, source);
                break;
        }
        // Returns false for every item, including those passed to the base class.
        return false;
    }

    @Override
    public void onPrepareMenu(MenuBuilder menu) {

        // Locked notes keep the menu unchanged.
        if(locked) {
            return;
        }

        boolean pinned = true;
        // Modes 1 and 2 refresh the color item; mode 3 for type 0 notes sets archive's icon and
        // title from the archived state; mode 4 stops before the shared items below.
        if(viewMode == 1) {
            for (MenuItemModel item : menu.findItems(2131296441)) {
                DisplayUtils.updateColorItem(getActivity(), note.getColor(), item);
            }
        } else if(viewMode == 3) {
            // set icon for archive/de-archive
            if (note.getType() == 0) {
                for (MenuItemModel archive : menu.findItems(2131296426)) {
                    if (note.isArchived()) {
                        archive.loadIcon(2131755084);
                        archive.setTitleRes(R.string.editor_menu_unarchive);
                        continue;
                    }
                    archive.loadIcon(2131755023);
                    archive.setTitleRes(R.string.editor_menu_archive);
                }
            }
        } else if(viewMode == 2) {
            for (MenuItemModel item : menu.findItems(2131296441)) {
                DisplayUtils.updateColorItem(getActivity(), note.getColor(), item);
            }
        } else if(viewMode == 4) {
            return;
        }

        for (MenuItemModel item : menu.findItems(R.id.menu_editor_reminder)) {
            // The reminder item is disabled while the pin state is REMINDER_PIN, and an all-day
            // reminder flag swaps its icon and title.
            if (note.getPinState() == NoteChecks.REMINDER_PIN) {
                item.setEnabled(false);
            } else {
                item.setEnabled(true);
            }
            if (note.getReminderFlag() == NoteChecks.REMINDER_ALL_DAY) {
                item.loadIcon(2131755039);
                item.setTitleRes(R.string.editor_menu_reminder_pinned);
            }
        }

        for (MenuItemModel item : menu.findItems(2131296638)) {
            // Share and send are mutually exclusive, chosen by useShareChooser.
            item.setVisible(!useShareChooser);
        }

        for (MenuItemModel item : menu.findItems(2131296971)) {
            item.setVisible(useShareChooser);
        }

        // Pin and unpin items are shown exclusively, depending on the pin state.
        if (note.getPinState() != NoteChecks.REMINDER_PIN) {
            pinned = false;
        }

        for (MenuItemModel item : menu.findItems(2131296336)) {
            item.setVisible(!pinned);
        }

        for (MenuItemModel item : menu.findItems(2131296964)) {
            item.setVisible(pinned);
        }
    }

    @Override
    public void onMenuClosed(MenuBuilder menu) {

        // Rebuilds the menu after it closes so it reflects state changed meanwhile.
        refreshMenu();
    }

    @Override
    public void onCreateMenu(MenuBuilder menu) {
        // The listener is set before the context check, so it applies even when no items are
        // added.
        menu.setListener(NoteToolbar.ToolbarMode.MENU);
        boolean note_removable = isRemovable();
        Context context = getContext();
        if(context == null)
            return;
        // Small layouts list pin, unpin and delete-note here; large layouts leave them out.
        if (!ScreenSizes.isLargeLayout(context)) {

            if (!locked) {
                if (viewMode == 1) {
                    addMenuItem(menu, 2131296789, 2131755068, R.string.editor_menu_more);
                    addMenuItem(menu, R.id.menu_editor_reminder, 2131755058, R.string.editor_menu_reminder);
                    addMenuItem(menu, 2131296832, 2131755072, R.string.editor_menu_details);
                    if(note_removable) {
                        addMenuItem(menu, 2131296783, 2131755093, R.string.editor_menu_delete);
                    }
                    addMenuItem(menu, 2131296638, 2131755048, R.string.editor_menu_share);
                    addMenuItem(menu, 2131296971, 2131755049, R.string.editor_menu_send);
                    addMenuItem(menu, 2131296336, 2131755011, R.string.editor_menu_pin);
                    addMenuItem(menu, 2131296964, 2131755083, R.string.editor_menu_unpin);
                    addMenuItem(menu, R.id.menu_delete, 2131755033, R.string.editor_menu_delete_note);
                } else if (viewMode == 3) {
                    // Type 0 notes get the full set, type 16 gets only permanent delete, and other
                    // types get nothing.
                    if (note.getType() == 0) {
                        addMenuItem(menu, 2131296426, 2131755023, R.string.editor_menu_archive);
                        addMenuItem(menu, 2131296832, 2131755072, R.string.editor_menu_details);
                        addMenuItem(menu, R.id.menu_editor_reminder, 2131755058, R.string.editor_menu_reminder);
                        addMenuItem(menu, 2131296554, 2131755069, R.string.editor_menu_labels);
                        if(note_removable) {
                            addMenuItem(menu, 2131296783, 2131755093, R.string.editor_menu_delete);
                        }
                        addMenuItem(menu, 2131296638, 2131755048, R.string.editor_menu_share);
                        addMenuItem(menu, 2131296971, 2131755049, R.string.editor_menu_send);
                        addMenuItem(menu, 2131296336, 2131755011, R.string.editor_menu_pin);
                        addMenuItem(menu, 2131296964, 2131755083, R.string.editor_menu_unpin);
                        addMenuItem(menu, R.id.menu_delete, 2131755033, R.string.editor_menu_delete_note);
                    } else if (note.getType() == 16) {
                        addMenuItem(menu, 2131296486, 2131755034, R.string.editor_menu_delete_permanently);
                    } else {
                        note.getType();
                    }
                } else {
                    // Only mode 2 continues here; any other mode adds nothing.
                    if (viewMode != 2) {
                        return;
                    }
                    addMenuItem(menu, R.id.menu_editor_reminder, 2131755058, R.string.editor_menu_reminder);
                    addMenuItem(menu, 2131296832, 2131755072, R.string.editor_menu_details);
                    if(note_removable) {
                        addMenuItem(menu, 2131296783, 2131755093, R.string.editor_menu_delete);
                    }
                    addMenuItem(menu, 2131296638, 2131755048, R.string.editor_menu_share);
                    addMenuItem(menu, 2131296971, 2131755049, R.string.editor_menu_send);
                    addMenuItem(menu, 2131296508, 2131755033, R.string.editor_menu_discard);
                }
            }
        } else if (locked) {
            if(ScreenSizes.isTablet(requireContext())) {
                menu.addItem(R.id.menu_restore, 2131755068, R.string.editor_menu_restore);
            }
        } else {
            if (viewMode == 1) {
                addMenuItem(menu, 2131296789, 2131755068, R.string.editor_menu_more);
                addMenuItem(menu, R.id.menu_editor_reminder, 2131755058, R.string.editor_menu_reminder);
                if(note_removable) {
                    addMenuItem(menu, 2131296783, 2131755093, R.string.editor_menu_delete);
                }
                addMenuItem(menu, 2131296638, 2131755048, R.string.editor_menu_share);
                addMenuItem(menu, 2131296971, 2131755049, R.string.editor_menu_send);
            } else if (viewMode == 3) {
                if (note.getType() == 0) {
                    // Archive is added on tablets, where onCreateToolbar leaves it out.
                    if(ScreenSizes.isTablet(requireContext())) {
                        addMenuItem(menu, 2131296426, 2131755023, R.string.editor_menu_archive);
                    }
                    addMenuItem(menu, 2131296832, 2131755072, R.string.editor_menu_details);
                    addMenuItem(menu, R.id.menu_editor_reminder, 2131755058, R.string.editor_menu_reminder);
                    if(note_removable) {
                        addMenuItem(menu, 2131296783, 2131755093, R.string.editor_menu_delete);
                    }
                    addMenuItem(menu, 2131296638, 2131755048, R.string.editor_menu_share);
                    addMenuItem(menu, 2131296971, 2131755049, R.string.editor_menu_send);
                } else if (note.getType() == 16) {
                    menu.addItem(2131296486, 2131755034, R.string.editor_menu_delete_permanently);
                } else {
                    note.getType();
                }
            } else if (viewMode == 2) {
                addMenuItem(menu, R.id.menu_editor_reminder, 2131755058, R.string.editor_menu_reminder);
                addMenuItem(menu, 2131296832, 2131755072, R.string.editor_menu_details);
                if(note_removable) {
                    addMenuItem(menu, 2131296783, 2131755093, R.string.editor_menu_delete);
                }
                addMenuItem(menu, 2131296638, 2131755048, R.string.editor_menu_share);
                addMenuItem(menu, 2131296971, 2131755049, R.string.editor_menu_send);
                addMenuItem(menu, 2131296508, 2131755033, R.string.editor_menu_discard);
            }
        }
    }
}
