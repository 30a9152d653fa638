/*
 * Holds two fixed int constants for a dialog's title and message.
 */
package app.ids;

public final class StringIds {

    public static final int dialogTitleId = 2131886851;

    public static final int dialogMessageId = 2131886852;
}
