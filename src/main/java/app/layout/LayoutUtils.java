/*
 * Reads the user's layout setting from Preferences; isCompact is true only for the value 1, and
 * any other value means not compact.
 */
package app.layout;

import android.content.Context;

import com.sylalor.colornote.data.Preferences;

/** Layout choices the user makes in the settings. */
public class LayoutUtils {
    /** Whether the compact layout setting (1) is chosen. */
    public static boolean isCompact(Context context) {
        return Preferences.getLayoutSetting(context) == 1;
    }
}
