/*
 * Shows a search screen for a query passed in the launching intent. onCreate builds the search
 * toolbar and, on a first start only, adds a SearchFragment that gets the query under "QUERY";
 * onPostCreate then marks that fragment selected. As SelectionHost and MenuHost, the activity
 * sends the fragment's progress, menu and refresh calls to the toolbar, which also serves as the
 * menu helper. The toolbar field is set in onCreate, and every later callback reads it.
 */
package com.sylalor.colornote.activity;

import android.app.SearchManager;
import android.os.Bundle;
import android.view.View;

import com.sylalor.colornote.R;

import app.backuplocal.ActionMenuFragment;
import app.backuplocal.SearchFragment;
import app.backuplocal.SelectableListFragment;
import app.backuplocal.SelectionHost;
import app.gallarix.NoteToolbar;
import app.gallarix.SearchBarHolder;
import app.icons.ColorTheme;
import app.menu.MenuBuilder;
import app.menu.MenuHost;

/**
 * Searches the notes on a screen of its own, for a search started outside the main screen. The
 * query comes with the intent.
 */
public class Search extends ThemeFragmentActivity implements SelectionHost, MenuHost {
    private SearchBarHolder toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_activity);
        // The toolbar is built before the fragment is committed below, because commitNow runs the
        // fragment at once and its host calls reach this field.
        toolbar = new SearchBarHolder(findViewById(R.id.toolbar_container));
        toolbar.setSecondaryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar's secondary button closes the whole screen.
                finish();
            }
        });
        // A recreated activity gets its fragment back from saved state, so adding another one
        // would stack a second search page in the container.
        if (getSupportFragmentManager().findFragmentById(R.id.main_container) == null) {
            SearchFragment fragment = new SearchFragment();
            Bundle args = new Bundle();
            // The query may be null when the intent carries none, and it is passed on to the
            // fragment unchanged.
            args.putString("QUERY", getIntent().getStringExtra(SearchManager.QUERY));
            fragment.setArguments(args);
            // commitNow adds the fragment synchronously, so onPostCreate can find it in the
            // container.
            getSupportFragmentManager().beginTransaction().replace(R.id.main_container, fragment).commitNow();
        }
    }

    /** The search page is selected once its view exists, which is after onStart. */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // By this point the fragment is in the container after both a first start and a restore,
        // so the cast lookup finds a SearchFragment.
        super.onPostCreate(savedInstanceState);
        ((SearchFragment) getSupportFragmentManager().findFragmentById(R.id.main_container)).onSelected(false);
    }

    @Override
    protected boolean supportsDynamicTheme() {
        return true;
    }

    @Override
    protected void applyTheme(ColorTheme theme, boolean lightStatusBar) {
        toolbar.applyTheme(theme);
    }

    @Override
    protected void onKeyboardVisibilityChanged(boolean visible) {
    }

    @Override
    public void showProgress() {
        toolbar.setProgressVisible(true);
    }

    @Override
    public void hideProgress() {
        toolbar.setProgressVisible(false);
    }

    @Override
    public boolean shouldReload(SelectableListFragment fragment) {
        // Always true, so the results list reloads whenever the fragment asks.
        return true;
    }

    @Override
    public void onSelectionOpened() {
    }

    @Override
    public void onSelectionClosed() {
    }

    @Override
    public void bindMenu(ActionMenuFragment menuFragment, MenuBuilder menu) {
        toolbar.bindMenu(menu);
    }

    /** The search screen's toolbar always shows the search field. */
    @Override
    public void refresh() {
        toolbar.openSearch();
        toolbar.setBackButtonVisible(true);
    }

    @Override
    public NoteToolbar getMenuHelper() {
        return toolbar;
    }
}
