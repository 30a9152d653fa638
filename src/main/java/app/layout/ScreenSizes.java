/*
 * Works out grid column counts, item widths, spacing, button sizes and screen-class labels from
 * the display metrics of a passed-in context, converting pixels to dp by dividing by the display
 * density. Spacing and two flags (isTablet, isOptionEnabled) are stored in static fields on their
 * first call and reused by later calls. Spacing can be cleared and reloaded; no method here clears
 * the two cached flags. forceLargeLayout sets a process-wide switch that isLargeLayout reads.
 */
package app.layout;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

import app.store.BetaPrefs;
import app.store.RemoteConfig;
import com.sylalor.colornote.R;
import com.sylalor.colornote.data.Preferences;

import java.util.Locale;

/**
 * Column counts, sizing heuristics and screen class predicates. All dp
 * conversions are against the display metrics of the given context.
 */
public class ScreenSizes {

    /**
     * Null means not yet read; set once by isTablet from remote config and beta preferences, not
     * from the screen.
     */
    private static Boolean cachedTablet = null;
    private static Boolean cachedOptionEnabled = null;
    /**
     * Zero means not loaded, so a spacing dimension that resolves to 0 px makes every getSpacing
     * call reload it.
     */
    private static int cachedSpacing = 0;
    private static boolean forcedLargeLayout = false;

    static int getWidthDp(Context context) {
        final DisplayMetrics dm = context.getResources().getDisplayMetrics();
        final float scale = dm.density;
        // Truncates toward zero, e.g. 1080 px at density 2.625 gives 411 dp.
        return (int) (dm.widthPixels / scale);
    }

    public static int getActionBarHeight(Context context) {
        // Fixed 56 dp in pixels, without reading the action bar dimension resource used by the
        // grid methods.
        return (int) (56 * context.getResources().getDisplayMetrics().density);
    }

    /** The height of one list row, as the row layouts take it. */
    public static int getItemHeight(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.list_item_height);
    }

    public static int getGridItemWidth(final Context context) {
        float density = context.getResources().getDisplayMetrics().density;

        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = context.getResources().getDisplayMetrics().heightPixels;

        float screenWidthDp = screenWidth / density;

        int pinColumn;
        // Starting columns rise with width; 411 dp falls below 720 and starts at 2.
        if (screenWidthDp >= 1280) {
            pinColumn = 5;
        } else if (screenWidthDp >= 1024) {
            pinColumn = 4;
        } else if (screenWidthDp >= 720) {
            pinColumn = 3;
        } else {
            pinColumn = 2;
        }

        int spacer = context.getResources().getDimensionPixelSize(R.dimen.grid_spacing);
        int actionBarHeightPx = context.getResources().getDimensionPixelSize(R.dimen.cn_action_bar_height);
        int listPaddingPx = context.getResources().getDimensionPixelSize(R.dimen.listPadding);

        while (true) {
            // Items share the width left after one spacer on each side and between each pair, e.g.
            // (1080 - 3 * 16) / 2 = 516 px for two columns with a 16 px spacer.
            int pinWidth = (screenWidth - (pinColumn + 1) * spacer) / pinColumn;

            // Add columns until one item fits the height left below the
            // action bar and the list padding.
            if (pinWidth <= screenHeight - actionBarHeightPx - listPaddingPx) {
                return pinWidth;
            }

            // Each extra column narrows the items, so the loop ends once an item fits the height.
            pinColumn++;
        }
    }

    public static int getSpacing(Context context) {
        if (cachedSpacing == 0) {
            loadCachedSpacing(context);
        }
        return cachedSpacing;
    }

    /**
     * Returns pixels: 56 dp normally, 48 dp on widths of 360 to 399 dp, since width class 3
     * already means at least 360 dp.
     */
    public static int getButtonSizePx(Context context) {
        final DisplayMetrics dm = context.getResources().getDisplayMetrics();
        final float scale = dm.density;

        float size = 56;
        if ((getWidthClass(context) == 3 && ((int) (dm.widthPixels / scale)) < 400)) {
            size = 48;
        }

        // For example, density 3 at 1110 px is 370 dp, so 48 * 3 = 144 px.
        return (int) (scale * size);
    }

    static int getSmallestWidthDp(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        float scale = dm.density;

        int widthDp = (int) (dm.widthPixels / scale);
        int heightDp = (int) (dm.heightPixels / scale);

        return Math.min(widthDp, heightDp);
    }

    public static int getPanelColumns(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        float scale = dm.density;
        int widthDp = (int) (dm.widthPixels / scale);
        // A compact layout narrows to one column only when the shorter screen side is at most 480
        // dp.
        if (getSmallestWidthDp(context) <= 480 && LayoutUtils.isCompact(context)) {
            return 1;
        }
        if (widthDp <= 480) {
            return 1;
        }
        return 2;
    }

    public static int getGridItemWidthWide(final Context context) {
        float density = context.getResources().getDisplayMetrics().density;

        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = context.getResources().getDisplayMetrics().heightPixels;

        float screenWidthDp = screenWidth / density;

        int pinColumn;
        // Starts one column above getGridItemWidth for each width band.
        if (screenWidthDp >= 1280) {
            pinColumn = 6;
        } else if (screenWidthDp >= 1024) {
            pinColumn = 5;
        } else if (screenWidthDp >= 720) {
            pinColumn = 4;
        } else {
            pinColumn = 3;
        }

        int spacer = context.getResources().getDimensionPixelSize(R.dimen.grid_spacing);
        int actionBarHeightPx = context.getResources().getDimensionPixelSize(R.dimen.cn_action_bar_height);
        int listPaddingPx = context.getResources().getDimensionPixelSize(R.dimen.listPadding);

        while (true) {
            int pinWidth = (screenWidth - (pinColumn + 1) * spacer) / pinColumn;

            // Keep at least 2 rows within the available height
            if ((pinWidth * 2) <= screenHeight - actionBarHeightPx - listPaddingPx) {
                return pinWidth;
            }

            pinColumn++;
        }
    }

    public static boolean isOptionEnabled(Context context) {
        if (cachedOptionEnabled == null) {
            // Read once per process; later remote config changes are not seen until restart.
            cachedOptionEnabled = RemoteConfig.getInstance(context).usesSimpleEditor();
        }
        return cachedOptionEnabled;
    }

    public static boolean isAvailable(Context context) {
        // Returns true for every context.
        return true;
    }

    public static boolean isNonEnglishLocale() {
        Locale locale = Locale.getDefault();
        if (locale == null) {
            // A missing default locale counts as non-English.
            return true;
        }
        return !"en".equals((locale.getLanguage()));
    }

    public static void loadCachedSpacing(Context context) {
        // Setting 2 selects comfortable spacing, 1 compact, and any other value normal.
        int layoutSetting = Preferences.getLayoutSetting(context);
        if (layoutSetting == 2) {
            cachedSpacing = context.getResources().getDimensionPixelSize(R.dimen.grid_spacing_comfortable);
        } else if (layoutSetting == 1) {
            cachedSpacing = context.getResources().getDimensionPixelSize(R.dimen.grid_spacing_compact);
        } else {
            cachedSpacing = context.getResources().getDimensionPixelSize(R.dimen.grid_spacing_normal);
        }
    }

    public static boolean isTablet(final Context context) {
        if (cachedTablet == null) {
            // True when either the remote flag or the beta preference is on.
            cachedTablet = RemoteConfig.getInstance(context).isNewEditorEnabled() || BetaPrefs.isBetaTest(context);
        }
        return cachedTablet;
    }

    public static boolean isLargeLayout(Context context) {
        if (isTablet(context)) {
            return true;
        }
        if (forcedLargeLayout) {
            return true;
        }
        // Without a tablet flag or the forced switch, a width of 400 dp or more counts as large.
        return getWidthDp(context) >= 400;
    }

    public static String getScreenSizeName(Context context) {
        final int smallestWidth = getSmallestWidthDp(context);

        // Uses the shorter side, so rotating the device does not change the label.
        if (smallestWidth >= 720) {
            return "tablet-large";
        } else if (smallestWidth >= 600) {
            return "tablet-small";
        } else if (smallestWidth >= 320) {
            return "phone";
        }
        return "wearable";
    }

    /**
     * Returns only 1 (under 360 dp) or 3.
     */
    public static int getWidthClass(Context context) {
        int width = getWidthDp(context);
        if (width < 360) {
            return 1;
        }
        return 3;
    }

    /**
     * Ignores the configuration and only zeroes the cache, so the next getSpacing call reloads
     * spacing for the current layout setting.
     */
    public static void resetCachedSpacing(Configuration newConfig) {
        cachedSpacing = 0;
    }

    /**
     * One-way switch; nothing shown turns it off again.
     */
    public static void forceLargeLayout() {
        forcedLargeLayout = true;
    }
}
