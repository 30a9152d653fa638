/*
 * Image span that centres its drawable vertically against the text's font height instead of
 * sitting on the line bottom. getSize reports the drawable's right bound as its width and copies
 * the paint's font metrics, so the line keeps the text's height. draw places the image bottom at
 * the line bottom and then shifts it by half the difference between the image height and the font
 * height.
 */
package app.notify;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import java.lang.ref.WeakReference;

public class VerticalCenteredImageSpan extends ImageSpan {

    /**
     * A weak reference lets the drawable be collected; loadDrawable fetches it again through
     * getDrawable when the reference has been cleared.
     */
    private WeakReference<Drawable> cachedDrawable;

    public VerticalCenteredImageSpan(Drawable b) {
        super(b, ALIGN_BOTTOM);
    }

    private Drawable loadDrawable() {
        Drawable d = cachedDrawable != null ? cachedDrawable.get() : null;
        if (d == null) {
            d = getDrawable();
            cachedDrawable = new WeakReference<>(d);
        }
        return d;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text,
            int start, int end, float x,
            int top, int y, int bottom, Paint paint) {
        Drawable b = loadDrawable();
        canvas.save();
        int img_h = b.getIntrinsicHeight();
        int font_a = paint.getFontMetricsInt().ascent;
        int font_b = paint.getFontMetricsInt().descent;
        int transY = bottom - b.getBounds().bottom; // bottom of the line
        // Ascent is negative, so this is (image height - text height) / 2; e.g. an image of 20
        // with ascent -30 and descent 10 gives (20 - 10 - 30) / 2 = -10, which raises the image 10
        // pixels above bottom alignment.
        int paddingY = (img_h - font_b + font_a) / 2;
        canvas.translate(x, transY + paddingY);
        b.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end,
                   Paint.FontMetricsInt fm) {
        Drawable d = loadDrawable();

        Rect rect = d.getBounds();

        if (fm != null) {
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            // Copying the paint's own metrics stops a tall image from enlarging the line height.
            fm.ascent = fmPaint.ascent;
            fm.descent = fmPaint.descent;

            fm.top = fmPaint.top;
            fm.bottom = fmPaint.bottom;
        }

        // The width is the right edge of the bounds, which equals the image width when the bounds
        // start at 0.
        return rect.right;
    }
}
