/*
 * The host implements this; the menu passes an id and gets nothing back.
 */
package sm.navigation;

/**
 * The host of the side menu: runs the entry with the given menu id.
 */
public interface MenuCallback {
    void selectMenuItem(int menuId);
}
