/*
 * A ViewPager whose paging by touch and by key can be switched off with disableSwipe and back on
 * with enableSwipe. It reports, rather than throws, some exceptions from touch handling and
 * drawing.
 */
package com.sylalor.colornote.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import sm.log.ErrorReporter;

public class MyViewPager extends ViewPager {
    private boolean swipeDisabled;

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            // With swiping disabled, touches are neither taken from children nor consumed by the
            // pager. IllegalArgumentException is reported and the touch counts as not handled.
            return swipeDisabled ? false : super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            ErrorReporter.defaultReport()
                    .flagged().message("ViewPager Bug 1").exception(e).send();
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return swipeDisabled ? false : super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            ErrorReporter.defaultReport()
                    .flagged().message("ViewPager Bug 2").exception(e).send();
        }
        return false;
    }

    @Override
    public void draw(Canvas canvas) {
        try {
            // A NullPointerException while drawing is reported, and the frame keeps only what was
            // drawn before it.
            super.draw(canvas);
        } catch (NullPointerException e) {
            ErrorReporter.defaultReport()
                    .flagged().message("ViewPager Bug 3").exception(e).send();
        }
    }

    @Override
    public boolean executeKeyEvent(KeyEvent event) {
        // Disabling swipe also stops key-driven page changes, because executeKeyEvent then returns
        // false without acting.
        return swipeDisabled ? false : super.executeKeyEvent(event);
    }

    public void disableSwipe() {
        swipeDisabled = true;
    }

    public void enableSwipe() {
        swipeDisabled = false;
    }
}
