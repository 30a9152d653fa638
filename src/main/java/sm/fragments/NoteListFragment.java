package sm.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.sylalor.colornote.R;
import com.sylalor.colornote.activity.Main;
import com.sylalor.colornote.activity.NoteWidgetConfigure;
import com.sylalor.colornote.data.NoteColumns;
import com.sylalor.colornote.data.Preferences;
import com.sylalor.colornote.view.ScreenGridList;

import app.backuplocal.ListRefresher;
import app.icons.ColorTheme;
import app.menu.MenuBuilder;
import app.notes.NoteBatchActions;
import sm.widget.BottomMenu;

/**
 * The notes screen: the list or grid of notes, filtered by colour and grouped by the sort mode.
 */
public class NoteListFragment extends ListRefresher {
    ScreenGridList screen;

    public static NoteListFragment newInstance() {
        return new NoteListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.note_list_fragment, container, false);
        viewHolder.bindViews(view, this);
        Context context = getActivity();
        queryState.groupMode = Preferences.getGroupMode(context, queryState.category);
        queryState.layoutMode = Preferences.getLayoutMode(context);
        screen = (ScreenGridList) view.findViewById(R.id.screen_grid_list);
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
        screen.reloadCursor(true);
    }

    @Override
    public int getDisplayType() {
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
        return new BottomMenu(getActivity(), getView().findViewById(R.id.bottom_menu_container), R.layout.bottom_menu);
    }

    /** The batch action on the selected notes: move them to the recycle bin. */
    @Override
    protected boolean setupBottomMenu(BottomMenu menu) {
        menu.setCallback(new BottomMenu.Callback() {
            @Override
            public boolean onItemSelected(int itemId) {
                NoteBatchActions.deleteNotes(getActivity(), screen.getSelectedUris(NoteColumns.Notes.CONTENT_URI));
                finishActionMode();
                sendEvent(EVENT_NOTES_CHANGED);
                return true;
            }
        });
        menu.addItem(R.id.menu_delete, R.string.menu_move_to_trash, R.raw.ic_note_text);
        return true;
    }

    @Override
    public boolean allowsSelection() {
        return true;
    }

    @Override
    protected void onSelectionStarted() {
        screen.enableActionMode();
        setMainFabEnabled(false);
    }

    @Override
    protected void onSelectionEnded() {
        screen.hideActionMode();
        setMainFabEnabled(true);
    }
}
