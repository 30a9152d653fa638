/*
 * RelativeLayout that reports a layout request as pending on every call, whatever its real layout
 * state.
 */
package com.sylalor.colornote.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class BlockRequestRelativeLayout extends RelativeLayout {

    public BlockRequestRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isLayoutRequested() {
        return true;
    }
}
