/* Part of the Facebook SDK suggested-events stand-in (see sm.layout.ViewLogger): an activity's root view. */
package sm.views;

import android.app.Activity;
import android.view.View;
import android.view.Window;

public final class ViewRootFinder {
    private ViewRootFinder() {
    }

    public static View getRootView(Activity activity) {
        Window window = activity == null ? null : activity.getWindow();
        return window == null ? null : window.getDecorView().getRootView();
    }
}
