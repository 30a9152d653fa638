/*
 * Owns a container view. The constructor empties it and inflates one row layout into it, addItem
 * appends equal-width buttons with the icon above the text, and the visibility methods show or
 * hide the container. A click reaches the current Callback with the button's item id, which is
 * also its view id, so setItemVisible can find the button again.
 */
package sm.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.icons.IconDrawableCache;

/**
 * The button row shown at the bottom of a list while notes are selected. Each button carries an
 * item id that the callback receives.
 */
public class BottomMenu {

    public interface Callback {
        boolean onItemSelected(int itemId);
    }

    private final Context context;
    private final ViewGroup container;
    private final ViewGroup row;
    private Callback callback;

    /**
     * Whatever the container held before is removed.
     */
    public BottomMenu(Context context, View container, int layoutRes) {
        this.context = context;
        this.container = (ViewGroup) container;
        this.container.removeAllViews();
        // Inflated with attachToRoot false, so the container supplies the layout params, and then
        // added exactly once.
        row = (ViewGroup) LayoutInflater.from(context).inflate(layoutRes, this.container, false);
        this.container.addView(row);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public View addItem(final int itemId, int titleRes, int iconRes) {
        TextView button = new TextView(context);
        // The item id doubles as the view id. With duplicate ids, findViewById returns only the
        // first button.
        button.setId(itemId);
        button.setText(titleRes);
        button.setGravity(android.view.Gravity.CENTER);
        button.setCompoundDrawablesWithIntrinsicBounds(null,
                IconDrawableCache.getInstance(context).getMenuIcon(iconRes), null, null);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // callback is read at click time, so setCallback may come before or after addItem.
                // With no callback set, clicks do nothing, and the boolean result is never used.
                if (callback != null) {
                    callback.onItemSelected(itemId);
                }
            }
        });
        // Width 0 with weight 1 splits the row evenly, so four buttons each get a quarter. The
        // weight takes effect only if the row is a LinearLayout.
        row.addView(button, new android.widget.LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        return button;
    }

    /** Shows or hides one button, as the selection allows. */
    public void setItemVisible(int itemId, boolean visible) {
        View button = row.findViewById(itemId);
        if (button != null) {
            button.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setVisibility(int visibility) {
        container.setVisibility(visibility);
    }

    public void show() {
        container.setVisibility(View.VISIBLE);
    }

    /**
     * hide also removes the row and its buttons. After it, show displays an empty container and
     * setItemVisible finds nothing.
     */
    public void hide() {
        container.setVisibility(View.GONE);
        container.removeAllViews();
    }
}
