/*
 * Extends ThemedEditText with the same ruled lines as LinedEditText, a gesture detector for double
 * taps, and opening of links found at the caret. handleLinkClick takes a touch event: when link
 * handling is on through setCustomLinkClickable and the view is focused and selectable, it looks
 * for a ClickableSpan at the collapsed selection and either opens its URL through an intent
 * limited to this app or calls the span's onClick. getOffsetAt maps a touch point to a text
 * offset. Touch, long-click, context-menu and link handling catch listed runtime exceptions,
 * report many through ErrorReporter and often show a short error toast.
 */
package com.sylalor.colornote.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.Browser;
import android.text.Layout;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Toast;

import app.store.IntentFactory;
import sm.log.ErrorReporter;
import app.gallarix.GuardedEditableFactory;
import app.gallarix.GuardedSpannableFactory;
import app.gallarix.ThemedEditText;
import app.layout.AppSettings;
import sm.util.FeatureFlags;
import sm.util.Toaster;
import com.sylalor.colornote.R;

public class LinedTextView extends ThemedEditText {
    private GestureDetector gestureDetector;
    private Rect lineRect;
    private Paint linePaint;
    private int color;
    /**
     * Set only through setCustomLinkClickable; handleLinkClick does nothing while it is false.
     */
    private boolean linkClickable;

    public LinedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        lineRect = new Rect();
        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.STROKE);

        // onDown returns true, so the detector reports ACTION_DOWN as handled; onTouchEvent ORs
        // that in, which keeps the rest of the gesture coming to this view for double-tap
        // detection.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener(){
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }
        });

        // The custom selection action-mode callback is installed only when
        // FeatureFlags.supportsSelectionCallback allows it.
        if (FeatureFlags.supportsSelectionCallback()) {
            setCustomSelectionActionModeCallback(new TextSelectionCallback(this));
        }


        // Text set on this view is built through the guarded factories, for both spannable and
        // editable content.
        setSpannableFactory(GuardedSpannableFactory.getInstance());
        setEditableFactory(GuardedEditableFactory.getInstance());


    }

    /**
     * Opens the URL with an ACTION_VIEW intent limited by setPackage to this app's own package, so
     * only its own activities can receive it. ActivityNotFoundException reaches the caller;
     * handleLinkClick catches it and shows a toast.
     */
    private void openUrl(String url) {
        Uri uri = Uri.parse(url);
        final Context context = getContext();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());
        intent.setPackage(context.getPackageName());
        context.startActivity(intent);
    }

    /**
     * Converts a point in view coordinates to a character offset. The left and top padding are
     * removed, the point is clamped into the padded area, the current scroll is added, and the
     * layout resolves a line and then an offset on it. Example: x = -10 with 16 px left padding
     * becomes -26 and is clamped to 0. Returns -1 when the layout throws
     * ArrayIndexOutOfBoundsException.
     */
    public int getOffsetAt(int x, int y) {
        x -= getTotalPaddingLeft();
        y -= getTotalPaddingTop();

        if (x < 0) {
            x = 0;
        } else if (x >= getWidth() - getTotalPaddingRight()) {
            x = getWidth() - getTotalPaddingRight() -1;
        }

        if (y < 0) {
            y = 0;
        } else if (y >= getHeight() - getTotalPaddingBottom()) {
            y = getHeight() - getTotalPaddingBottom() -1;
        }

        x += getScrollX();
        y += getScrollY();


        Layout layout = getLayout();
        int line = layout.getLineForVertical(y);
        try {
            return layout.getOffsetForHorizontal(line, x);
        } catch (ArrayIndexOutOfBoundsException e) {
            return -1;
        }
    }

    /**
     * True when y is at or above the bottom edge of the last text line; false when there are no
     * lines; true when the layout lookup throws.
     */
    public boolean isBelowText(float y) {
        int lineCount = getLineCount();
        if (lineCount <= 0) {
            return false;
        } else {
            try {
                return getLayout().getLineBottom(lineCount - 1) >= y;
            } catch (Exception e) {
                e.printStackTrace();
                return true;
            }
        }
    }

    /**
     * {@code false} Do not consume event. Work as a TextView.
     * {@code true} consume the event.
     */
    public boolean handleLinkClick(MotionEvent ev) {
        // Each caught exception below ends in returning false. ActivityNotFoundException,
        // NullPointerException and IndexOutOfBoundsException only show a toast; security and
        // argument errors are reported and toasted; class-cast and illegal-state errors are only
        // reported.
        try {

            // Link handling needs all three: the custom flag, focus and selectable text.
            boolean linkClick = linkClickable
                                && isFocused()
                                && isTextSelectable();
            // Uses isBelowText, so a touch lower than the last line of text passes through without
            // any link check.
            boolean isBlankAtBottom = linkClick && isBelowText(ev.getY());

            if (linkClick && isBlankAtBottom) {
                // The link is found from the current selection, not the touch point, so the result
                // depends on where the caret already sits.
                int selectionStart = getSelectionStart();
                int selectionEnd = getSelectionEnd();

                // Only a collapsed caret counts; a range or no selection (-1) falls through to
                // false.
                if (selectionStart >= 0 && selectionStart == selectionEnd){
                    Spannable s = (Spannable) getText();
                    // Only the first span in the returned array is used, even when several sit at
                    // the caret.
                    ClickableSpan[] link = s.getSpans(selectionStart, selectionEnd, ClickableSpan.class);

                    if (link.length > 0) {

                        if (link[0] instanceof URLSpan) {
                            String url = ((URLSpan) link[0]).getURL();
                            // URLs that IntentFactory.isColorNoteUri accepts go through openUrl;
                            // other URLs use the span's own onClick. Both paths consume the event.
                            if (IntentFactory.isColorNoteUri(url)) {
                                openUrl(url);
                            } else {
                                link[0].onClick(this);
                            }
                            return true;
                        }

                        link[0].onClick(this);
                        return true;          
                    }
                }
            }

            return false;
        }  catch (ActivityNotFoundException
                | NullPointerException
                | IndexOutOfBoundsException e) {
                Toaster.makeText(getContext(), R.string.editor_error_unexpected, Toast.LENGTH_SHORT).show();
        } catch (SecurityException e) {
            ErrorReporter.defaultReport().flagged().message("LinedTextView link Security Exception")
                    .detail( e.getMessage())
                    .send();
            Toaster.makeText(getContext(), R.string.editor_error_unexpected, Toast.LENGTH_SHORT).show();
        } catch (IllegalArgumentException e){
            ErrorReporter.defaultReport()
                    .flagged().message("LinedTextView link OnTouch")
                     .detail(e.getMessage() ).send();
            Toaster.makeText(getContext(), R.string.editor_error_unexpected, Toast.LENGTH_SHORT).show();

        } catch (ClassCastException e) {
            ErrorReporter.defaultReport().flagged().error("LinedTextView link ClassCastException").exception(e).send();
        } catch (IllegalStateException e) {
            ErrorReporter.defaultReport().flagged().message("LinedTextView link onTouch 3 : StartDragAndDrop").exception(e).send();
        }


        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Same ruling as LinedEditText: a rule one pixel under each line's baseline, then rules in
        // line-height steps down to the view height, all before the text. Here super.onDraw has no
        // exception handling.
        Rect r = lineRect;
        Paint p = linePaint;

        int count = getLineCount();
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
        super.onDraw(canvas);

    }

    @Override
    public boolean getFreezesText() {
        return false;
    }

    @Override
    public boolean onTextContextMenuItem(int menuId) {
        // Security and other runtime errors are reported and toasted, ClassCastException is only
        // toasted, and IllegalStateException is only reported; any caught failure returns false as
        // unhandled.
        try{
             return super.onTextContextMenuItem(menuId);

        } catch (SecurityException e) {

                ErrorReporter.defaultReport()
                        .message("LinedTextView onTextContextMenu")
                            .detail("TextView.onTextContextMenuItem:" + menuId + ":SecurityException " )
                            .send();
                Toaster.makeText(getContext(), R.string.editor_error_unexpected, Toast.LENGTH_SHORT).show();
        } catch (ClassCastException e) {
            Toaster.makeText(getContext(), R.string.editor_error_unexpected, Toast.LENGTH_SHORT).show();
        } catch (IllegalStateException e) {
            ErrorReporter.defaultReport()
                        .message("!!lined clipboard!!")
                        .detail("TextView.onTextContextMenuItem:" + menuId + ":" + e.getMessage())
                        .send();
        } catch (RuntimeException e) {
                ErrorReporter.defaultReport()
                        .message("LinedTextView onTextContextMenu")
                            .detail("TextView.onTextContextMenuItem:" + menuId + ":" + e.getMessage())
                            .send();
            Toaster.makeText(getContext(), R.string.editor_error_unexpected, Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;
        try {
            // The superclass handles the event first and the gesture detector second, and handled
            // is true if either consumed it. If the superclass throws, handled is still false and
            // the detector skips this event; if the detector throws, the superclass's result is
            // returned.
            handled = super.onTouchEvent(event);
            handled |= gestureDetector.onTouchEvent(event);
        } catch (android.content.ActivityNotFoundException e) {
            Toaster.makeText(getContext(), R.string.editor_error_unexpected, Toast.LENGTH_SHORT).show();
        } catch (NullPointerException e) {
            Toaster.makeText(getContext(), R.string.editor_error_unexpected, Toast.LENGTH_SHORT).show();
        } catch (IndexOutOfBoundsException e) {
            Toaster.makeText(getContext(), R.string.editor_error_unexpected, Toast.LENGTH_SHORT).show();
        } catch (SecurityException e) {
            ErrorReporter.defaultReport()
                    .flagged().message("Security Exception")
                    .detail( e.getMessage())
                    .send();
            Toaster.makeText(getContext(), R.string.editor_error_unexpected, Toast.LENGTH_SHORT).show();
        } catch (IllegalArgumentException e){
            ErrorReporter.defaultReport()
                    .flagged().message("LinedTextView OnTouch")
                    .detail(e.getMessage())
                    .send();
            Toaster.makeText(getContext(), R.string.editor_error_unexpected, Toast.LENGTH_SHORT).show();
        } catch (ClassCastException e) {
            ErrorReporter.defaultReport()
                    .flagged().error("LinedTextView ClassCastException").exception(e).send();
        } catch (IllegalStateException e) {
            ErrorReporter.defaultReport()
                    .flagged().message("LinedTextView onTouch 3 : StartDragAndDrop").exception(e).send();
        }
        return handled;
    }

    @Override
    public boolean performLongClick() {
        try {
            // Only IllegalStateException is caught here; it is reported and the long click counts
            // as not handled.
            return super.performLongClick();
        } catch (IllegalStateException e) {
            ErrorReporter.defaultReport()
                    .flagged().message("LinedTextView performLongClick: StartDragAndDrop").exception(e).send();
        }
        return false;
    }


    /**
     * The rule paint and the background both take their colors from AppSettings for the given
     * color value.
     */
    public void setColor(int color) {
        this.color = color;
        linePaint.setColor(AppSettings.getInstance(getContext()).getLineColor(this.color));
        this.setBackgroundColor(AppSettings.getInstance(getContext()).getBackgroundColor(this.color));
    }

    /**
     * Any call clears the auto-link mask and so turns off automatic link detection, whether value
     * is true or false.
     */
    public void setCustomLinkClickable(boolean value) {
        this.linkClickable = value;
        setAutoLinkMask(0);
    }

    /**
     * Attaches the listener to the detector built in the constructor; passing null removes it.
     */
    public void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener onDoubleTapListener) {
        gestureDetector.setOnDoubleTapListener(onDoubleTapListener);
    }
}
