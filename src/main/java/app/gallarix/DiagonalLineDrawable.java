/*
 * Wraps another Drawable and draws a straight line across it, from the top-right to the
 * bottom-left corner of its bounds. Size, opacity, bounds, alpha and color filter are all handed
 * to the inner drawable. Alpha and filter changes therefore leave the line's Paint untouched.
 */
package app.gallarix;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class DiagonalLineDrawable extends Drawable {

	Drawable inner;
	Paint linePaint;
	
	public DiagonalLineDrawable(Drawable inner, int color, float density) {
		this.inner = inner;
		linePaint = new Paint();
		linePaint.setColor(color);
		// The stroke width equals density, so a density of 2.0 gives a 2-pixel line.
		linePaint.setStrokeWidth(density);
	}
	
	@Override
	public void draw(Canvas canvas) {
		inner.draw(canvas);
		// draw '/'
		canvas.drawLine(getBounds().width(), 0, 0, getBounds().height(), linePaint);
	}

	@Override
	public int getIntrinsicHeight() {
		return inner.getIntrinsicHeight();
	}

	@Override
	public int getIntrinsicWidth() {
		return inner.getIntrinsicWidth();
	}

	@Override
	public int getOpacity() {
		return inner.getOpacity();
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		inner.setBounds(bounds);
	}

	@Override
	public void setAlpha(int alpha) {
		inner.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		inner.setColorFilter(cf);
	}
}
