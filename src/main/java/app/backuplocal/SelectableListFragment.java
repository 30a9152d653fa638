/*
 * Base fragment for lists with modal multi-selection. A subclass supplies its list through
 * getListView and installs getMultiChoiceListener on it. That listener runs the action mode, the
 * select-all and range items, and the bottom menu built by createBottomMenu and setupBottomMenu.
 * The host activity, cast to SelectionHost in onAttach, shows progress and is told when a
 * selection opens or closes. The request methods only set flags: onResume turns a pending reload
 * into a pending refresh, runs refreshList for a pending update, and applies a changed theme
 * through onThemeChanged.
 */
package app.backuplocal;

import android.app.Activity;
import android.content.Context;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;

import com.sylalor.colornote.R;
import com.sylalor.colornote.activity.Main;

import sm.log.ErrorReporter;
import app.icons.ColorTheme;
import app.icons.IconDrawableCache;
import app.layout.AppSettings;
import sm.widget.BottomMenu;
import app.gallarix.SelectionTracker;

/**
 * Base for lists with modal multi-selection. Pending flags set while in the background are applied
 * in onResume().
 */
public abstract class SelectableListFragment extends ActionMenuFragment implements SpanCountProvider {
    /**
     * Set by requestRefresh, and by onResume when a reload was pending; read through
     * isRefreshPending and cleared by clearPendingFlags.
     */
    private boolean refreshPending;
    /**
     * Set by requestUpdate; onResume uses it up by calling refreshList(false).
     */
    private boolean updatePending;
    /**
     * Set by requestReload; onResume turns it into refreshPending.
     */
    private boolean reloadPending;
    /**
     * Tracks checked positions for the range action and is reset at the start and the end of each
     * action mode.
     */
    private SelectionTracker selectionTracker = new SelectionTracker();
    /**
     * Theme last passed to onThemeChanged; it is compared by reference, so the callback runs only
     * when the theme object changes.
     */
    private ColorTheme lastTheme;
    /**
     * Non-null only between onCreateActionMode and onDestroyActionMode.
     */
    protected ActionMode actionMode;
    /**
     * Created for each action mode and set to null when that mode ends.
     */
    protected BottomMenu bottomMenu;

    // Callbacks to the host activity
    protected SelectionHost selectionHost;
    
    // Multi-selection mode
    private AbsListView.MultiChoiceModeListener multiChoiceListener = new AbsListView.MultiChoiceModeListener() {

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item)
        {
            AbsListView listView = getListView();

            switch (item.getItemId()) {
                case R.id.select_all:
                    // Select all toggles: with 5 of 5 rows checked it ends the mode, and with 3 of
                    // 5 it checks the rest.
                    if (listView.getCheckedItemCount() == listView.getCount()) {
                        finishActionMode();
                    } else {
                        selectionTracker.selectAll(listView);
                    }
                    return true;

                case R.id.select_range:
                    selectionTracker.applyRange(listView);
                    // After the range is applied, the mode is invalidated so onPrepareActionMode
                    // checks the range item again.
                    if (getActionMode() != null) {
                        getActionMode().invalidate();
                    }
                    return true;
            }

            return false;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu)
        {
            // Not attached to an activity
            if (getActivity() == null) return false;

            // Each mode starts with an empty tracker, so a range cannot reach into an earlier
            // selection.
            selectionTracker.reset();

            // The subclass and the host are told about the selection before the menu is built.
            onSelectionStarted();
            getSelectionHost().onSelectionOpened();

            actionMode = mode;
            // The menu is cleared before inflating so that only the selection items appear.
            menu.clear();
            getActivity().getMenuInflater().inflate(R.menu.action_mode_selection, menu);

            MenuItem item;;
            // DRAWABLES
            item = menu.findItem(R.id.select_all);
            // Both icons come from the shared icon cache in their disabled, shaded form;
            // onPrepareActionMode then sets the range icon's alpha.
            item.setIcon(
                    IconDrawableCache.getInstance(
                            getAppContext()).getDisabledIconWithShade(2131755070
                    ));
            item = menu.findItem(R.id.select_range);
            item.setIcon(
                    IconDrawableCache.getInstance(
                            getAppContext()).getDisabledIconWithShade(2131755071
                    ));
            // A null bottom menu is allowed, and a subclass without one skips the setup.
            bottomMenu = createBottomMenu();
            if (bottomMenu != null) {
                setupBottomMenu(bottomMenu);
                bottomMenu.setVisibility(View.VISIBLE);
                bottomMenu.show();
            }
            return true; // Success
        }

        @Override
        public void onDestroyActionMode(ActionMode mode)
        {
            selectionTracker.reset();

            // A missing bottom menu at this point is reported as severe instead of being hidden.
            if (bottomMenu != null) {
                bottomMenu.setVisibility(View.GONE);
                bottomMenu.hide();
            } else {
                ErrorReporter.defaultReport().severe()
                        .message("BOTTOM MENU NULL")
                        .send();
            }
            onSelectionEnded();
            getSelectionHost().onSelectionClosed();

            // Clearing actionMode makes finishActionMode do nothing until a new mode starts.
            actionMode = null;
            bottomMenu = null;
        }

        @Override
        public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked)
        {
            selectionTracker.record(position, checked);
            AbsListView listView = getListView();

            // The title shows checked rows over total rows, e.g. 2/7, and invalidate runs
            // onPrepareActionMode again so the range item follows the tracker.
            mode.setTitle(listView.getCheckedItemCount()
                    + "/" + listView.getCount());
            mode.invalidate();
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu)
        {
            MenuItem select_range = menu.findItem(R.id.select_range);
            if (select_range != null) {
                // The range item is enabled at full alpha only when the tracker has a range;
                // otherwise it is disabled and dimmed to alpha 102 of 255, which is 40%.
                if (selectionTracker.hasRange()) {
                    select_range.getIcon().setAlpha(255);
                    select_range.setEnabled(true);
                } else {
                    select_range.getIcon().setAlpha(102);
                    select_range.setEnabled(false);
                }
            }
            // The subclass's onPrepareBottomMenu result is returned as this method's result.
            return onPrepareBottomMenu(bottomMenu);
        }
    };

    /**
     * Hook for subclasses to fill the bottom menu; the base adds nothing.
     */
    protected boolean setupBottomMenu(BottomMenu bottomMenu)
    {
        return false;
    }

    protected boolean onPrepareBottomMenu(BottomMenu bottomMenu)
    {
        return false;
    }

    /**
     * These helpers pass the call to the host only when it is the Main activity, and do nothing
     * otherwise.
     */
    protected void setMainFabEnabled(boolean enabled) {
        if (getActivity() instanceof Main) {
            ((Main) getActivity()).setFabEnabled(enabled);
        }
    }
    protected void setMainActionBarVisible(boolean visible) {
        if (getActivity() instanceof Main) {
            ((Main) getActivity()).setActionBarVisible(visible);
        }
    }
    protected void updateMainMode(boolean sel, int ms, int state) {
        if (getActivity() instanceof Main) {
            ((Main) getActivity()).updateMode(sel, ms, state);
        }
    }


    @Override
    public void onAttach(Activity context)
    {
        super.onAttach(context);
        // The host activity must implement SelectionHost; for any other activity this cast throws.
        selectionHost = (SelectionHost) context;
    }

    protected abstract void onThemeChanged(Context context, ColorTheme theme);

    protected void finishActionMode()
    {
        // Does nothing when no action mode is open; finishing a mode leads to onDestroyActionMode.
        if (actionMode == null) return;
        actionMode.finish();
    }
    public boolean canHandleBack()
    {
        return false;
    }

    public void clearPendingFlags()
    {
        // Clears the refresh and reload flags but leaves updatePending, which clearUpdatePending
        // clears.
        refreshPending = false;
        reloadPending = false;
    }

    protected BottomMenu createBottomMenu()
    {
        return null;
    }

    public boolean allowsSelection()
    {
        return false;
    }

    public void onListReset()
    {

    }

    /** The host's floating button, pressed while this fragment is shown. */
    public void onFabClick()
    {

    }

    /** Knows which of the host's pages is the one shown. */
    public interface SelectionManager
    {
        boolean isSelected(SelectableListFragment fragment);
    }

    /** The host's page manager; a host without pages shows only this fragment. */
    protected SelectionManager getSelectionManager()
    {
        // Without a page manager, the fragment counts as selected whenever it is added.
        if (getActivity() instanceof SelectionManager) {
            return (SelectionManager) getActivity();
        }
        return new SelectionManager() {
            @Override
            public boolean isSelected(SelectableListFragment fragment)
            {
                return fragment.isAdded();
            }
        };
    }

    /** This fragment became the shown page; animated when the page slid in. */
    public void onSelected(boolean animated)
    {

    }

    public void onDeselected()
    {

    }

    public void onToolbarExpanded(boolean expanded)
    {

    }

    /** Shows the host's floating button with this page's icon and description. */
    protected void updateFab(boolean visible, int iconRes, int hintRes)
    {
        if (getActivity() instanceof Main) {
            ((Main) getActivity()).updateFab(visible, iconRes, hintRes);
        }
    }

    /** Shows or hides the clear button of the host's search toolbar. */
    protected void setClearVisible(boolean visible)
    {
        // With no activity there is no view to find, so nothing changes.
        View clear = getActivity() == null ? null : getActivity().findViewById(R.id.clearButton);
        if (clear != null) {
            clear.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    protected ActionMode getActionMode()
    {
        return actionMode;
    }

    protected AbsListView.MultiChoiceModeListener getMultiChoiceListener()
    {
        return multiChoiceListener;
    }

    protected SelectionHost getSelectionHost()
    {
        return selectionHost;
    }

    public boolean isRefreshPending()
    {
        return refreshPending;
    }

    public void onSelectionToggled(boolean checkState)
    {

    }

    public void requestRefresh()
    {
        refreshPending = true;
    }

    public void requestReload()
    {
        reloadPending = true;
    }

    public void requestUpdate()
    {
        updatePending = true;
    }

    final protected void applyThemeIfChanged()
    {
        Context context = getActivity();
        if (context == null) return;
        // Settings are loaded before the theme is read, and the reference check against lastTheme
        // applies each theme object only once.
        AppSettings.ensureThemeLoaded(context);
        ColorTheme theme = AppSettings.getTheme(context);
        if (lastTheme == theme) return;
        lastTheme = theme;
        onThemeChanged(context, theme);
    }

    AbsListView getListView()
    {
        return null;
    }

    protected void onSelectionStarted()
    {

    }

    protected void onSelectionEnded()
    {

    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The host decides on each resume whether this fragment should dispatch its menu action
        // again.
        if (getSelectionHost().shouldReload(this)) {
            dispatchMenuAction();
        }

        // A pending reload becomes a pending refresh, and a pending update refreshes the list
        // right away; each flag is cleared once it has been handled.
        if (reloadPending) {
            requestRefresh();
            reloadPending = false;
        }
        if (updatePending) {
            refreshList(false);
            updatePending = false;
        }

        // The theme check runs last on every resume.
        applyThemeIfChanged();
    }

    public void refreshList(boolean updateAnyway)
    {
        // updateAnyway is not read; the refresh runs only if isAdded() passes.
        if (isAdded()) {
            refreshActionMenu();
            dispatchMenuAction();
        }
    }

    public void clearUpdatePending()
    {
        this.updatePending = false;
    }
}
