/*
 * Hosts the notes pages in one container. showPage swaps in the fragment for a page number, tagged
 * "PAGE" plus that number so an existing instance is reused, and keeps page and lastPage so the
 * side menu, search and trash return to the list or calendar last shown. The toolbar, a
 * SearchBarHolder, shows the current fragment's action menu through refresh and bindMenu. The
 * floating button is routed to the current fragment's onFabClick. The activity also opens
 * app-action dialogs from incoming intents, routes side-menu choices, and drives the notes-screen
 * tutorial steps, which are shown again each time the activity resumes.
 */
package com.sylalor.colornote.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.sylalor.colornote.R;
import com.sylalor.colornote.data.NoteColumns;
import com.sylalor.colornote.dialog.DialogFactory;

import app.backuplocal.ActionMenuFragment;
import app.backuplocal.ListRefresher;
import app.backuplocal.SelectableListFragment;
import app.backuplocal.SelectionHost;
import app.backuplocal.RecycleBinFragment;
import app.backuplocal.SearchFragment;
import app.backuplocal.SideMenuFragment;
import app.gallarix.NoteToolbar;
import app.gallarix.SearchBarHolder;
import app.icons.ColorTheme;
import app.menu.MenuBuilder;
import app.menu.MenuFactory;
import app.menu.MenuHost;
import app.menu.MenuItemListener;
import app.store.IntentFactory;
import app.tutorial.TutorialHighlighter;
import app.tutorial.TutorialManager;
import sm.backuplocal.CalendarFragment;
import sm.fragments.NoteListFragment;
import sm.dialog.ActionDialogFragment;
import sm.navigation.MenuCallback;
import sm.sync.SyncStarter;
import sm.validation.IntentChecker;

/**
 * The launcher and the host of the notes screens: the toolbar showing the current screen's menu,
 * the page container (note list, calendar or side menu) and the add-new button.
 */
public class Main extends ThemeFragmentActivity implements SelectionHost, MenuHost, MenuCallback,
        SelectableListFragment.SelectionManager {
    /**
     * Page numbers, also used as the suffix of each fragment's tag and as the value saved under
     * "PAGE". Only PAGE_LIST and PAGE_CALENDAR are ever stored in lastPage.
     */
    public static final int PAGE_LIST = 0;
    public static final int PAGE_CALENDAR = 1;
    public static final int PAGE_SIDE_MENU = 2;
    public static final int PAGE_SEARCH = 3;
    public static final int PAGE_TRASH = 4;

    private SearchBarHolder toolbar;
    private View toolbarView;
    private FloatingActionButton fab;
    /**
     * -1 means no page yet, so the first showPage never returns early and records no lastPage.
     */
    private int page = -1;
    private int lastPage = PAGE_LIST;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        toolbarView = findViewById(R.id.toolbar_container);
        toolbar = new SearchBarHolder(toolbarView);
        toolbar.setPrimaryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the side menu: opens it, or, when it is showing, returns to the last
                // list or calendar page.
                showPage(page == PAGE_SIDE_MENU ? lastPage : PAGE_SIDE_MENU);
            }
        });
        toolbar.setSecondaryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves search or any other page for the last list or calendar page.
                showPage(lastPage);
            }
        });
        fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing when the container holds no selectable fragment.
                SelectableListFragment current = getCurrentFragment();
                if (current != null) {
                    current.onFabClick();
                }
            }
        });
        // The restored page, or the list; the calendar action overrides both. For example, a
        // rotation while in the trash restores 4, but lastPage is not saved, so back then goes to
        // the list.
        int start = savedInstanceState != null ? savedInstanceState.getInt("PAGE", PAGE_LIST) : PAGE_LIST;
        if ("note.sylalor.intent.action.VIEW_TODAY_CALENDAR".equals(getIntent().getAction())) {
            start = PAGE_CALENDAR;
        }
        showPage(start);
        showAppAction(getIntent());
        // A first start offers the tutorial: its welcome can be followed or skipped.
        TutorialManager tutorial = TutorialManager.getInstance();
        // Offered only on a fresh start, never on a restore.
        if (savedInstanceState == null && tutorial.isLocaleSupported() && tutorial.shouldShow()) {
            tutorial.start("FIRST_START");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The tutorial goes on here when the user comes back from the editor.
        showTutorialStep();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Set so later getIntent calls return this newest intent.
        setIntent(intent);
        showAppAction(intent);
    }

    /** An app action forwarded by AppAction opens its dialog over the notes. */
    void showAppAction(Intent intent) {
        if (!IntentChecker.isSupportedIntent(intent)) {
            return;
        }
        Bundle extras = intent.getExtras();
        // The action picks the dialog and which extras it reads; any other action, including none,
        // opens the app-feature dialog from FEATURE_KEY.
        String action = extras.getString(ActionDialogFragment.ACTION_KEY);
        ActionDialogFragment dialog;
        if (ActionDialogFragment.GET_DIGITAL_DOCUMENT_ACTION.equals(action)) {
            dialog = ActionDialogFragment.newGetDigitalDocument(extras.getString(ActionDialogFragment.DATE_CREATED_KEY),
                    extras.getString(ActionDialogFragment.DESCRIPTION_KEY));
        } else if (ActionDialogFragment.UPDATE_DIGITAL_DOCUMENT_ACTION.equals(action)) {
            dialog = ActionDialogFragment.newUpdateDigitalDocument(extras.getString(ActionDialogFragment.DESCRIPTION_KEY));
        } else if (ActionDialogFragment.GET_ITEM_LIST_ACTION.equals(action)) {
            dialog = ActionDialogFragment.newGetItemList(extras.getString(ActionDialogFragment.NAME_KEY),
                    extras.getString(ActionDialogFragment.DESCRIPTION_KEY));
        } else if (ActionDialogFragment.UPDATE_ITEM_LIST_ACTION.equals(action)) {
            dialog = ActionDialogFragment.newUpdateItemList(extras.getString(ActionDialogFragment.NAME_KEY),
                    extras.getString(ActionDialogFragment.ITEM_LIST_ELEMENT_NAME_KEY));
        } else {
            dialog = ActionDialogFragment.newOpenAppFeature(extras.getString(ActionDialogFragment.FEATURE_KEY));
        }
        dialog.show(getSupportFragmentManager(), "dialog");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("PAGE", page);
    }

    /** Puts the page's fragment in the container; the side menu remembers the page to go back to. */
    public void showPage(int newPage) {
        // Showing the page already shown is a no-op, unless the container is empty, in which case
        // the page is built.
        if (newPage == page && getCurrentFragment() != null) {
            return;
        }
        // lastPage changes only when leaving the list or calendar. Example: list, then side menu,
        // then search leaves lastPage at 0, so back from search shows the list.
        if (page == PAGE_LIST || page == PAGE_CALENDAR) {
            lastPage = page;
        }
        SelectableListFragment previous = getCurrentFragment();
        if (previous != null) {
            // The outgoing page is told it is no longer selected before it is replaced.
            previous.onDeselected();
        }
        page = newPage;
        // Reuses the instance the fragment manager already holds under this tag, for example after
        // a restore; unknown page numbers get a note list.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("PAGE" + newPage);
        if (fragment == null) {
            if (newPage == PAGE_CALENDAR) {
                fragment = CalendarFragment.newInstance();
            } else if (newPage == PAGE_SIDE_MENU) {
                fragment = new SideMenuFragment();
            } else if (newPage == PAGE_SEARCH) {
                fragment = new SearchFragment();
            } else if (newPage == PAGE_TRASH) {
                fragment = new RecycleBinFragment();
            } else {
                fragment = NoteListFragment.newInstance();
            }
        }
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_container, fragment, "PAGE" + newPage)
                .commitNow();
        // Resets the primary button to its default look; the floating button shows only on the
        // list and calendar.
        updateMode(newPage == PAGE_SIDE_MENU, 0, 0);
        updateFab(newPage == PAGE_LIST || newPage == PAGE_CALENDAR, R.drawable.fab_add, R.string.menu_add_new);
        // A page shown from onCreate has no view yet; onPostCreate selects it.
        if (fragment.getView() != null) {
            ((SelectableListFragment) fragment).onSelected(false);
        }
        refresh();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Selects the page that showPage in onCreate could not select because its view did not
        // exist yet.
        getCurrentFragment().onSelected(false);
    }

    @Override
    public boolean isSelected(SelectableListFragment fragment) {
        return fragment == getCurrentFragment();
    }

    /** The floating button: shown or not, with the current page's icon and description. */
    public void updateFab(boolean visible, int iconRes, int hintRes) {
        // Icon and description are set even when the button is being hidden.
        fab.setImageResource(iconRes);
        fab.setContentDescription(getString(hintRes));
        setFabEnabled(visible);
    }

    public int getPage() {
        return page;
    }

    SelectableListFragment getCurrentFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_container);
        // Null when the container is empty or holds another kind of fragment.
        return fragment instanceof SelectableListFragment ? (SelectableListFragment) fragment : null;
    }

    public boolean isMainScreen() {
        return page != PAGE_SIDE_MENU;
    }

    public void setFabEnabled(boolean enabled) {
        if (enabled) {
            fab.show();
        } else {
            fab.hide();
        }
    }

    public void setActionBarVisible(boolean visible) {
        toolbarView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** In the side menu the toolbar's primary button closes it, with the given icon and title. */
    public void updateMode(boolean sideMenu, int icon, int title) {
        ImageView primary = toolbarView.findViewById(R.id.primaryButton);
        // Custom title and icon apply only in the side menu and only when non-zero; otherwise the
        // hamburger and side-menu text are used. showPage always passes zeros.
        primary.setContentDescription(getString(sideMenu && title != 0 ? title : R.string.side_menu));
        primary.setImageResource(sideMenu && icon != 0 ? icon : R.drawable.btn_title_2hamburger);
    }

    /** Starts a sync of the signed-in account through the sync service. */
    public void requestSync(String type, boolean manual, String from) {
        // Runs a SyncStarter with the application context, the caller's source and the sync type.
        new SyncStarter(getApplicationContext(), from, type).run();
    }

    /** Offers the note types, then opens the editor on a new note of the picked type. */
    public void showAddNewMenu() {
        // The current page's label color, or 0 when the page is not a ListRefresher; it is taken
        // when the menu opens, and the new note gets it along with the picked type.
        final int color = getCurrentFragment() instanceof ListRefresher
                ? ((ListRefresher) getCurrentFragment()).getLabelColor() : 0;
        MenuFactory.createAddNewMenu(this, new MenuItemListener() {
            @Override
            public boolean onMenuItemSelected(int type, String text, MenuSource source) {
                startActivity(IntentFactory.insertColorIntent(Main.this, NoteColumns.Notes.CONTENT_URI, 0, type, color));
                return true;
            }
        }, null).show(this, getSupportFragmentManager(), null, true);
    }

    @Override
    public void selectMenuItem(int menuId) {
        switch (menuId) {
            case 4:
                startActivity(IntentFactory.syncLoginIntent(this, false));
                break;
            case 3:
                DialogFactory.createMessageDialog(R.string.help, R.string.help_message, null)
                        .show(getSupportFragmentManager(), "dialog");
                break;
            case 11:
                startActivity(new Intent(this, PremiumActivity.class));
                break;
            case 12:
                startActivity(new Intent(this, Settings.class));
                break;
            case 13:
                DialogFactory.createMessageDialog(R.string.about, R.string.about_message, null)
                        .show(getSupportFragmentManager(), "dialog");
                break;
            case 14:
                // Goes back to the last notes page first so the side-menu tutorial starts on it,
                // then shows its pending step.
                showPage(lastPage);
                TutorialManager.getInstance().start("SIDE_MENU");
                showTutorialStep();
                break;
            default:
                showPage(lastPage);
                break;
        }
    }

    /**
     * The tutorial steps of the notes screen: the welcome, the add-new button (twice), the
     * finished checklist and its row in the list, and the end.
     */
    void showTutorialStep() {
        final TutorialManager tutorial = TutorialManager.getInstance();
        // The checks run in priority order: a message step, an add-new step, opening the checklist
        // only while the note list is shown, then the finish. A message step has no target view,
        // and its click advances and calls this method again so the next step follows at once.
        TutorialManager.TutorialStep message = pendingStep(TutorialManager.TutorialStep.STEP1_WELCOME,
                TutorialManager.TutorialStep.STEP16_CHECKLIST_COMPLETE);
        TutorialManager.TutorialStep addNew = pendingStep(TutorialManager.TutorialStep.STEP2_ADD_NEW_BUTTON,
                TutorialManager.TutorialStep.STEP6_ADD_NEW_BUTTON);
        if (message != null) {
            TutorialHighlighter.showHighlight(this, message,
                    new TutorialHighlighter.HighlightTarget() {
                        @Override
                        public View getTargetView() {
                            return null;
                        }

                        @Override
                        public void onClick(View targetView) {
                            tutorial.advanceStep();
                            showTutorialStep();
                        }
                    });
        } else if (addNew != null) {
            TutorialHighlighter.showHighlight(this, addNew,
                    new TutorialHighlighter.HighlightTarget() {
                        @Override
                        public View getTargetView() {
                            return fab;
                        }

                        @Override
                        public void onClick(View targetView) {
                            // Advancing first means the menu opens with the next step already
                            // pending.
                            tutorial.advanceStep();
                            showAddNewMenu();
                        }
                    });
        } else if (tutorial.isPendingStep(TutorialManager.TutorialStep.STEP17_OPEN_CHECKLIST)
                && getCurrentFragment() instanceof NoteListFragment) {
            // The checklist was saved last, so it is the list's first row.
            final AbsListView list = ((NoteListFragment) getCurrentFragment()).getScreen().getCurrentView();
            TutorialHighlighter.showHighlight(this, TutorialManager.TutorialStep.STEP17_OPEN_CHECKLIST,
                    new TutorialHighlighter.HighlightTarget() {
                        @Override
                        public View getTargetView() {
                            // Evaluated when the highlight asks, so it is the row shown at that
                            // time; the click then opens position 0 as a normal item click would.
                            return list.getChildAt(0);
                        }

                        @Override
                        public void onClick(View targetView) {
                            tutorial.advanceStep();
                            list.performItemClick(targetView, 0, list.getItemIdAtPosition(0));
                        }
                    });
        } else if (tutorial.isPendingStep(TutorialManager.TutorialStep.STEP27_TUTORIAL_FINISHED)) {
            // The last step has no target and no click handling.
            TutorialHighlighter.showHighlight(this, TutorialManager.TutorialStep.STEP27_TUTORIAL_FINISHED, null);
        }
    }

    /** The first of these steps that is pending, or null. */
    private static TutorialManager.TutorialStep pendingStep(TutorialManager.TutorialStep... steps) {
        // Checked in the given order, so the first pending step wins.
        for (TutorialManager.TutorialStep step : steps) {
            if (TutorialManager.getInstance().isPendingStep(step)) {
                return step;
            }
        }
        return null;
    }

    @Override
    public void onBackPressed() {
        // Back from the side menu, search or trash returns to the last notes page; from the list
        // or calendar it takes the default action.
        if (page == PAGE_SIDE_MENU || page == PAGE_SEARCH || page == PAGE_TRASH) {
            showPage(lastPage);
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected boolean supportsDynamicTheme() {
        return true;
    }

    @Override
    protected void applyTheme(ColorTheme theme, boolean lightStatusBar) {
        toolbar.applyTheme(theme);
        // Re-sets the primary button's default look after the toolbar is themed.
        updateMode(page == PAGE_SIDE_MENU, 0, 0);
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
        // Only the page on screen reloads.
        return fragment == getCurrentFragment();
    }

    @Override
    public void onSelectionOpened() {
        // The floating button hides while a selection is open and shows again when it closes.
        setFabEnabled(false);
    }

    @Override
    public void onSelectionClosed() {
        setFabEnabled(true);
    }

    @Override
    public void bindMenu(ActionMenuFragment menuFragment, MenuBuilder menu) {
        // Menus from a page that is not on screen are ignored, so it cannot replace the toolbar's
        // menu.
        if (menuFragment == getCurrentFragment()) {
            toolbar.bindMenu(menu);
        }
    }

    /** Shows the current page's menu, or the search field for a page in search mode. */
    @Override
    public void refresh() {
        SelectableListFragment current = getCurrentFragment();
        if (current == null || current.getActionMenu() == null) {
            return;
        }
        // A page in search mode gets the search field and a back button instead of its menu.
        if (current.getActionMenu().getListener() == NoteToolbar.ToolbarMode.SEARCH) {
            toolbar.openSearch();
            toolbar.setBackButtonVisible(true);
        } else {
            toolbar.bindMenu(current.getActionMenu());
        }
    }

    @Override
    public NoteToolbar getMenuHelper() {
        return toolbar;
    }
}
