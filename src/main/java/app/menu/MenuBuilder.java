/*
 * Holds one screen's toolbar menu. Items are added either as toolbar buttons or as overflow
 * entries, and both kinds are MenuItemModel objects built on the application context. Buttons
 * bound through MenuItemModel.bindButton carry their item as the view tag. getClickListener
 * therefore either reports that item to the MenuEventListener or, for an untagged button, finds
 * the visible AnchorView in the window and opens a MenuPopupHelper for this builder. At most one
 * popup stays open, because showPopup always dismisses the previous one first. populateOptionsMenu
 * copies the same items into a system Menu instead.
 */
package app.menu;

import android.content.Context;
import android.content.res.Resources;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.sylalor.colornote.AppHolder;
import com.sylalor.colornote.view.AnchorView;

import java.util.ArrayList;

import app.gallarix.NoteToolbar;
import app.icons.IconDrawableCache;

/**
 * A screen's toolbar menu: a title, the items shown as toolbar buttons and the items of the
 * overflow popup. The type is the screen width class the menu was built for.
 */
public class MenuBuilder {
    private final IconDrawableCache cache;
    private final MenuEventListener listener;
    private final int type;
    private String title = "";
    private Object tag;
    private NoteToolbar.ToolbarMode mode = NoteToolbar.ToolbarMode.MENU;
    private final ArrayList<MenuItemModel> toolbarItems = new ArrayList<>();
    private final ArrayList<MenuItemModel> popupItems = new ArrayList<>();
    /**
     * The popup currently shown by showPopup, or null. It is kept so dismissPopup can close it and
     * a second popup never stacks on the first.
     */
    private MenuPopupHelper popup;

    public MenuBuilder(IconDrawableCache cache, MenuEventListener listener, int type) {
        this.cache = cache;
        this.listener = listener;
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(CharSequence title) {
        // Never null: a null title is stored as the empty string, and toString drops any styling
        // of the CharSequence.
        this.title = title == null ? "" : title.toString();
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    /**
     * Returns the toolbar mode, which starts as MENU; getListener and setListener are the
     * accessors of that mode.
     */
    public NoteToolbar.ToolbarMode getListener() {
        return mode;
    }

    public void setListener(NoteToolbar.ToolbarMode mode) {
        this.mode = mode;
    }

    /**
     * Ids need not be unique, and findItems returns every match. The item's context comes from
     * AppHolder rather than from the caller.
     */
    public MenuItemModel addToolbarItem(int id, int iconRes, int titleRes) {
        MenuItemModel item = new MenuItemModel(AppHolder.requireInstance().getContext(), id, iconRes, titleRes);
        toolbarItems.add(item);
        return item;
    }

    public MenuItemModel addItem(int id, int iconRes, int titleRes) {
        MenuItemModel item = new MenuItemModel(AppHolder.requireInstance().getContext(), id, iconRes, titleRes);
        popupItems.add(item);
        return item;
    }

    public ArrayList<MenuItemModel> getToolbarItems() {
        return toolbarItems;
    }

    /**
     * The popup's items. At width class 1 the toolbar shows only its first item (SearchBarHolder),
     * so the popup offers the others first.
     */
    public ArrayList<MenuItemModel> getPopupItems() {
        // Example: type 1 with toolbar items A, B, C and popup item D gives B, C, D in a new list.
        // In every other case the stored list itself is returned, so changes made to it change
        // this menu.
        if (type != 1 || toolbarItems.size() < 2) {
            return popupItems;
        }
        ArrayList<MenuItemModel> items = new ArrayList<>(toolbarItems.subList(1, toolbarItems.size()));
        items.addAll(popupItems);
        return items;
    }

    /** All items with this id, on the toolbar and in the popup. */
    public ArrayList<MenuItemModel> findItems(int id) {
        ArrayList<MenuItemModel> found = new ArrayList<>();
        for (MenuItemModel item : toolbarItems) {
            if (item.getId() == id) found.add(item);
        }
        for (MenuItemModel item : popupItems) {
            if (item.getId() == id) found.add(item);
        }
        return found;
    }

    /** A single popup item needs no popup: its own button stands in for the overflow button. */
    public boolean hasAllItems() {
        // This counts the merged list. At type 1 with toolbar items A, B and no popup items, the
        // list is just B, so the result is true.
        return getPopupItems().size() == 1;
    }

    public MenuItemModel getDefaultItem() {
        ArrayList<MenuItemModel> items = getPopupItems();
        // Null when the popup has nothing in it.
        return items.isEmpty() ? null : items.get(0);
    }

    /**
     * For the toolbar buttons: a button bound to an item picks it; any other button opens the
     * popup under the toolbar's anchor.
     */
    public View.OnClickListener getClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // bindButton stores the MenuItemModel as the tag; an overflow button carries no
                // such tag.
                Object item = v.getTag();
                if (item instanceof MenuItemModel) {
                    MenuItemModel model = (MenuItemModel) item;
                    listener.onMenuItemSelected(model.getId(), model.getText(),
                            MenuItemListener.MenuSource.MENUBAR);
                } else {
                    // The anchor is searched from the window root, so it need not be near the
                    // clicked button. It is null when none is visible.
                    showPopup(findAnchor(v));
                }
            }
        };
    }

    public View.OnClickListener createPopupClickListener(final AnchorView anchor) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopup(anchor);
            }
        };
    }

    private AnchorView findAnchor(View v) {
        return findAnchorIn(v.getRootView());
    }

    /**
     * Searches depth-first in child order. isShown requires the view and all its ancestors to be
     * visible and attached, so a hidden AnchorView is passed over and the search goes on.
     */
    private static AnchorView findAnchorIn(View v) {
        if (v instanceof AnchorView && v.isShown()) {
            return (AnchorView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) v;
            for (int i = 0; i < group.getChildCount(); i++) {
                AnchorView a = findAnchorIn(group.getChildAt(i));
                if (a != null) return a;
            }
        }
        return null;
    }

    void showPopup(AnchorView anchor) {
        dismissPopup();
        // With no anchor, the popup is built on the application context.
        popup = new MenuPopupHelper(anchor != null ? anchor.getContext() : AppHolder.requireInstance().getContext(), anchor, this, listener);
        popup.show();
    }

    public void dismissPopup() {
        // Does nothing when no popup is open. Clearing the field keeps a later call from
        // dismissing the same popup twice.
        if (popup != null) {
            popup.dismiss();
            popup = null;
        }
    }

    /** Adds the visible items to a system options menu. */
    public void populateOptionsMenu(Context context, Resources.Theme theme, Menu menu) {
        // Reads the raw lists, not getPopupItems, so at type 1 the moved toolbar items are not
        // added twice.
        ArrayList<MenuItemModel> all = new ArrayList<>(toolbarItems);
        all.addAll(popupItems);
        for (MenuItemModel item : all) {
            // Skipping ids already in the menu keeps repeated calls, and items that share an id,
            // from adding the same entry twice. Hidden items are left out rather than added
            // invisible.
            if (!item.isVisible() || menu.findItem(item.getId()) != null) continue;
            MenuItem mi = menu.add(Menu.NONE, item.getId(), Menu.NONE, item.getText());
            mi.setEnabled(item.isEnabled());
            // Icons come from the cache given to the constructor; an item with icon 0 gets none.
            if (item.hasIconRes()) {
                mi.setIcon(cache.getMenuIcon(item.getIconRes()));
            }
        }
    }
}
