/*
 * Implemented by the activity. bindMenu pairs a fragment with its MenuBuilder, and getMenuHelper
 * returns the NoteToolbar.
 */
package app.menu;

import app.backuplocal.ActionMenuFragment;
import app.gallarix.NoteToolbar;

/**
 * An activity whose toolbar shows the menu of its current fragment.
 */
public interface MenuHost {
    void bindMenu(ActionMenuFragment menuFragment, MenuBuilder menu);

    void refresh();

    NoteToolbar getMenuHelper();
}
