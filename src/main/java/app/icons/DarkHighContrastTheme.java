/*
 * Fixed colour tables for the high-contrast variant of the light-screen palette. Each getter
 * returns one entry of one static table, and ColorTheme builds its named roles on top of these
 * lookups. The per-note tables hold ten entries indexed by note colour index. The highlight table
 * holds 27 screen roles, the overlay table 11 and the ripple table 7. A position outside a table's
 * length throws ArrayIndexOutOfBoundsException. The tables are static and shared by every
 * instance, so writing into one changes it for all themes of this class.
 */
package app.icons;

import android.content.Context;

import com.sylalor.colornote.R;

public class DarkHighContrastTheme extends ColorTheme {
    static final int[] iconColors = {0, -32640, -21415, -8339, -9916367, -9989121, -8162049, -13421773, -6710887, -986896};
    static final int[] primaryColors = {-657931, -743770, -1001345, -467592, -5515893, -6311199, -4935713, -13421773, -4473925, -986896};
    static final int[] cardBackgroundColors = {0, -202006, -200735, -133156, -1247772, -1446408, -1118984, -3355444, -986896, -1};
    static final int[] accentColors = {0, -25701, -18320, -7039, -7617695, -8280577, -6582273, -13421773, -6710887, -986896};
    /**
     * Secondary text reads the same array as the note colours, so getSecondaryTextColor(i) always
     * equals getPrimaryColor(i) in this theme.
     */
    static final int[] primaryColorsAlias = primaryColors;
    static final int[] checkColors = {0, -24416, -20384, -460672, -4456517, -8083969, -3243288, -13421773, -3355444, -460552};
    static final int[] switchColors = {0, -16777216, -16777216, -16777216, -16777216, -16777216, -16777216, -1, -16777216, -16777216};
    /**
     * Every entry but index 7 holds the same value; the hint and switch tables also have a
     * different value at index 7.
     */
    static final int[] pressedColors = {-16777216, -16777216, -16777216, -16777216, -16777216, -16777216, -16777216, -1, -16777216, -16777216};
    static final int[] dividerColors = {0, -16777216, -16777216, -16777216, -16777216, -16777216, -16777216, -16777216, -16777216, -16777216};
    static final int[] menuColors = {0, -1439156168, -1439156168, -1439156168, -1439156168, -1439156168, -1439156168, -1439156168, -1439156168, -1439156168};
    static final int[] hintColors = {0, -16777216, -16777216, -16777216, -16777216, -16777216, -16777216, -1, -16777216, -16777216};
    /**
     * Holds the same 27 values as DarkTheme's table. ColorTheme reads positions such as 15 and 16
     * for primary and secondary text, 8 for the toolbar and 18 for the icon tint.
     */
    static final int[] highlightColors = {-10461088, -16777216, 855638016, -855310, -12303292, -1579033, -460552, -1776412, -12303292, -6250336, -5592406, -16777216, -16777216, -1442809641, -1426111488, -16777216, 1342177280, -570425344, -16738680, -13487566, -1, -256, -12303292, -1776412, -6250336, -7829368, -65536};
    static final int[] overlayColors = {-3355444, -12303292, -6250336, -12566464, -12566464, -16748906, -4697779, -1052689, -1, -1, -1};
    static final int[] rippleColors = {-13356237, -5592406, -4473925, -6710887, -1, 1140850688, -1};

    public DarkHighContrastTheme(Context context) {
        super(context);
    }

    /**
     * ColorTheme's constructor calls this before this class's constructor body runs, so it returns
     * a constant and must not read instance state.
     */
    @Override
    public boolean isDarkTheme() {
        return true;
    }

    @Override
    public int getCardBackground(int position) {
        return cardBackgroundColors[position];
    }

    @Override
    public int getIconColor(int position) {
        return iconColors[position];
    }

    @Override
    public int getHintColor(int position) {
        return hintColors[position];
    }

    @Override
    public int getSecondaryTextColor(int position) {
        return primaryColorsAlias[position];
    }

    @Override
    public int getDividerColor(int position) {
        return dividerColors[position];
    }

    @Override
    public int getHighlightColor(int position) {
        return highlightColors[position];
    }

    @Override
    public int getAccentColor(int position) {
        return accentColors[position];
    }

    @Override
    public int getStyleResId() {
        return R.style.Dark;
    }

    @Override
    public int getOverlayColor(int position) {
        return overlayColors[position];
    }

    @Override
    public int getMenuColor(int position) {
        return menuColors[position];
    }

    @Override
    public int getRippleColor(int position) {
        return rippleColors[position];
    }

    @Override
    public int getCheckColor(int position) {
        return checkColors[position];
    }

    @Override
    public int getSwitchColor(int position) {
        return switchColors[position];
    }

    @Override
    public int getPrimaryColor(int position) {
        return primaryColors[position];
    }

    @Override
    public int getPressedColor(int position) {
        return pressedColors[position];
    }
}
