/*
 * Static sRGB helpers on Android's packed ARGB ints: converting CIE XYZ on a 0–100 scale to an
 * opaque color, alpha-compositing one color over another, and replacing a color's alpha. Channel
 * values are computed in double or int arithmetic and brought back into 0–255 by clamping or
 * integer division.
 */
package sm.color;

import android.graphics.Color;

/**
 * Utility methods to apply color modifications.
 */
public final class ColorMath {
    private static final ThreadLocal<double[]> xyzBuffer = new ThreadLocal<>();

    /**
     * Converts a CIE XYZ color to an opaque sRGB color.
     */
    public static int xyzToColor(double X, double Y, double Z) {
        // The matrix maps XYZ to linear sRGB, and dividing by 100 expects inputs on a 0–100 scale;
        // for example, X=95.047, Y=100, Z=108.883 gives r close to 1.0.
        double r = (3.2406 * X + -1.5372 * Y + -0.4986 * Z) / 100;
        double g = (-0.9689 * X + 1.8758 * Y + 0.0415 * Z) / 100;
        double b = (0.0557 * X + -0.204 * Y + 1.057 * Z) / 100;

        // The sRGB transfer curve scales values at or below 0.0031308 by 12.92 and raises larger
        // ones to the 1/2.4 power; 1.0 maps to 1.055 - 0.055 = 1.0.
        r = r > 0.0031308 ? 1.055 * Math.pow(r, 1 / 2.4) - 0.055 : 12.92 * r;
        g = g > 0.0031308 ? 1.055 * Math.pow(g, 1 / 2.4) - 0.055 : 12.92 * g;
        b = b > 0.0031308 ? 1.055 * Math.pow(b, 1 / 2.4) - 0.055 : 12.92 * b;

        // Out-of-gamut results below 0 or above 1 are clamped to 0 or 255 after rounding.
        int ir = clampChannel((int)Math.round(r * 255.0), 0, 255);
        int ig = clampChannel((int)Math.round(g * 255.0), 0, 255);
        int ib = clampChannel((int)Math.round(b * 255.0), 0, 255);

        return Color.rgb(ir, ig, ib);
    }

    public static int compositeColors(int fg, int bg) {
        int bgAlpha = Color.alpha(bg);
        int fgAlpha = Color.alpha(fg);

        // The result alpha is 255 minus the product of both transparencies, so two alphas of 128
        // give 255 - 127*127/255 = 192.
        int a = compositeAlpha(fgAlpha, bgAlpha);

        int r = compositeChannel(Color.red(fg), fgAlpha, Color.red(bg), bgAlpha, a);
        int g = compositeChannel(Color.green(fg), fgAlpha, Color.green(bg), bgAlpha, a);
        int b = compositeChannel(Color.blue(fg), fgAlpha, Color.blue(bg), bgAlpha, a);

        return Color.argb(a, r, g, b);
    }

    private static int compositeAlpha(int fgAlpha, int bgAlpha) {
        return 0xFF - (((0xFF - bgAlpha) * (0xFF - fgAlpha)) / 0xFF);
    }

    private static int compositeChannel(int fg, int fgA, int bg, int bgA, int a) {
        // A zero result alpha only occurs when both alphas are 0; channels are then 0, and the
        // division below is never reached.
        if (a == 0) return 0;
        // Alpha-weighted average with the background scaled by what the foreground leaves
        // uncovered; integer division truncates.
        return ((0xFF * fg * fgA) + (bg * bgA * (0xFF - fgA))) / (a * 0xFF);
    }

    private static int clampChannel(int component, int min, int max) {
        final int clamped;
        if (component < min) {
            clamped = min;
        } else {
            clamped = Math.min(component, max);
        }
        return clamped;
    }

    public static int withAlpha(int color, int alpha) {
        if (alpha < 0 || alpha > 255) {
            throw new IllegalArgumentException("alpha must be between 0 and 255.");
        }
        // Keeps the RGB bits and puts the range-checked alpha into the top byte.
        return (color & 0x00ffffff) | (alpha << 24);
    }
}
