/*
 * Resolves the chosen colour theme on every call and caches the built ColorTheme for the process.
 * getInstance keeps one instance bound to the application context. Every getter goes through
 * currentTheme, which reads the theme name from Preferences, turns the default into the dark or
 * light key from the system night mode, and builds a new theme object only when that key differs
 * from the cached one. The colour getters are thin delegates to that theme.
 */
package app.layout;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;

import com.sylalor.colornote.data.Preferences;

import app.icons.ColorTheme;
import app.icons.DarkHighContrastTheme;
import app.icons.DarkTheme;
import app.icons.LightTheme;

/**
 * Holds the colour theme chosen in the settings. The same ColorTheme object is handed out until
 * the chosen theme changes, because callers compare themes by reference.
 */
public class AppSettings {
    /**
     * Keys as stored by Preferences; a name that matches no special case, such as THEME_LIGHT or
     * an unknown one, takes the last branch of currentTheme.
     */
    public static final String THEME_DEFAULT = "COLORTABLE/DEFAULT";
    public static final String THEME_LIGHT = "COLORTABLE/LIGHT";
    public static final String THEME_DARK = "COLORTABLE/DARK";
    public static final String THEME_HIGH_CONTRAST = "COLORTABLE/HIGH_CONTRAST";

    /** The colour indices of the labels, in the order they are listed. */
    public static final int[] colorIndices = {1, 2, 3, 4, 5, 6, 7, 8, 9};

    /**
     * Read and replaced only under the class lock that getInstance holds.
     */
    private static AppSettings instance;

    private final Context context;
    /**
     * Holds the resolved key, never THEME_DEFAULT, so switching the system night mode under the
     * default theme changes this key and rebuilds the theme.
     */
    private String themeKey;
    private ColorTheme theme;

    private AppSettings(Context context) {
        this.context = context;
    }

    public static synchronized AppSettings getInstance(Context context) {
        // Falls back to the given context when it has no application context; a replaced instance
        // starts with no cached theme.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // One application context per process; a new one (a new process image) starts afresh.
        if (instance == null || instance.context != app) {
            instance = new AppSettings(app);
        }
        return instance;
    }

    public static ColorTheme getColorTheme(Context context) {
        return getInstance(context).currentTheme();
    }

    public static ColorTheme getTheme(Context context) {
        return getColorTheme(context);
    }

    /**
     * Builds the theme ahead of use and drops the result.
     */
    public static void ensureThemeLoaded(Context context) {
        getInstance(context).currentTheme();
    }

    /** Re-reads the theme setting, so a theme changed in the settings applies on the next resume. */
    public static void refresh(Activity activity) {
        getInstance(activity).currentTheme();
    }

    /**
     * Locked on the instance, so two threads never build the theme twice for one key; the
     * preference is read again on every getter call.
     */
    private synchronized ColorTheme currentTheme() {
        String name = Preferences.getThemeName(context);
        if (THEME_DEFAULT.equals(name) || name == null) {
            // The default theme follows the system dark mode.
            int night = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
            name = night == Configuration.UI_MODE_NIGHT_YES ? THEME_DARK : THEME_LIGHT;
        }
        // Rebuilds only when the key changes: going from DARK to HIGH_CONTRAST makes a new object,
        // but asking for DARK again returns the old one.
        if (theme == null || !name.equals(themeKey)) {
            themeKey = name;
            // The class names say the opposite of their tables: LightTheme holds the dark screens,
            // DarkTheme the light ones (see ColorTheme.isDarkTheme).
            if (THEME_DARK.equals(name)) {
                theme = new LightTheme(context);
            } else if (THEME_HIGH_CONTRAST.equals(name)) {
                theme = new DarkHighContrastTheme(context);
            } else {
                theme = new DarkTheme(context);
            }
        }
        return theme;
    }

    public boolean isDarkTheme() {
        return currentTheme().isDarkTheme();
    }

    public int getColor(int position) {
        return currentTheme().getColor(position);
    }

    /**
     * Returns the same value as getColor: the theme colour at the position.
     */
    public int getBackground(int position) {
        return currentTheme().getColor(position);
    }

    /** The text colour on a note of the given colour. */
    public int getColorFor(int colorIndex) {
        return currentTheme().getTextColor(colorIndex);
    }

    public int getHighlightColor() {
        return currentTheme().getHoverColor();
    }

    /** The ruled lines of a note are drawn in the note's colour. */
    public int getLineColor(int colorIndex) {
        return currentTheme().getAccentColor(colorIndex);
    }

    public int getBackgroundColor(int colorIndex) {
        return currentTheme().getCardBackground(colorIndex);
    }

    public int getTextColor(int colorIndex) {
        return currentTheme().getTextColor(colorIndex);
    }

    /**
     * Titles use the theme's hint colour, not its text colour.
     */
    public int getTitleColor(int colorIndex) {
        return currentTheme().getHintColor(colorIndex);
    }

    public int getWidgetBackgroundColor(int colorIndex) {
        return currentTheme().getNoteColor(colorIndex);
    }

    public int getWidgetTextColor(int colorIndex) {
        return currentTheme().getTextColor(colorIndex);
    }

    /**
     * Small and large icons share one icon colour from the theme.
     */
    public int getSmallIconColor(int colorIndex) {
        return currentTheme().getIconColor(colorIndex);
    }

    public int getLargeIconColor(int colorIndex) {
        return currentTheme().getIconColor(colorIndex);
    }
}
