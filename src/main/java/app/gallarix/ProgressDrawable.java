/*
 * Draws an indeterminate horizontal progress bar: a track at adjustable alpha, plus two rectangles
 * that slide across it and change colour on every cycle. The motion comes from an Animation
 * started on the host view. Its applyTransformation feeds position and width values into
 * RingDrawer, which stores them and, through the callback, invalidates this drawable so draw()
 * repaints with them. start() and stop() both reset the colour index and segment state. The
 * intrinsic size is 320 by 10 dp.
 */
package app.gallarix;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import java.util.ArrayList;

public class ProgressDrawable extends Drawable implements Animatable {

    private double width;
    private double height;
    private final RingDrawer ring;
    private final int[] colorScheme;
    /**
     * Host view that runs the animation; start() and stop() act on it directly.
     */
    private View view;

    private Resources resources;
    private final Callback callback;

    private Animation animation;
    private final ArrayList<Animation> animations;
    private static final Interpolator linearInterpolator = new LinearInterpolator();
    private static final Interpolator firstHalfInterpolator = new FirstHalfInterpolator();
    private static final Interpolator secondHalfInterpolator = new SecondHalfInterpolator();

    public ProgressDrawable(Context context, final View v) {
        // Gray is the only colour until setColorSchemeColors replaces the list.
        colorScheme = new int[]{Color.GRAY};
        // Forwards redraw and scheduling requests to this drawable.
        callback = new Callback() {
            @Override
            public void invalidateDrawable(Drawable d) {
                invalidateSelf();
            }

            @Override
            public void scheduleDrawable(Drawable d, Runnable what, long when) {
                scheduleSelf(what, when);
            }

            @Override
            public void unscheduleDrawable(Drawable d, Runnable what) {
                unscheduleSelf(what);
            }
        };
        view = v;
        resources = context.getResources();
        ring = new RingDrawer(callback);
        ring.setColorSchemeColors(colorScheme);

        initSizes();
        createAnimation();

        animations = new ArrayList<>();
    }

    private void initSizes() {
        final RingDrawer ring = this.ring;
        final DisplayMetrics metrics = resources.getDisplayMetrics();
        final float screenDensity = metrics.density;

        // Density converts dp to pixels; a density-2 screen gives 640 by 20, truncated to int by
        // the intrinsic size getters.
        this.width = 320 * screenDensity;
        this.height = 10 * screenDensity;

        ring.setColorIndex(0);
    }

    private void createAnimation() {
        final RingDrawer ring = this.ring;
        Animation animation = new Animation() {
            @Override
            public void applyTransformation(float interpolatedTime, Transformation t) {
                // fir runs from 0 to 1 over the first two thirds of each cycle and sec over the
                // second half, so the two segments move at overlapping times.
                float fir = firstHalfInterpolator.getInterpolation(interpolatedTime);
                float sec = secondHalfInterpolator.getInterpolation(interpolatedTime);
                // These are width factors: the leading segment widens from 0.5 to 1.5 times the
                // bar width and the trailing one narrows from 0.8 to 0.4.
                float start = 1.0f * firstHalfInterpolator.getInterpolation(interpolatedTime) + 0.5f;
                float end = 0.8f - 0.4f * secondHalfInterpolator.getInterpolation(interpolatedTime);
                // Trim values are the slide positions and rotation values the widths used by
                // drawSegment; each setter invalidates, so every frame requests a redraw.
                ring.setTrim(fir, sec);
                ring.setRotation(start, end);
            }
        };
        // The outer clock is linear and loops forever, so all easing comes from the two custom
        // interpolators; each 1333 ms cycle restarts at position 0.
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.RESTART);
        animation.setInterpolator(linearInterpolator);
        animation.setDuration(1333);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // At the cycle boundary both segments sit outside the bar (position 0 or 1), so
                // the colour change is not seen mid-slide.
                ring.nextColor();
            }
        });
        this.animation = animation;
    }

    public void setColorSchemeColors(int... colors) {
        ring.setColorSchemeColors(colors);
        ring.setColorIndex(0);
    }

    @Override
    public void draw(Canvas canvas) {
        final Rect bounds = getBounds();

        // The save/restoreToCount pair keeps any canvas state changed while drawing from leaking
        // to the caller.
        final int saveCount = canvas.save();

        final RingDrawer ring = this.ring;
        ring.draw(canvas, bounds);

        canvas.restoreToCount(saveCount);
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        ring.applyColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public boolean isRunning() {
        final ArrayList<Animation> animations = this.animations;
        final int len = animations.size();
        for (int i = 0; i < len; i++) {
            final Animation animation = animations.get(i);
            if (animation.hasStarted() && !animation.hasEnded()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void start() {
        // Non-zero trim means frames have already moved the segments, so a repeated start is
        // ignored; stop() zeroes the trim so a later start works.
        if (ring.hasTrim()) {
            return;
        }

        animation.reset();
        ring.setColorIndex(0);
        ring.reset();
        // The animation is driven through the host view rather than a separate timer.
        view.startAnimation(animation);
    }

    @Override
    public void stop() {

        // Clearing the view animation halts applyTransformation calls; the reset that follows
        // zeroes the trim so the next start() is not skipped.
        view.clearAnimation();
        ring.setColorIndex(0);
        ring.reset();
    }

    public void setAlphaFactor(float alpha) {
        ring.setAlphaFactor(alpha);
    }

    @Override
    public int getIntrinsicHeight() {
        return (int) this.height;
    }

    @Override
    public int getIntrinsicWidth() {
        return (int) this.width;
    }


    /**
     * Squishes the interpolation curve into the second half of the animation.
     */
    private static class SecondHalfInterpolator extends AccelerateDecelerateInterpolator {
        @Override
        public float getInterpolation(float input) {
            // Input stays 0 up to 0.5, then is stretched; for example, 0.75 becomes 0.5, which the
            // accelerate-decelerate curve maps to 0.5.
            return super.getInterpolation(Math.max(0, (input - 0.5f) * 2));
        }
    }

    /**
     * Squishes the interpolation curve into the first part of the animation.
     */
    private static class FirstHalfInterpolator extends AccelerateDecelerateInterpolator {
        @Override
        public float getInterpolation(float input) {
            // Input is scaled by 1.5 and capped, so the curve completes at 2/3 and holds 1 for the
            // rest of the cycle; for example, 0.5 becomes 0.75.
            return super.getInterpolation(Math.min(1, input * 3 / 2));
        }
    }

    private static class RingDrawer {
        private int[] colors;
        private final RectF bounds = new RectF();
        private final Paint paint = new Paint();
        private final Drawable.Callback callback;

        /**
         * Slide positions from 0 to 1 of the two segments; both are zero after a reset until a
         * frame moves them.
         */
        private float startTrim = 0.0f;
        private float endTrim = 0.0f;
        /**
         * Segment widths as fractions of the bar width.
         */
        private float startRotation = 0.0f;
        private float endRotation = 0.0f;
        private int colorIndex;

        /**
         * Track opacity factor; it is 0 by default, so the track is invisible until setAlphaFactor
         * raises it.
         */
        private float alpha;

        public RingDrawer(Callback callback) {
            this.callback = callback;
            paint.setStyle(Paint.Style.FILL);
        }

        private void drawSegment(Canvas canvas, Rect bound, float start, float end) {
            RectF arcBounds = bounds;

            // The segment is width times end wide; its left edge moves from one segment-width left
            // of the bounds at start 0 to the right edge at start 1. For example, width 100, end
            // 0.5 and start 0.5 give left 25 and right 75.
            arcBounds.set(bound.left - (bound.right - bound.left) * end + start * (bound.right - bound.left + (bound.right - bound.left) * end), bound.top, bound.left - (bound.right - bound.left) * end + start * (bound.right - bound.left + (bound.right - bound.left) * end) + (bound.right - bound.left) * end, bound.bottom);
            paint.setColor(colors[colorIndex]);

            canvas.drawRect(arcBounds, paint);
        }

        public void draw(Canvas canvas, Rect bound) {
            // The track uses the paint's current colour at 255 times the factor (0.5 gives 127);
            // alpha is set back to opaque before the segments are drawn.
            paint.setAlpha((int) (255 * this.alpha));
            canvas.drawRect(bound, paint);
            paint.setAlpha(255);

            drawSegment(canvas, bound, startTrim, startRotation);
            drawSegment(canvas, bound, endTrim, endRotation);
        }

        void reset() {
            setTrim(0, 0);
            setRotation(0, 0);
        }

        void setRotation(float start, float end) {
            startRotation = start;
            endRotation = end;
            invalidate();
        }

        void applyColorFilter(ColorFilter filter) {
            paint.setColorFilter(filter);
            invalidate();
        }

        /**
         * Set the colors the progress bar is drawn with.
         */
        void setColorSchemeColors(int[] colorSchemeColors) {
            colors = colorSchemeColors;
            // Reset the color index
            setColorIndex(0);
        }

        void setTrim(float start, float end) {
            startTrim = start;
            endTrim = end;
            invalidate();
        }

        private void invalidate() {
            // The outer callback ignores its drawable argument and invalidates the
            // ProgressDrawable, so passing null is enough.
            callback.invalidateDrawable(null);
        }

        public void nextColor() {
            // Wraps around the list; colors must hold at least one entry, or the modulo divides by
            // zero.
            colorIndex = (colorIndex + 1) % (colors.length);
        }

        public boolean hasTrim() {
            return startTrim != 0.0f || endTrim != 0.0f;
        }

        public void setAlphaFactor(float alpha) {
            this.alpha = alpha;
        }

        public void setColorIndex(int index) {
            this.colorIndex = index;
        }
    }
}
