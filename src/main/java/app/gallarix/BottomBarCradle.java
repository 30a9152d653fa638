/*
 * Builds the background drawable for a bottom bar, optionally with a curved cutout in its top edge
 * that cradles a floating button, and animates that cutout in and out. The constructor makes a
 * MaterialShapeDrawable, gives it a stroke and wraps it in a LayerDrawable. getDrawable hands out
 * the wrapper, while the tint setters and the animations act on the inner shape.
 */
package app.gallarix;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import com.sylalor.colornote.R;
import app.layout.DisplayUtils;
import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.shape.ShapeAppearanceModel;

public class BottomBarCradle {

    private Drawable container;
    private MaterialShapeDrawable shape;
    private boolean animated;

    public BottomBarCradle(Context context, boolean animated) {
        this.animated = animated;

        // The cutout fits a 50dp button with an 8dp gap and 20dp rounded corners; the trailing 0
        // passed below is the cradle's vertical offset.
        float fabSize = DisplayUtils.dpToPx(context, 50);
        float fabMargin = DisplayUtils.dpToPx(context, 8);
        float roundedCornerRadius = DisplayUtils.dpToPx(context, 20);
        if (animated) {
            com.google.android.material.bottomappbar.BottomAppBarTopEdgeTreatment cradle = new com.google.android.material.bottomappbar.BottomAppBarTopEdgeTreatment(fabMargin, roundedCornerRadius, 0);
            cradle.setFabDiameter(fabSize);
            ShapeAppearanceModel model = new ShapeAppearanceModel.Builder().setTopEdge(cradle).build();
            this.shape = new MaterialShapeDrawable(model);
        } else {
            // Without animation there is no edge treatment, so the bar is a plain rectangle and
            // hide and show return at once.
            this.shape = new MaterialShapeDrawable();
        }

        shape.setPaintStyle(Paint.Style.FILL_AND_STROKE);
        int borderSize = context.getResources().getDimensionPixelSize(R.dimen.list_fragment_divider_height);
        shape.setStrokeWidth(borderSize);
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{shape});
        // Negative insets push the left, right and bottom edges out by one border width, moving
        // the stroke on those sides outside the bounds so the top border is what shows.
        int inset = -borderSize;
        layerDrawable.setLayerInset(0, inset, 0, inset, inset);
        this.container = layerDrawable;
    }

    public void hide () {
        if (!animated) {
            return;
        }
        // Runs the interpolation from its current value down to 0, which flattens the cutout.
        // Because it starts from the current value, a hide during a half-done show carries on from
        // the present depth.
        ValueAnimator a = ValueAnimator.ofFloat(shape.getInterpolation(), 0);
        a.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                shape.setInterpolation((Float)animation.getAnimatedValue());
            }
        });
        a.start();
    }

    public void show () {
        if (!animated) {
            return;
        }
        // Same as hide, but heads toward 1, where the cutout is drawn at full size.
        ValueAnimator a = ValueAnimator.ofFloat(shape.getInterpolation(), 1);
        a.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                shape.setInterpolation((Float)animation.getAnimatedValue());
            }
        });
        a.start();
    }

    public Drawable getDrawable() {
        return container;
    }

    /**
     * Colours the fill only; the stroke colour is set by setTintColor.
     */
    public void setTint(int color) {
        shape.setTint(color);
    }

    public void setTintColor(int tintColor) {
        shape.setStrokeColor(ColorStateList.valueOf(tintColor));
    }
}
