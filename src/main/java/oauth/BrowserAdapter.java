/*
 * Fills a spinner with installed web browsers, loaded off the main thread. The constructor seeds
 * the list with a null entry for the system default and registers BrowserLoaderCallbacks with the
 * activity's loader manager. BrowserLoader asks BrowserChecker for browser packages in the
 * background and resolves each one's label and icon. It hands the list back to the callbacks,
 * which rebuild items after the default entry and notify the spinner. getView draws the null
 * entry, entries without browser info, and real browsers in three different ways.
 */
package oauth;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;

import com.sylalor.colornote.R;

import java.util.ArrayList;
import java.util.List;

import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;
import sm.log.ErrorReporter;

public class BrowserAdapter extends BaseAdapter {
    private Context context;
    /**
     * Only ever assigned by resetItems, so index 0 always holds the null default entry and loaded
     * browsers start at index 1.
     */
    private ArrayList<BrowserItem> items;

    /**
     * Row value for one browser; the loader sets label to the package name and icon to null when
     * the package can't be looked up.
     */
    public static final class BrowserItem {
        final BrowserInfo info;
        final CharSequence label;
        final Drawable icon;

        BrowserItem(BrowserInfo info, CharSequence label, Drawable icon) {
            this.info = info;
            this.label = label;
            this.icon = icon;
        }
    }

    private static class BrowserLoader extends AsyncTaskLoader<List<BrowserItem>> {
        /**
         * Last delivered list, kept so a restarted load can show it at once.
         */
        private List<BrowserItem> cachedBrowsers;

        BrowserLoader(Context context) {
            super(context);
        }

        @Override
        public void deliverResult(List<BrowserItem> data) {
            // After a reset the result is dropped and the cache cleared instead of being
            // delivered.
            if (isReset()) {
                cachedBrowsers = null;
                return;
            }
            cachedBrowsers = data;
            super.deliverResult(data);
        }

        @Override
        public List<BrowserItem> loadInBackground() {
            List<BrowserInfo> infos = BrowserChecker.getInstance().queryBrowsers(getContext());
            // An empty query result is reported with the device brand and model, but loading goes
            // on and yields an empty list.
            if (infos.size() == 0) {
                ErrorReporter.defaultReport().title("AUTH BROWSER NOT AVAILABLE")
                                .detail(Build.BRAND + ":" + Build.MODEL)
                                .flagged()
                                .send();
            }
            ArrayList<BrowserItem> items = new ArrayList<BrowserItem>(infos.size());
            PackageManager packageManager = getContext().getPackageManager();
            for (BrowserInfo bi : infos) {
                try {
                    ApplicationInfo appInfo = packageManager.getApplicationInfo(bi.packageName, 0);
                    CharSequence label = packageManager.getApplicationLabel(appInfo);
                    Drawable icon = packageManager.getApplicationIcon(bi.packageName);
                    items.add(new BrowserItem(bi, label, icon));
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    items.add(new BrowserItem(bi, bi.packageName, null));
                }
            }

            return items;
        }

        @Override
        public void onCanceled(List<BrowserItem> data) {
            cachedBrowsers = null;
            super.onCanceled(data);
        }

        @Override
        protected void onReset() {
            cachedBrowsers = null;
        }

        @Override
        protected void onStartLoading() {
            // Cached data is shown first, then forceLoad still queries again, so the list is
            // refreshed every time loading starts.
            if (cachedBrowsers != null) {
                deliverResult(cachedBrowsers);
            }
            forceLoad();
        }
    }


    private final class BrowserLoaderCallbacks implements LoaderManager.LoaderCallbacks<List<BrowserItem>> {
        List<BrowserItem> lastData;

        @Override
        public Loader<List<BrowserItem>> onCreateLoader(int id, Bundle loaderArgument) {
            return new BrowserLoader(context);
        }

        @Override
        public void onLoadFinished(Loader<List<BrowserItem>> loader, List<BrowserItem> data) {
            // Skips the rebuild when the loader delivers the same list instance again, such as the
            // cached list sent from onStartLoading.
            if (data != null && lastData == data) {
                return;
            }
            lastData = data;
            // Rebuilding through resetItems keeps the default entry at index 0 ahead of the loaded
            // browsers.
            resetItems();
            if (data != null) {
                items.addAll(data);
            }
            notifyDataSetChanged();
        }

        @Override
        public void onLoaderReset(Loader<List<BrowserItem>> loader) {
            // After a reset only the default entry remains.
            resetItems();
            notifyDataSetChanged();
        }
    }

    private void resetItems() {
        items = new ArrayList<BrowserItem>();
        items.add(null); // for default browser
    }

    public BrowserAdapter(FragmentActivity activity) {
        this.context = activity;
        resetItems();
        // initLoader reuses an existing loader with this id if there is one, so the callbacks get
        // its last result instead of a fresh loader being created.
        activity.getSupportLoaderManager().initLoader(101, null, new BrowserLoaderCallbacks());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null ) {
            convertView = LayoutInflater.from(context).inflate(R.layout.spinner_account, parent, false);
        }
        BrowserItem item = items.get(position);

        TextView title = convertView.findViewById(R.id.account_text);
        ImageView icon = convertView.findViewById(R.id.account_icon);
        
        // A null item is the default slot at index 0; an item whose info is null gets the warning
        // text and icon.
        if (item == null) {
            title.setText(R.string.default_from_system);
            icon.setImageResource(R.drawable.ic_android);
        } else if (item.info == null) {
            title.setText(R.string.pref_category_customized_browser_warning);
            icon.setImageResource(R.drawable.ic_exclamation_mark);
        } else {
            title.setText(item.label);
            icon.setImageDrawable(item.icon);
        }
        return convertView;
    }

    @Override
    public BrowserItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift whenever the list is rebuilt.
        return position;
    }
}
