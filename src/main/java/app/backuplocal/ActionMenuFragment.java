/*
 * Provides an abstract base fragment that owns one MenuBuilder action menu and rebuilds it
 * whenever the screen width class changes. onAttach finds a MenuHost, taking the activity first
 * and the fragment itself second. onCreate caches the application context and activity theme.
 * onStart builds the menu if none exists yet. refreshActionMenu, onPrepareOptionsMenu and
 * dispatchMenuAction call showMenu, hideMenu, setMenu and onMenuItemSelected, which this class
 * leaves to subclasses. Options-menu selections go through onMenuItemSelected before the framework
 * default.
 */
package app.backuplocal;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import app.icons.IconDrawableCache;
import app.gallarix.NoteToolbar;
import app.layout.ScreenSizes;
import app.menu.MenuBuilder;
import app.menu.MenuEventListener;
import app.menu.MenuHost;
import app.menu.MenuItemListener;
import app.notify.ColorUtils;

public abstract class ActionMenuFragment extends Fragment implements MenuEventListener {
    private MenuBuilder actionMenu;

    private Context appContext;
    private Resources.Theme theme;
    private MenuHost menuHost;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The activity wins when both qualify; if neither implements MenuHost, menuHost stays
        // null.
        if (activity instanceof MenuHost) {
            this.menuHost = (MenuHost) activity;
        } else if (this instanceof MenuHost) {
            this.menuHost = (MenuHost) this;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // refreshActionMenu reads appContext and onPrepareOptionsMenu reads theme, so both rely on
        // onCreate having run first.
        appContext = getActivity().getApplicationContext();
        theme = getActivity().getTheme();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A false result from the subclass hands the item back to the framework's default
        // handling.
        if (onMenuItemSelected(item.getItemId(), null, MenuItemListener.MenuSource.OPTIONS_MENU)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes any open popup so it does not stay on screen while the fragment is paused.
        if (actionMenu != null) {
            actionMenu.dismissPopup();
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (getActionMenu() != null) {
            // setMenu runs on every prepare and before populateOptionsMenu, so a subclass can act
            // on the menu before items are added.
            setMenu(getActionMenu());
            getActionMenu().populateOptionsMenu(getAppContext(), theme, menu);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Builds only when there is no menu yet; resetActionMenu is the way to force a rebuild.
        if (actionMenu == null) {
            refreshActionMenu();
        }
    }

    public void refreshActionMenu() {
        // Returns early when not attached, since appContext and the host may be unavailable then.
        if (!isAdded()) {
            return;
        }
        int mode = ScreenSizes.getWidthClass(appContext);
        // Rebuilds when the menu is missing or was made for another width class; e.g. if it was
        // built for class 1 and getWidthClass now returns 2, the old popup is dismissed and a new
        // MenuBuilder gets class 2.
        if (actionMenu == null || actionMenu.getType() != mode) {
            if (actionMenu != null) {
                actionMenu.dismissPopup();
            }
            IconDrawableCache cache = IconDrawableCache.getInstance(appContext);
            actionMenu = new MenuBuilder(cache, this, mode);
            showMenu(actionMenu);
        }
    }

    public void resetActionMenu() {
        // Clearing first makes the null check in refreshActionMenu true, so the menu is rebuilt
        // even if the width class is unchanged.
        actionMenu = null;
        refreshActionMenu();
    }

    public void dispatchMenuAction() {
        if (getActionMenu() == null) {
            return;
        }
        // The mode is the one the subclass set in showMenu: MENU hides the menu and binds it to
        // the host, SEARCH hides with null and refreshes the host, and any other mode does
        // nothing.
        NoteToolbar.ToolbarMode listener = getActionMenu().getListener();
        if (listener == NoteToolbar.ToolbarMode.MENU) {
            hideMenu(getActionMenu());
            menuHost.bindMenu(this, getActionMenu());
        } else if (listener == NoteToolbar.ToolbarMode.SEARCH) {
            hideMenu(null);
            menuHost.refresh();
        }
    }

    public Context getAppContext() {
        return appContext;
    }

    protected MenuHost getMenuHost() {
        return menuHost;
    }

    public MenuBuilder getActionMenu() {
        return actionMenu;
    }

    EditText getSearchField() {
        // Needs menuHost to have been resolved in onAttach.
        return menuHost.getMenuHelper().getEditText();
    }


    public boolean shouldShowActionBar() {
        return ColorUtils.isFragmentActive(this);
    }
}
