/*
 * Stores one menu entry's id, icon and title resources plus its visible and enabled flags.
 * bindIcon renders the entry into a list ImageView, and bindButton renders it into a toolbar
 * MyImageButton. Both draw icons from the shared IconDrawableCache, in menu size for lists and
 * toolbar size for buttons.
 */
package app.menu;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.sylalor.colornote.view.MyImageButton;

import app.icons.IconDrawableCache;

/**
 * One menu entry: an id, a raw icon and a title string.
 */
public class MenuItemModel {
    private final Context context;
    private final int id;
    private int iconRes;
    private int titleRes;
    private boolean visible = true;
    private boolean enabled = true;

    public MenuItemModel(Context context, int id, int iconRes, int titleRes) {
        // Keeps the application context when there is one, so an item held by a menu does not keep
        // an activity alive.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.id = id;
        this.iconRes = iconRes;
        this.titleRes = titleRes;
    }

    public int getId() {
        return id;
    }

    public String getText() {
        // Resolved on each call. A title of 0 gives null, which dialog rows and listeners receive
        // as is.
        return titleRes == 0 ? null : context.getString(titleRes);
    }

    public void setTitleRes(int titleRes) {
        this.titleRes = titleRes;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public int getIconRes() {
        return iconRes;
    }

    public boolean hasIconRes() {
        // Zero is the no-icon marker used by both bind methods and by
        // MenuBuilder.populateOptionsMenu.
        return iconRes != 0;
    }

    /**
     * Only replaces the resource id; a bound view shows the change after the next bind call.
     */
    public void loadIcon(int iconRes) {
        this.iconRes = iconRes;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void bindIcon(ImageView icon) {
        icon.setImageDrawable(IconDrawableCache.getInstance(context).getMenuIcon(iconRes));
    }

    /** The button keeps this item as its tag, which the menu's click listener reads back. */
    public void bindButton(MyImageButton button) {
        button.setVisibility(visible ? View.VISIBLE : View.GONE);
        button.setEnabled(enabled);
        // With icon 0, the button keeps whatever drawable it already had.
        if (iconRes != 0) {
            button.setImageDrawable(IconDrawableCache.getInstance(context).getToolbarIcon(iconRes));
        }
        button.setTitle(titleRes);
        button.setTag(this);
    }
}
