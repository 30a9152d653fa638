/*
 * Drives the side menu: a grid of menu entries, a premium/account banner and a sync-status line.
 * Subscriptions on the app event bus, held from onCreate to onDestroy, refresh the status when a
 * sync job ends and re-register the account listener when the account changes. Each account
 * callback stores whether an account exists, rebinds the banner, refreshes the status, and swaps
 * the premium button for the account view. A grid click forwards its entry's menu id to the host
 * activity via MenuCallback, and the FAB either requests a sync or opens sync login. The host
 * activity must be both Main and MenuCallback.
 */
package app.backuplocal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.sylalor.colornote.AppHolder;
import com.sylalor.colornote.R;
import com.sylalor.colornote.activity.Main;
import com.sylalor.colornote.activity.PremiumActivity;
import com.sylalor.colornote.data.SyncPrefs;

import java.util.ArrayList;
import java.util.HashMap;

import app.icons.ColorTheme;
import app.icons.IconDrawableCache;
import app.gallarix.AccountRowHolder;
import app.gallarix.DebouncedClickListener;
import app.gallarix.DebouncedItemClickListener;
import app.gallarix.NoteToolbar;
import app.layout.AppRoot;
import app.layout.AppSettings;
import app.layout.SyncErrorMessages;
import app.menu.MenuBuilder;
import app.menu.MenuItemListener;
import sm.navigation.MenuCallback;
import app.store.IntentFactory;
import sm.sync.Account2;
import sm.sync.ActiveAccountTracker;
import sm.sync.EventListener;
import sm.sync.EventType;
import sm.sync.Identity;
import app.tutorial.TutorialManager;

public class SideMenuFragment extends SelectableListFragment {
    private View premiumButton;
    private View accountView;
    private GridView menuGrid;
    private TextView statusText;
    /**
     * Set only by the account listener; refreshSyncStatus shows the status line only while it is
     * true.
     */
    private boolean hasSyncAccount;
    /**
     * Handles returned by the event bus; onDestroy passes them to unregister.
     */
    Identity syncJobEndSubscription;
    Identity accountChangedSubscription;

    private AccountRowHolder premiumBanner;

    /**
     * Same list object the adapter shows, so a grid position indexes both.
     */
    private ArrayList<HashMap<String, Object>> menuItems;
    private Main mainActivity;
    private ActiveAccountTracker.AccountListener accountListener;
    private View headerView;

    MenuCallback menuCallback;

    /**
     * Zero icon or text ids are left out of the map, and bind then shows no icon or null text;
     * MENUID and TEXTSIZE are always stored because bind unboxes both.
     */
    private void addMenuItem(ArrayList<HashMap<String, Object>> list, int iconId, int textId, int menuId, int textSize) {
        HashMap<String, Object> item = new HashMap<>();
        if (iconId != 0) item.put("ICON_SVG", iconId);
        if (textId != 0) item.put("TEXT", getActivity().getString(textId));
        item.put("MENUID", menuId);
        item.put("TEXTSIZE", textSize);
        list.add(item);
    }

    private ListAdapter buildMenuAdapter() {
        menuItems = new ArrayList<>();
        // Order sets grid positions: with the tutorial entry, About is at position 5; without it,
        // About moves to 4 and the ids passed on click still match, since they come from each map.
        addMenuItem(menuItems, R.raw.ic_menu_syncnnew, R.string.sync, 4, 16);
        addMenuItem(menuItems, R.raw.ic_help, R.string.help, 3, 16);
        addMenuItem(menuItems, R.raw.ic_pref, R.string.settings, 12, 16);
        addMenuItem(menuItems, R.raw.ic_store, R.string.store, 11, 16);
        if (TutorialManager.getInstance().isLocaleSupported()) {
            addMenuItem(menuItems, R.raw.ic_tutorial2, R.string.tutorial, 14, 16);
        }
        addMenuItem(menuItems, R.raw.ic_about, R.string.about, 13, 16);
        return new MenuItemAdapter(getActivity(), menuItems);
    }

    /**
     * Cached in each row's tag by MenuItemAdapter so recycled rows skip the findViewById lookups.
     */
    static class MenuItemHolder {
        TextView titleView;
        ImageView iconView;
        Context context;
        View itemView;

        MenuItemHolder(View view) {
            this.context = view.getContext();
            this.itemView = view;
            titleView = view.findViewById(R.id.title);
            iconView = view.findViewById(R.id.check);
            // Enter paints the theme's highlight color, exit clears it to 0, and other hover
            // actions return false so they are not consumed.
            view.setOnHoverListener(new View.OnHoverListener() {
                @Override
                public boolean onHover(View view, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_HOVER_ENTER:
                            ColorTheme accent = AppSettings.getColorTheme(view.getContext());
                            view.setBackgroundColor(accent.getHighlightColor(0));
                            return true;
                        case MotionEvent.ACTION_HOVER_EXIT:
                            view.setBackgroundColor(0);
                            return true;
                        default:
                            return false;
                    }
                }
            });
        }

        void bind(HashMap<String, Object> item) {
            // A null item leaves the row's previous contents untouched.
            if (item == null) return;
            ColorTheme colorTheme = AppSettings.getColorTheme(context);
            String menuTitle = (String) item.get("TEXT");
            Integer menuIcon = (Integer) item.get("ICON_SVG");
            int menuId = (Integer) item.get("MENUID");
            int textSize = (Integer) item.get("TEXTSIZE");
            titleView.setText(menuTitle);
            titleView.setTextSize(textSize);
            // Text color comes from theme color 22 at each bind, so rows follow theme changes on
            // rebind.
            titleView.setTextColor(colorTheme.getColor(22));
            if (menuIcon != null) {
                iconView.setImageDrawable(IconDrawableCache.getInstance(context).getMenuIcon(menuIcon));
            } else {
                iconView.setImageDrawable(null);
            }
        }
    }

    class MenuItemAdapter extends ArrayAdapter<HashMap<String, Object>> {
        public MenuItemAdapter(Context context, ArrayList<HashMap<String, Object>> items) {
            // The resource id 0 is never used for inflation because getView inflates menu_item
            // itself.
            super(context, 0, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            MenuItemHolder holder;
            // Only fresh rows inflate and get a holder; recycled rows reuse the holder from their
            // tag.
            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                view = inflater.inflate(R.layout.menu_item, parent, false);
                holder = new MenuItemHolder(view);
                view.setTag(holder);
            } else {
                holder = (MenuItemHolder) view.getTag();
            }
            HashMap<String, Object> item = getItem(position);
            holder.bind(item);
            return view;
        }
    }

    EventListener syncJobEndListener = new EventListener() {
        @Override
        public void onEvent(Identity eventType, Object data) {
            // Fires on sync job end, possibly before the view exists; refreshSyncStatus guards
            // that.
            refreshSyncStatus();
        }
    };

    EventListener accountChangedListener = new EventListener() {
        @Override
        public void onEvent(Identity eventType, Object data) {
            // A changed account needs the tracker asked again so the listener receives the new
            // account.
            registerAccountListener();
        }
    };

    private void refreshSyncStatus() {
        Context appContext = getContext();
        // The context is null when detached, and statusText is null until onCreateView has run,
        // because subscriptions start in onCreate.
        if (appContext == null) return;
        if (statusText == null) return;

        // The line is shown only when an account exists and the last sync ended with an error;
        // otherwise it is removed from layout.
        if (hasSyncAccount && SyncPrefs.hasErrorAfterLastSync(appContext)) {
            statusText.setText(SyncErrorMessages.buildSyncStatusText(appContext));
            statusText.setVisibility(View.VISIBLE);
        } else {
            statusText.setVisibility(View.GONE);
        }
    }

    private void openSyncSettings() {
        Context context = getContext();
        if (context == null) return;
        // With a default sync account, the FAB asks Main for a manual sync tagged as coming from
        // the side menu; otherwise it opens the sync login screen.
        if (AppHolder.syncAccountDefault(context)) {
            mainActivity.requestSync("manual", true, "SIDEMENU");
        } else {
            mainActivity.startActivity(
                    IntentFactory.syncLoginIntent(context, false));
        }
    }

    private void openAccountScreen() {
        Context appContext = getContext();
        if (appContext == null) return;
        // A default account leads to the sync status screen, otherwise to login; both are started
        // from the fragment's context.
        if (AppHolder.syncAccountDefault(appContext)) {
            appContext.startActivity(IntentFactory.syncStatusIntent(appContext));
        } else {
            appContext.startActivity(IntentFactory.syncLoginIntent(appContext, false));
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // These casts throw ClassCastException if the host activity is not both a Main and a
        // MenuCallback.
        mainActivity = (Main)activity;
        menuCallback = (MenuCallback)activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unlike the header fragment, this fragment passes false to setHasOptionsMenu.
        setHasOptionsMenu(false);
        AppRoot appRoot = AppRoot.instance;
        // Subscriptions are made in onCreate and released in onDestroy, so they span the whole fragment
        // lifetime, not just the view.
        syncJobEndSubscription = appRoot.getEventBus().register(syncJobEndListener, EventType.SyncJobEnd);
        accountChangedSubscription = appRoot.getEventBus().register(accountChangedListener, EventType.AccountChanged);
    }

    @Override
    public void refreshList(boolean animationOff) {
        super.refreshList(animationOff);
        // After the base refresh, the main screen mode is set with the hamburger title button and
        // the close-settings label.
        updateMainMode(true, R.drawable.btn_title_2hamburger, R.string.close_settings);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View container2 = inflater.inflate(R.layout.side_menu_fragment, null);
        headerView = container2.findViewById(R.id.header);
        menuGrid = container2.findViewById(R.id.grid);
        statusText = container2.findViewById(R.id.sync_status);
        ViewGroup banner = container2.findViewById(R.id.premium_banner);
        // Tapping the banner opens the account screen: sync status with an account, login without.
        premiumBanner = new AccountRowHolder(banner);
        premiumBanner.setClickAreaVisible(true);
        premiumBanner.setClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                openAccountScreen();
            }
        });
        premiumButton = container2.findViewById(R.id.become_premium_button);
        accountView = container2.findViewById(R.id.sync_account_view);

        premiumButton.setOnClickListener(new DebouncedClickListener() {

            @Override
            public void onDebouncedClick(View view) {
                Context context = getActivity();
                // Clicks can arrive after detach, when getActivity returns null.
                if (context == null) return;

                Intent becomePremium = new Intent(context, PremiumActivity.class);
                startActivity(becomePremium);
            }

        });


        menuGrid.setAdapter(buildMenuAdapter());
        menuGrid.setOnItemClickListener(new DebouncedItemClickListener() {
            @Override
            public void onDebouncedItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i maps straight into menuItems because the adapter renders that same
                // list in order.
                HashMap<String, Object> item = menuItems.get(i);
                int menuId = (Integer) item.get("MENUID");
                menuCallback.selectMenuItem(menuId);
            }
        });
        return container2;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each handle is cleared after unsubscribing so a repeated onDestroy does not unsubscribe twice.
        if (syncJobEndSubscription != null) {
            AppRoot.instance.getEventBus().unregister(syncJobEndSubscription);
            syncJobEndSubscription = null;
        }

        if (accountChangedSubscription != null) {
            AppRoot.instance.getEventBus().unregister(accountChangedSubscription);
            accountChangedSubscription = null;
        }
    }


    @Override
    protected void onThemeChanged(Context context, ColorTheme colorTheme) {
        int color = colorTheme.getColor(5);
        // headerView is set in onCreateView, so this must not run before the view is built.
        headerView.setBackgroundColor(color);
    }

    @Override
    public void showMenu(MenuBuilder menu) {
        menu.setListener(NoteToolbar.ToolbarMode.MENU);
        menu.setTitle(getString(R.string.pref_screen_title));
    }

    @Override
    public void setMenu(MenuBuilder menu) {

    }

    public void registerAccountListener() {
        Context context = getContext();
        if (context == null) return;
        ActiveAccountTracker manager = AppHolder.accountManagerFor(context);
        if (manager == null) return;

        // The listener is created once per fragment and reused on later registrations.
        if (accountListener == null) {
            accountListener = new ActiveAccountTracker.AccountListener() {

                @Override
                public void onAccountChanged(Account2 account) {
                    if(account != null) {
                        hasSyncAccount = true;
                    } else {
                        hasSyncAccount = false;
                    }
                    // The banner is bound even when account is null, so it can show the no-account
                    // state.
                    premiumBanner.bindAccount(account, false);
                    refreshSyncStatus();
                    // Any callback, including one with a null account, hides the premium button
                    // and shows the account view.
                    premiumButton.setVisibility(View.GONE);
                    accountView.setVisibility(View.VISIBLE);
                }
            };
        }
        // The tracker loads the account only when asked for it; until then addListener just queues.
        manager.getAccount();
        manager.addListener(accountListener);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registers only once the view exists, because the listener writes to premiumBanner,
        // premiumButton and accountView.
        registerAccountListener();
    }

    @Override
    public void onFabClick() {
        // The FAB is routed through onMenuItemSelected with the FAB_BOTTOM source, so it shares
        // the sync-or-login path.
        onMenuItemSelected(R.id.side_menu_fab_0, null, MenuItemListener.MenuSource.FAB_BOTTOM);
    }

    @Override
    public boolean onMenuItemSelected(int itemId, String menuItemTag, MenuItemListener.MenuSource menuSource) {
        switch (itemId) {
            // Only the FAB id is handled; every other id returns false.
            case R.id.side_menu_fab_0:
                openSyncSettings();
                return true;
            default:
                return false;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void hideMenu(MenuBuilder menu) {
    }

    @Override
    public int getSpanCount() {
        return 6;
    }
}
