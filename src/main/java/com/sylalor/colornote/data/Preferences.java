/*
 * Reads and writes the app's user settings in the default shared preferences. Most settings are
 * static getters that take a context and return a fixed default when the key is absent. Writes go
 * through apply, so a read right after sees the new value in memory while the disk write finishes
 * in the background. The singleton instance holds the application context and serves the account
 * flag and the labels that name backups.
 */
package com.sylalor.colornote.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's settings, in the app's default shared preferences.
 */
public class Preferences {
    public static final String SORT_MODE = "pref_sort_mode";
    public static final String LAYOUT_SETTING = "pref_layout_setting";
    public static final String LAYOUT_MODE = "pref_layout_mode";
    /**
     * A prefix: the category number is appended to it, so category 3 is stored under
     * pref_group_mode_3.
     */
    public static final String GROUP_MODE = "pref_group_mode_";
    public static final String THEME_NAME = "pref_theme";
    public static final String TEXT_SIZE = "pref_text_size";
    public static final String FONT_SIZE = "pref_font_size";
    public static final String WIDGET_OPACITY = "pref_widget_opacity";
    public static final String COLOR_DICT = "pref_color_dict";
    public static final String EDIT_BY_DEFAULT = "pref_edit_by_default";
    public static final String ANIMATION = "pref_animation";
    public static final String CHECKLIST_COUNT = "pref_checklist_count";
    public static final String ACCOUNT_ENABLED = "pref_account_enabled";
    public static final String DEVICE_LABEL = "pref_device_label";

    /** The label that the automatic backups carry. */
    public static final String AUTO_BACKUP_LABEL = "auto";
    /** The label that backups started by the user carry. */
    public static final String MANUAL_BACKUP_LABEL = "manual";

    /**
     * Built once by getInstance from the application context rather than the caller's context.
     */
    private static Preferences instance;
    private final Context context;

    private Preferences(Context context) {
        this.context = context;
    }

    /**
     * Synchronized, so two threads asking at the same time get the same instance; every call after
     * the first ignores its context argument.
     */
    public static synchronized Preferences getInstance(Context context) {
        if (instance == null) {
            instance = new Preferences(context.getApplicationContext());
        }
        return instance;
    }

    static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return prefs(context).getInt(key, defaultValue);
    }

    public static long getLongDefault(Context context, String key, long defaultValue) {
        return prefs(context).getLong(key, defaultValue);
    }

    public static String getStringDefault(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }

    private static void putInt(Context context, String key, int value) {
        // apply saves in the background and reports no failure, unlike commit.
        prefs(context).edit().putInt(key, value).apply();
    }

    private static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static int getSortMode(Context context) {
        // Sort mode 1 when nothing has been saved.
        return getInt(context, SORT_MODE, 1);
    }

    public static void setSortMode(Context context, int sortMode) {
        putInt(context, SORT_MODE, sortMode);
    }

    /** 1 compact, 2 comfortable, anything else normal. */
    public static int getLayoutSetting(Context context) {
        return getInt(context, LAYOUT_SETTING, 0);
    }

    public static void saveLayoutMode(Context context, int layoutMode) {
        putInt(context, LAYOUT_MODE, layoutMode);
    }

    /** The list's layout mode (1 list, 2 grid, 3 details, 4 large grid) saved by saveLayoutMode. */
    public static int getLayoutMode(Context context) {
        return getInt(context, LAYOUT_MODE, 1);
    }

    /** The list's sort (group) mode for a category, saved by saveGroupMode; 1 by modified time. */
    public static int getGroupMode(Context context, int category) {
        return getInt(context, GROUP_MODE + category, 1);
    }

    public static void saveGroupMode(Context context, int category, int groupMode) {
        putInt(context, GROUP_MODE + category, groupMode);
    }

    public static String getThemeName(Context context) {
        // This theme name is used until another is saved.
        return getStringDefault(context, THEME_NAME, "COLORTABLE/DEFAULT");
    }

    public static int getTextSizeMode(Context context) {
        return getInt(context, TEXT_SIZE, 0);
    }

    public static int getFontSize(Context context) {
        // 18 when no size has been saved.
        return getInt(context, FONT_SIZE, 18);
    }

    /** 0 (clear) to 100 (opaque). */
    public static int getWidgetOpacity(Context context) {
        return getInt(context, WIDGET_OPACITY, 100);
    }

    public static boolean isColorDictEnabled(Context context) {
        // Defaults to true, so the feature stays on until the user turns it off.
        return prefs(context).getBoolean(COLOR_DICT, true);
    }

    public static void setColorDictEnabled(Context context, boolean enabled) {
        putBoolean(context, COLOR_DICT, enabled);
    }

    public static boolean isEditByDefault(Context context) {
        return prefs(context).getBoolean(EDIT_BY_DEFAULT, false);
    }

    public static boolean isAnimationEnabled(Context context) {
        return prefs(context).getBoolean(ANIMATION, true);
    }

    public static boolean isChecklistCountEnabled(Context context) {
        return prefs(context).getBoolean(CHECKLIST_COUNT, true);
    }

    /** Drops the settings tied to the signed-in account. */
    public static void clearAccount(Context context) {
        // Removes only the account flag, so isEnabled reads false again afterwards.
        prefs(context).edit().remove(ACCOUNT_ENABLED).apply();
    }

    /** Whether the account's settings are in use; sync turns it on when it starts. */
    public boolean isEnabled() {
        // Reads through the stored application context, unlike the static getters, which use the
        // caller's context.
        return prefs(context).getBoolean(ACCOUNT_ENABLED, false);
    }

    public void setEnabled(boolean enabled) {
        putBoolean(context, ACCOUNT_ENABLED, enabled);
    }

    public static String getDefaultLabel() {
        return AUTO_BACKUP_LABEL;
    }

    /** This device's name, as written into its backups. */
    public String getPrimaryLabel(Context context) {
        // Falls back to Build.MODEL when no label has been saved, the same value that
        // getFallbackLabel returns.
        return getStringDefault(context, DEVICE_LABEL, Build.MODEL);
    }

    public String getFallbackLabel() {
        return Build.MODEL;
    }

    public String getSecondaryLabel() {
        return MANUAL_BACKUP_LABEL;
    }

    /**
     * Returns a new list on each call: empty, or holding only Build.DEVICE when includeDevice is
     * true.
     */
    public List<String> getExtraLabels(boolean includeDevice) {
        List<String> labels = new ArrayList<String>();
        if (includeDevice) {
            labels.add(Build.DEVICE);
        }
        return labels;
    }
}
