/*
 * Wraps a view's context in the theme named by its style's themeOverlay attribute, then layers any
 * theme set directly in the view attributes on top. createThemedContext reads the overlay using
 * the given default style attribute and resource, while getThemeOverlay reads android:theme and
 * the app theme attribute.
 */
package sm.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

import sm.resources.ResourceIds;

public class ThemeOverlays {
	private static final int[] THEME_ATTRS = new int[] { android.R.attr.theme,
			ResourceIds.AttrIds.theme };
	private static final int[] OVERLAY_ATTRS = new int[] { ResourceIds.AttrIds.themeOverlay };

	private static int getThemeOverlay(Context context, AttributeSet attrs) {
		TypedArray array = context.obtainStyledAttributes(attrs, THEME_ATTRS);
		int themeId = array.getResourceId(0, 0);
		int overlayId = array.getResourceId(1, 0);
		array.recycle();
		// A style in android:theme wins; the app theme attribute is used only when android:theme
		// is absent or zero.
		return themeId != 0 ? themeId : overlayId;
	}

	private static int getDefStyleResId(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {
		TypedArray array = context.obtainStyledAttributes(attrs, OVERLAY_ATTRS,
				defStyleAttr, defStyleRes);
		int overlayTheme = array.getResourceId(0, 0);
		array.recycle();
		return overlayTheme;
	}

	/** Wraps the context in the overlay theme from the style attributes, unless it is already applied. */
	public static Context createThemedContext(Context context,
			AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		// Zero means no overlay was found, and the original context is returned unchanged.
		int themeId = getDefStyleResId(context, attrs, defStyleAttr, defStyleRes);

		// Skip re-applying the resource if that theme is already applied.
		final boolean skip = (context instanceof ContextThemeWrapper)
				&& (((ContextThemeWrapper) context).getThemeResId() == themeId);

		// The skip test recognizes only the AppCompat ContextThemeWrapper; such a context already
		// using the same theme id is returned as is.
		if (themeId != 0 && !skip) {
			Context themedContext = new ContextThemeWrapper(context, themeId);

			int themeOverlayId = getThemeOverlay(context, attrs);
			if (themeOverlayId != 0) {
				// Passing true forces these attributes to replace values the overlay already set.
				themedContext.getTheme().applyStyle(themeOverlayId, true);
			}
			return themedContext;
		}
		return context;
	}
}
