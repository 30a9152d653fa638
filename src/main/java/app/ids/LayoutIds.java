/*
 * Groups four fixed int constants, one for each of the item, row, header and footer layouts.
 */
package app.ids;

public final class LayoutIds {

    public static final int itemLayoutId = 2131492905;

    public static final int rowLayoutId = 2131492906;

    public static final int headerLayoutId = 2131492907;

    public static final int footerLayoutId = 2131492908;
}
