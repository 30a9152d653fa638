/*
 * Decodes SVG raw resources into bitmap drawables at fixed dp sizes and keeps them in a
 * memory-bounded LRU cache, shared through one lazily created instance. Each public getter picks a
 * size and a tint, mostly from the current color theme. It then calls resolveIcon, which calls
 * loadIcon. loadIcon looks the icon up by a key built from resource, size and possibly tint,
 * decodes it on a miss, and returns a fresh mutable copy. Call refreshIfChanged when the theme or
 * screen density may have changed, so that bitmaps built for the old values are evicted.
 */
package app.icons;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.StateSet;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

import com.sylalor.colornote.AppHolder;
import com.sylalor.colornote.R;
import android.util.LruCache;
import sm.util.DeviceUtils;
import sm.util.FeatureFlags;
import app.layout.AppSettings;
import app.layout.DisplayUtils;
import sm.log.ErrorReporter;
import sm.svg.SvgDecoder;

public class IconDrawableCache {

    Context context;
    float density;
    ColorTheme theme;
    /**
     * Keyed by iconKey strings; entry sizes are counted in kilobytes so they match the capacity
     * computed in the constructor.
     */
    LruCache<String, BitmapDrawable> bitmapCache;

    private static IconDrawableCache instance;

    IconDrawableCache(Context context) {
        // Capacity is one eighth of the maximum heap in kilobytes: with a 64 MB heap, 65536 KB / 8
        // gives 8192 KB.
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024) / 8;
        bitmapCache = new LruCache<String, BitmapDrawable>(cacheSize) {
            @Override
            protected int sizeOf(String key, BitmapDrawable drawable) {
                Bitmap bitmap = drawable.getBitmap();
                // Pixel data size divided by 1024; a 48x48 ARGB_8888 bitmap has 192 row bytes, so
                // 192 * 48 / 1024 = 9 KB.
                return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
            }
        };
        this.context = context;
        // Density and theme are remembered here so refreshIfChanged can tell when cached bitmaps
        // no longer match.
        density = context.getResources().getDisplayMetrics().density;
        theme = AppSettings.getColorTheme(context);
    }

    // The tint is part of the key only when it is baked into the decoded bitmap.
    private String iconKey(int resource, int tintColor, int width, int height) {
        if (FeatureFlags.usesBitmapTinting()) {
            return resource + "-" + tintColor + "-" + width + "x" + height;
        } else {
            return resource + "-" + width + "x" + height;
        }
    }

    private BitmapDrawable resolveIcon(Context context, int resource, int sizeDp, int tintColor) {
        // A zero resource yields null rather than a drawable, including an attribute that
        // resolveIconAttr could not resolve.
        if (resource == 0) return null;
        // The dp size is converted once and used for both width and height, so every icon from
        // this path is square.
        int pixelSize = DisplayUtils.dpToPx(context, sizeDp);
        return loadIcon(context, resource, tintColor, pixelSize, pixelSize);
    }

    private BitmapDrawable loadIcon(Context context, int resource, int tintColor, int width,
                                int height) {
        String key = iconKey(resource, tintColor, width, height);
        BitmapDrawable drawable = bitmapCache.get(key);
        if (drawable == null) {
            Bitmap bitmap = null;
            try {
                // Decoding happens only on a cache miss, and the tint is passed to the decoder
                // along with the target pixel size.
                bitmap = SvgDecoder.decode(context.getResources(), resource, tintColor, width, height);
            } catch (XmlPullParserException | IOException | ArrayIndexOutOfBoundsException e) {
                ErrorReporter.defaultReport()
                        .error("SVG ICON DECODE ERROR !!!!")
                        .exception(e)
                        .detail("rid=" + resource).send();
            }
            // A failed decode still yields a drawable, with a null bitmap, so callers get a
            // non-null result. It is not cached, so the next request for the same key tries to
            // decode again.
            drawable = new BitmapDrawable(context.getResources(), bitmap);
            if (bitmap != null) {
                bitmapCache.put(key, drawable);
            }
        }
        // The cached drawable is never handed out itself. newDrawable builds a new instance from
        // its constant state, and mutate gives that copy its own state, so the color filter set
        // below does not reach other copies sharing the cached bitmap.
        BitmapDrawable ret = (BitmapDrawable) drawable.getConstantState().newDrawable();
        ret.mutate();
        // Alpha-only bitmaps are tinted with a color filter instead.
        if (!FeatureFlags.usesBitmapTinting() && ret.getBitmap() != null
                && Bitmap.Config.ALPHA_8 == ret.getBitmap().getConfig()) {
            ret.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        }
        return ret;
    }

    @Deprecated
    public static IconDrawableCache getInstance() {
        // Created on first use; every later call returns the same instance, whichever overload is
        // used.
        if (instance == null) {
            Context context = AppHolder.requireInstance().getContext();
            instance = new IconDrawableCache(context);
        }
        return instance;
    }

    public static IconDrawableCache getInstance(Context context) {
        // The context is used only when no instance exists yet; later calls ignore their argument.
        if (instance == null) {
            instance = new IconDrawableCache(context);
        }
        return instance;
    }

    public Drawable getAccentIcon(int resource) {
        ColorTheme theme = AppSettings.getColorTheme(context);
        int tint = tintFor(theme);
        return resolveIcon(context, resource, 28, tint);
    }

    public Drawable getToolbarIcon(int resource) {
        int normal;
        int elevated;
        int sizeDp;
        // Tablets pick toolbar colors by platform level and use 22 dp, except below Lollipop where
        // they use 28 dp. Phones use white for light themes and near-black for dark ones at 28 dp.
        if (DeviceUtils.isTablet()) {
            sizeDp = 22;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                normal = elevated = 0xFF656565;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                normal = 0xFF646464;
                elevated = 0xFF646464;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                normal = 0xFF042733;
                elevated = 0xFF042733;
            } else {
                normal = 0xFFE7E7E7;
                elevated = 0xFF636363;
                sizeDp = 28;
            }
        } else {
            normal = 0xffffffff;
            elevated = 0xff1f1f1f;
            sizeDp = 28;
        }

        ColorTheme theme = AppSettings.getColorTheme(context);
        // Dark themes take the elevated color, all other themes the normal one.
        if (theme.isDarkTheme()) {
            return resolveIcon(context, resource, sizeDp, elevated);
        } else {
            return resolveIcon(context, resource, sizeDp, normal);
        }
    }

    public Drawable getListIcon(int resource) {
        ColorTheme theme = AppSettings.getColorTheme(context);
        int tint = tintFor(theme);
        return resolveIcon(context, resource, 18, tint);
    }

    public Drawable getSecondaryIcon(int resource) {
        ColorTheme theme = AppSettings.getColorTheme(context);
        int color = theme.getTextSecondary();
        return resolveIcon(context, resource, 28, color);
    }

    public Drawable getNavIcon(int resource) {
        ColorTheme theme = AppSettings.getColorTheme(context);
        int tint = tintFor(theme);
        return resolveIcon(context, resource, 22, tint);
    }

    /** An icon by raw id, or by a theme attribute that names one (none if the theme lacks it). */
    public Drawable getDrawable(int resource) {
        return resolveIcon(context, resolveIconAttr(resource), 24, tintFor(AppSettings.getColorTheme(context)));
    }

    public Drawable getTintedDrawable(int resource, int color) {
        return resolveIcon(context, resolveIconAttr(resource), 24, color);
    }

    private int resolveIconAttr(int resource) {
        // Zero and any id whose resource type name is not attr pass through unchanged; only
        // attribute ids are looked up in the context theme.
        if (resource == 0 || !"attr".equals(context.getResources().getResourceTypeName(resource))) {
            return resource;
        }
        android.util.TypedValue value = new android.util.TypedValue();
        // With resolveRefs true the lookup follows references to the final resource id. A failed
        // lookup returns 0, which resolveIcon turns into null.
        return context.getTheme().resolveAttribute(resource, value, true) ? value.resourceId : 0;
    }

    public void refreshIfChanged() {
        ColorTheme currentTheme = AppSettings.getColorTheme(context);
        // Themes are compared by reference, so an equal but distinct theme object also counts as a
        // change.
        boolean stale = theme != currentTheme;
        if (stale) {
            theme = currentTheme;
        }
        // Density is checked only when this feature flag is on. The cache is cleared once even if
        // both theme and density changed, and drawables already handed out keep their bitmaps.
        if (FeatureFlags.isDensityTracked()) {
            float currentDensity = context.getResources().getDisplayMetrics().density;
            if (density != currentDensity) {
                density = currentDensity;
                stale = true;
            }
        }
        if (stale) {
            bitmapCache.evictAll();
        }
    }

    public Drawable getDisabledIconWithShade(int resource) {
        ColorTheme theme = AppSettings.getColorTheme(context);
        int color = theme.getHighlightColor(11);
        return resolveIcon(context, resource, 28, color);
    }

    public Drawable getMenuIcon(int resource) {
        ColorTheme theme = AppSettings.getColorTheme(context);
        int tint = tintFor(theme);
        return resolveIcon(context, resource, 30, tint);
    }

    public Drawable getPressedIcon(int resource, boolean dimmed) {
        ColorTheme theme = AppSettings.getColorTheme(context);
        int tint;
        if (dimmed) {
            // 153 out of 255 is about 60% opacity for the dimmed variant.
            tint = DisplayUtils.withAlpha(153, tintFor(theme));
        } else {
            tint = tintFor(theme);
        }
        return resolveIcon(context, resource, 32, tint);
    }

    public Drawable getDefaultIcon(int resource) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return resolveIcon(context, resource, 30, 0xFFBBBBBB);
        } else {
            return resolveIcon(context, resource, 30, 0xFF888888);
        }
    }

    public Drawable getTintIcon(int resource) {
        ColorTheme theme = AppSettings.getColorTheme(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int tint = tintFor(theme);
            return resolveIcon(context, resource, 30, tint);
        } else {
            return resolveIcon(context, resource, 30, 0xFF888888);
        }
    }

    public Drawable getHintIcon(int resource) {
        ColorTheme theme = AppSettings.getColorTheme(context);
        int color = theme.getOverlayColor(6);
        return resolveIcon(context, resource, 28, color);
    }

    public Drawable getColoredIcon(int resource, int layer) {
        ColorTheme theme = AppSettings.getColorTheme(context);
        int color = theme.getAccentColor(layer);
        return resolveIcon(context, resource, 28, color);
    }

    public Drawable getFabIcon(int resource) {
        ColorTheme theme = AppSettings.getColorTheme(context);
        int tint = tintFor(theme);
        return resolveIcon(context, resource, 30, tint);
    }

    public Drawable getTabIcon(int resource) {
        ColorTheme theme = AppSettings.getColorTheme(context);
        int tint = tintFor(theme);
        return resolveIcon(context, resource, 18, tint);
    }

    public Drawable getDialogIcon(int resource) {
        ColorTheme theme = AppSettings.getColorTheme(context);
        int tint = tintFor(theme);
        return resolveIcon(context, resource, 26, tint);
    }

    public Drawable getSelectorIcon() {
        ColorTheme theme = AppSettings.getColorTheme(context);
        int resource = R.raw.ic_selector;
        // The selector bitmap is not square: 6 dp wide and 24 dp tall. It goes straight to
        // loadIcon, skipping the zero-resource check in resolveIcon.
        int border = DisplayUtils.dpToPx(context, 6);
        int size = DisplayUtils.dpToPx(context, 24);
        if (FeatureFlags.isStateListSupported()) {
            StateListDrawable ret = new StateListDrawable();
            BitmapDrawable drawable;

            // The first state entry gets the full tint and the wild card entry the dimmed tint.
            // StateListDrawable uses the first entry that matches, so the wild card must be added
            // last or it would hide the other.
            drawable = loadIcon(context, resource, tintFor(theme), border, size);
            ret.addState(new int[]{16842919}, drawable);
            drawable = loadIcon(context, resource, DisplayUtils.withAlpha(153, tintFor(theme)),
                    border, size);
            ret.addState(StateSet.WILD_CARD, drawable);
            return ret;
        } else {
            // Without state list support, only the dimmed variant is returned.
            int colorFilter = DisplayUtils.withAlpha(153, tintFor(theme));
            return loadIcon(context, resource, colorFilter, border, size);
        }
    }

    public Drawable getWidgetIcon(int resource) {
        ColorTheme theme = AppSettings.getColorTheme(context);
        int tint = tintFor(theme);
        return resolveIcon(context, resource, 30, tint);
    }

    public Drawable getCheckIcon(int resource) {
        ColorTheme theme = AppSettings.getColorTheme(context);
        int color = theme.getHighlightColor(22);
        return resolveIcon(context, resource, 28, color);
    }

    public Drawable getBadgeIcon(int resource) {
        ColorTheme theme = AppSettings.getColorTheme(context);
        int tint = tintFor(theme);
        return resolveIcon(context, resource, 30, tint);
    }

    public Drawable getDimIcon(int resource) {
        ColorTheme theme = AppSettings.getColorTheme(context);
        return resolveIcon(context, resource, 28, 0xFF888888);
    }

    /**
     * Dark themes get the darker gray 0xFF444444, all others the lighter 0xFFBBBBBB; most
     * theme-tinted getters take their tint from here.
     */
    private int tintFor(ColorTheme theme) {
        if (theme.isDarkTheme()) {
            return 0xFF444444;
        }
        return 0xFFBBBBBB;
    }

    public Drawable getIconWithColor(int resource, int color) {
        return resolveIcon(context, resource, 18, color);
    }

    public Drawable getOutlineIcon(int resource, int color) {
        return resolveIcon(context, resource, 22, color);
    }

    public Drawable getBorderIcon(int resource, int color) {
        return resolveIcon(context, resource, 18, color);
    }

    public Drawable getMutedIcon(int resource) {
        return resolveIcon(context, resource, 28, 0xFF444444);
    }

    public Drawable getBackIcon() {
        // Back and close icons use a large 56 dp bitmap in opaque white, whatever the theme.
        return resolveIcon(context, R.raw.ic_back, 56, 0xFFFFFFFF);
    }

    public Drawable getCloseIcon() {
        return resolveIcon(context, R.raw.ic_close, 56, 0xFFFFFFFF);
    }

    /**
     * This is the only getter whose size comes from the caller; every other public getter fixes
     * the dp size itself.
     */
    public Drawable getSizedIcon(int resource, int sizeDp, int tint) {
        return resolveIcon(context, resource, sizeDp, tint);
    }

    public Drawable getSizedTintIcon(int resource, int color) {
        return resolveIcon(context, resource, 30, color);
    }

    public Drawable getDarkIcon(int resource) {
        return resolveIcon(context, resource, 30, 0xFF444444);
    }

    public Drawable getSizedBorderIcon(int resource, int color) {
        return resolveIcon(context, resource, 18, color);
    }

}
