/*
 * A checkable relative layout that keeps focus away from its children and does not pass its
 * pressed or selected state down to them.
 */
package com.sylalor.colornote.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

public class NoChildFocusRelativeLayout extends CheckableRelativeLayout {

    public NoChildFocusRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
    }

    @Override
    protected void dispatchSetPressed(boolean pressed) {
        // pressed state is not passed on to children
    }

    @Override
    public void dispatchSetSelected(boolean selected) {

    };

}
