/*
 * Fixed colour tables for the palette whose screens are light (isDarkTheme returns true, see
 * ColorTheme). Every getter indexes one static array, and ColorTheme maps its named roles, such as
 * getNoteColor and getTextPrimary, onto these lookups. Per-note tables have ten entries indexed by
 * note colour index, the highlight table 27, the overlay table 11 and the ripple table 7. Any
 * other position throws ArrayIndexOutOfBoundsException. The arrays are static, so all instances
 * share them.
 */
package app.icons;

import android.content.Context;

import com.sylalor.colornote.R;

public class DarkTheme extends ColorTheme {
    /**
     * ColorTheme's find-in-note highlights take getAccentColor(0) and change only its alpha, so
     * their colour channels come from this index-0 entry.
     */
    static final int[] accentColors = {0, -1752251, -24064, -8192, -9453008, -16748337, -8702531, -16777216, -7829368, -1513240};
    static final int[] cardBackgroundColors = {0, -6167, -5161, -1861, -1640229, -1513217, -990977, -3355444, -1118482, -1};
    static final int[] checkColors = {0, -24416, -20384, -460672, -4456517, -8083969, -3243288, -13421773, -3355444, -460552};
    static final int[] dividerColors = {0, -16777216, -16777216, -16777216, -16777216, -16777216, -16777216, -16777216, -16777216, -16777216};
    static final int[] hintColors = {0, -16777216, -16777216, -16777216, -16777216, -16777216, -16777216, -1, -16777216, -16777216};
    static final int[] highlightColors = {-10461088, -16777216, 855638016, -855310, -12303292, -1579033, -460552, -1776412, -12303292, -6250336, -5592406, -16777216, -16777216, -1442809641, -1426111488, -16777216, 1342177280, -570425344, -16738680, -13487566, -1, -256, -12303292, -1776412, -6250336, -7829368, -65536};
    static final int[] iconColors = {0, -1752251, -24064, -8192, -9453008, -16748337, -8702531, -16777216, -7829368, -1};
    static final int[] menuColors = {0, -1439156168, -1439156168, -1439156168, -1439156168, -1439156168, -1439156168, -1439156168, -1439156168, -1439156168};
    static final int[] overlayColors = {-3355444, -12303292, -6250336, -12566464, -12566464, -16748906, -4697779, -1052689, -1, -1, -1};
    static final int[] pressedColors = {-16777216, -16777216, -16777216, -16777216, -16777216, -16777216, -16777216, -1, -16777216, -16777216};
    static final int[] primaryColors = {-657931, -625280, -22444, -664986, -6892440, -8083969, -4945954, -13421773, -3355444, -986896};
    static final int[] rippleColors = {-13356237, -5592406, -4473925, -6710887, -1, 1140850688, -1};
    /**
     * Differs from primaryColors only at index 0, which holds 0 here, and at index 3.
     */
    static final int[] secondaryTextColors = {0, -625280, -22444, -1256960, -6892440, -8083969, -4945954, -13421773, -3355444, -986896};
    static final int[] switchColors = {0, -16777216, -16777216, -16777216, -16777216, -16777216, -16777216, -1, -16777216, -16777216};

    /**
     * The constructor only forwards. ColorTheme's constructor picks the base colour from
     * isDarkTheme, which is why that method returns a constant and reads no instance state.
     */
    public DarkTheme(Context context) {
        super(context);
    }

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

    /**
     * Reads its own table, unlike DarkHighContrastTheme, whose secondary text reuses the note
     * colours.
     */
    @Override
    public int getSecondaryTextColor(int position) {
        return secondaryTextColors[position];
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

    /**
     * Shares R.style.Dark with DarkHighContrastTheme; the two classes differ only in their colour
     * tables.
     */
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
