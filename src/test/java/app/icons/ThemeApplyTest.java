/*
 * Robolectric test that starts the main screen in its default light theme and then switches the
 * saved theme to dark. After a pause and resume, it checks that the list background turned dark
 * and that the header title still meets the contrast minimum.
 */
package app.icons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import com.sylalor.colornote.R;
import com.sylalor.colornote.activity.Main;
import com.sylalor.colornote.data.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.layout.AppSettings;
import sm.fragments.NoteListFragment;

@RunWith(RobolectricTestRunner.class)
public class ThemeApplyTest {

    private static int background(Main main) {
        // The list page is looked up by its fragment tag, "PAGE" plus Main.PAGE_LIST.
        NoteListFragment list = (NoteListFragment) main.getSupportFragmentManager().findFragmentByTag("PAGE" + Main.PAGE_LIST);
        View screen = list.getScreen();
        // The cast requires the screen background to be a ColorDrawable, or the test fails with
        // ClassCastException.
        return ((ColorDrawable) screen.getBackground()).getColor();
    }

    /** The list header's title ("All colors": the sort mode) reads on the header's ground. */
    private static void assertHeaderTitleReads(Main main) {
        int ground = ((ColorDrawable) main.findViewById(R.id.header).getBackground()).getColor();
        int title = ((TextView) main.findViewById(R.id.header_title)).getCurrentTextColor();
        // 4.5 is the WCAG AA contrast minimum for normal-size text.
        assertTrue(ColorUtils.calculateContrast(title, ground) > 4.5);
    }

    @Test
    public void darkThemeChosenInTheSettingsRecoloursTheMainScreenOnResumeAndTheHeaderTitleReads() {
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup().visible();
        Main main = controller.get();
        // Idling runs the work posted to the main thread, so layout and theming are done before
        // anything is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppSettings.getColorTheme(main).isLight());
        // Luminance above 0.5 counts as a light background, and below 0.5 as dark.
        assertTrue(ColorUtils.calculateLuminance(background(main)) > 0.5);
        assertHeaderTitleReads(main);

        // commit writes synchronously, so the new theme is stored before the resume reads it.
        PreferenceManager.getDefaultSharedPreferences(main).edit()
                .putString(Preferences.THEME_NAME, AppSettings.THEME_DARK).commit();
        // Only pause and resume, with no recreate, so the recolouring must happen on resume.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();

        ColorTheme theme = AppSettings.getColorTheme(main);
        assertFalse(theme.isLight());
        // The list background must equal the dark theme's colour at index 5.
        assertEquals(theme.getColor(5), background(main));
        assertTrue(ColorUtils.calculateLuminance(background(main)) < 0.5);
        assertHeaderTitleReads(main);
    }
}
