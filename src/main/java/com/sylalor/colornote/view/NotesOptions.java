/*
 * Builds a tabbed, three-page options panel that lives inside a dialog: page 0 holds a label-pick
 * panel, page 1 a menu from MenuFactory.createMenuFor and page 2 a sort menu. setup must be called
 * once after inflation, because it stores the host and dialog that the pager adapter and click
 * listener read later. setup then builds the tabs and the pager and keeps the two in step in both
 * directions. The static currentPage remembers the last selected tab for every instance, so the
 * next dialog opens on the same page. attachOptionPanel and detachOptionPanel register and
 * unregister the page-0 panel with the host.
 */
package com.sylalor.colornote.view;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;

import com.google.android.material.tabs.TabLayout;
import com.sylalor.colornote.R;

import app.backuplocal.ListRefresher;
import app.icons.IconDrawableCache;
import app.gallarix.GallaRixController;
import app.layout.AppSettings;
import app.layout.DisplayUtils;
import app.menu.MenuDialogBuilder;
import app.menu.MenuFactory;
import app.menu.MenuItemListener;
import app.menu.MenuItemModel;

public class NotesOptions extends LinearLayout {

    Dialog dialog;
    ListRefresher host;
    /**
     * Starts at 1, so the first dialog opens on the middle page. onTabSelected updates it, and
     * because it is static the value carries over to later instances.
     */
    private static int currentPage = 1;
    MyViewPager viewPager;
    TabLayout tabLayout;
    GallaRixController optionPanel;

    public NotesOptions(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    /**
     * Pages are built on demand by the pager; with the offscreen limit of 2 set in setup, all
     * three stay alive once created.
     */
    class NotesPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public Object instantiateItem(ViewGroup collection, int position) {
            Context context = collection.getContext();
            LayoutInflater li = LayoutInflater.from(context);
            // Positions 1 and 2 differ only in the menu they build; taps on either go through
            // OptionItemClickListener, which also closes the dialog.
            if (position == 1) {
                ListView view = (ListView) li.inflate(R.layout.dropdown_more, collection, false);
                MenuDialogBuilder menu = MenuFactory.createMenuFor(host, host.getMenuListener("BAR"));
                view.setAdapter(menu.createAdapter(context));
                view.setOnItemClickListener(new OptionItemClickListener(menu));
                collection.addView(view);
                return view;
            }
            if (position == 2) {
                ListView view = (ListView) li.inflate(R.layout.dropdown_more, collection, false);
                MenuDialogBuilder menu = MenuFactory.createSortMenu(context, host.getSortMenuListener("BAR"));
                view.setAdapter(menu.createAdapter(context));
                view.setOnItemClickListener(new OptionItemClickListener(menu));
                collection.addView(view);
                return view;
            }

            // The panel is built, filled by reload() and registered with the host only when this
            // page is instantiated; optionPanel holds that instance for the attach and detach
            // methods.
            if (position == 0) {
                View view = li.inflate(R.layout.dropdown_label_pick, collection, false);
                optionPanel = new GallaRixController(context, host, dialog, view, "OPTION_DIALOG");
                optionPanel.reload();
                host.addOptionPanel(optionPanel);
                collection.addView(view);
                return view;
            }
            // getCount limits positions to 0–2, so this is reached only for positions outside that
            // range.
            return null;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so identity comparison is
            // enough.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup collection, int position, Object view) {
            collection.removeView((View) view);
        }
    }

    /**
     * The row position is used as an index into menu.getItems(), so the adapter's rows must be in
     * the same order as that list.
     */
    class OptionItemClickListener implements ListView.OnItemClickListener {
        MenuDialogBuilder menu;

        OptionItemClickListener(MenuDialogBuilder menu) {
            this.menu = menu;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            MenuItemModel item = menu.getItems().get(position);
            if (menu.getListener() != null) {
                menu.getListener().onMenuItemSelected(item.getId(), item.getText(), MenuItemListener.MenuSource.ALERT_DIALOG);
            }
            // The dialog closes after every tap, including when the menu has no listener.
            dialog.dismiss();

        }
    }

    public void attachOptionPanel() {
        host.addOptionPanel(optionPanel);
    }

    public void detachOptionPanel() {
        host.removeOptionPanel(optionPanel);
    }

    /**
     * A colorIndex of 0 shows the generic icon. Any other index tints the circle drawable with the
     * color AppSettings returns for that index.
     */
    private void setFirstTabIcon(Context context, int colorIndex) {
        TabLayout.Tab tab = tabLayout.getTabAt(0);
        if (colorIndex != 0) {
            GradientDrawable circle = (GradientDrawable) ContextCompat.getDrawable(context, R.drawable.intense_circle);
            AppSettings settings = AppSettings.getInstance(context);
            int color = settings.getColor(colorIndex);
            circle.setColor(color);
            tab.setIcon(circle);

        } else {
            setTabIcon(context, tab, R.drawable.dim_color_white_select_a70, null);
        }
    }

    /**
     * mutate() gives this drawable its own state, so clearing its color filter or tinting it does
     * not affect other drawables from the same resource. With a null tint list the icon is used as
     * fetched.
     */
    private void setTabIcon(Context context, TabLayout.Tab tab, int iconId, ColorStateList colorStateList) {
        IconDrawableCache cache = IconDrawableCache.getInstance(context);
        Drawable icon = cache.getDimIcon(iconId).mutate();
        if (colorStateList != null) {
            icon.clearColorFilter();
            icon = DrawableCompat.wrap(icon);
            DrawableCompat.setTintList(icon, colorStateList);
            tab.setIcon(new SafeTintDrawable(icon));
        } else
            tab.setIcon(icon);
    }

    /**
     * The tag is a fixed key for the tab. An icon id of 0 means no icon. coloredIcon tints the
     * icon with the tab text colors, so it changes with the selected and unselected states.
     */
    private void addTab(TabLayout tabLayout, String text, int titleRes, int icon, boolean coloredIcon) {
        Context context = getContext().getApplicationContext();
        TabLayout.Tab tab = tabLayout.newTab();
        tab.setTag(text);
        tab.setText(titleRes);
        if (icon != 0) {
            if (coloredIcon)
                setTabIcon(context, tab, icon, tabLayout.getTabTextColors());
            else
                setTabIcon(context, tab, icon, null);
        }
        tabLayout.addTab(tab);
    }

    /**
     * The steps run in a fixed order: the tabs must exist before setFirstTabIcon reads tab 0 and
     * before the final select(), and the adapter must be set before setCurrentItem.
     */
    public void setup(ListRefresher host, Dialog dialog, int colorIndex, int sortOrder, int viewMode) {
        this.host = host;
        this.dialog = dialog;

        FragmentActivity activity = host.getActivity();
        viewPager = findViewById(R.id.pager_notes);
        tabLayout = findViewById(R.id.tab_layout);
        int sortIcon = DisplayUtils.getSortPosition(sortOrder);
        int viewIcon = DisplayUtils.getViewPosition(viewMode);

        addTab(tabLayout, "COLOR", R.string.button_color, 0, false);
        addTab(tabLayout, "SORT", R.string.button_sort, sortIcon, true);
        addTab(tabLayout, "VIEW", R.string.button_view, viewIcon, true);
        setFirstTabIcon(activity, colorIndex);
        viewPager.setPageMargin(DisplayUtils.dpToPx(activity, 10));
        viewPager.setAdapter(new NotesPagerAdapter());
        viewPager.setCurrentItem(currentPage);
        viewPager.setOffscreenPageLimit(2);

        // Swiping the pager moves the tab selection, which in turn fires onTabSelected and records
        // the page. Tapping a tab moves the pager through the listener below.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(final TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                currentPage = tab.getPosition();
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

        });
        // addTab has already selected tab 0 automatically. If currentPage is 0 this call only
        // counts as a reselect, which is ignored, and the pager is already on page 0.
        tabLayout.getTabAt(currentPage).select();
    }
}
