package app.icons;

import android.content.Context;
import android.graphics.Color;

import androidx.core.content.ContextCompat;
import com.sylalor.colornote.R;
import sm.color.ColorMath;

/**
 * Color tables per theme, looked up by position. No getter checks bounds, so a position past a
 * table's end throws ArrayIndexOutOfBoundsException.
 */
public abstract class ColorTheme {
    private int baseColor;

    public abstract int getAccentColor(int i);

    public abstract int getCardBackground(int i);

    public abstract int getCheckColor(int i);

    public abstract int getDividerColor(int i);

    public abstract int getHighlightColor(int i);

    public abstract int getHintColor(int i);

    public abstract int getIconColor(int i);

    public abstract int getMenuColor(int i);

    public abstract int getOverlayColor(int i);

    public abstract int getPrimaryColor(int i);

    public abstract int getPressedColor(int i);

    public abstract int getRippleColor(int i);

    public abstract int getSecondaryTextColor(int i);

    public abstract int getStyleResId();

    public abstract int getSwitchColor(int i);

    /**
     * True for the tables whose screens are light and whose icons and text are dark (DarkTheme and
     * DarkHighContrastTheme: background 0xFFE7E7E7, icon tint 0xFF444444), false for LightTheme,
     * whose screens are dark (0xFF212121). Every caller (icon tints, styles, popup text, widgets)
     * reads it that way, whatever the name says.
     */
    public abstract boolean isDarkTheme();

    ColorTheme(Context context) {
        // Called from the constructor before subclass fields are set. Every isDarkTheme must
        // therefore return a constant without reading instance state.
        if (isDarkTheme()) {
            this.baseColor = ContextCompat.getColor(context, R.color.dark_extra_background);
        } else {
            this.baseColor = ContextCompat.getColor(context, R.color.light_extra_background);
        }
    }

    public int getBaseColor() {
        return this.baseColor;
    }

    public int getDimmedBackground() {
        int base = getBaseColor();
        int alpha = Color.alpha(base);
        // Integer math keeps 20% of the alpha: 255 gives 51, and 4 gives 0.
        int dimmedAlpha = (alpha * 2) / 10;
        return ColorMath.withAlpha(base, dimmedAlpha);
    }

    /**
     * The text and icon roles are fixed positions in the highlight table, so every subclass's
     * highlight table needs at least 19 entries.
     */
    public int getTextPrimary() {
        return getHighlightColor(15);
    }

    public int getTextSecondary() {
        return getHighlightColor(16);
    }

    public int getTextHint() {
        return getHighlightColor(14);
    }

    public int getTextDisabled() {
        return getHighlightColor(13);
    }

    public int getToolbarColor() {
        return getHighlightColor(8);
    }

    public int getIconTint() {
        return getHighlightColor(18);
    }

    public int getIconTintAlt() {
        return getHighlightColor(17);
    }

    public int getColorOverride(int position) {
        return getPressedColor(position);
    }

    public int getBlendedColor(int color) {
        int baseColor = getDimmedBackground();
        return ColorMath.compositeColors(baseColor, color);
    }

    /** Whether the screens are light (see isDarkTheme). */
    public boolean isLight() {
        return isDarkTheme();
    }

    /** A screen colour role by its position in the highlight table (5 is the list background). */
    public int getColor(int position) {
        return getHighlightColor(position);
    }

    /** The list rows' date (0), highlighted date (1) and action panel (2) colours. */
    public int getDetailColor(int position) {
        return getHighlightColor(position);
    }

    /** The colour of a note of the given colour index. */
    public int getNoteColor(int colorIndex) {
        return getPrimaryColor(colorIndex);
    }

    /**
     * The text colour that reads on a note of the given colour index: the pressed table, white on
     * the dark notes and black on the light ones.
     */
    public int getTextColor(int colorIndex) {
        return getPressedColor(colorIndex);
    }

    /** The list header's title and icons: its ground is light for every colour index. */
    public int getTitleColor(int colorIndex) {
        return getTextPrimary();
    }

    public int getHoverColor() {
        return getHighlightColor(2);
    }

    // The note editor's find-in-note highlights: all matches, and the current one.
    public int getHighlightColor() {
        return ColorMath.withAlpha(getAccentColor(0), 0x66);
    }

    public int getCurrentHighlightColor() {
        return ColorMath.withAlpha(getAccentColor(0), 0xCC);
    }

    /** Every colour table theme colours the status and navigation bars from its style. */
    public boolean isSystemBarThemed() {
        return true;
    }
}
