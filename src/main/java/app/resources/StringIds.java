/*
 * Holds three string resource identifiers as constants, assigned once at class load.
 */
package app.resources;

public final class StringIds {

    public static final int titleId;
    public static final int messageId;
    public static final int buttonId;

    static {
        titleId = 2131886087;
        messageId = 2131886528;
        buttonId = 2131886540;
    }
}
