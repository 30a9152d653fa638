/*
 * Shows notes in either a ListView or a GridView that sit in one frame, loading them through a
 * LoaderManager cursor loader with id 1. Setters change the shared QueryState through updateQuery,
 * which restarts the loader. onLoadFinished then builds an adapter for the group and layout mode,
 * attaches it to the matching view, refreshes the empty view and subtitle, and retries failed
 * loads. While the user drags or flings, the subtitle shows a label for the visible note, and
 * FastScrollHelper switches the fast scroll thumb on and off. setup must run before any other
 * method, because it binds the child views and the query.
 */
package com.sylalor.colornote.view;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.database.SQLException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;

import com.sylalor.colornote.ColorNote;
import com.sylalor.colornote.R;
import com.sylalor.colornote.data.InternalPrefs;
import com.sylalor.colornote.data.NoteQuery;
import com.sylalor.colornote.data.NoteRecord;
import com.sylalor.colornote.data.Preferences;
import com.sylalor.colornote.data.SecurityPrefs;

import app.notes.NoteBatchActions;
import app.layout.AppSettings;
import app.layout.DateTimeFormatter;
import app.layout.DisplayUtils;
import app.layout.ScreenSizes;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import sm.modes.ModeUtils;
import app.backuplocal.ListRefresher;
import sm.util.Toaster;
import sm.log.ErrorReporter;
import app.notify.ColorUtils;
import app.icons.ColorTheme;
import app.icons.IconDrawableCache;
import app.gallarix.DataSource;
import app.gallarix.FragmentViewHolder;
import sm.gallarix.ItemSizeListener;

import java.util.ArrayList;

public class ScreenGridList extends FrameLayout implements LoaderManager.LoaderCallbacks<Cursor> {
    View emptyView;
    TextView emptyText;
    View emptyIcon;


    GridView gridView;
    ListView listView;
    ListAdapter adapter;

    private FastScrollHelper listScroller;
    private FastScrollHelper gridScroller;

    ListRefresher host;
    FragmentViewHolder actionBar;

    private boolean showPinned;

    DateTimeFormatter colorTheme;

    /**
     * Set only by setEmptyClickListener; until that call the empty view is never shown.
     */
    boolean emptyVisible;
    private boolean showEmptyHint;
    ListRefresher.QueryState query;
    private int columnWidthPx;
    private float cellSize;
    /**
     * Decides whether the next adapter swap plays the layout animation; reloadCursor records it
     * and onLoadFinished reads it.
     */
    boolean loadFlag;

    private int sortMode;
    AdapterView.OnItemClickListener itemClickListener;
    AbsListView currentView;
    private String filterText;
    /**
     * Counts consecutive loads that delivered a null cursor. It is passed to each new loader and
     * reset once a cursor and an adapter are both in place.
     */
    private int retryCount = 0;
    /**
     * Layout mode last applied: 2 and 4 show the grid, 1 and 3 the list.
     */
    int viewMode;

    public ScreenGridList(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScreenGridList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The animations are static, so the first instance loads them and every later instance
        // reuses them.
        if (gridViewAnimation == null) {
            gridViewAnimation = AnimationUtils.loadLayoutAnimation(context, R.anim.grid_layout_animation);
            listViewAnimation = AnimationUtils.loadLayoutAnimation(context, R.anim.list_layout_animation);
        }

        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        colorTheme = DateTimeFormatter.getInstance(context);
        emptyVisible = false;
        setAlwaysDrawnWithCacheEnabled(false);
    }

    private boolean touchMoved = false;

    /**
     * Passes each touch to the matching fast scroll helper, then tracks the vertical drag. Once a
     * move exceeds the touch slop, touchMoved stays true until the next down or up event, so every
     * later move refreshes the label. Returns false so the list still scrolls and handles clicks.
     */
    View.OnTouchListener onTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View view, MotionEvent e) {
            if (view == gridView) {
                gridScroller.onTouch(view, e);
            } else if (view == listView) {
                listScroller.onTouch(view, e);
            }

            int y = (int) e.getY();
            switch (e.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchStartY = y;
                    touchMoved = false;
                    // Clearing titleNote forces the next label update to run, even for the same
                    // note.
                    titleNote = null;
                    break;
                case MotionEvent.ACTION_UP:
                    touchMoved = false;
                    break;
                case MotionEvent.ACTION_MOVE:

                    if (Math.abs(y - touchStartY) > touchSlop || touchMoved) {
                        touchMoved = true;
                        AbsListView view2 = (AbsListView) view;
                        showScrollTitle(view2);
                    }
            }
            return false;

        }

    };

    private int touchStartY;

    private boolean scrolling = false;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the view; the title
     * timer and the group mode 4 content observer both use it.
     */
    Handler handler = new Handler();

    /**
     * Brings back the normal subtitle through updateTitle once no scroll has refreshed the label
     * for 2500 ms.
     */
    Runnable hideTitleRunnable = new Runnable() {
        @Override
        public void run() {
            updateTitle();
        }
    };

    private int touchSlop;

    /**
     * onScroll relabels only while a drag has passed the slop or a fling is running, so scroll
     * events from layout or code leave the subtitle alone. When scrolling goes idle the label is
     * refreshed once more and the fling flag is cleared. Every state change is also passed to the
     * helper for that view.
     */
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScroll(AbsListView absListView, int i, int i2, int i3) {
            if (touchMoved || scrolling) {
                showScrollTitle(absListView);
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView absListView, int i) {
            if (i == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                showScrollTitle(absListView);
                scrolling = false;
            } else if (i == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                scrolling = true;
            }

            if (absListView == gridView) {
                gridScroller.onScrollStateChanged(absListView, i);
            } else if (absListView == listView) {
                listScroller.onScrollStateChanged(absListView, i);
            }
        }
    };

    /**
     * titleNote and titleMode remember the last labeled note and group mode, so setItemTitle can
     * skip repeats.
     */
    NoteRecord titleNote;
    int titleMode;

    /**
     * During a fling the top child is labeled; otherwise the child at the vertical center. Only
     * rows tagged with a DataSource carry a note, but any non-null child still pushes the hide
     * timer back to a full 2500 ms.
     */
    private void showScrollTitle(AbsListView absListView) {
        View v;
        if (scrolling) {
            v = absListView.getChildAt(0);
        } else {
            v = DisplayUtils.getCenterChild(absListView);
        }
        if (v == null) {
            return;
        }
        Object obj = v.getTag();
        if (obj instanceof DataSource) {
            DataSource data = (DataSource) obj;
            setItemTitle(data.getData());
        }
        handler.removeCallbacks(hideTitleRunnable);
        handler.postDelayed(hideTitleRunnable, 2500);
    }

    // Shows a section label for the note at the scroll position, depending on the grouping.
    private void setItemTitle(NoteRecord note) {
        // Returns early when the same note id is labeled under the same group mode, as happens on
        // repeated onScroll calls while one note stays centered.
        NoteRecord prev = titleNote;
        if (prev != null && prev.getId() == note.getId() && titleMode == query.groupMode) {
            return;
        }
        titleNote = note;
        int groupMode = query.groupMode;
        titleMode = groupMode;
        // Group modes with no case below get an empty subtitle.
        String title = "";
        switch (groupMode) {
            case 1:
                title = colorTheme.formatMediumDate(note.getModifiedDate());
                break;
            case 2:
                if (note.getTitle().length() > 0) {
                    // Only the first character is kept and uppercased, so a note titled "apple" is
                    // labeled "A"; an empty title gives an empty label.
                    title = note.getTitle().substring(0, 1).toUpperCase();
                }
                break;
            case 3: {
                // This case also tints the action bar with the note color; updateTitle later
                // clears the tint with setTintColor(0).
                ColorTheme theme = AppSettings.getTheme(getContext());
                actionBar.setTitleColor(theme.getNoteColor(note.getColor()));
                actionBar.setTintColor(theme.getNoteColor(note.getColor()));
                title = SecurityPrefs.getColorLabel(getContext(), query.category, note.getColor());
                if (title.length() == 0) {
                    title = getContext().getString(R.string.label_no_name);
                }
                break;
            }
            case 4:
                // Type 16 notes show only the date; all other types show date and time.
                if (note.getType() == 16) {
                    title = colorTheme.formatMediumDate(note.getDate());
                } else {
                    title = colorTheme.formatDateTime(note.getDate());
                }
                break;
            case 5:
                title = colorTheme.formatMediumDate(note.getAlarmDate());
                break;
            case 7:
                // A reminder date of 0 leaves the label empty.
                if (note.getReminderDate() != 0L) {
                    title = colorTheme.formatMediumDate(note.getReminderDate());
                }
                break;
        }
        actionBar.setSubtitle(title);
    }

    public void setHideEmpty(boolean hide) {
        showEmptyHint = hide;
    }

    /**
     * The loader whose result is current; onLoaderReset ignores resets from any other loader.
     */
    private Loader<Cursor> lastLoader;

    /**
     * Attaches the adapter to the view that fits the mode, detaches the other view and makes it
     * INVISIBLE. A mode outside 1 to 4 changes neither view and leaves currentView as it was. With
     * animate set, both views get their animation but only the current one starts it. Otherwise
     * both animations are cleared.
     */
    private void applyAdapter(BaseAdapter baseAdapter, int viewMode, boolean animate) {
        this.viewMode = viewMode;
        this.adapter = baseAdapter;
        if (viewMode == 2 || viewMode == 4) {
            setGridAdapter(baseAdapter);
            gridView.setVisibility(View.VISIBLE);
            setListAdapter(null);
            listView.setVisibility(View.INVISIBLE);
            currentView = gridView;
            // Grid modes also need the column width and the adapter's item width and text size
            // set.
            updateColumnWidth();
        } else if (viewMode == 1 || viewMode == 3) {
            setListAdapter(baseAdapter);
            listView.setVisibility(View.VISIBLE);
            setGridAdapter(null);
            gridView.setVisibility(View.INVISIBLE);
            currentView = listView;
        }


        updateEmptyView();
        if (animate) {
            listView.setLayoutAnimation(listViewAnimation);
            gridView.setLayoutAnimation(gridViewAnimation);
            currentView.setLayoutAnimationListener(null);
            currentView.startLayoutAnimation();
        } else {
            listView.setLayoutAnimation(null);
            gridView.setLayoutAnimation(null);
        }
    }

    private static LayoutAnimationController gridViewAnimation;
    private static LayoutAnimationController listViewAnimation;

    public void setGridAdapter(ListAdapter adapter) {
        gridView.setAdapter(adapter);
    }

    public void setListAdapter(ListAdapter adapter) {
        listView.setAdapter(adapter);
    }

    public ArrayList<Uri> getSelectedUris(Uri uriType) {
        return NoteBatchActions.getCheckedNoteUris(currentView, uriType);
    }

    /**
     * Clears the list, then adds one NoteRecord per cursor row. A null or empty cursor yields an
     * empty list, which still goes through prepareNotes.
     */
    private void fillList(ArrayList<NoteRecord> arr, Cursor c) {
        arr.clear();
        if (c != null && c.moveToFirst()) {
            do {
                NoteRecord note = new NoteRecord(c);
                arr.add(note);
            } while (c.moveToNext());
        }
        DisplayUtils.prepareNotes(arr);
    }

    /**
     * The flag is stored before the attached check, so it is still set when a later load finishes.
     * restartLoader replaces any loader with id 1, and onCreateLoader builds the new one.
     */
    public void reloadCursor(boolean loadFlag) {
        this.loadFlag = loadFlag;
        if (!host.isAdded())
            return;
        LoaderManager mgr = host.getLoaderManager();
        mgr.restartLoader(1, null, this);
    }

    /**
     * Uses theme color index 5 as the frame background and as the cache color hint of both views,
     * then redraws their rows.
     */
    public void applyTheme() {
        ColorTheme t = AppSettings.getTheme(getContext());
        int bg = t.getColor(5);

        setBackgroundColor(bg);
        listView.setCacheColorHint(bg);
        gridView.setCacheColorHint(bg);
        listView.invalidateViews();
        gridView.invalidateViews();
    }

    public AbsListView getCurrentView() {
        return currentView;
    }

    /**
     * Mode 4 gets the narrow width and text size; every other mode gets the wide ones. The grid
     * adapter is cast to ItemSizeListener, so any adapter given to the grid must implement it.
     * With no adapter, only the column width changes.
     */
    public void updateColumnWidth() {
        if (viewMode == 4) {
            columnWidthPx = ScreenSizes.getGridItemWidth(getContext());
            cellSize = getContext().getResources().getDimension(R.dimen.grid_cell_text_size_narrow);
        } else {
            columnWidthPx = ScreenSizes.getGridItemWidthWide(getContext());
            cellSize = getContext().getResources().getDimension(R.dimen.grid_cell_text_size_wide);
        }
        gridView.setColumnWidth(columnWidthPx);
        ItemSizeListener adapter = (ItemSizeListener) gridView.getAdapter();
        if (adapter != null) {
            adapter.setItemWidth(columnWidthPx);
            adapter.setTextSize(cellSize);
        }

        gridView.invalidateViews();
    }

    /**
     * Resets the counter and stops when a cursor is loaded and an adapter is attached. Otherwise
     * each call with a null cursor counts one failure, and a non-null cursor without an adapter
     * retries without counting. Each retry rebuilds the query after 150 ms. onLoadFinished calls
     * this with force true, so repeated null results keep looping. On the 11th counted failure in
     * a row, the activity shows a toast, finishes and sends a critical report instead of retrying.
     */
    public void retryLoad(boolean force) {
        if (query.cursor != null) {
            if (getCurrentAdapter() != null) {
                retryCount = 0;
                return;
            }
        }
        // With force false the retry is skipped while the loader manager has running loaders.
        if (force || !host.getLoaderManager().hasRunningLoaders()) {
            if ((query.cursor == null)) {
                retryCount++;
            }
            if (retryCount > 10) {
                boolean isSafeMode = host.getActivity().getPackageManager().isSafeMode();
                if (isSafeMode) {
                    Toaster.makeText(host.getActivity(), R.string.error_db_load_safe_mode, 1).show();
                } else {
                    Toaster.makeText(host.getActivity(), R.string.error_db_load, 1).show();
                }
                host.getActivity().finish();
                ErrorReporter.defaultReport()
                        .critical("COLORNOTE CANNOT LOAD DATABASE!!!!")
                        .detail("isSafeMode=" + isSafeMode)
                        .send();
                return;
            }

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ColorNote.log("Couldn't load cursor in GridList");
                    // Passes every current query value back in, so the only effect is a forced
                    // reload with animation.
                    updateQuery(query.groupMode, query.sortOrder, query.rebuildMode, query.category, query.sortDirection, query.layoutMode, true, true);
                }
            }, 150);
        }
    }

    /**
     * Writes the values into the shared QueryState, which the next NoteListLoader reads. Without
     * forceRebuild nothing reloads until a later reloadCursor call.
     */
    public void updateQuery(int groupMode, int sortOrder, int rebuildMode, int category, int sortDirection, int layoutMode, boolean loadOpt, boolean forceRebuild) {
        query.groupMode = groupMode;
        query.sortOrder = sortOrder;
        query.layoutMode = layoutMode;
        query.rebuildMode = rebuildMode;
        query.category = category;
        query.sortDirection = sortDirection;

        if (forceRebuild) {
            reloadCursor(loadOpt);
        }
    }

    /**
     * Restores the action bar state used when not scrolling: clears any tint left by a color
     * label, shows or clears the search text, and builds the subtitle from the group mode name. A
     * non-zero sortOrder whose color label is non-empty replaces that subtitle; an empty label
     * keeps the formatted title.
     */
    public void updateTitle() {
        if (!host.isAdded())
            return;
        actionBar.setTintColor(0);
        actionBar.setFilterColor(query.sortOrder);

        if (filterText == null) {
            actionBar.clearSearchText();
        } else {
            actionBar.setSearchText(filterText);
        }

        String title;
        Context context = getContext();
        title = context.getString(R.string.list_title_format, host.getGroupModeNames().get(Integer.valueOf(query.groupMode)));
        CharSequence subTitle = ColorUtils.formatTitle(getContext(), title, query.sortOrder);

        if (query.sortOrder != 0) {
            String keyword = SecurityPrefs.getColorLabel(getContext(), query.category, query.sortOrder);
            if (!TextUtils.isEmpty(keyword)) {
                subTitle = keyword;
            }
        }
        actionBar.setSubtitle(subTitle);
    }

    public void setEmptyClickListener(View.OnClickListener l) {
        emptyView.setOnClickListener(l);
        emptyVisible = true;
    }

    /**
     * Shows the empty view only when the adapter is null or empty, a click listener has been set,
     * and the group mode is not 4. The first time a non-empty list is shown, a preference records
     * it. After that, empty lists show the hint text without the icon instead of the first-run
     * text.
     */
    void updateEmptyView() {
        boolean hideEmpty = (adapter == null || adapter.isEmpty());
        if (hideEmpty && emptyVisible && query.groupMode != 4) {
            emptyView.setVisibility(View.VISIBLE);
            if (InternalPrefs.isAddNewClicked(getContext())) {
                emptyIcon.setVisibility(View.GONE);
                emptyText.setText(R.string.empty_list_hint);
            } else {
                emptyIcon.setVisibility(View.VISIBLE);
                emptyText.setText(R.string.empty_list_first);
            }
        } else {
            emptyView.setVisibility(View.INVISIBLE);
            if (!hideEmpty) {
                InternalPrefs.markAddNewClicked(getContext());
            }
        }
    }

    public void enableActionMode() {
        actionBar.setActionModeEnabled(true);
    }

    public void hideActionMode() {
        actionBar.setActionModeEnabled(false);
    }

    /**
     * Returns -1 before any adapter has been applied.
     */
    public int getCheckedItemCount() {
        AbsListView current = currentView;
        return current == null ? -1 : current.getCheckedItemCount();
    }

    /**
     * Picks the view by query.layoutMode, which can differ from the applied viewMode until the
     * next load finishes. An unknown mode returns null.
     */
    Adapter getCurrentAdapter() {
        int layoutMode = query.layoutMode;
        switch (layoutMode) {
            case 2:
            case 4:
                return gridView.getAdapter();
            case 1:
            case 3:
                return listView.getAdapter();
        }
        return null;
    }

    public void setSortOrder(int order) {
        if (order == query.sortOrder)
            return;
        updateQuery(query.groupMode, order, query.rebuildMode, query.category, query.sortDirection, query.layoutMode, true, true);

    }

    /**
     * Reloads only when the category changes, but the mode check below runs on every call.
     */
    public void setCategory(int category, boolean loadFlag) {
        if (category != query.category)
            updateQuery(query.groupMode, query.sortOrder, query.rebuildMode, category, query.sortDirection, query.layoutMode, loadFlag, true);

        if (ModeUtils.matches(sortMode, query.category)) {
            onDataChanged();
        }
    }

    public void onDataChanged() {

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Only the loader that delivered the current cursor clears it and detaches both adapters,
        // so a reset of an older loader leaves the list intact.
        if (lastLoader == loader) {
            query.cursor = null;
            setListAdapter(null);
            setGridAdapter(null);
            adapter = null;
            emptyView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Saves the mode for the category even when it has not changed. A repeat of the same mode
     * skips the reload only if the cursor has rows and an adapter is attached. An empty or missing
     * cursor still reloads.
     */
    public void setGroupMode(int groupMode, boolean save) {
        if (save) {
            Preferences.saveGroupMode(getContext(), query.category, groupMode);
        }
        if (groupMode == query.groupMode) {
            if (query.cursor != null) {
                if (query.cursor != null && query.cursor.getCount() > 0) {
                    if (getCurrentAdapter() != null) {
                        return;
                    }
                }
            }
        }
        updateQuery(groupMode, query.sortOrder, query.rebuildMode, query.category, query.sortDirection, query.layoutMode, true, true);
    }

    public void setSortDirection(int direction) {
        if (direction != query.sortDirection) {
            updateQuery(query.groupMode, query.sortOrder, query.rebuildMode, query.category, direction, query.layoutMode, true, true);
        }
    }

    /**
     * Hides the empty view while loading and gives the loader the current failure count, which it
     * uses to report a recovery.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        emptyView.setVisibility(View.INVISIBLE);
        return new NoteListLoader(getContext(), this, retryCount);
    }


    /**
     * Also installs the shared scroll and touch listeners on both views, so scroll labels and fast
     * scroll work only after this call.
     */
    public void setListener(AdapterView.OnItemClickListener listener) {
        itemClickListener = listener;
        listView.setOnItemClickListener(listener);
        gridView.setOnItemClickListener(listener);

        listView.setOnScrollListener(scrollListener);
        gridView.setOnScrollListener(scrollListener);

        listView.setOnTouchListener(onTouchListener);
        gridView.setOnTouchListener(onTouchListener);
    }

    /**
     * Both views use modal multi-choice, so a long press starts the given action mode in either
     * layout.
     */
    public void setMultiChoiceModeListener(AbsListView.MultiChoiceModeListener multiChoiceModeListener) {
        listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView.setMultiChoiceModeListener(multiChoiceModeListener);
        gridView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        gridView.setMultiChoiceModeListener(multiChoiceModeListener);
    }

    @Override
    public void setOnCreateContextMenuListener(android.view.View.OnCreateContextMenuListener l) {
        listView.setOnCreateContextMenuListener(l);
        gridView.setOnCreateContextMenuListener(l);
    }

    public void setSortColumn(int column) {
        if (column != query.rebuildMode)
            updateQuery(query.groupMode, query.sortOrder, column, query.category, query.sortDirection, query.layoutMode, true, true);
    }

    /**
     * Saves the mode before the equality check, so a repeated mode is still stored.
     */
    public void setLayoutMode(int layoutMode) {
        Preferences.saveLayoutMode(getContext(), layoutMode);
        if (layoutMode == query.layoutMode) {
            return;
        }
        updateQuery(query.groupMode, query.sortOrder, query.rebuildMode, query.category, query.sortDirection, layoutMode, true, true);
    }

    /**
     * listView and gridView are looked up before the FastScrollHelpers are built, because each
     * helper compares its view with gridView to pick its delays. For display type 1, a header row
     * is added to the list only. It has no DataSource tag, so centering it leaves the label
     * unchanged.
     */
    public void setup(ListRefresher host, boolean showPinned, ListRefresher.QueryState query, int sortMode) {
        this.host = host;
        actionBar = host.getActionBarHolder();
        actionBar.setStyle(1);

        listView = findViewById(R.id.listView);
        gridView = findViewById(R.id.gridView);

        listScroller = this.new FastScrollHelper(listView);
        gridScroller = this.new FastScrollHelper(gridView);

        emptyView = findViewById(R.id.empty_root);
        emptyText = findViewById(R.id.empty_text);
        emptyIcon = findViewById(R.id.empty_icon);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        if (host.getDisplayType() == 1) {
            TextView header = (TextView) inflater.inflate(R.layout.list_header, null);
            header.setCompoundDrawablesWithIntrinsicBounds(IconDrawableCache.getInstance().getDrawable(2131755009), null, null, null);
            header.setBackgroundResource(R.drawable.list_header_background);

            listView.addHeaderView(header);
        }

        this.query = query;
        this.sortMode = sortMode;
        this.showPinned = showPinned;
        applyTheme();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor c) {
        // A non-null cursor equal to the current one is a repeat delivery and is ignored. A null
        // cursor is always processed, so retryLoad can count it.
        if (c != null && c == query.cursor) {
            return;
        }
        lastLoader = loader;
        query.cursor = c;
        filterText = null;
        BaseAdapter newAdapter = null;
        // Group mode 4 copies the rows into NoteRecords for list-based adapters. The
        // ContentObserver restarts the loader when the data behind the cursor changes.
        if (query.groupMode == 4) {
            ArrayList<NoteRecord> arr = new ArrayList<NoteRecord>();
            fillList(arr, query.cursor);
            if (query.layoutMode == 1 || query.layoutMode == 3) {
                int firstDayOfWeek = ((host.getDisplayType() == 1)) ?
                        3
                        : 1;
                if (query.layoutMode == 1) {
                    newAdapter = CalendarListAdapter.createList(getContext(), arr, firstDayOfWeek);
                } else {
                    newAdapter = CalendarListAdapter.createGrid(getContext(), arr, firstDayOfWeek);
                }
            } else if (query.layoutMode == 2 || query.layoutMode == 4) {
                newAdapter = new NoteListAdapter(getContext(), arr);
            }

            if (query.cursor != null) {
                ContentObserver observer = new ContentObserver(handler) {
                            @Override
                            public void onChange(boolean selfChange) {
                                if (!host.isAdded())
                                    return;
                                host.getLoaderManager().restartLoader(1, null, ScreenGridList.this);
                            }

                        }
                ;
                query.cursor.registerContentObserver(observer);
            }
            // An empty list sets a non-null filter text, so updateTitle shows it as search text
            // instead of clearing it.
            if (arr.size() <= 0) {
                filterText = "!";

            }
        } else {
            if (query.layoutMode == 1 || query.layoutMode == 3) {
                // The index defaults to 1. Display type 1 takes 3 before the group mode is
                // checked; otherwise group mode 5 takes 2 and group mode 7 takes 6.
                int columnIndex = 1;
                if (host.getDisplayType() == 1) {
                    columnIndex = 3;
                } else if (query.groupMode == 5) {
                    columnIndex = 2;
                } else if (query.groupMode == 7) {
                    columnIndex = 6;

                }
                if (query.layoutMode == 1) {
                    newAdapter = CursorListAdapter.createList(getContext(), query.cursor, columnIndex);
                } else {
                    newAdapter = CursorListAdapter.createGrid(getContext(), query.cursor, columnIndex);
                }
            } else if (query.layoutMode == 2 || query.layoutMode == 4) {
                newAdapter = new NoteCursorAdapter(getContext(), query.cursor);
            }
            if (query.cursor != null) {
                // These adapters read the cursor directly, so a data set change only needs the
                // empty view refreshed.
                DataSetObserver observer = new DataSetObserver() {
                    @Override
                    public void onChanged() {
                        updateEmptyView();
                    }
                };
                query.cursor.registerDataSetObserver(observer);
            }

        }

        // The adapter is attached before retryLoad checks getCurrentAdapter; otherwise a good load
        // would schedule another reload.
        applyAdapter(newAdapter, query.layoutMode, loadFlag);
        updateTitle();
        retryLoad(true);
        // onListLoaded is called only when a cursor arrived, never after a failed load.
        if (query.cursor != null) {
            host.onListLoaded();
        }
    }

    /**
     * Holds the QueryState reference, not a copy, so the query uses the values current when
     * loadInBackground runs. The showPinned flag and the retry count are fixed when the loader is
     * created.
     */
    static class NoteListLoader extends CursorLoader {
        ListRefresher.QueryState query;
        int retryCount;
        boolean archived;

        public NoteListLoader(Context context, ScreenGridList gridNoteList, int retryCount) {
            super(context);
            this.query = gridNoteList.query;
            this.archived = gridNoteList.showPinned;
            this.retryCount = retryCount;
        }

        @Override
        public Cursor loadInBackground() {
            try {
                Cursor c;
                // Sort order 0 passes 2 and 10000 to queryNotes, where a non-zero order passes 1
                // and the order itself.
                if (query.sortOrder == 0) {
                    c = NoteQuery.queryNotes(getContext(),
                            archived,
                            query.groupMode,
                            2,
                            10000,
                            query.rebuildMode,
                            query.category,
                            query.sortDirection);
                } else {
                    c = NoteQuery.queryNotes(getContext(),
                            archived,
                            query.groupMode,
                            1,
                            query.sortOrder,
                            query.rebuildMode,
                            query.category,
                            query.sortDirection);
                }
                // A cursor that arrives after failed attempts is reported as a recovery, together
                // with the attempt count.
                if (c != null && retryCount > 0) {
                    ErrorReporter.defaultReport().info("LOAD NOTE LIST RECOVERED!").detail("retry:" + retryCount).send();
                }
                return c;
            } catch (SQLException ex) {
                ErrorReporter.defaultReport().error("CANNOT LOAD NOTE LIST").exception(ex).send();
                return null;
            }
        }

    }

    // Turns on the fast scroll thumb only while flinging through long lists.
    class FastScrollHelper {

        /**
         * The thumb is enabled only when the total item count is at least five times the number of
         * visible children.
         */
        final int minPageRatio = 5;

        final int listIdleDelay = 1000;
        final int gridIdleDelay = 300;

        final int gridFastScrollDelay = 800;
        final int listFastScrollDelay = 1000;

        private final AbsListView view;
        private boolean touching;
        private int scrollState;
        /**
         * Both runnables check the scroll state again when they run, so one left over from an
         * earlier state does nothing.
         */
        private final Runnable disableFastScroll = new Runnable() {
            @Override
            public void run() {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    view.setFastScrollEnabled(false);
                }
            }
        };

        final Runnable enableFastScroll = new Runnable() {
            @Override
            public void run() {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    view.setFastScrollEnabled(true);
                }
            }
        };

        private int idleDelay;
        private int fastScrollDelay;

        /**
         * The delays depend on whether this view is the grid, so gridView must already be
         * assigned.
         */
        FastScrollHelper(AbsListView view) {
            this.view = view;
            if (view == gridView) {
                idleDelay = gridIdleDelay;
                fastScrollDelay = listFastScrollDelay;
            } else {
                idleDelay = listIdleDelay;
                fastScrollDelay = gridFastScrollDelay;
            }
        }

        /**
         * Each state change cancels any pending toggle. Integer division decides the ratio: 60
         * items over 10 visible children gives 6 and schedules the thumb, while 49 over 10 gives 4
         * and does not. With no visible children, nothing is scheduled.
         */
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            ListAdapter adapter = this.view.getAdapter();
            if (adapter == null)
                return;

            this.view.removeCallbacks(disableFastScroll);
            this.view.removeCallbacks(enableFastScroll);

            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                int visibleItem = this.view.getChildCount();
                int totalItem = adapter.getCount();
                if (visibleItem > 0 &&
                        (totalItem / visibleItem >= minPageRatio)) {

                    this.view.postDelayed(enableFastScroll, fastScrollDelay);

                }
            } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                // While a finger is down the thumb stays on, and the release in onTouch schedules
                // the hide instead.
                if (!touching) {
                    this.view.postDelayed(disableFastScroll, idleDelay);
                }
            }
            // Stored after scheduling; the runnables read it when they fire.
            this.scrollState = scrollState;
        }

        /**
         * On release, an enabled thumb over an idle view is hidden after the idle delay; in any
         * other state, a pending enable is cancelled. Returns false so the view still handles the
         * event.
         */
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    touching = true;
                    break;
                case MotionEvent.ACTION_UP:
                    touching = false;

                    if (view.isFastScrollEnabled() && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                        view.postDelayed(disableFastScroll, idleDelay);
                    } else {
                        view.removeCallbacks(enableFastScroll);
                    }
                    break;

            }
            return false;
        }
    }
}
