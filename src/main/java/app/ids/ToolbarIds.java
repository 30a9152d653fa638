/*
 * Holds one fixed int constant that names the toolbar.
 */
package app.ids;

public final class ToolbarIds {
    public static final int toolbarId = 2131230884;
}
