/*
 * Draws an icon resource into a new width-by-height ARGB bitmap, using AndroidSVG for raw
 * resources and the platform drawable otherwise. A feature flag then decides whether the image is
 * reduced to its alpha channel or recoloured with the tint. The intermediate bitmap is always
 * recycled, so the caller owns only the returned bitmap.
 */
package sm.svg;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

import sm.util.FeatureFlags;

/**
 * Renders an icon resource to a bitmap of the given size: res/raw SVGs through AndroidSVG, other
 * drawables by drawing them. With bitmap tinting the tint is baked in; otherwise the result is an
 * alpha mask (ALPHA_8) that the caller tints with a colour filter.
 */
public class SvgDecoder {

    public static Bitmap decode(Resources res, int resId, int tint, int width, int height)
            throws XmlPullParserException, IOException {
        Bitmap argb = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(argb);
        // Only resources stored under res/raw are treated as SVG; every other resource type goes
        // through getDrawable.
        if ("raw".equals(res.getResourceTypeName(resId))) {
            SVG svg;
            try {
                svg = SVG.getFromResource(res, resId);
            } catch (SVGParseException e) {
                // Parse failures are rethrown as XmlPullParserException, so callers handle the
                // same checked exceptions on both paths.
                throw new XmlPullParserException(e.getMessage());
            }
            svg.renderToCanvas(canvas, new RectF(0, 0, width, height));
        } else {
            Drawable drawable = res.getDrawable(resId, null);
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);
        }
        if (!FeatureFlags.usesBitmapTinting()) {
            Bitmap mask = argb.extractAlpha();
            argb.recycle();
            return mask;
        }
        Bitmap tinted = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        // SRC_IN keeps each pixel's alpha from the drawn icon and replaces its colour with the
        // tint, so a transparent background stays transparent.
        paint.setColorFilter(new PorterDuffColorFilter(tint, PorterDuff.Mode.SRC_IN));
        new Canvas(tinted).drawBitmap(argb, 0, 0, paint);
        argb.recycle();
        return tinted;
    }
}
