/*
 * Wraps a drawable and ignores a null color filter or a null tint list. Passing null therefore
 * never reaches the wrapped drawable and leaves its current filter or tint in place.
 */
package com.sylalor.colornote.view;

import android.content.res.ColorStateList;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;

import androidx.appcompat.graphics.drawable.DrawableWrapper;

class SafeTintDrawable extends DrawableWrapper {
    public SafeTintDrawable(Drawable drawable) {
        super(drawable);

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        if (colorFilter == null)
            return;
        super.setColorFilter(colorFilter);
    }

    @Override
    public void setTintList(ColorStateList tint) {
        if (tint == null)
            return;
        super.setTintList(tint);
    }
}
