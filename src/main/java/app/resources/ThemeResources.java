/*
 * Exposes the app's dialog theme attribute id as a static constant.
 */
package app.resources;

import com.sylalor.colornote.R;

/** Theme attributes resolved by the app's dialogs. */
public class ThemeResources {
    public static final int dialogTheme = R.attr.dialogTheme;
}
