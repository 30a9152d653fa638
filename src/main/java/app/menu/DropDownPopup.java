package app.menu;

import android.content.Context;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

/**
 * Wraps a PopupWindow that shows adapter rows in a PopupListView below an anchor. An optional
 * header goes above the list (headerPosition 0) or below it (1). The height follows the content,
 * bounded by the space around the anchor.
 */
public class DropDownPopup {
    private Context context;
    private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int width = ViewGroup.LayoutParams.WRAP_CONTENT;

    private ListAdapter adapter;
    private PopupWindow popupWindow;
    private DataSetObserver dataSetObserver;
    private PopupListView listView;
    private View anchorView;
    private boolean dropDownEnabled;
    private int xOffset;
    private int yOffset;

    private int maxVisibleItems = Integer.MAX_VALUE;

    private boolean focusLocked;
    private boolean overlapAnchor;
    private AdapterView.OnItemClickListener itemClickListener;
    private AdapterView.OnItemSelectedListener itemSelectedListener;
    private View header;
    private int headerPosition = 0;
    private Drawable dropDownSelector;

    private final ForceInputModeRunnable inputModeRunnable = new ForceInputModeRunnable();
    private final TouchDismissListener touchListener = new TouchDismissListener();
    private final ScrollStateListener scrollListener = new ScrollStateListener();
    private final ShowRunnable showRunnable = new ShowRunnable();
    private Handler handler = new Handler();
    private Rect backgroundPadding = new Rect();

    public DropDownPopup(Context context, AttributeSet attrs, int defStyleAttr, boolean dropDownEnabled) {
        this.context = context;
        popupWindow = new PopupWindow(context, attrs, defStyleAttr);
        // The popup starts in INPUT_METHOD_NEEDED mode. Callers switch it with setInputMethodMode
        // before show().
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        this.dropDownEnabled = dropDownEnabled;
    }

    /**
     * Builds the list content if needed and returns the height the popup window should take.
     */
    private int computeHeight() {
        int heightSpec;

        int listAreaHeight = 0;

        if (listView == null) {
            // alwaysFocused is the inverse of focusLocked. If setFocusable was never called, the
            // list reports focus itself so its selector still draws.
            listView = new PopupListView(context, !focusLocked);

            if (dropDownSelector != null) {
                listView.setSelector(dropDownSelector);
            }

            listView.setAdapter(adapter);
            listView.setOnItemClickListener(itemClickListener);
            listView.setFocusable(true);
            listView.setFocusableInTouchMode(true);
            // Selecting a real row clears selectionHidden so the selector shows again. A caller
            // listener set below replaces this one, and then the flag is not reset.
            listView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView,
                        View view, int position, long id) {
                    if (position != AdapterView.INVALID_POSITION) {
                        PopupListView dropdownList = listView;

                        if (dropdownList != null) {
                            dropdownList.selectionHidden = false;
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }

            });
            listView.setOnScrollListener(scrollListener);
            if (itemSelectedListener != null) {
                listView.setOnItemSelectedListener(itemSelectedListener);
            }
            final View listView = this.listView;
            final View header = this.header;
            if (header != null) {
                LinearLayout converter = new LinearLayout(context);
                converter.setOrientation(LinearLayout.VERTICAL);

                // The list takes a weight of 1 with zero height, so it fills whatever space the
                // header leaves.
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        0, 1.0f);

                // headerPosition must be 0 or 1. Otherwise the header is never added, and the
                // LinearLayout.LayoutParams cast below cannot rely on addView having supplied
                // them.
                switch (headerPosition) {
                    case 0:
                        converter.addView(header);
                        converter.addView(listView, param);
                        break;

                    case 1:
                        converter.addView(listView, param);
                        converter.addView(header);
                        break;
                }

                int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST);
                // A height spec of 0 is UNSPECIFIED with size 0, so the header reports its natural
                // height.
                header.measure(widthSpec, 0);

                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) header.getLayoutParams();

                popupWindow.setContentView(converter);

                listAreaHeight = header.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            } else {
                popupWindow.setContentView(listView);
            }
        } else {
            // Later calls reuse the header height measured when the content was first built.
            ViewGroup converter = (ViewGroup) popupWindow.getContentView();
            final View view = header;

            if (view != null) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
                listAreaHeight = view.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            }


        }

        // computeAvailableHeight() subtracts the padding, so we put it back
        // to get the available height for the whole window
        int padding = 0;
        Drawable background = popupWindow.getBackground();

        if (background != null) {
            background.getPadding(backgroundPadding);
            padding += backgroundPadding.top + backgroundPadding.bottom;

            // Unless overlapping the anchor, the dropdown should extend from the top padding
            // of the bounds.
            if (!overlapAnchor) {
                yOffset = -backgroundPadding.top;
            }
        }

        boolean ignoreBottomDecorations = popupWindow.getInputMethodMode() == PopupWindow.INPUT_METHOD_NOT_NEEDED;

        // Example: visible frame 0..1800, anchor top 200 and height 100, yOffset -10. Below is
        // 1800-300+10 = 1510 and above is 200-0-10 = 190, so 1510 minus the background padding is
        // used.
        final int maxHeight = computeAvailableHeight(anchorView, yOffset, ignoreBottomDecorations);

        if (height == ViewGroup.LayoutParams.MATCH_PARENT) {
            return maxHeight + padding;
        }

        // A width spec of 0 is UNSPECIFIED, so rows measure at their natural width. The header
        // height is reserved out of maxHeight.
        heightSpec = measureItemsHeight(0, 0, -1, maxHeight - listAreaHeight, -1);
        // add padding only if the list has items in it, that way we don't add padding
        // when the list is empty
        heightSpec += heightSpec > 0 ? listAreaHeight + padding : listAreaHeight;

        return heightSpec;
    }

    /**
     * <p>Computes the maximum height that this pop-up can take.</p>
     *
     * @param anchor            The view used to discover the size of the screen
     * @param ignoreBottomDecorations True if the screen's bottom decorations should be ignored
     * @return The maximum height in pixels that can be taken by the list
     */
    private int computeAvailableHeight(View anchor, int yOffset, boolean ignoreBottomDecorations) {

        Rect frame = new Rect();
        anchor.getWindowVisibleDisplayFrame(frame);

        final int[] mLocation = new int[2];
        anchor.getLocationOnScreen(mLocation);

        int distanceToBottom = frame.bottom;
        // Measures to the full display height instead of the visible frame bottom, so the area
        // covered by the keyboard counts as space.
        if (ignoreBottomDecorations) {
            Resources resources = anchor.getContext().getResources();
            distanceToBottom = resources.getDisplayMetrics().heightPixels;
        }

        distanceToBottom = distanceToBottom - (mLocation[1] + anchor.getHeight()) - yOffset;

        int distanceToTop = mLocation[1] - frame.top + yOffset;

        // The popup uses the larger of the space below and the space above the anchor.
        int returnedHeight = Math.max(distanceToBottom, distanceToTop);
        if (popupWindow.getBackground() != null) {
            popupWindow.getBackground().getPadding(backgroundPadding);
            returnedHeight -= backgroundPadding.top + backgroundPadding.bottom;
        }
        return returnedHeight;
    }

    /**
     * Measures the height of the given range of children (inclusive) and returns the height with this
     * ListView's padding and divider heights included.
     *
     * @param maxWidth the width spec the items are measured against
     * @param startPosition position of the list item from where to start measuring height.
     * @param endPosition position of the list item at which measuring of height should end
     *   or -1 if all items to the end of the list should be measured
     * @param maxHeight maximum height available for this ListView
     * @param disallowPartialChildPos a position of a child that should not be measured partially,
     *   or -1 if there is none
     *
     * @return The height of this ListView with the given children.
     */
    private int measureItemsHeight(int maxWidth, int startPosition,
                              int endPosition, final int maxHeight, int disallowPartialChildPos) {
        // Every position inflates a fresh view (convertView null), so the cost grows with the item
        // count until maxHeight is reached.
        final ListAdapter adapter = this.adapter;
        if (adapter == null) {
            return listView.getListPaddingTop() + listView.getListPaddingBottom();
        }

        int returnedHeight = listView.getListPaddingTop() + listView.getListPaddingBottom();
        int dividerHeight = listView.getDividerHeight();
        // height up to the last child that may not be cut off
        int balance = 0;
        int divider;

        if (dividerHeight > 0 && listView.getDivider() != null) {
            divider = listView.getDividerHeight();
        } else {
            divider = 0;
        }

        if (endPosition == -1) {
            endPosition = adapter.getCount() - 1;
        }

        View itemView;

        // Find all children that are desired to be measured and measure them
        for (int i = startPosition; i <= endPosition; ++i) {
            itemView = adapter.getView(i, null, listView);

            if (listView.getCacheColorHint() != 0) {
                itemView.setDrawingCacheBackgroundColor(listView.getCacheColorHint());
            }

            measureItemView(itemView, i, maxWidth);

            if (i > 0) {
                // Count the divider for all but one child
                returnedHeight += divider;
            }

            returnedHeight += itemView.getMeasuredHeight();

            // Example: maxHeight 200, rows 80 each, no divider or padding. Row 2 reaches 240, so
            // 200 is returned. With disallowPartialChildPos 0 it returns 160 instead, so no row is
            // cut.
            if (returnedHeight >= maxHeight) {
                // We went over, figure out which height to return.  If returnedHeight > maxHeight,
                // then the i'th position did not fit completely.
                return (disallowPartialChildPos >= 0) && (i > disallowPartialChildPos) &&
                        (balance > 0) && (returnedHeight != maxHeight) ? balance : maxHeight;
            }

            if (disallowPartialChildPos >= 0 && i >= disallowPartialChildPos) {
                balance = returnedHeight;
            }
        }

        return returnedHeight;
    }

    /**
     * Measures the given view within the given width spec, using its layout height when one is set.
     *
     * @param child       The view to measure.
     * @param position    The position of this child
     * @param widthParam  The width spec to fit within.
     */
    private void measureItemView(View child, int position, int widthParam) {
        AbsListView.LayoutParams p = (AbsListView.LayoutParams) child.getLayoutParams();
        // The view's layout params must be AbsListView.LayoutParams or null. Null gets
        // MATCH_PARENT width and WRAP_CONTENT height.
        if (p == null) {
            p = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    0);
            child.setLayoutParams(p);
        }

        final int menuItemsPadding = listView.getPaddingLeft() + listView.getPaddingRight();

        final int widthSpec = ViewGroup.getChildMeasureSpec(widthParam, menuItemsPadding, p.width);
        final int lpHeight = p.height;
        // Only a positive fixed layout height is measured EXACTLY. WRAP_CONTENT, MATCH_PARENT and
        // 0 are measured unspecified.
        final int heightSpec = lpHeight > 0 ? View.MeasureSpec.makeMeasureSpec(lpHeight, View.MeasureSpec.EXACTLY) : View.MeasureSpec
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        child.measure(widthSpec, heightSpec);
    }

    public void hideSelection() {
        final PopupListView listView = this.listView;

        if (listView != null) {
            listView.selectionHidden = true;
            listView.requestLayout();
        }
    }

    /**
     * The header is detached because a view that still has a parent cannot be added to the new
     * LinearLayout on the next build. Clearing listView forces that rebuild. Removing
     * inputModeRunnable keeps a pending task from calling show() after dismissal.
     */
    public void dismiss() {
        popupWindow.dismiss();
        if (header != null) {
            ViewParent parent = header.getParent();
            if (parent instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) parent;
                group.removeView(header);
            }
        }
        popupWindow.setContentView(null);
        listView = null;

        handler.removeCallbacks(inputModeRunnable);
    }

    /**
     * Sets the adapter that provides the data and the views to represent the data
     * in this popup window.
     *
     * @param adapter The adapter to use to create this window's content.
     */
    public void setAdapter(ListAdapter adapter) {
        // One observer is created and moved from the old adapter to the new one, so changes to a
        // replaced adapter no longer re-show the popup.
        if (dataSetObserver == null) {
            dataSetObserver = new PopupDataObserver();
        } else if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataSetObserver);
        }

        this.adapter = adapter;

        if (adapter != null) {
            adapter.registerDataSetObserver(dataSetObserver);
        }

        if (listView != null) {
            listView.setAdapter(this.adapter);
        }
    }

    /**
     * Set the width of the popup window.
     * @param width The width to use.
     */
    public void setWidth(int width) {
        // Example: content 200 px with 8 px background padding on each side stores 216.
        Drawable background = popupWindow.getBackground();
        if (background != null) {
            background.getPadding(backgroundPadding);
            this.width = backgroundPadding.left + backgroundPadding.right + width;
        } else {
            this.width = width;
        }
    }

    /**
     * Sets whether the popup window should be focusable.
     * @param focusable Whether the popup window should be focusable.
     */
    public void setFocusable(boolean focusable) {
        // focusLocked becomes true whatever value is passed. It only affects a list built after
        // this call, so it must come before the first show().
        focusLocked = true;
        popupWindow.setFocusable(focusable);
    }

    /**
     * <p>Show the popup list. If the list is already showing, this method
     * will recalculate the popup's size and position.</p>
     */
    public void show() {
        int height = computeHeight();
        int finalWidth;

        final boolean noInputMethod = isInputMethodNotNeeded();

        // When the popup is already showing, it is updated in place. update() takes -1 to keep the
        // current size, and WRAP_CONTENT width follows the anchor's width.
        if (popupWindow.isShowing()) {
            switch (width) {
                case ViewGroup.LayoutParams.MATCH_PARENT:
                    finalWidth = -1;
                    break;
                case ViewGroup.LayoutParams.WRAP_CONTENT:
                    finalWidth = anchorView.getWidth();
                    break;
                default:
                    finalWidth = width;
                    break;
            }

            int newHeight;

            switch (this.height) {
                case ViewGroup.LayoutParams.MATCH_PARENT:
                    // With no input method, the computed height is used. Otherwise -1 keeps the
                    // current height, and the window layout mode fills the height.
                    newHeight = noInputMethod ? height : -1;
                    if (noInputMethod) {
                        popupWindow.setWindowLayoutMode(
                                this.width == ViewGroup.LayoutParams.MATCH_PARENT ? -1 : 0,
                                0);
                    } else {
                        popupWindow.setWindowLayoutMode(
                                this.width == ViewGroup.LayoutParams.MATCH_PARENT ? -1 : 0,
                                -1);
                    }
                    break;

                case ViewGroup.LayoutParams.WRAP_CONTENT:
                    newHeight = height;
                    break;

                default:
                    newHeight = this.height;
                    break;
            }

            popupWindow.setOutsideTouchable(true);
            popupWindow.update(anchorView, xOffset, yOffset, finalWidth, newHeight);
        } else {
            final int widthMode;
            final int heightMode;

            if (this.width == ViewGroup.LayoutParams.MATCH_PARENT) {
                widthMode = -1;
            } else {
                if (this.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
                    popupWindow.setWidth(anchorView.getWidth());
                } else {
                    popupWindow.setWidth(this.width);
                }
                widthMode = 0;
            }

            if (this.height == ViewGroup.LayoutParams.MATCH_PARENT) {
                heightMode = -1;
            } else  {
                if (this.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                    popupWindow.setHeight(height);
                } else {
                    popupWindow.setHeight(this.height);
                }
                heightMode = 0;
            }

            popupWindow.setWindowLayoutMode(widthMode, heightMode);

            // use outside touchable to dismiss drop down when touching outside of it
            popupWindow.setOutsideTouchable(true);
            popupWindow.setTouchInterceptor(touchListener);
            popupWindow.showAsDropDown(anchorView, xOffset, yOffset);
            // Clears any selection left over from an earlier show.
            listView.setSelection(ListView.INVALID_POSITION);

            // The highlight is hidden in touch mode, or when the list forces focus. If focus is
            // not locked, it is hidden again on a later message-loop turn, after the first layout.
            if (!focusLocked || listView.isInTouchMode()) {
                hideSelection();
            }

            if (!focusLocked) {
                handler.post(showRunnable);
            }
        }
    }

    private boolean isInputMethodNotNeeded() {
        return popupWindow.getInputMethodMode() == PopupWindow.INPUT_METHOD_NOT_NEEDED;
    }

    public ListView getListView() {
        return listView;
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    public void setAnchorView(View anchorView) {
        this.anchorView = anchorView;
    }

    public void setInputMethodMode(int method) {
        popupWindow.setInputMethodMode(method);
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        popupWindow.setOnDismissListener(listener);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener clickListener) {
        itemClickListener = clickListener;
    }

    private class ScrollStateListener implements AbsListView.OnScrollListener {
        @Override
        public void onScroll(AbsListView v, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // A finger scroll while the input method may be needed switches mode right away,
            // instead of waiting for the delayed task from a touch.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL && !isInputMethodNotNeeded() && popupWindow.getContentView() != null) {
                handler.removeCallbacks(inputModeRunnable);
                inputModeRunnable.run();
            }
        }
    }

    /**
     * Reports focus when alwaysFocused so the selector can draw without window focus. It also
     * claims touch mode while the selection is hidden, so the selector stays off.
     */
    private static class PopupListView extends ListView {
        private boolean alwaysFocused;
        private boolean selectionHidden;

        public PopupListView(Context context, boolean alwaysFocused) {
            // default style attribute of the list
            super(context, null, com.sylalor.colornote.R.attr.dropDownListViewStyle);
            this.alwaysFocused = alwaysFocused;
            // With a zero hint, measureItemsHeight skips setDrawingCacheBackgroundColor.
            setCacheColorHint(0);
        }

        @Override
        public boolean hasFocus() {
            return alwaysFocused || super.hasFocus();
        }

        @Override
        public boolean hasWindowFocus() {
            return alwaysFocused || super.hasWindowFocus();
        }

        @Override
        public boolean isFocused() {
            return alwaysFocused || super.isFocused();
        }

        @Override
        public boolean isInTouchMode() {
            return (alwaysFocused && selectionHidden) || super.isInTouchMode();
        }
    }

    private class PopupDataObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            if (isShowing()) {
                show();
            }
        }

        @Override
        public void onInvalidated() {
            // An invalidated adapter closes the popup rather than showing stale rows.
            dismiss();
        }
    }

    private class TouchDismissListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            final int action = event.getAction();
            final int x = (int) event.getX();
            final int y = (int) event.getY();

            // A press inside the popup schedules the input-mode switch after 250 ms. An ACTION_UP
            // before then cancels it. Returning false lets the list still handle the touch.
            if (action == MotionEvent.ACTION_DOWN &&
                    popupWindow != null &&
                    popupWindow.isShowing() &&
                    x >= 0 && x < popupWindow.getWidth() &&
                    y >= 0 && y < popupWindow.getHeight()) {
                handler.postDelayed(inputModeRunnable, 250L);
            } else if (action == MotionEvent.ACTION_UP) {
                handler.removeCallbacks(inputModeRunnable);
            }

            return false;
        }
    }

    private class ForceInputModeRunnable implements Runnable {
        @Override
        public void run() {
            // This acts only when the list holds more items than it shows. maxVisibleItems
            // defaults to Integer.MAX_VALUE, so that bound never blocks. The popup then drops
            // INPUT_METHOD_NEEDED and is re-shown with a taller height.
            if (listView != null &&
                    listView.getCount() > listView.getChildCount() &&
                    listView.getChildCount() <= maxVisibleItems) {

                popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
                show();
            }
        }
    }

    private class ShowRunnable implements Runnable {
        @Override
        public void run() {
            hideSelection();
        }
    }
}
