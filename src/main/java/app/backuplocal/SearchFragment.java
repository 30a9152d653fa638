/*
 * Shows a note search screen whose text field drives the results, with a list of recent searches
 * shown while the field is empty. Each edit to the field goes through queryWatcher, which either
 * shows the history or restarts a loader; NoteCursorLoader runs the search in the background and
 * onLoadFinished binds the cursor to the result list. The search field is borrowed through
 * getSearchField when the fragment is selected and released when it is deselected; the soft input
 * mode is saved and restored around that. History is read from SharedPreferences as a JSON array
 * in onCreate and written back on deselection.
 */
package app.backuplocal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.sylalor.colornote.R;
import com.sylalor.colornote.activity.Main;
import com.sylalor.colornote.data.NoteColumns;
import com.sylalor.colornote.data.NoteQuery;
import com.sylalor.colornote.view.CursorListAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import app.store.IntentFactory;
import app.menu.MenuBuilder;
import app.menu.MenuItemListener;
import app.icons.ColorTheme;
import app.notify.ColorUtils;
import app.gallarix.DebouncedClickListener;
import app.gallarix.DebouncedItemClickListener;
import app.gallarix.MenuAdapter;
import app.gallarix.NoteToolbar;

/**
 * Handles the search list and contains the logic for it
 */
public class SearchFragment extends SelectableListFragment
        implements LoaderManager.LoaderCallbacks<Cursor> {

    private CursorAdapter resultAdapter;
    private Cursor resultCursor;
    /**
     * Trimmed text of the search field; an empty or null value means the history list is shown
     * instead of results.
     */
    String query = "";

    private EditText searchEdit;
    private View loadingView;
    private ListView historyList;
    private MenuAdapter historyAdapter;
    private ListView resultList;

    private View rootView;

    /**
     * Window soft input mode captured in attachSearchView and restored in detachSearchView, so
     * attach must run before detach.
     */
    private int savedSoftInputMode;

    /**
     * Last values applied by updateSearchHint, kept so unforced calls can skip redundant FAB
     * updates.
     */
    private int iconResId;
    private int hintTextId;
    private boolean clearVisible;

    enum ViewState {
        HISTORY, RESULT, LOADING
    }

    /**
     * Most recent search first, at most 8 entries, with no duplicates added through addToHistory.
     */
    private ArrayList<String> history = new ArrayList<>();

    public SearchFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
        Bundle args = getArguments();
        if (args != null) {
            // A query already set (for example through setQuery) wins over the argument.
            if (TextUtils.isEmpty(query)) {
                query = args.getString("QUERY");
            }
        }

        // Needs getActivity(), so this works only while the fragment is attached.
        loadHistory();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.search_list, null);
        historyList = rootView.findViewById(R.id.history_list);
        loadingView = rootView.findViewById(R.id.loading_view);
        resultList = rootView.findViewById(R.id.note_list);
        resultList.setEmptyView(rootView.findViewById(R.id.empty));
        resultList.setOnItemClickListener(new DebouncedItemClickListener(400) {
            @Override
            public void onDebouncedItemClick(AdapterView<?> parent, View arg1, int arg2, long id) {
                // Opening a result also records the current query as a recent search.
                addToHistory(query);
                Intent intent = IntentFactory.viewNoteSearchIntent(getActivity(), NoteColumns.Notes.CONTENT_URI, id, query);
                startActivity(intent);
            }
        });

        historyList.setOnItemClickListener(new DebouncedItemClickListener(400) {
            @Override
            public void onDebouncedItemClick(AdapterView<?> parent, View arg1, int position, long id) {
                if (searchEdit != null) {
                    // Setting the text fires queryWatcher, which runs the search for the chosen
                    // entry.
                    searchEdit.setText(history.get(position));
                    searchEdit.setSelection(searchEdit.getText().length());
                    ColorUtils.hideKeyboard(getActivity(), searchEdit, false);
                }
            }
        });

        // The initial view is chosen here, after the lists exist, because startQuery reads
        // resultList.
        if (query == null || "".equals(query)) {
            showHistory();
        } else {
            startQuery(query);
        }
        return rootView;
    }

    @Override
    protected void onThemeChanged(Context context, ColorTheme theme) {
        int color = theme.getColor(5);
        rootView.setBackgroundColor(color);
        TextView empty = getView().findViewById(R.id.empty);
        empty.setTextColor(theme.getColor(4));
        // The cache hint matches the background so list edges draw in the same color while
        // scrolling.
        resultList.setCacheColorHint(color);
        historyList.setCacheColorHint(color);
    }

    @Override
    public void setMenu(MenuBuilder builder) {
    }

    @Override
    public void showMenu(MenuBuilder builder) {
        builder.setListener(NoteToolbar.ToolbarMode.SEARCH);
    }

    @Override
    public void hideMenu(MenuBuilder builder) {
    }

    @Override
    public boolean onMenuItemSelected(int id, String tag, MenuItemListener.MenuSource source) {
        switch (id) {
            // Emptying the field makes queryWatcher switch back to history; the keyboard is
            // reopened so the user can type again.
            case R.id.clear_button:
                if(searchEdit != null) {
                    searchEdit.setText("");
                    showKeyboard();
                }
                return true;
        }
        return false;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDeselected() {
        super.onDeselected();
        detachSearchView();
    }

    /**
     * Unhooks this fragment from the shared search field so later edits no longer start searches
     * here, then persists history. Clearing searchEdit makes the next attachSearchView bind the
     * listeners again.
     */
    private void detachSearchView() {
        if (getActivity() == null) {
            return;
        }
        if (searchEdit != null) {
            searchEdit.setOnEditorActionListener(null);
            searchEdit.removeTextChangedListener(queryWatcher);
            ColorUtils.hideKeyboard(getActivity(), searchEdit, false);
            searchEdit = null;
        }
        saveHistory();
        getActivity().getWindow().setSoftInputMode(savedSoftInputMode);
    }

    @Override
    public void onSelected(boolean animated) {
        super.onSelected(animated);
        if (!isAdded()) {
            return;
        }
        updateSearchHint(true);
        // The keyboard pops up automatically only when selection is not animated and there is no
        // query yet.
        attachSearchView(!animated && TextUtils.isEmpty(query));
    }

    private void attachSearchView(boolean showKeyboard) {
        if (getActivity() == null) {
            return;
        }
        savedSoftInputMode = getActivity().getWindow().getAttributes().softInputMode;
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Listeners are added only when no field is bound, so repeated selection does not register
        // them twice.
        if (searchEdit == null) {
            searchEdit = getSearchField();
            searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    addToHistory(query);
                    ColorUtils.hideKeyboard(getActivity(), searchEdit, false);
                    return true;
                }
            });
            searchEdit.addTextChangedListener(queryWatcher);
            // The watcher is already attached, so if this changes the field's text it also starts
            // the search.
            setQuery(query);
        }
        searchEdit.requestFocus();

        if (showKeyboard) {
            // Show the keyboard after a short delay.
            searchEdit.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(getActivity() == null)
                        return;
                    if(searchEdit == null)
                        return;
                    if(!searchEdit.isShown())
                        return;
                    showKeyboard();
                }
            }, 100);
        }
    }

    /**
     * Updates the FAB icon, its hint and the clear button for the current search query
     */
    private void updateSearchHint(boolean force) {
        // Only the selected fragment controls the FAB and clear button.
        if (!getSelectionManager().isSelected(this)) {
            return;
        }
        int iconResId;
        int hintTextId;
        boolean clearVisible = true;
        // A non-empty query always offers clear with the button visible; an empty query offers a
        // hidden clear on the main screen and close elsewhere.
        if (TextUtils.isEmpty(query)) {
            if (isInMainScreen()) {
                iconResId = R.drawable.fab_clear;
                hintTextId = R.string.search_clear;
                clearVisible = false;
            } else {
                iconResId = R.drawable.fab_close;
                hintTextId = R.string.search_close;
            }
        } else {
            iconResId = R.drawable.fab_clear;
            hintTextId = R.string.search_clear;
        }
        // With force false the FAB is left untouched when none of the three values changed since
        // the last call.
        if (!force) {
            if (this.iconResId == iconResId &&
                    this.hintTextId == hintTextId &&
                    this.clearVisible == clearVisible) {
                return;
            }
        }
        updateFab(true, iconResId, hintTextId);
        setClearVisible(clearVisible);
        this.iconResId = iconResId;
        this.hintTextId = hintTextId;
        this.clearVisible = clearVisible;
    }

    private boolean isInMainScreen() {
        if (getActivity() instanceof Main) {
            return ((Main) getActivity()).isMainScreen();
        }
        return false;
    }

    private void loadHistory() {
        history.clear();
        Context context = getActivity();
        SharedPreferences prefs = context.getSharedPreferences("SEARCH_HISTORY", Context.MODE_PRIVATE);
        // No saved value leaves the history empty; text that is not valid JSON is ignored the same
        // way.
        String jsonStr = prefs.getString("HISTORY", null);
        if (jsonStr == null) {
            return;
        }
        try {
            JSONArray array = new JSONArray(jsonStr);
            for (int i = 0; i < array.length(); i++) {
                history.add(array.getString(i));
            }
        } catch (JSONException e) {
            // ignore
        }
    }

    private void saveHistory() {
        Context context = getActivity();
        SharedPreferences prefs = context.getSharedPreferences("SEARCH_HISTORY", Context.MODE_PRIVATE);
        JSONArray array = new JSONArray(history);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("HISTORY", array.toString());
        // apply() stores the change in memory at once and writes it to disk in the background.
        editor.apply();
    }

    private void addToHistory(String query) {
        // Removing first drops any earlier copy, so a repeated query moves to the front instead of
        // appearing twice. An empty query is only removed, never added.
        history.remove(query);
        if (TextUtils.isEmpty(query)) {
            return;
        }
        history.add(0, query);
        // Example: with 8 entries, adding a ninth puts it at index 0 and removing index 8 drops
        // the oldest.
        if (history.size() > 8) {
            history.remove(8);
        }
        if (historyAdapter != null) {
            historyAdapter.notifyDataSetChanged();
        }
    }

    private void startQuery(String query) {
        if (TextUtils.isEmpty(query)) {
            return;
        }
        // The loading state appears only when no results are showing, so earlier results stay
        // visible while the query is refined.
        if (resultList.getCount() == 0) {
            showState(ViewState.LOADING);
        }
        Bundle bundle = new Bundle();
        bundle.putString("QUERY", query);
        // Restarting loader 0 replaces any search still running with one for the new query, passed
        // in the bundle.
        getLoaderManager().restartLoader(0, bundle, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        // The query comes from the bundle built in startQuery, not from the field, so each load
        // searches the text it was started with.
        String query = bundle.getString("QUERY");
        return new NoteCursorLoader(getActivity(), query);
    }

    static class NoteCursorLoader extends CursorLoader {
        String query;

        public NoteCursorLoader(Context context, String query) {
            super(context);
            this.query = query;
        }

        @Override
        public Cursor loadInBackground() {
            try {
                return NoteQuery.searchNotes(getContext(), query);
            } catch (SQLiteException e) {
                return null;
            }

        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // The same cursor delivered again, for example when the loader redelivers its data, needs
        // no rebinding.
        if (cursor != null && cursor == resultCursor) {
            return;
        }
        resultCursor = cursor;
        if (getActivity() == null) {
            return;
        }
        if (cursor != null) {
            if (resultAdapter == null) {
                resultAdapter = CursorListAdapter.createCompactList(getActivity(), cursor, 1);
            } else {
                // CursorAdapter.changeCursor closes the previous cursor after swapping in the new
                // one.
                resultAdapter.changeCursor(cursor);
            }
            resultList.setAdapter(resultAdapter);
        } else {
            Toast msg = Toast.makeText(getActivity(), R.string.toast_db_error, Toast.LENGTH_LONG);
            msg.show();
        }
        showState(ViewState.RESULT);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    TextWatcher queryWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Trimming makes whitespace-only input count as empty, so "  cat " searches for "cat"
            // and "   " shows history.
            query = s.toString().trim();
            if (TextUtils.isEmpty(query)) {
                showHistory();
            } else {
                startQuery(query);
            }
            // Unforced, so the FAB is redrawn only when the empty or non-empty status of the query
            // changes its look.
            updateSearchHint(false);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Switches the visibility of the history list and the loading view; the result list is not
     * changed here.
     */
    private void showState(ViewState state) {
        if (state == ViewState.RESULT) {
            historyList.setVisibility(View.INVISIBLE);
            loadingView.setVisibility(View.VISIBLE);
        } else if (state == ViewState.HISTORY) {
            historyList.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.INVISIBLE);
        } else if (state == ViewState.LOADING) {
            historyList.setVisibility(View.INVISIBLE);
            loadingView.setVisibility(View.INVISIBLE);
        }
    }

    private void showHistory() {
        // Dropping the result adapter lets the result list's empty view stand behind the history.
        resultList.setAdapter(null);
        showState(ViewState.HISTORY);
        // A new adapter over the shared history list is created each time history is shown, and
        // the list is rebound to it.
        historyAdapter = new MenuAdapter(getActivity(), history);
        historyAdapter.setClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View clickedView) {
                try {
                    // The row view's tag holds its position; an index no longer in the list, such
                    // as after a quick second delete, is ignored.
                    int position = (Integer) clickedView.getTag();
                    history.remove(position);
                    historyAdapter.notifyDataSetChanged();
                } catch (IndexOutOfBoundsException ignore) {
                }
            }
        });
        historyList.setAdapter(historyAdapter);
    }

    /**
     * The query is stored even when no field is bound, so attachSearchView can apply it later.
     */
    public void setQuery(String query) {
        this.query = query;
        if (searchEdit == null) {
            return;
        }
        if (TextUtils.isEmpty(query)) {
            searchEdit.setText("");
        } else if (!this.query.equals(searchEdit.getText().toString())) {
            searchEdit.setText(this.query);
            searchEdit.setSelection(searchEdit.getText().length());
        }
    }

    public void showKeyboard() {
        if (searchEdit != null) {
            ColorUtils.showKeyboard(getActivity(), searchEdit);
        }
    }

    @Override
    public void onFabClick() {
        // The FAB goes down the same path as the clear button: it empties the query and reopens
        // the keyboard.
        onMenuItemSelected(R.id.clear_button, null, MenuItemListener.MenuSource.FAB_BOTTOM);
    }

    @Override
    public void onToolbarExpanded(boolean expanded) {
        // Expanding or collapsing the toolbar can change isInMainScreen, which decides the FAB
        // icon for an empty query.
        updateSearchHint(false);
    }

    @Override
    public int getSpanCount() {
        return 5;
    }
}
