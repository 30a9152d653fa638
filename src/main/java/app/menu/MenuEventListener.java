/*
 * Implemented by screens that own the toolbar menu. Each call receives the MenuBuilder, and picks
 * arrive through onMenuItemSelected.
 */
package app.menu;

/**
 * A screen that fills the toolbar menu: showMenu adds its items to a new menu, setMenu updates
 * them before each display, hideMenu runs when another screen takes the toolbar.
 */
public interface MenuEventListener extends MenuItemListener {
    void showMenu(MenuBuilder menu);

    void setMenu(MenuBuilder menu);

    void hideMenu(MenuBuilder menu);
}
