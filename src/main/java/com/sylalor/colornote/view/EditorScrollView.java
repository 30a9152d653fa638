/*
 * NestedScrollView that passes true as the immediate flag for every child-rectangle request,
 * whatever the caller asked for, so the view jumps to the rectangle instead of scrolling smoothly.
 */
package com.sylalor.colornote.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.widget.NestedScrollView;

public class EditorScrollView extends NestedScrollView {

    public EditorScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Always scrolls to the requested rectangle immediately
    @Override
    public boolean requestChildRectangleOnScreen(View child, Rect rectangle, boolean immediate) {
        return super.requestChildRectangleOnScreen(child, rectangle, true);
    }

}
