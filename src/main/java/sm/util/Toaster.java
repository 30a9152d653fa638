/*
 * Both overloads end in one Toast.makeText call, and the resource overload resolves its text
 * first.
 */
package sm.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Makes toasts. Application context is used, so a toast outliving its screen holds no activity.
 */
public final class Toaster {
    private Toaster() {
    }

    public static Toast makeText(Context context, CharSequence text, int duration) {
        return Toast.makeText(context.getApplicationContext(), text, duration);
    }

    public static Toast makeText(Context context, int resId, int duration) {
        // The string is resolved through the caller's context, so that context's locale and
        // configuration apply, before the text overload takes over.
        return makeText(context, context.getText(resId), duration);
    }
}
