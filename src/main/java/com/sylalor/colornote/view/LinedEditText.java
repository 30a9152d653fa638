/*
 * Draws a horizontal rule under every text line and keeps ruling the empty area down to the view's
 * height, and tracks the word around the caret. Selection changes and text edits both feed
 * updateWord, which finds the letter-or-digit run at an offset, stores it with its bounds, and
 * posts a delayed call to the word listener through the view's handler. Touch, long-click and
 * context-menu actions catch listed runtime exceptions, report them through ErrorReporter and
 * return false instead of crashing. setColor takes the rule and background colors from
 * AppSettings.
 */
package com.sylalor.colornote.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Spannable;
import android.text.method.ArrowKeyMovementMethod;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.TextView;
import android.widget.Toast;

import sm.log.ErrorReporter;
import app.layout.AppSettings;
import sm.util.Toaster;
import com.sylalor.colornote.R;

public class LinedEditText extends ColorNoteEditText {
    private OnSelectionChangedListener selectionListener;
    private GestureDetector doubleTapDetector ;
    private OnWordChangedListener wordListener;
    /**
     * Bounds of currentWord as a half-open range from wordStart up to wordEnd in the text; typed
     * records whether the last stored change came from a text edit (true) or a caret move (false).
     */
    private int wordStart = 0, wordEnd = 0;
    private boolean typed = false;

    /**
     * Reads the word fields when it runs, not when it is posted, so a delayed call reports the
     * latest stored word; it does nothing without a listener.
     */
    Runnable wordChangeNotifier = new Runnable() {
        @Override
        public void run() {
            if (wordListener != null) {
                wordListener.onWordChanged(currentWord, wordStart, wordEnd, typed);
            }
        }
    };

    private Rect lineRect;
    private Paint linePaint;
    private int color;

    public LinedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The Rect and Paint are created once and reused by every onDraw call, so drawing
        // allocates nothing.
        lineRect = new Rect();
        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.STROKE);
        // currentWord must be non-null before updateWord compares it; any onTextChanged call made
        // while the superclass constructor runs returns early in updateWord, because no word
        // listener is set yet.
        currentWord = "";
        // The movement method's onTakeFocus does nothing, so gaining focus leaves the caret where
        // it was.
        setMovementMethod(new FocusIgnoringMovementMethod());
    }

    /**
     * Returns the letter-or-digit run containing offset and, when it differs from the stored one,
     * stores it and schedules the listener. Example: text "hi there", offset 5 ('e'): the backward
     * scan stops at the space at index 2 and steps forward to start 3, the forward scan runs to
     * the end, so the word is "there" with bounds 3 to 8. An offset on a non-word character, at or
     * past the end, or in empty text gives an empty word with start and end both equal to offset.
     */
    private String updateWord(CharSequence text, int offset, boolean typed) {
        int end = text.length(), start = 0;
        String word = "";
        
        // Without a listener nothing is stored or posted, and currentWord is not read.
        if (wordListener == null) {
            return word;
        }

        // A negative offset, such as a missing selection, leaves the stored state unchanged.
        if (offset < 0) return word;

        if (text.length() == 0 || offset >= end || (!Character.isLetterOrDigit(text.charAt(offset)))) {
            start = end = offset;
        } else {
            for (start = offset; start >= 0; start--) {
                if (Character.isLetterOrDigit(text.charAt(start)) == false) {
                    // Steps back onto the first word character; if the scan reaches index 0
                    // without a break, start ends at -1 and is clamped to 0 below.
                    start++;
                    break;
                }
            }

            if (start < 0) start = 0;

            for (end = offset; end < text.length(); end++) {
                if (Character.isLetterOrDigit(text.charAt(end)) == false) {
                    break;
                }
            }

            word = text.subSequence(start, end).toString();
            if (word == null) word ="";
        }

        if (start > end) {
            start = end = offset;
            word = "";
        }

        // The same word at the same start counts as no change, so moving the caret inside one word
        // queues no notification.
        if (currentWord.equals(word) && wordStart == start) return currentWord;

        currentWord = word;
        wordStart = start;
        wordEnd = end;
        this.typed = typed;


        // Each change cancels the pending notification and posts it again 100 ms later, so a burst
        // of edits or caret moves gives one callback. Without a handler the fields are still
        // updated, but no callback is sent.
        if (getHandler() != null) {
            getHandler().removeCallbacks(wordChangeNotifier);
            getHandler().postDelayed(wordChangeNotifier, 100);
        }
        return currentWord;
    }

    /**
     * Each rule sits one pixel below the baseline returned by getLineBounds; past the last line,
     * rules continue in line-height steps until the view height, using the last line's left and
     * right edges. Rules are drawn before super.onDraw, so the text paints over them.
     */
    protected void onDraw(Canvas canvas) {
        int count = getLineCount();
        Rect r = lineRect;
        Paint p = linePaint;
        int last = 0;
        int baseline;

        for (int i = 0; i < count; i++) {
            last = getLineBounds(i, r);
            baseline = last + 1;
            canvas.drawLine(r.left, baseline, r.right, baseline, p);
        }

        while (last < getHeight()) {
            last = last + getLineHeight();
            baseline = last + 1;
            canvas.drawLine(r.left, baseline, r.right, baseline, p);
        }

        // ArrayIndexOutOfBoundsException and Resources.NotFoundException from the platform's text
        // drawing are reported, and the frame keeps only the rules drawn so far.
        try {
            super.onDraw(canvas);
        } catch (ArrayIndexOutOfBoundsException e) {
            ErrorReporter.defaultReport()
                    .flagged().message("SONY 5.1.1 ONDRAW ERROR").exception(e).send();
        } catch (Resources.NotFoundException e) {
            ErrorReporter.defaultReport()
                    .flagged().message("RESOURCE NOTFOUND WHEN DRAW ERROR").exception(e).send();
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Any scroll to a vertical offset above zero requests a new layout pass.
        if (t > 0) {
            requestLayout();
        }
    }


    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        // The selection listener sees every change, ranges included; word tracking runs only for a
        // collapsed caret and marks the change as not typed.
        super.onSelectionChanged(selStart, selEnd);
        if (selectionListener != null) {
            selectionListener.onSelectionChanged(selStart, selEnd);
        }

        if (selStart != selEnd) return;

        updateWord(getText(), selStart, false);
    }

    public interface OnWordChangedListener  {
        void onWordChanged(String currentWord, int start, int end, boolean typed);
    }

    public interface OnSelectionChangedListener  {
        void onSelectionChanged(int selStart, int selEnd);
    }

    private String currentWord;

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // The start of the changed region is used as the offset and the change is marked as typed,
        // so the word at the edit point is reported.
        updateWord(text, start, true);
    }

    class FocusIgnoringMovementMethod extends ArrowKeyMovementMethod {
        @Override
        public void onTakeFocus(TextView view, Spannable text, int dir) {
        }
    }

    @Override
    public boolean getFreezesText() {
        return false;
    }

    @Override
    public boolean onTextContextMenuItem(int menuId) {
        // Failures from context-menu actions are reported; security and other runtime errors also
        // show a short error toast, while IllegalStateException is only reported. Any caught
        // failure returns false, so the item counts as not handled.
        try{
            return super.onTextContextMenuItem(menuId);
        } catch (SecurityException e) {
            ErrorReporter.defaultReport()
                    .message("LinedEditText onTextContextMenu")
                    .detail("EditText.onTextContextMenuItem:" + menuId + " SecurityException " )
                    .send();
            Toaster.makeText(getContext(), R.string.editor_error_unexpected, Toast.LENGTH_SHORT).show();
        } catch (IllegalStateException e) {
            ErrorReporter.defaultReport()
                        .message("!!lined clipboard!!")
                        .detail("EditText.onTextContextMenuItem:" + menuId + ",e:" + e.getMessage())
                        .send();
        } catch (RuntimeException e) {
                ErrorReporter.defaultReport()
                        .message("LinedEditText onTextContextMenu")
                            .detail("EditText.onTextContextMenuItem:" + menuId + ":" + e.getMessage())
                            .send();
            Toaster.makeText(getContext(), R.string.editor_error_unexpected, Toast.LENGTH_SHORT).show();
        }

        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // An event the double-tap detector consumes returns false without reaching the superclass,
        // so the editor itself never sees it.
        if (doubleTapDetector != null) {
            if (doubleTapDetector.onTouchEvent(event)) {
                return false;
            }

        }

        // NullPointerException is dropped silently, the other listed exceptions are reported, and
        // every caught case returns false.
        try {
            return super.onTouchEvent(event);  
        } catch (NullPointerException e) {
            // ignored
        } catch (IndexOutOfBoundsException e) {
            ErrorReporter.defaultReport().flagged().message("LinedEditText onTouch")
                    .exception(e).send();
        } catch (IllegalArgumentException e) {
            ErrorReporter.defaultReport()
                    .flagged().message("LinedEditText onTouch 2").exception(e).send();
        } catch (SecurityException e) {
            ErrorReporter.defaultReport().flagged().message("LinedEditText onTouch 3").exception(e).send();
        } catch (IllegalStateException e) {
            ErrorReporter.defaultReport().flagged().message("LinedEditText onTouch 3 : StartDragAndDrop").exception(e).send();
        } catch (RuntimeException e) {
            ErrorReporter.defaultReport().flagged().error("LinedEditText Runtime").exception(e).send();
        }
      return false;
    }

    @Override
    public boolean performLongClick() {
        try {
            return super.performLongClick();
        } catch (IllegalStateException e) {
            ErrorReporter.defaultReport().flagged().message("LinedEditText performLongClick: StartDragAndDrop").exception(e).send();
        } catch (SecurityException e) {
            ErrorReporter.defaultReport().flagged().message("LinedEditText performLongClick Security").exception(e).send();
        }
        return false;
    }

    public void setColor(int color) {
        this.color = color;
        linePaint.setColor(AppSettings.getInstance(getContext()).getLineColor(this.color));
        this.setBackgroundColor(AppSettings.getInstance(getContext()).getBackgroundColor(this.color));
    }


    public void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener onDoubleTapListener) {
        // Each call builds a new detector, replacing any earlier detector and its listener.
        doubleTapDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener());
        doubleTapDetector.setOnDoubleTapListener(onDoubleTapListener);
    }

    @Override
    public int getAutofillType() {
        // Keeps this editor out of the autofill framework.
        return AUTOFILL_TYPE_NONE;
    }


    public void setOnSelectionChangedListener(OnSelectionChangedListener listener) {
        this.selectionListener = listener;
    }


    public void setOnWordChangedListener(OnWordChangedListener l) {
        this.wordListener = l;
    }

}
