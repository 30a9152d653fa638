/*
 * Base activity that creates a ThemeManager with itself as the listener in onCreate, reapplies the
 * theme on every resume, and opens an analytics session on start that it closes on stop.
 * Subclasses set a theme mode through applyTheme(int), which works only once onCreate has assigned
 * the manager.
 */
package com.sylalor.colornote.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.sylalor.colornote.AppHolder;

import sm.util.BitmapUtil;
import sm.util.FeatureFlags;
import app.layout.Analytics;
import app.icons.ColorTheme;
import app.icons.IconDrawableCache;
import app.icons.ThemeManager;

public class ThemeTransparentActivity extends AppCompatActivity implements ThemeManager.ThemeListener {
    ThemeManager themeManager;

    @Override
    public void onThemeChanged(ColorTheme theme) {
        // Dark themes get a black window background where the platform supports it
        if (FeatureFlags.supportsStatusBarColor() && !theme.isLight()) {
            BitmapUtil.setWindowBackground(getWindow(), -16777216);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The holder check runs before super.onCreate, so it happens ahead of any other setup in
        // this activity.
        if (!AppHolder.isInitialized()) {
            AppHolder.reportInstance(this);
        }
        super.onCreate(savedInstanceState);
        this.themeManager = new ThemeManager(this, this);
        IconDrawableCache.getInstance(getApplicationContext()).refreshIfChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.themeManager.applyTheme();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Analytics.startSession(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Analytics.endSession(this);
    }

    /**
     * Calling this before onCreate leaves themeManager null and throws NullPointerException.
     */
    public void applyTheme(int defaultCustomMode) {
        this.themeManager.setThemeMode(defaultCustomMode);
    }
}
