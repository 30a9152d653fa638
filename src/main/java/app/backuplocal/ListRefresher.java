/*
 * Shared base for the note screens: subclasses supply the list view and apply the colour filter,
 * group mode and layout mode, while this class keeps the query settings, label filter and
 * selection. It routes menu and label picks to those abstract setters. Panels register as
 * RefreshListener observers; when a batch action sends EVENT_NOTES_CHANGED, every registered
 * listener is refreshed and the action mode is finished. The view options and label dialogs are
 * built by DialogFactory from the current state and shown on the parent fragment manager.
 */
package app.backuplocal;

import android.content.Context;
import android.database.Cursor;
import android.widget.AbsListView;

import com.sylalor.colornote.data.NoteColumns;
import com.sylalor.colornote.dialog.DialogFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.gallarix.FragmentViewHolder;
import app.menu.MenuFactory;
import app.menu.MenuItemListener;
import app.store.IntentFactory;

/**
 * Base of the note screens (list, grid and calendar). Holds the query the screen views load, the
 * header, and the label panels and dialogs that follow the list.
 */
public abstract class ListRefresher extends SelectableListFragment {

    /** Told when the notes or labels behind a panel have changed. */
    public interface RefreshListener {
        void refresh();
    }

    /**
     * What a screen view loads. sortOrder holds the colour filter (0 for all), rebuildMode the
     * sort column, and cursor the last loaded cursor.
     */
    public static class QueryState {
        /**
         * groupMode and layoutMode start at 1, the lowest mode getGroupModeNames lists.
         */
        public int groupMode = 1;
        public int sortOrder;
        public int layoutMode = 1;
        public int rebuildMode;
        public int category;
        public int sortDirection;
        public int flags;
        public Cursor cursor;
    }

    /** The label set whose names the label picker shows; -1 for none. */
    public static class LabelFilter {
        public int label;
        public int labelSet;
    }

    public static class ListState {
        /**
         * -1 when nothing is selected; onLabelLongClick stores a colour index here.
         */
        public long selectedId = -1;
    }

    /** Event sent by batch actions once notes changed. */
    public static final int EVENT_NOTES_CHANGED = 1018;

    protected final QueryState queryState = new QueryState();
    protected final FragmentViewHolder viewHolder = new FragmentViewHolder();
    private final LabelFilter labelFilter = new LabelFilter();
    private final ListState listState = new ListState();
    /**
     * registerObserver keeps this list free of null and duplicates.
     */
    private final ArrayList<RefreshListener> observers = new ArrayList<>();

    public FragmentViewHolder getViewHolder() {
        return viewHolder;
    }

    public FragmentViewHolder getActionBarHolder() {
        // Returns the same holder as getViewHolder.
        return viewHolder;
    }

    /** 1 for a screen that picks a note for another screen (with a list header), 0 otherwise. */
    public int getDisplayType() {
        return 0;
    }

    public boolean isAttached() {
        return isAdded() && getActivity() != null;
    }

    public Map<Integer, String> getGroupModeNames() {
        // Maps group modes 1 to 7 to their menu titles; it reads strings from getActivity, so it
        // needs an attached activity.
        HashMap<Integer, String> names = new HashMap<>();
        Context context = getActivity();
        for (int mode = 1; mode <= 7; mode++) {
            names.put(mode, context.getString(MenuFactory.getGroupModeTitle(mode)));
        }
        return names;
    }

    /** The colour the list is filtered by, 0 for all; new notes take it. */
    public int getLabelColor() {
        // The colour filter lives in sortOrder, so 0 here means every colour.
        return queryState.sortOrder;
    }

    public LabelFilter getLabelFilter() {
        return labelFilter;
    }

    public ListState getListState() {
        return listState;
    }

    public void onListLoaded() {
    }

    /** The list or grid the screen shows now, for multi-select. */
    protected AbsListView getScreenListView() {
        // null by default; a subclass that shows a list returns it, and getListView passes that
        // on.
        return null;
    }

    @Override
    AbsListView getListView() {
        return getScreenListView();
    }

    /** A label picked in the label panel filters the list by that colour (0 shows all). */
    public void selectLabel(int colorIndex, String from) {
        // from is not used; only the colour index reaches the subclass.
        setColorFilter(colorIndex);
    }

    /** A long-pressed colour opens the label menu, whose edit toggle renames the labels. */
    public void onLabelLongClick(int labelSet, int colorIndex) {
        // Only colorIndex is kept, in selectedId, before the dialog opens; labelSet is not stored.
        listState.selectedId = colorIndex;
        DialogFactory.createDefaultDialog(this).show(getParentFragmentManager(), "dialog");
    }

    protected abstract void setColorFilter(int colorIndex);

    protected abstract void setGroupMode(int groupMode);

    protected abstract void setLayoutMode(int layoutMode);

    public void addOptionPanel(RefreshListener panel) {
        // Panels are plain observers, so adding one twice keeps a single entry.
        registerObserver(panel);
    }

    public void removeOptionPanel(RefreshListener panel) {
        unregisterObserver(panel);
    }

    public void registerObserver(RefreshListener listener) {
        // Null and an already registered listener are ignored.
        if (listener != null && !observers.contains(listener)) {
            observers.add(listener);
        }
    }

    public void unregisterObserver(RefreshListener listener) {
        // Removing a listener that was never registered changes nothing.
        observers.remove(listener);
    }

    public void sendEvent(int event) {
        // Any other event code is ignored.
        if (event == EVENT_NOTES_CHANGED) {
            // Iterates a copy, so a listener may unregister itself during refresh without a
            // ConcurrentModificationException.
            for (RefreshListener listener : new ArrayList<>(observers)) {
                listener.refresh();
            }
            finishActionMode();
        }
    }

    /** Picks of the sort menu: the id is the group mode. */
    public MenuItemListener getMenuListener(String from) {
        return new MenuItemListener() {
            @Override
            public boolean onMenuItemSelected(int id, String text, MenuSource source) {
                // The picked id is passed straight on as the group mode.
                setGroupMode(id);
                return true;
            }
        };
    }

    /** Picks of the view menu: the id is the layout mode. */
    public MenuItemListener getSortMenuListener(String from) {
        return new MenuItemListener() {
            @Override
            public boolean onMenuItemSelected(int id, String text, MenuSource source) {
                // The picked id is passed straight on as the layout mode.
                setLayoutMode(id);
                return true;
            }
        };
    }

    public void showViewOptions() {
        // The dialog gets the colour filter, group mode and layout mode as they are now.
        DialogFactory.createViewOptionsDialog(this, queryState.sortOrder, queryState.groupMode, queryState.layoutMode)
                .show(getParentFragmentManager(), "dialog");
    }

    public void openNote(long id) {
        // Opens the note by id under the notes content URI, tagged "LIST".
        startActivity(IntentFactory.viewNoteIntent(getActivity(), NoteColumns.Notes.CONTENT_URI, id, "LIST"));
    }

    @Override
    public int getSpanCount() {
        // One column unless a subclass says otherwise.
        return 1;
    }
}
