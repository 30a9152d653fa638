/*
 * Applies an activity style chosen by the app's current color theme and tells listeners when the
 * theme changes. applyTheme reloads settings and does nothing if the theme object is the one it
 * last applied. Otherwise it sets the activity style, then notifies the main listener and after it
 * the optional secondary one.
 */
package app.icons;

import android.app.Activity;

import app.layout.AppSettings;
import app.notify.DebugLog;
import com.sylalor.colornote.R;

public class ThemeManager {

    private Activity activity;
    private ThemeListener listener;
    private ThemeListener secondaryListener;
    private int themeMode;
    private ColorTheme currentTheme;

    public interface ThemeListener {
        void onThemeChanged(ColorTheme theme);
    }

    public ThemeManager(Activity activity, ThemeListener listener) {
        // The main listener is expected to be the activity itself.
        DebugLog.assertTrue(activity == listener);
        this.activity = activity;
        this.listener = listener;
    }

    public void applyTheme() {
        AppSettings.refresh(activity);
        ColorTheme theme = AppSettings.getColorTheme(activity);
        // Compared by reference; currentTheme starts null, so the first call with a theme applies
        // it.
        if (currentTheme == theme) return;
        currentTheme = theme;
        if (theme.isDarkTheme()) {
            activity.setTheme(darkThemeRes());
        } else {
            activity.setTheme(lightThemeRes());
        }
        listener.onThemeChanged(theme);
        if (secondaryListener != null) {
            secondaryListener.onThemeChanged(theme);
        }
    }

    public void setThemeMode(int mode) {
        themeMode = mode;
        applyTheme();
    }

    private int lightThemeRes() {
        // A themeMode of 1 selects the Editor variant of the style; any other value selects the
        // base style.
        if (themeMode == 1) return R.style.Dark_Editor;
        return R.style.Dark;
    }

    private int darkThemeRes() {
        if (themeMode == 1) return R.style.Light_Editor;
        return R.style.Light;
    }

    public void setSecondaryListener(ThemeListener secondaryListener) {
        this.secondaryListener = secondaryListener;
    }
}
