/* Part of the Facebook SDK suggested-events stand-in (see sm.layout.ViewLogger): views whose text is never read. */
package sm.filter;

import android.text.InputType;
import android.view.View;
import android.widget.EditText;

public final class ViewFilter {
    private ViewFilter() {
    }

    /** Password and e-mail fields are skipped. */
    public static boolean isIgnored(View view) {
        // Facebook's SDK checks any TextView, and names, addresses, phones and cards too.
        if (!(view instanceof EditText)) {
            return false;
        }
        int variation = ((EditText) view).getInputType() & InputType.TYPE_MASK_VARIATION;
        return variation == InputType.TYPE_TEXT_VARIATION_PASSWORD
                || variation == InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD
                || variation == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
    }
}
