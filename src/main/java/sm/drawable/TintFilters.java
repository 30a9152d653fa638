package sm.drawable;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;

public final class TintFilters {
	
	/**
	 * <p>Creates a new {@link android.graphics.ColorFilter} for tinting the specified
	 * {@code drawable} using the specified {@code tint} and {@code mode}.</p>
	 * 
	 * @param drawable The drawable to be tinted.
	 * @param tint Color state list value. May be {@code null}.
	 * @param mode Blending mode. May be {@code null}.
	 * @return null if can't tint, ColorFilter if could.
	 */
	public static PorterDuffColorFilter createTintFilter(Drawable drawable, ColorStateList tint, PorterDuff.Mode mode) {
		// Without both a tint and a mode no filter is built, and callers receive null.
		if (tint == null || mode == null) return null;
		
		// Uses the color matching the drawable's current state, falling back to transparent when
		// no state matches.
		int color = tint.getColorForState(drawable.getState(), Color.TRANSPARENT);
		return new PorterDuffColorFilter(color, mode);
	}
	
}
