/*
 * Stateless helpers used across screens. Theme attributes are read through a one-entry TypedArray
 * that is always recycled, keyboard calls go through InputMethodManager, and dialogs are built
 * with the platform AlertDialog and DatePickerDialog. Other helpers check night mode and colour
 * luminance, strip style spans from editable text, turn off layout transitions and test whether a
 * fragment can still reach a running activity.
 */
package app.notify;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.IBinder;
import android.text.Editable;
import android.text.style.CharacterStyle;
import android.text.style.ParagraphStyle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Theme attributes, keyboard, dialog and fragment-state helpers shared by the screens.
 */
public final class ColorUtils {
    private ColorUtils() {
    }

    /** The dialog theme of the context's theme, or 0 (the platform default) when it has none. */
    public static int getDialogTheme(Context context) {
        TypedValue value = new TypedValue();
        // Passing true resolves references, so an attribute that points at another style yields
        // the final resource id.
        if (context.getTheme().resolveAttribute(android.R.attr.dialogTheme, value, true)) {
            return value.resourceId;
        }
        return 0;
    }

    public static Drawable getThemeDrawable(Context context, int attr) {
        // A one-element attribute array, so index 0 below is the requested attribute.
        TypedArray a = context.obtainStyledAttributes(new int[] { attr });
        try {
            return a.getDrawable(0);
        } finally {
            // In finally so the array is recycled even when reading it throws; the three helpers
            // below follow the same pattern.
            a.recycle();
        }
    }

    public static float getThemeFloat(Context context, int attr, float defaultValue) {
        TypedArray a = context.obtainStyledAttributes(new int[] { attr });
        try {
            // The default is returned when the theme leaves the attribute unset.
            return a.getFloat(0, defaultValue);
        } finally {
            a.recycle();
        }
    }

    public static boolean getBooleanAttr(Context context, int attr, boolean defaultValue) {
        TypedArray a = context.obtainStyledAttributes(new int[] { attr });
        try {
            return a.getBoolean(0, defaultValue);
        } finally {
            a.recycle();
        }
    }

    public static int resolveColor(Context context, int attr, int defaultColor) {
        TypedArray a = context.obtainStyledAttributes(new int[] { attr });
        try {
            // defaultColor is returned only when the theme leaves the attribute unset.
            return a.getColor(0, defaultColor);
        } finally {
            a.recycle();
        }
    }

    public static int resolveColor(Context context, int attr) {
        // The fallback 0 is fully transparent black.
        return resolveColor(context, attr, 0);
    }

    public static boolean isDarkMode(Context context) {
        // Masks out the night bits of uiMode, so NIGHT_UNDEFINED counts as light.
        int night = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return night == Configuration.UI_MODE_NIGHT_YES;
    }

    /** Whether dark text reads better than light text on this colour. */
    public static boolean isLightColor(int color) {
        // Relative luminance runs from 0 to 1. White (1.0) and yellow (about 0.93) count as light,
        // while pure red (about 0.21) does not.
        return androidx.core.graphics.ColorUtils.calculateLuminance(color) > 0.5;
    }

    /** Removes every style span, leaving plain text. */
    public static void clearFormatting(Editable text) {
        // getSpans returns an array, so removing spans inside the loop does not disturb the
        // iteration; Object.class fetches every kind of span.
        for (Object span : text.getSpans(0, text.length(), Object.class)) {
            // Spans of neither kind stay attached. URLSpan is a CharacterStyle, so links are
            // removed too.
            if (span instanceof CharacterStyle || span instanceof ParagraphStyle) {
                text.removeSpan(span);
            }
        }
    }

    /** The subtitle of a list; {@code colorIndex} 0 is the list without a colour filter. */
    public static CharSequence formatTitle(Context context, String title, int colorIndex) {
        return title;
    }

    /** Turns off the layout animations of the view and its children. */
    public static void disableAnimations(View view) {
        // Only containers carry layout transitions; leaf views are left unchanged.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            group.setLayoutTransition(null);
            for (int i = 0; i < group.getChildCount(); i++) {
                disableAnimations(group.getChildAt(i));
            }
        }
    }

    public static void showKeyboard(Context context, View view) {
        // Focus comes first because the input method shows for the focused view.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // getSystemService may return null, and then nothing is shown.
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideKeyboard(Context context, View view, boolean clearFocus) {
        // A detached view has a null window token, which makes the hide step below do nothing.
        setSoftInputVisible(context, view.getWindowToken(), false);
        if (clearFocus) {
            view.clearFocus();
        }
    }

    /** Hides the soft keyboard of the window; showing needs a view (see showKeyboard). */
    public static void setSoftInputVisible(Context context, IBinder windowToken, boolean visible) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        if (visible) {
            // This branch ignores the token and toggles the keyboard without naming a view.
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        } else if (windowToken != null) {
            imm.hideSoftInputFromWindow(windowToken, 0);
        }
    }

    /** A fragment that is added and whose activity is still running. */
    public static boolean isFragmentActive(Fragment fragment) {
        FragmentActivity activity = fragment.getActivity();
        // All four conditions must hold: isRemoving excludes a fragment being removed, and
        // isFinishing excludes an activity that is closing.
        return fragment.isAdded() && !fragment.isRemoving() && activity != null && !activity.isFinishing();
    }

    public static Dialog createConfirmDialog(Activity activity, int icon, int title, int message,
            DialogInterface.OnClickListener onConfirm) {
        // The negative button has no listener and only closes the dialog, so onConfirm runs only
        // for OK.
        return new AlertDialog.Builder(activity)
                .setIcon(icon)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, onConfirm)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    /** A date picker; {@code cancelable} also lets a touch outside close it. */
    public static Dialog createDatePicker(Context context, DatePickerDialog.OnDateSetListener listener,
            int year, int month, int day, boolean cancelable) {
        // Month is zero-based, as in CalendarUtils.getMonth; a theme of 0 falls back to the
        // platform default.
        DatePickerDialog dialog = new DatePickerDialog(context, getDialogTheme(context), listener, year, month, day);
        dialog.setCancelable(cancelable);
        return dialog;
    }

    public static void showAlert(Context context, int title, CharSequence message) {
        // Built and shown at once; the OK button only closes it.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public static void showErrorDialog(Context context, int title, int message) {
        // getText keeps any styling that the message resource holds.
        showAlert(context, title, context.getText(message));
    }
}
