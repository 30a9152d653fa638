/*
 * Fixed colour tables for the palette whose screens are dark. isDarkTheme returns false, so
 * ColorTheme's constructor takes R.color.light_extra_background as the base. Each getter indexes
 * one static array shared by all instances. Per-note tables are indexed by note colour index 0 to
 * 9, the highlight table by 27 screen roles, the overlay table by 11 and the ripple table by 7. An
 * index past a table's end throws ArrayIndexOutOfBoundsException.
 */
package app.icons;

import android.content.Context;

import com.sylalor.colornote.R;

public class LightTheme extends ColorTheme {
    /**
     * ColorTheme's find-in-note highlights keep only the colour channels of index 0 and replace
     * its alpha with their own.
     */
    static final int[] accentColors = {0, -1141692361, -1140874752, -1140861952, -1154567883, -1157599025, -1145293638, -1154272461, -1149798537, -1144206132};
    static final int[] cardBackgroundColors = {0, -16777216, -16777216, -16777216, -16777216, -16777216, -16777216, -16777216, -16777216, -16777216};
    static final int[] checkColors = {0, -24416, -20384, -460672, -4456517, -8083969, -3243288, -13421773, -3355444, -460552};
    static final int[] dividerColors = {0, -3355444, -3355444, -3355444, -3355444, -3355444, -3355444, -3355444, -3355444, -3355444};
    /**
     * Differs from the light-screen themes' hint tables at index 5, which here holds the same
     * value as index 7.
     */
    static final int[] hintColors = {0, -16777216, -16777216, -16777216, -16777216, -1, -16777216, -1, -16777216, -16777216};
    static final int[] highlightColors = {-8355712, -1, 872415231, -12303292, -4473925, -14606303, -13882324, -14540254, -4473925, -16777216, -13421773, -1, -2236963, -1442809641, -1426111488, -16777216, 1342177280, -1, -8336444, -1, -16777216, -65536, -4473925, -14277082, -16777216, -7829368, -65536};
    static final int[] iconColors = {0, -841673, -24064, -256, -13717195, -16748337, -4442950, -16777216, -7829368, -1};
    static final int[] menuColors = {0, -1429418804, -1429418804, -1429418804, -1429418804, -1429418804, -1429418804, -1429418804, -1429418804, -1429418804};
    static final int[] overlayColors = {-13092808, -12303292, -9408400, -3355444, -3355444, -16748906, -4697779, -14540254, -16777216, -16777216, -16777216};
    /**
     * Indexes 0 to 8 share one value and only index 9 differs, unlike the light-screen tables,
     * where index 7 is the odd one. ColorTheme's getTextColor and getColorOverride both read this
     * table.
     */
    static final int[] pressedColors = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -16777216};
    static final int[] primaryColors = {-13092808, -10084833, -7060732, -8357888, -16751104, -15649946, -11662984, -14145496, -8947849, -3092272};
    static final int[] rippleColors = {-13356237, -5592406, -4473925, -6710887, -1, 1140850688, -1};
    /**
     * Entries 1 to 9 are positive ints, so their alpha byte is below 0x80 and secondary text here
     * is drawn translucent; index 0 is 0.
     */
    static final int[] secondaryTextColors = {0, 1358888960, 1358921472, 1358954240, 1715635299, 1712872117, 1720385791, 1715749956, 1720223880, 1724697804};
    static final int[] switchColors = {0, -16777216, -16777216, -16777216, -16777216, -16777216, -16777216, -1, -16777216, -16777216};

    public LightTheme(Context context) {
        super(context);
    }

    /**
     * Returns a constant because ColorTheme's constructor calls it before this subclass has
     * finished construction.
     */
    @Override
    public boolean isDarkTheme() {
        return false;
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

    @Override
    public int getStyleResId() {
        return R.style.Light;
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
