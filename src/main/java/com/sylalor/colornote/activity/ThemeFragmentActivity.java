/*
 * Base activity that ties window appearance to the app's color theme and tracks two pieces of
 * window state for subclasses: whether the soft keyboard is shown and whether the light status bar
 * mode is on. onCreate builds a ThemeManager with this activity as its listener, then attaches a
 * global layout listener to the content view. onResume asks the manager to apply the theme, and
 * the onThemeChanged callback colors the system bars. The bar color setters remember the last
 * color they applied, so a repeated request for the same color does nothing. Subclasses supply
 * applyTheme, supportsDynamicTheme and onKeyboardVisibilityChanged.
 */
package com.sylalor.colornote.activity;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.sylalor.colornote.AppHolder;
import com.sylalor.colornote.data.Preferences;

import app.layout.AppSettings;
import app.layout.Analytics;
import app.layout.DisplayUtils;
import app.layout.ScreenSizes;
import app.icons.ColorTheme;
import app.icons.IconDrawableCache;
import app.icons.ThemeManager;
import app.notify.ColorUtils;
import sm.log.ErrorReporter;
import sm.util.BitmapUtil;
import sm.util.FeatureFlags;

import java.util.List;

public abstract class ThemeFragmentActivity extends AppCompatActivity implements ThemeManager.ThemeListener {
    /**
     * Created in onCreate. addThemeListener and setThemeId delegate to it, so they must not be
     * called before onCreate runs.
     */
    private ThemeManager themeHelper;

    /**
     * Only refreshLightStatusBar writes this flag. While it is false, setBarColors ignores every
     * request.
     */
    private boolean lightStatusBar;
    /**
     * Last keyboard state that was reported, so subclasses are notified once per transition rather
     * than on every layout pass.
     */
    private boolean keyboardVisible;

    private boolean destroyed;
    /**
     * Both cached colors start at 0, so a first request for color 0 is treated as unchanged and
     * skipped.
     */
    private int statusBarColor;
    private int navigationBarColor;
    /**
     * Resolved as android.R.id.content after super.onCreate. The layout listener and the inset
     * lookup both depend on it.
     */
    private View contentView;

    /**
     * System dark mode as seen in onCreate, or as changed by the latest checkDarkMode.
     */
    private boolean darkMode;

    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {

            // a large gap between root and content height means the soft keyboard is shown
            final int heightDp = DisplayUtils.pxToDp(ThemeFragmentActivity.this, contentView.getRootView().getHeight() - contentView.getHeight());
            // The threshold is in dp. A 300dp gap counts as the keyboard being shown, while a
            // 150dp gap does not.
            final boolean isVisible = heightDp > 200;

            if (keyboardVisible != isVisible) {
                keyboardVisible = isVisible;
                onKeyboardVisibilityChanged(keyboardVisible);
            }
        }
    };

	/**
	 * Returns without changes while the view has no root insets, which is usually before it is
	 * attached. The top inset must be strictly between 10 and 25 dp to count: 24 qualifies, but 10
	 * and 25 do not. applyTheme then runs with the current color theme whichever way the check
	 * goes.
	 */
	private void refreshLightStatusBar() {
		WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(contentView);
		if (insets == null) {
			return;
		}
		int top = DisplayUtils.pxToDp(ThemeFragmentActivity.this, insets.getInsets(WindowInsetsCompat.Type.statusBars()).top);

		if (top > 10 && top < 25) {
			lightStatusBar = true;
			ScreenSizes.forceLargeLayout();
		} else {
			lightStatusBar = false;
		}

		applyTheme(AppSettings.getColorTheme(this), lightStatusBar);
	}

    /**
     * executePendingTransactions makes each removal take effect at once, so the next lookup finds
     * the next tagged dialog instead of the same fragment again, which would loop forever.
     * commitAllowingStateLoss avoids the exception a plain commit throws once state has been
     * saved.
     */
    private void dismissDialogs() {
        final FragmentManager fm = getSupportFragmentManager();

        for (;;) {
            Fragment fragment = fm.findFragmentByTag("dialog");
            if (fragment == null) {
                break;
            }
            FragmentTransaction ft = fm.beginTransaction();
            ft.remove(fragment);
            ft.commitAllowingStateLoss();
            fm.executePendingTransactions();
        }
    }

    /**
     * OR and AND-NOT change only the light-status-bar flag and leave the other visibility flags as
     * they are. A light bar color gets dark icons.
     */
    private void setStatusBarColor(int color) {
        if (statusBarColor == color) {
            return;
        }
        View view = getWindow().getDecorView();

        statusBarColor = color;
        BitmapUtil.setWindowStatusBarColor(getWindow(), color);
        if (ColorUtils.isLightColor(color)) {
            view.setSystemUiVisibility(view.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            view.setSystemUiVisibility(view.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * Recreates only when the feature is on, the system mode has flipped, and the default theme is
     * selected. The field still records the flip under other themes, so switching back to the
     * default theme later does not trigger a recreate for that earlier flip.
     */
    public void checkDarkMode() {
    	if (!FeatureFlags.isDarkModeEnabled()) {
    		return ;
    	}
    	boolean isDarkMode = ColorUtils.isDarkMode(getApplicationContext());
    	if (darkMode == isDarkMode) {
    		return;
    	}
    	darkMode = isDarkMode;
    	if (!"COLORTABLE/DEFAULT".equals(Preferences.getThemeName(this))) {
    		return;
    	}
    	recreate();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
        checkDarkMode();
	}

	/**
	 * Gates the light status bar refresh in onPostCreate and onResume.
	 */
	protected abstract boolean supportsDynamicTheme();

    protected abstract void applyTheme(ColorTheme theme, boolean lightStatusBar);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (!AppHolder.isInitialized()) {
            AppHolder.reportInstance(this);
        }

        super.onCreate(savedInstanceState);
        BitmapUtil.setupWindow(getWindow());
        themeHelper = new ThemeManager(this, this);
        IconDrawableCache.getInstance(getApplicationContext()).refreshIfChanged();
        // Must come before addLayoutListener, because the listener dereferences contentView.
        contentView = findViewById(android.R.id.content);
        darkMode = ColorUtils.isDarkMode(getApplicationContext());
        addLayoutListener();
    }

    @Override
    protected void onDestroy() {
        // The listener is removed before the view tree is torn down. destroyed is set only after
        // super.onDestroy returns.
        removeLayoutListener();
        super.onDestroy();
        destroyed = true;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        if (FeatureFlags.isLightStatusBarEnabled() && supportsDynamicTheme()) {
            // Insets may still be null at this point, so the refresh runs again once the content
            // view is attached.
            contentView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    refreshLightStatusBar();
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                }
            });

        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        themeHelper.applyTheme();

        if (FeatureFlags.isLightStatusBarEnabled() && supportsDynamicTheme()) {
            refreshLightStatusBar();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // When the cleanup flag is off, tagged dialogs are removed here, before state is written.
        // When it is on, onStop removes them instead.
        if (!FeatureFlags.isDialogCleanupEnabled()) {
            dismissDialogs();
        }

        super.onSaveInstanceState(outState);

        try {
            // Above 524288 bytes, every Parcelable entry of at least 102400 bytes is recorded, for
            // example "list=150000;", along with the class names of all fragments. The report is
            // sent and outState is cleared, so nothing is restored. Any exception here is
            // swallowed so the save still completes.
            if (FeatureFlags.isLargeTransactionCheckEnabled() && DisplayUtils.getBundleSize(outState) > 512 * 1024) {
                String fragments = "";
                String keys = "";
                for (String key : outState.keySet()) {
                    Object value = outState.get(key);
                    if (value instanceof Parcelable) {
                        long size = DisplayUtils.getParcelableSize((Parcelable) value);
                        if (size >= 100 * 1024) {
                            keys += key + "=" + size + ";";
                        }
                    }
                }

                List<Fragment> list = getSupportFragmentManager().getFragments();
                for (Fragment fragment: list) {
                    fragments += fragment.getClass().getName() + ";";
                }

                ErrorReporter.defaultReport()
                        .title("LARGE TRANSACTION DETECTED")
                        .message("activity:" + getClass().getName() + ",fragments:" + fragments + ",key:" +keys).send();
                outState.clear();
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with endSession in onStop.
        Analytics.startSession(this);
    }

    @Override
    protected void onStop() {
        if (FeatureFlags.isDialogCleanupEnabled()) {
            dismissDialogs();
        }

        super.onStop();
        Analytics.endSession(this);
    }

    /**
     * When the theme does not theme the system bars, the navigation bar turns black and the status
     * bar is left alone. Otherwise both bar colors come from the current theme's attributes.
     */
    public void applySystemBars(ColorTheme theme) {
        if (!FeatureFlags.isNavigationBarThemingEnabled()) {
            return;
        }

        if (!theme.isSystemBarThemed()) {
            setNavigationBarColor(Color.BLACK);
        } else {
            setNavigationBarColor(ColorUtils.resolveColor(ThemeFragmentActivity.this, android.R.attr.navigationBarColor));
            setStatusBarColor(ColorUtils.resolveColor(ThemeFragmentActivity.this, android.R.attr.statusBarColor));
        }
    }

    public void setNavigationBarColor(int color) {
        if (navigationBarColor == color) {
            return;
        }
        navigationBarColor = color;
        BitmapUtil.setWindowNavigationBarColor(getWindow(), color);
    }

    /**
     * Takes effect only when the flag is enabled and the light status bar mode is on.
     */
    public void setBarColors(int statusColor, int navigationColor) {
        if (!FeatureFlags.isLightStatusBarEnabled()) {
            return;
        }
        if (getLightStatusBar() == false) {
            return;
        }
        setStatusBarColor(statusColor);
        setNavigationBarColor(navigationColor);
    }

    private void addLayoutListener() {
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
    }

    private void removeLayoutListener() {
        contentView.getViewTreeObserver().removeGlobalOnLayoutListener(globalLayoutListener);
    }

    @Override
    public void onThemeChanged(ColorTheme theme) {
        applySystemBars(theme);
    }

    public boolean getLightStatusBar() {
        return lightStatusBar;
    }

    public boolean getKeyboardVisible() {
        return keyboardVisible;
    }

    protected abstract void onKeyboardVisibilityChanged(boolean visible);

    public void addThemeListener(ThemeManager.ThemeListener listener) {
		themeHelper.setSecondaryListener(listener);
	}

    /**
     * Delegates to the ThemeManager, so it must not be called before onCreate.
     */
    public void setThemeId(int themeId) {
		themeHelper.setThemeMode(themeId);
    }
}
