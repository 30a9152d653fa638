/*
 * Shows a list of menu items in a DropDownPopup hung under an AnchorView, sized to its widest
 * item, and reports the chosen item's id and text to a MenuItemListener. show() builds a fresh
 * popup and adapter from the items that are visible and enabled, and ties the popup to the
 * anchor's layout and attach events so it follows or closes with the anchor. Clicks, the menu key
 * and layout changes all end in dismiss(), whose callback onDismiss() drops the popup, removes the
 * layout listener and tells the anchor through onSelected(). showTutorialStep() shows the menu and
 * then, when a tutorial step is pending, highlights one item chosen by the tag.
 */
package app.menu;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sylalor.colornote.R;
import com.sylalor.colornote.view.AnchorView;

import java.util.ArrayList;

import app.icons.ColorTheme;
import app.gallarix.SelectListener;
import app.gallarix.ViewAttachListener;
import app.layout.AppSettings;
import app.layout.DisplayUtils;
import sm.log.ErrorReporter;
import app.tutorial.TutorialHighlighter;
import app.tutorial.TutorialManager;

public class MenuPopupHelper implements AdapterView.OnItemClickListener, View.OnKeyListener,
        ViewTreeObserver.OnGlobalLayoutListener, PopupWindow.OnDismissListener,
        ViewAttachListener {

    /**
     * Receives the selected item's id and text in onItemClick().
     */
    private MenuItemListener event;
    /**
     * Null before the first show() and again after onDismiss(); a new instance is created on each
     * show().
     */
    private DropDownPopup popup;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Doubles as a flag: the global layout listener is only added in show() when this is null, and
     * onDismiss() sets it back to null.
     */
    private ViewTreeObserver treeObserver;
    /**
     * Every item given to the constructor, including hidden or disabled ones.
     */
    private ArrayList<MenuItemModel> allItems;
    private AnchorView anchor;
    /**
     * Created lazily and only used as the parent when items are inflated for width measuring.
     */
    private ViewGroup measureParent;

    /**
     * Upper bound on the popup width: 260 dp in pixels, for example 780 px on a 3x density screen.
     */
    private int maxWidth;
    private boolean darkText;
    /**
     * Selects the tutorial branch in showTutorialStep(), which compares it with fixed strings.
     */
    private Object tag;
    /**
     * Rebuilt by each show(); adapter positions and findItemPosition() results index into this
     * list.
     */
    private ArrayList<MenuItemModel> visibleItems;
    private MenuItemAdapter adapter;

    /**
     * Passes the listener the menu and takes the tag from it, so both are known before the popup
     * is shown.
     */
    public MenuPopupHelper(Context context, AnchorView anchor, MenuBuilder menu, MenuEventListener event) {
        this(context, anchor, false, menu.getPopupItems(), event);
        event.setMenu(menu);
        tag = menu.getTag();
    }

    public MenuPopupHelper(Context context, AnchorView anchor, Object tag, ArrayList<MenuItemModel> popupItems, MenuItemListener event) {
        this(context, anchor, false, popupItems, event);
        this.tag = tag;
    }

    public MenuPopupHelper(Context context, AnchorView anchor, boolean darkText, ArrayList<MenuItemModel> items, MenuItemListener event) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.darkText = darkText;
        this.allItems = items;
        this.event = event;

        context.getResources();
        maxWidth = DisplayUtils.dpToPx(context, 260);

        this.anchor = anchor;
    }

    public boolean isShowing() {
        return popup != null && popup.isShowing();
    }

    /**
     * Measures every item of the adapter and returns the widest measured width.
     */
    private int measureMaxItemWidth(ListAdapter adapter) {
        int width = 0;
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        final int count = adapter.getCount();

        View itemView = null;
        int itemType = 0;
        for (int i = 0; i < count; i++) {
            final int positionType = adapter.getItemViewType(i);
            // A recycled view may only be passed back to getView() for the same view type, so it
            // is dropped when the type changes.
            if (positionType != itemType) {
                itemType = positionType;
                itemView = null;
            }

            if (measureParent == null) {
                measureParent = new FrameLayout(context);
            }

            // Reuses the previous view as convertView, so one view is measured per run of equal
            // types.
            itemView = adapter.getView(i, itemView, measureParent);
            itemView.measure(widthSpec, heightSpec);

            int itemWidth = itemView.getMeasuredWidth();
            width = Math.max(width, itemWidth);
        }

        return width;
    }

    public void dismiss() {
        if (isShowing()) {
            popup.dismiss();
        }
    }

    /**
     * Linear search for the first visible item with this id; returns -1 when none matches.
     * visibleItems is only set by show(), so this is meant to be called after it.
     */
    int findItemPosition(int id) {
        for (int i = 0; i < visibleItems.size(); i++) {
            if (visibleItems.get(i).getId() == id) {
                return i;
            }
        }
        return -1;
    }

    public void showTutorialStep() {
        // show() returns false only when there is no anchor, so a missing anchor is an error here.
        if (!show()) {
            throw new IllegalStateException(
                    "MenuPopupHelper cannot be used without an anchor");
        }

        if (!TutorialManager.getInstance().isActive()) return;

        if ("ADD_NEW_SUBMENU".equals(tag)) {
            if (TutorialManager.getInstance().isPendingStep(TutorialManager.TutorialStep.STEP3_CHOOSE_TYPE_OVERFLOW)) {
                // Position within the visible items, so hidden or disabled items before it shift
                // the index.
                final int position = findItemPosition(0);
                TutorialHighlighter.showHighlight(context, TutorialManager.TutorialStep.STEP3_CHOOSE_TYPE_OVERFLOW,
                        new TutorialHighlighter.HighlightTarget() {
                            @Override
                            public View getTargetView() {
                                if (popup == null) {
                                    ErrorReporter.defaultReport()
                                            .message("TUTORIAL MENUPOPUP mPopup == null")
                                            .detail("getView 1").send();
                                    return null;
                                }
                                ListView list = popup.getListView();
                                // Child index is used as the item position; with a missing id the
                                // position is -1 and getChildAt() gives null.
                                return list.getChildAt(position);
                            }

                            @Override
                            public void onClick(View v) {
                                if (popup == null) {
                                    ErrorReporter.defaultReport()
                                            .message("TUTORIAL MENUPOPUP mPopup == null")
                                            .detail("onClick 1")
                                            .send();
                                    return;
                                }
                                // The step is advanced before the click is performed, so the click
                                // handler sees the next step; the position is passed as the item
                                // id too.
                                TutorialManager.getInstance().advanceStep();
                                ListView list = popup.getListView();
                                list.performItemClick(
                                        getTargetView(), position, position);
                            }
                        });
            } else if (TutorialManager.getInstance().isPendingStep(
                    TutorialManager.TutorialStep.STEP7_CHOOSE_CHECKLIST_OVERFLOW)) {

                final int position = findItemPosition(16);
                TutorialHighlighter.showHighlight(context, TutorialManager.TutorialStep.STEP7_CHOOSE_CHECKLIST_OVERFLOW,
                        new TutorialHighlighter.HighlightTarget() {
                            @Override
                            public View getTargetView() {
                                if (popup == null) {
                                    ErrorReporter.defaultReport()
                                            .message("TUTORIAL MENUPOPUP mPopup == null")
                                            .detail("getView 2").send();
                                    return null;
                                }

                                ListView list = popup.getListView();
                                return list.getChildAt(position);
                            }

                            @Override
                            public void onClick(View v) {
                                if (popup == null) {
                                    ErrorReporter.defaultReport()
                                            .message("TUTORIAL MENUPOPUP mPopup == null")
                                            .detail("onClick 2").send();
                                    return;
                                }

                                TutorialManager.getInstance().advanceStep();

                                ListView list = popup.getListView();
                                list.performItemClick(
                                        getTargetView(),
                                        position,
                                        position);
                            }
                        });
            }
        } else if ("LISTEDITOR_MENU".equals(tag)) {
            if (TutorialManager.getInstance().isPendingStep(TutorialManager.TutorialStep.STEP24_CHOOSE_REMINDER)) {
                final int position = findItemPosition(R.id.menu_editor_reminder);
                TutorialHighlighter.showHighlight(context,
                        TutorialManager.TutorialStep.STEP24_CHOOSE_REMINDER,
                        new TutorialHighlighter.HighlightTarget() {
                            @Override
                            public View getTargetView() {
                                if (popup == null) {
                                    ErrorReporter.defaultReport()
                                            .message("TUTORIAL MENUPOPUP mPopup == null")
                                            .detail("getView 3").send();
                                    return null;
                                }

                                ListView list = popup.getListView();
                                return list.getChildAt(position);
                            }

                            @Override
                            public void onClick(View v) {
                                if (popup == null) {
                                    ErrorReporter.defaultReport()
                                            .message("TUTORIAL MENUPOPUP mPopup == null")
                                            .detail("onClick 3").send();
                                    return;
                                }
                                TutorialManager.getInstance().advanceStep();
                                ListView list = popup.getListView();
                                list.performItemClick(getTargetView(), position, position);
                            }
                        });
            }
        }
    }

    public boolean show() {
        ColorTheme theme = AppSettings.getColorTheme(context);
        // The theme's dark flag is passed both to the popup and, below, to the adapter as its
        // dark-text flag.
        popup = new DropDownPopup(context, null, R.attr.listPopupWindowStyle, theme.isDarkTheme());
        popup.setOnDismissListener(this);
        popup.setOnItemClickListener(this);

        visibleItems = new ArrayList<MenuItemModel>();
        for (MenuItemModel i : allItems) {
            // Only items that are both visible and enabled are offered.
            if (i.isVisible() && i.isEnabled()) {
                visibleItems.add(i);
            }
        }

        adapter = new MenuItemAdapter(context, visibleItems, theme.isDarkTheme());
        popup.setAdapter(adapter);

        // Sets DropDownPopup's focus lock, so its list is created without forced focus and show()
        // posts no task to hide the selection.
        popup.setFocusable(true);

        boolean addGlobalListener = false;

        final View anchorView = this.anchor;
        if (anchorView != null) {
            // Only the first show() while treeObserver is null registers the layout listener,
            // keeping it from being added twice.
            addGlobalListener = treeObserver == null;
            // A view's tree observer can change while attached, so the current one is fetched each
            // time.
            treeObserver = this.anchor.getViewTreeObserver(); // Refresh to latest
            if (addGlobalListener)
                treeObserver
                        .addOnGlobalLayoutListener(this);

            AnchorView a = (AnchorView) anchorView;
            // Lets onViewDetachedFromWindow() clean up when the anchor leaves the window.
            a.addAttachListener(this);
            popup.setAnchorView(anchorView);
        } else {
            // The popup built above is left unused; callers see false and nothing is shown.
            return false;
        }

        // Example: items measuring 300, 540 and 410 px with a 780 px cap give 540;
        // DropDownPopup.setWidth() then adds its background's left and right padding.
        int width = Math.min(measureMaxItemWidth(adapter), maxWidth);
        popup.setWidth(width);
        // The popup then ignores the soft keyboard when sizing, as computeAvailableHeight() uses
        // the full display height in that mode.
        popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        popup.show();
        // Must follow show(): the list view is only created inside DropDownPopup.show(), and
        // getListView() returns null before.
        popup.getListView().setOnKeyListener(this);

        return true;
    }

    @Override
    public void onDismiss() {
        // Clearing this first makes isShowing() false for the rest of the teardown and for later
        // layout callbacks.
        popup = null;

        if (treeObserver != null) {
            // An observer that is no longer alive cannot be used, so the anchor's current one is
            // fetched before removing the listener.
            if (!treeObserver.isAlive()) {
                treeObserver = this.anchor.getViewTreeObserver();
            }
            treeObserver.removeGlobalOnLayoutListener(this);
            treeObserver = null;
        }
        // Tells the anchor the menu has closed.
        anchor.onSelected(this);
    }

    @Override
    public void onGlobalLayout() {
        if (isShowing()) {
            // Re-running show() on the live popup recomputes its height and updates its position
            // against the anchor; a hidden anchor closes the menu instead.
            if (anchor != null && anchor.isShown()) {
                if (isShowing()) {
                    popup.show(); // Re-anchor the window
                }
            } else {
                dismiss();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter was built from visibleItems, so the click position indexes that list
        // directly.
        MenuItemModel item = visibleItems.get(position);
        event
                .onMenuItemSelected(item.getId(), item.getText(),
                        MenuItemListener.MenuSource.MENUBAR_POPUP);
        // Closing the popup triggers onDismiss(), which clears the popup and notifies the anchor.
        dismiss();
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Releasing the menu key closes the popup and consumes the event; every other key goes on
        // to the list.
        if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_MENU) {
            dismiss();
            return true;
        }
        return false;
    }

    @Override
    public void onViewAttachedToWindow(View v) {
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        if (treeObserver != null) {
            if (!treeObserver.isAlive()) {
                treeObserver = v.getViewTreeObserver();
            }
            // treeObserver is not cleared here, so a later show() will not register the layout
            // listener again.
            treeObserver.removeGlobalOnLayoutListener(this);
        }
        // The detached view is assumed to be the anchor, which is cast to SelectListener to be
        // told the menu closed.
        SelectListener a = (SelectListener) v;
        a.onSelected(this);
    }

    private class MenuItemAdapter extends ArrayAdapter<MenuItemModel> {
        private boolean darkText;
        private int selectedIndex = -1;

        public MenuItemAdapter(Context context, ArrayList<MenuItemModel> items, boolean darkText) {
            // Resource id 0 is given because getView() inflates its own layout and never uses the
            // base class one.
            super(context, 0, items);
            this.darkText = darkText;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // A recycled view already has the layout, so inflation happens only for new rows.
            if (view == null) {
                view = inflater.inflate(R.layout.item_custom_label, parent, false);
            }

            ImageView icon = view.findViewById(R.id.icon);
            TextView title = view.findViewById(R.id.label_name);

            // True sets opaque black text and false opaque white; show() passes the theme's dark
            // flag here.
            if (darkText) {
                title.setTextColor(0xff000000);
            } else {
                title.setTextColor(0xFFFFFFFF);
            }

            MenuItemModel item = getItem(position);
            title.setText(item.getTitleRes());
            // GONE rather than INVISIBLE, so rows without an icon take no space for one.
            if (item.hasIconRes()) {
                icon.setVisibility(View.VISIBLE);
                item.bindIcon(icon);
            } else {
                icon.setVisibility(View.GONE);
            }

            return view;
        }
    }
}
