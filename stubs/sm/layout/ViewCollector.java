/* Part of the Facebook SDK suggested-events stand-in (see ViewLogger): the clickable views under a root and their text. */
package sm.layout;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

final class ViewCollector {
    private ViewCollector() {
    }

    static List<View> collectChildren(View root) {
        List<View> views = new ArrayList<>();
        collect(root, views);
        return views;
    }

    private static void collect(View view, List<View> views) {
        if (view.isClickable()) {
            views.add(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), views);
            }
        }
    }

    static String getText(View view) {
        // Only TextView text is read; Facebook's SDK also reads spinners and pickers.
        if (view instanceof TextView && ((TextView) view).getText() != null) {
            return ((TextView) view).getText().toString();
        }
        return "";
    }
}
