/*
 * Sets up the edit text with guarded spannable and editable factories, plus a custom selection
 * callback when the flag allows it. When the layout flag is on, every layout pass is treated as
 * changed, and a new layout is requested whenever the line count changes.
 */
package com.sylalor.colornote.view;

import android.content.Context;
import android.util.AttributeSet;

import sm.util.FeatureFlags;
import app.gallarix.GuardedEditableFactory;
import app.gallarix.GuardedSpannableFactory;

public class ColorNoteEditText extends DeviceThemeEditText {

    public ColorNoteEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (FeatureFlags.supportsSelectionCallback()) {
            setCustomSelectionActionModeCallback(new TextSelectionCallback(this));
        }
        setSpannableFactory(GuardedSpannableFactory.getInstance());
        setEditableFactory(GuardedEditableFactory.getInstance());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (FeatureFlags.needsLayoutFix()) {
            // While the flag is on, every pass is reported as changed, whatever the caller passed
            // in.
            super.onLayout(true, left, top, right, bottom);
        } else {
            super.onLayout(changed, left, top, right, bottom);
        }
    }

    private int lastLineCount = 0;

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (FeatureFlags.needsLayoutFix()) {
            if (getLayout() == null)
                return;
            int lineCount = getLayout().getLineCount();
            // A new layout is requested only when the count changes, for example from 3 lines to
            // 4. lastLineCount starts at 0, so the first text with lines also triggers one.
            if (lastLineCount != lineCount) {
                requestLayout();
                lastLineCount = lineCount;
            }
        }

    }
}
