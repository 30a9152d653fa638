/*
 * Saves a canvas layer with an alpha value, choosing the saveLayerAlpha overload by platform
 * level, and returns the save count that the Canvas call gives.
 */
package app.graphics;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.os.Build;

public class CanvasHelper {
	@SuppressLint({"NewApi", "WrongConstant"})
    public static int saveLayerAlpha(Canvas canvas, float left, float top,
        float right, float bottom, int alpha) {
        // Levels strictly above Lollipop use the overload without flags; Lollipop itself and older
        // levels pass the all-flag constant.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            return canvas.saveLayerAlpha(left, top, right, bottom, alpha);
        } else {
            return canvas.saveLayerAlpha(left, top, right, bottom, alpha,
                Canvas.ALL_SAVE_FLAG);
        }
    }
}
