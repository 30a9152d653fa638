/*
 * Drives the Settings activity through its preference fragment and checks that values set there
 * reach the Preferences store and feed AppSettings. The first test changes the theme and font size
 * and expects a new, dark ColorTheme object. The second opens a nested screen, checks that the
 * title follows it, stores a list value, and goes back to the root title. Each lookup goes through
 * shown, which idles the main looper before finding the fragment that is in the container at that
 * moment.
 */
package sm.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.SeekBarPreference;

import com.sylalor.colornote.R;
import com.sylalor.colornote.activity.Settings;
import com.sylalor.colornote.data.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.icons.ColorTheme;
import app.layout.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Idling first lets pending fragment transactions commit. After a click that opens a nested
     * screen, the lookup therefore returns the new fragment and not the old one.
     */
    private static SettingsFragment shown(Settings settings) {
        shadowOf(Looper.getMainLooper()).idle();
        return (SettingsFragment) settings.getSupportFragmentManager().findFragmentById(R.id.preference_container);
    }

    @Test
    public void themeChosenInSettingsIsStoredAndGivesANewColorTheme() {
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        ColorTheme before = AppSettings.getColorTheme(settings);
        // Two reads with nothing changed return the same object, which makes the later
        // assertNotSame show that the theme change built a new one.
        assertSame(before, AppSettings.getColorTheme(settings));

        ListPreference theme = shown(settings).findPreference(Preferences.THEME_NAME);
        theme.setValue(AppSettings.THEME_DARK);
        SeekBarPreference font = shown(settings).findPreference(Preferences.FONT_SIZE);
        font.setValue(24);

        assertEquals(AppSettings.THEME_DARK, Preferences.getThemeName(settings));
        assertEquals(24, Preferences.getFontSize(settings));
        ColorTheme after = AppSettings.getColorTheme(settings);
        assertNotSame(before, after);
        assertFalse(after.isLight());
        // The same palette index read from both themes must give different colours.
        assertNotEquals(before.getColor(5), after.getColor(5));
    }

    @Test
    public void nestedScreenOpensOnItsRootAndStoresListValuesAsInts() {
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        Preference display = shown(settings).findPreference("pref_screen_display");
        display.performClick();

        SettingsFragment nested = shown(settings);
        assertEquals("pref_screen_display", nested.getPreferenceScreen().getKey());
        assertEquals(display.getTitle(), settings.getTitle());
        ListPreference textSize = nested.findPreference(Preferences.TEXT_SIZE);
        // The list stores the string "2". getTextSizeMode reads it back as the int 2, while the
        // preference itself still reports the string.
        textSize.setValue("2");
        assertEquals(2, Preferences.getTextSizeMode(settings));
        assertEquals("2", textSize.getValue());

        // Back pops the nested screen, and idling lets the pop finish before the title is read.
        settings.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(settings.getString(R.string.preference_title_memo_settings), settings.getTitle());
    }
}
