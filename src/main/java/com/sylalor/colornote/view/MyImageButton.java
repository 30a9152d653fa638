/*
 * An image button that shows a toast with its title string on long click, and that drops layout
 * requests while a block flag is set.
 */
package com.sylalor.colornote.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageButton;

import app.layout.DisplayUtils;
import sm.util.Toaster;

public class MyImageButton extends AppCompatImageButton {
    int messageRes;
    boolean blockLayout;

    public MyImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public void requestLayout() {
        // While blockLayout is true, layout requests are dropped, not deferred; clearing the flag
        // does not replay them.
        if (!blockLayout) {
            super.requestLayout();
        }
    }

    /**
     * A resource id of 0 removes the long-click listener; any other id installs one that shows the
     * title toast and consumes the long click.
     */
    public void setTitle(int id) {
        this.messageRes = id;
        if (id == 0) {
            this.setOnLongClickListener(null);
        } else {
            this.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View imageButton) {
                    showTitleToast();
                    return true;
                }
            });
        }
    }

    void showTitleToast() {
        // The toast is anchored top-left at the button's left edge minus 120 dp and at its bottom
        // edge, both in the parent's coordinates.
        Toast toast = Toaster.makeText(getContext(), messageRes, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP | Gravity.LEFT
                , getLeft() - DisplayUtils.dpToPx(getContext(), 120)
                , getBottom());
        toast.show();
    }

    public void setBlockLayout(boolean block) {
        this.blockLayout = block;

    }
}
