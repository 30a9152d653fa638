package com.sylalor.colornote.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.RelativeLayout;

/**
 * RelativeLayout that acts as a Checkable and can paint a foreground drawable over its children.
 * Check changes go to a single optional listener.
 */
public class CheckableRelativeLayout extends RelativeLayout implements Checkable {
    boolean checked;

    /**
     * Reused on each draw so that drawing does not allocate a new Rect.
     */
    final Rect drawBounds = new Rect();

    Drawable foregroundDrawable;

    CheckedChangeListener listener;

    public CheckableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void draw(Canvas canvas) {
        // The foreground is painted after super.draw, so it sits on top of the children and
        // stretches over the view's full size.
        super.draw(canvas);
        if (foregroundDrawable != null) {
            drawBounds.set(0, 0, getWidth(), getHeight());
            foregroundDrawable.setBounds(drawBounds);
            foregroundDrawable.draw(canvas);
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setChecked(boolean checked) {
        // The listener is called on every call, even when the value does not change, and the view
        // is not invalidated here.
        this.checked = checked;
        if (listener != null) {
            listener.onCheckedChanged(checked);
        }
    }

    public void setForegroundDrawable(Drawable drawable) {
        this.foregroundDrawable = drawable;
        // Invalidates so the new foreground is painted on the next draw.
        invalidate();
    }

    public void setListener(CheckedChangeListener listener) {
        this.listener = listener;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void toggle() {
        setChecked(!isChecked());
    }

    public interface CheckedChangeListener {
        public void onCheckedChanged(boolean isChecked);
    }
}
