/*
 * Collects MenuItemModel entries under a title and a tag, then shows them either through
 * DialogFactory.AddSubmenuDialog or as a MenuPopupHelper anchored to a view. On the dialog path,
 * createAdapter renders the rows and createClickListener reports taps. Both are keyed by position
 * in the same item list, so rows must stay in the order they were added. Picks that come through
 * the click listener reach the MenuItemListener tagged ALERT_DIALOG.
 */
package app.menu;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.sylalor.colornote.R;
import com.sylalor.colornote.dialog.DialogFactory;
import com.sylalor.colornote.view.AnchorView;

import java.util.ArrayList;

/**
 * A titled list of menu items shown as a dialog, a page of a dialog or a popup under an anchor.
 */
public class MenuDialogBuilder {
    private final String title;
    private final Object tag;
    /**
     * Shared by the adapter and the click listener, so a position in one is the same position in
     * the other.
     */
    private final ArrayList<MenuItemModel> items = new ArrayList<>();
    private final MenuItemListener listener;

    public MenuDialogBuilder(String title, Object tag, MenuItemListener listener) {
        this.title = title;
        this.tag = tag;
        this.listener = listener;
    }

    public MenuItemModel add(Context context, int id, int iconRes, int titleRes) {
        MenuItemModel item = new MenuItemModel(context, id, iconRes, titleRes);
        items.add(item);
        return item;
    }

    public String getTitle() {
        return title;
    }

    public Object getTag() {
        return tag;
    }

    public ArrayList<MenuItemModel> getItems() {
        return items;
    }

    public MenuItemListener getListener() {
        return listener;
    }

    /** Rows of icon and text, in item order, so a list position indexes getItems. */
    public ListAdapter createAdapter(Context context) {
        // The base class never inflates layout resource 0, because getView is overridden; the
        // adapter reads the items list given here.
        return new ArrayAdapter<MenuItemModel>(context, 0, items) {
            @Override
            public View getView(int position, View view, ViewGroup parent) {
                // A recycled row is reused when the list passes one, so every field below must be
                // set on each call, including the hidden views.
                if (view == null) {
                    view = LayoutInflater.from(getContext()).inflate(R.layout.row_menu_item, parent, false);
                }
                MenuItemModel item = getItem(position);
                ((TextView) view.findViewById(android.R.id.text1)).setText(item.getText());
                // Rows here have no action button, only an icon and text.
                view.findViewById(R.id.menu_button).setVisibility(View.GONE);
                ImageView icon = view.findViewById(R.id.menu_icon);
                if (item.hasIconRes()) {
                    icon.setVisibility(View.VISIBLE);
                    item.bindIcon(icon);
                } else {
                    // Hidden explicitly because a recycled row may still show another item's icon.
                    icon.setVisibility(View.GONE);
                }
                return view;
            }

            @Override
            public long getItemId(int position) {
                // Returns the menu item id, not the position. For the sort menu, mode 7 at
                // position 3 returns 7.
                return getItem(position).getId();
            }
        };
    }

    public DialogInterface.OnClickListener createClickListener() {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the list position and indexes items directly, relying on the adapter
                // keeping the same order.
                MenuItemModel item = items.get(which);
                // With no listener, a tap reports nothing.
                if (listener != null) {
                    listener.onMenuItemSelected(item.getId(), item.getText(), MenuItemListener.MenuSource.ALERT_DIALOG);
                }
            }
        };
    }

    public Dialog createDialog(Context context) {
        return new DialogFactory.AddSubmenuDialog(this).buildDialog(context);
    }

    /**
     * As a dialog fragment when asked to or when there is no anchor, otherwise as a popup under
     * the anchor.
     */
    public void show(Object host, FragmentManager manager, AnchorView anchor, boolean asDialog) {
        if (asDialog || anchor == null) {
            new DialogFactory.AddSubmenuDialog(this).show(manager, "dialog");
        } else {
            // The popup gets the tag and the live item list, not this builder.
            new MenuPopupHelper(anchor.getContext(), anchor, tag, items, listener).show();
        }
    }
}
