/*
 * Answers whether the current colour theme is dark by asking AppSettings for the theme on each
 * call, so a theme change shows at once.
 */
package com.sylalor.colornote.data;

import android.content.Context;

import app.layout.AppSettings;

/** Theme questions asked by list adapters that hold no ColorTheme of their own. */
public class ThemeSettings {
    public static boolean isDarkTheme(Context context) {
        return AppSettings.getColorTheme(context).isDarkTheme();
    }
}
