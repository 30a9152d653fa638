/*
 * Nudges one theme colour toward a blend colour by an amount that grows with a distance, but only
 * when the theme turns the feature on. The constructor reads the flag, the blend and target
 * colours, and the display density once. applyIfEnabled checks the flag and the target before
 * calling blend.
 */
package sm.contrast;

import android.content.Context;
import android.graphics.Color;

import app.notify.ColorUtils;
import sm.color.ColorMath;
import sm.resources.ResourceIds.AttrIds;

public class ColorContrastHelper {
    private final int blendColor;
    private final boolean enabled;
    private final float density;
    private final int targetColor;

    public ColorContrastHelper(Context context) {
        this.enabled = ColorUtils.getBooleanAttr(context, AttrIds.contrastEnabled, false);
        this.blendColor = ColorUtils.resolveColor(context, AttrIds.blendColor, 0);
        this.targetColor = ColorUtils.resolveColor(context, AttrIds.targetColor, 0);
        this.density = context.getResources().getDisplayMetrics().density;
    }

    // Alpha grows logarithmically with the distance, capped at 1.
    public float computeAlpha(float distance) {
        if (density <= 0 || distance <= 0) return 0.0f;
        // The distance is divided by density first. For a distance equal to density, log1p(1) is
        // about 0.693, giving (2 + 3.12) / 100, about 0.051.
        return Math.min((2.0f + 4.5f * (float) Math.log1p(distance / density)) / 100.0f, 1.0f);
    }

    public int blend(int originalColor, float distance) {
        float alphaFactor = computeAlpha(distance);
        int originalAlpha = Color.alpha(originalColor);
        // Blends with alpha forced to 255 and then restores the original alpha, so only the colour
        // channels move.
        int opaqueOriginal = ColorMath.withAlpha(originalColor, 255);
        int mixed = androidx.core.graphics.ColorUtils.blendARGB(opaqueOriginal, blendColor, alphaFactor);
        return ColorMath.withAlpha(mixed, originalAlpha);
    }

    public int applyIfEnabled(int color, float distance) {
        if (!enabled) return color;
        if (!matchesTarget(color)) return color;
        return blend(color, distance);
    }

    private boolean matchesTarget(int color) {
        int withOpaqueAlpha = ColorMath.withAlpha(color, 255);
        return withOpaqueAlpha == targetColor;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
