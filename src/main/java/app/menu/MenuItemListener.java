/*
 * The single callback through which every menu surface reports a pick, with MenuSource naming the
 * surface.
 */
package app.menu;

/**
 * Receives a picked menu item: its id, its text and where the pick came from.
 */
public interface MenuItemListener {

    enum MenuSource {
        OPTIONS_MENU,
        MENUBAR,
        MENUBAR_POPUP,
        ALERT_DIALOG,
        FAB_BOTTOM;

        /** Sources with no anchor on screen, whose follow-up menus show as a dialog. */
        public boolean isDismissable() {
            // Only the two toolbar sources return false; OPTIONS_MENU, ALERT_DIALOG and FAB_BOTTOM
            // return true.
            return this != MENUBAR && this != MENUBAR_POPUP;
        }
    }

    boolean onMenuItemSelected(int id, String text, MenuSource source);
}
