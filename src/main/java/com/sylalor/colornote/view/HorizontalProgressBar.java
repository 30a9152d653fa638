/*
 * View that uses a ProgressDrawable as its background and runs its animation only while both this
 * view and the view whose visibility changed are VISIBLE.
 */
package com.sylalor.colornote.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import app.gallarix.ProgressDrawable;

public class HorizontalProgressBar extends View{

    ProgressDrawable progressDrawable;
    public HorizontalProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressDrawable = new ProgressDrawable(context, this);
        setBackgroundDrawable(progressDrawable);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Guards against calls that arrive before the constructor has assigned progressDrawable.
        if (progressDrawable == null) {
            return;
        }
        // Also called when an ancestor's visibility changes, in which case the visibility argument
        // is that ancestor's.
        boolean shouldStart = getVisibility() == VISIBLE && visibility == VISIBLE;
        if (shouldStart) {
            progressDrawable.start();
        } else {
            progressDrawable.stop();
        }

    }

    public void setProgressBarColor(int color) {
        progressDrawable.setColorSchemeColors(color);
        // Also sets the drawable's alpha factor to 0.26 on every color change.
        progressDrawable.setAlphaFactor(0.26f);
    }
}
