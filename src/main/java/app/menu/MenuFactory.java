/*
 * Builds MenuDialogBuilder instances for the add-new, sort and view menus. Each item's id is the
 * value the listener receives, so handlers switch on these numbers rather than on row positions.
 * Sort titles come from getGroupModeTitle.
 */
package app.menu;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.sylalor.colornote.R;

import app.backuplocal.ListRefresher;

/**
 * The app's fixed menus. Sort items carry the group mode as id, view items the layout mode, and
 * add-new items the note type.
 */
public class MenuFactory {

    /** Group modes of the note list and of the recycle bin, in menu order. */
    static final int[] LIST_SORT_MODES = {1, 2, 3, 7};
    static final int[] TRASH_SORT_MODES = {6, 2, 3, 5};

    public static MenuDialogBuilder createAddNewMenu(Context context, MenuItemListener listener, String title) {
        MenuDialogBuilder menu = new MenuDialogBuilder(
                title != null ? title : context.getString(R.string.menu_add_new), "ADD_NEW_SUBMENU", listener);
        menu.add(context, 0, R.raw.ic_note_text, R.string.note_type_text);
        menu.add(context, 16, R.raw.ic_note_checklist, R.string.note_type_checklist);
        return menu;
    }

    /** The sort menu of a list screen. */
    public static MenuDialogBuilder createMenuFor(Fragment host, MenuItemListener listener) {
        // Prefers the activity and uses the fragment's own context only when there is no activity.
        Context context = host.getActivity() != null ? host.getActivity() : host.getContext();
        MenuDialogBuilder menu = new MenuDialogBuilder(context.getString(R.string.button_sort), "SORT", listener);
        // Any host that is not a ListRefresher gets the recycle bin modes.
        int[] modes = host instanceof ListRefresher ? LIST_SORT_MODES : TRASH_SORT_MODES;
        for (int mode : modes) {
            // Icon 0 means these rows show text only.
            menu.add(context, mode, 0, getGroupModeTitle(mode));
        }
        return menu;
    }

    /** The layout menu: list, details, grid and large grid. */
    public static MenuDialogBuilder createSortMenu(Context context, MenuItemListener listener) {
        MenuDialogBuilder menu = new MenuDialogBuilder(context.getString(R.string.button_view), "VIEW", listener);
        // Ids are not in row order: details is 3 and grid is 2, so handlers must use the id, not
        // the position.
        menu.add(context, 1, 0, R.string.view_mode_list);
        menu.add(context, 3, 0, R.string.view_mode_details);
        menu.add(context, 2, 0, R.string.view_mode_grid);
        menu.add(context, 4, 0, R.string.view_mode_large_grid);
        return menu;
    }

    public static int getGroupModeTitle(int mode) {
        switch (mode) {
            case 2: return R.string.sort_alphabetically;
            case 3: return R.string.sort_by_color;
            case 5: return R.string.sort_by_reminder_time;
            case 6: return R.string.sort_by_deleted_time;
            case 7: return R.string.sort_by_reminder_date;
            // Mode 1 and any unlisted mode, such as 4, fall through to the modified-time title.
            default: return R.string.sort_by_modified_time;
        }
    }
}
