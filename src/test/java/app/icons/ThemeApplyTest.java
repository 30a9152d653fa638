package app.icons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;

import com.sylalor.colornote.R;

import com.sylalor.colornote.activity.ThemeFragmentActivity;
import com.sylalor.colornote.data.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

import app.layout.AppSettings;
import app.layout.DisplayUtils;

@RunWith(RobolectricTestRunner.class)
public class ThemeApplyTest {

    /** The smallest screen on the app's themed base activity. */
    public static class Screen extends ThemeFragmentActivity {
        ColorTheme applied;

        @Override
        protected boolean supportsDynamicTheme() {
            return false;
        }

        @Override
        protected void applyTheme(ColorTheme theme, boolean lightStatusBar) {
        }

        @Override
        public void onThemeChanged(ColorTheme theme) {
            super.onThemeChanged(theme);
            applied = theme;
        }

        @Override
        protected void onKeyboardVisibilityChanged(boolean visible) {
        }
    }

    @Test
    public void darkThemeSetInPreferencesRecoloursOnResume() {
        ActivityController<Screen> controller = Robolectric.buildActivity(Screen.class).setup();
        Screen screen = controller.get();
        assertTrue(screen.applied instanceof LightTheme);

        PreferenceManager.getDefaultSharedPreferences(screen).edit()
                .putString(Preferences.THEME_NAME, AppSettings.THEME_DARK).commit();
        controller.pause().resume();

        assertTrue(screen.applied instanceof DarkTheme);
        assertEquals(screen.applied, AppSettings.getColorTheme(screen));
        assertTrue(screen.applied.getColor(5) != new LightTheme(screen).getColor(5));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void rawSvgIconDrawsItsPlaceholderShape() {
        Context context = RuntimeEnvironment.getApplication();
        Bitmap icon = ((BitmapDrawable) IconDrawableCache.getInstance(context).getTintIcon(R.raw.ic_about)).getBitmap();
        int size = DisplayUtils.dpToPx(context, 30);
        assertEquals(size, icon.getWidth());
        // ic_about is a filled circle: its centre is drawn, its corner is not.
        assertTrue(Color.alpha(icon.getPixel(size / 2, size / 2)) > 0);
        assertEquals(0, Color.alpha(icon.getPixel(0, 0)));
    }
}
