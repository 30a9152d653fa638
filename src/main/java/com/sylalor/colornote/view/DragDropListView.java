/*
 * List view that lets the user reorder rows by dragging a row's drag handle, and remove a row when
 * a RemoveListener is set. On ACTION_DOWN, onInterceptTouchEvent takes a one-row bitmap of the
 * touched row and shows it in a floating window through WindowManager. onTouchEvent then moves
 * that window, turns the finger's Y into a drop slot, highlights the row at that slot and scrolls
 * near the edges. On release or cancel, the floating window is removed and either the
 * RemoveListener or the DropListener is called, then finishDrag resets the rows. A non-null
 * dragImageView marks a drag in progress, and the remaining fields hold state from one touch event
 * to the next.
 */
package com.sylalor.colornote.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.PointerIcon;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import app.layout.AppSettings;
import app.layout.DisplayUtils;
import app.layout.ScreenSizes;
import sm.util.BitmapUtil;
import sm.util.FeatureFlags;
import app.gallarix.SafeListView;
import app.gallarix.NoteRowHolder;
import com.sylalor.colornote.R;

public class DragDropListView extends SafeListView {

    /** listener that is called when item is dropped over another position */
    private DropListener dropListener;

    /** listener that's called when user drags item */
    private DragListener dragListener;

    /**
     * When set, drags start in DRAG_MODE_REMOVE and a right fling or a release far enough right
     * removes the row.
     */
    private RemoveListener removeListener;

    /**
     * When dragging is initiated with this mode, item is removed when drag only
     * when it's dragged over action area, otherwise dropped back in its
     * original place
     */
    private static final int DRAG_MODE_REMOVE = 1;

    /**
     * When dragging is initiated with this mode, item is never removed and
     * dropped back in its original place
     */
    private static final int DRAG_MODE_DROP = 0;

    // -1: neither of the drag modes is active
    private int dragMode = -1;

    /**
     * hitRectA and hitRectB are scratch rectangles reused on each touch event so that no new Rect
     * is allocated.
     */
    private Rect hitRectA = new Rect();

    private Rect hitRectB = new Rect();

    /**
     * Assigned in startDrag and used to move the floating drag view.
     */
    private WindowManager windowManager;

    /** how far to scroll when drag is about to be on the edge of the screen */
    private int scrollStep = 4;

    /** current position of bar that loudly tells user item will be dropped there */
    private int dragPosition;

    /** original position of item that was dragged */
    private int startPosition;

    private ImageView dragImageView;

    private Bitmap dragBitmap;

    // Distance between top border of currently dragged item initially that it
    // was dragged, in pixels
    private int touchOffsetY;

    /**
     * Difference between the raw screen Y and the list-local Y at touch down. Adding it turns list
     * coordinates into window coordinates for the floating view.
     */
    private int rawTouchOffsetY;

    /**
     * layout params for drag image view it has same width as row in listview
     * with source item. both starting width and Y position is same as in
     * original item, and it can then be moved left or right and up or dow
     */
    private WindowManager.LayoutParams dragLayoutParams;

    /**
     * topmost border for scrolling. if drag image's Y crosses this border,
     * listview will start scrolling up
     */
    private int upperScrollBound;

    /**
     * lowest border for scrolling. if drag image's Y crosses this border,
     * listview will start scrolling down
     */
    private int lowerScrollBound;

    /**
     * List height captured at drag start and used for the scroll bounds and the scroll speed.
     */
    private int listHeight;

    /** first visible position and child count at the last drag position update */
    private int lastFirstVisiblePosition;

    /**
     * Child count recorded together with lastFirstVisiblePosition, so a change in the visible
     * range also refreshes the row states.
     */
    private int lastChildCount;

    private final int touchSlop;

    /**
     * dragHeight is one row height from ScreenSizes, and halfDragHeight is half of it. Both set
     * the height of the drag bitmap and the hit-test offsets.
     */
    private int halfDragHeight;
    private int dragHeight;

    /**
     * Mutated in the constructor, so setColor tints only this list's copy of the highlight.
     */
    private GradientDrawable highlightDrawable;


    private GestureDetector gestureDetector;
    /**
     * Grabbing cursor returned by onResolvePointerIcon while a drag is in progress. It is created
     * only when the pointer-icon feature is available.
     */
    private PointerIcon pointerIcon;

    public DragDropListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.dragMode = -1;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        halfDragHeight = ScreenSizes.getItemHeight(context) / 2;
        dragHeight = ScreenSizes.getItemHeight(context);
        highlightDrawable = (GradientDrawable) ContextCompat
                .getDrawable(context, R.drawable.checklist_drop_highlight).mutate();
        if (FeatureFlags.hasPointerIcon()) {
            pointerIcon = PointerIcon.getSystemIcon(getContext(), PointerIcon.TYPE_GRABBING);
        }
    }

    /**
     * The bounds start out narrowed by the touch slop around the touch-down point, so a drag that
     * begins near an edge does not scroll at once. Once the finger passes the one-third or
     * two-thirds line, that bound widens back to the line. Example: with listHeight 900, a touch
     * at y 100 and slop 16, upperScrollBound starts at 84 and becomes 300 once y reaches 300.
     */
    private void updateScrollBounds(int y) {
        if (y >= listHeight / 3) {
            upperScrollBound = listHeight / 3;
        }
        if (y <= listHeight * 2 / 3) {
            lowerScrollBound = listHeight * 2 / 3;
        }
    }

    private void updateItemStates() {
        int firstPosition = getFirstVisiblePosition();
        // distance is the child index of the row to highlight. When dragging downward, it is moved
        // one further because the source row still takes up a child slot above. Example: first
        // visible 5, start 6, drag 9 gives 9 - 5 + 1 = 5, the child showing position 10.
        int distance = dragPosition - firstPosition;
        if (dragPosition > startPosition) {
            distance++;
        }

        View startItemView = getChildAt(startPosition - firstPosition);
        for (int i = 0; ; ++i) {
            View itemView = getChildAt(i);
            if (itemView == null) {
                break;
            }
            NoteRowHolder h = (NoteRowHolder) itemView.getTag();
            boolean isStartItemView = itemView.equals(startItemView);
            if (isStartItemView) {
                h.showCollapsed();
                // The source row is shown collapsed. It gets height -2, the LayoutParams
                // WRAP_CONTENT value, while the drop slot is its own position, and 1 otherwise.
                DisplayUtils.setViewHeight(itemView, (dragPosition == startPosition ? -2 : 1));
            } else if (i == distance) {
                // getCount() + 1 - 1 equals getCount(), so the highlight is set only while the
                // drop slot is inside the adapter's range.
                if (dragPosition < getCount() + 1 - 1) {
                    h.setExpanded(true, highlightDrawable);
                }
            } else {
                h.setExpanded(false, null);
            }
        }
    }

    private void updateDragViewPosition(int x, int y) {
        // In remove mode the image stays where it is horizontally and fades from full opacity at
        // half its width to 0 at its right edge. Example: width 400 and x 300 give (400 - 300) /
        // 200 = 0.5.
        if (dragMode == DRAG_MODE_REMOVE) {
            int w = dragImageView.getWidth();
            int half = w / 2;
            float alpha;
            if (x > half) {
                alpha = (w - x) / (float) half;
            } else {
                alpha = 1.0f;
            }
            dragLayoutParams.alpha = alpha;
        }
        if (dragMode == DRAG_MODE_DROP) {
            dragLayoutParams.x = x;
        }
        // Same formula as in startDrag, so the image keeps the finger at the same point inside the
        // row.
        dragLayoutParams.y = y - touchOffsetY + rawTouchOffsetY;
        windowManager.updateViewLayout(dragImageView, dragLayoutParams);
    }

    private int pointToDropPosition(int y) {
        // The probe point is half a row above the top edge of the floating image.
        y = y - touchOffsetY - halfDragHeight;
        int dropPosition = 0;
        int position = findItemAtPoint(0, y);
        if (position >= 0) {
            // Rows at or above the source row map to the slot after them, and rows below map to
            // their own position. Example: with start 3, row 1 gives slot 2 and row 5 gives slot
            // 5.
            if (position <= startPosition) {
                dropPosition = position + 1;
            } else {
                dropPosition = position;
            }
        } else if (y < 0) {
            dropPosition = 0;
        } else {
            // Here position is -1 for a point below every row, and onTouchEvent ignores negative
            // slots.
            dropPosition = position;
        }
        return dropPosition;
    }

    /**
     * A row matches below its header's top, returning that row; a touch in the header area returns
     * the previous position. Points above a scrolled list are clamped to the row at y=0; above the
     * first row they are no row, which pointToDropPosition takes as slot 0.
     */
    private int findItemAtPoint(int x, int y) {
        if (y < 0) {
            int relayY = findItemAtPoint(x, 0);
            if (relayY > 0) {
                return relayY;
            } else {
                return -1;
            }
        }

        Rect frame = hitRectA;
        Rect hitRect = hitRectB;
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View item = getChildAt(i);

            View header = item.findViewById(R.id.checklist_row_header);
            item.getHitRect(frame);
            header.getHitRect(hitRect);
            // The header's hit rect is relative to its row, so adding its top moves frame's top
            // from the row's top to the header's top. Example: row top 200 and header top 12 give
            // a frame starting at 212, and a touch at 205 only matches hitRect.
            frame.top += hitRect.top;
            item.getHitRect(hitRect);

            if (frame.contains(x, y)) {
                return getFirstVisiblePosition() + i;
            }

            if (hitRect.contains(x, y)) {
                return getFirstVisiblePosition() + i - 1;
            }
        }
        return -1;
    }

    private void startDrag(Bitmap bitmap, int y) {
        // Any earlier floating view and bitmap are released first, so only one drag view is ever
        // added.
        removeDragView();

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        dragLayoutParams = params;
        params.gravity = Gravity.TOP;
        params.x = 0;
        params.y = y - touchOffsetY + rawTouchOffsetY;

        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        // The floating window cannot take focus or touches, so the list keeps receiving the move
        // and up events while the image follows them.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        params.format = PixelFormat.TRANSLUCENT;
        params.windowAnimations = 0;

        Context context = getContext();
        ImageView manifestView = new ImageView(context);
        int backgroundColor = context.getResources().getColor(R.color.checklist_drag_background);
        manifestView.setBackgroundColor(backgroundColor);
        manifestView.setImageBitmap(bitmap);
        // Kept so that removeDragView can recycle the bitmap when the drag ends.
        dragBitmap = bitmap;

        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(manifestView, dragLayoutParams);
        dragImageView = manifestView;
    }

    private void removeDragView() {
        if (dragImageView != null) {
            // Clearing dragImageView ends the drag for onTouchEvent, onResolvePointerIcon and the
            // fling handler.
            dragImageView.setVisibility(View.GONE);
            WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            windowManager.removeView(dragImageView);
            dragImageView.setImageDrawable(null);
            dragImageView = null;
        }

        if (dragBitmap != null) {
            // The bitmap cannot be used after recycle, which is why the image view's drawable is
            // cleared first.
            dragBitmap.recycle();
            dragBitmap = null;
        }
    }

    private void finishDrag(boolean forceRelayout) {
        // The loop walks the children and collapses each one. When it runs past the last child, it
        // relayouts and checks the same index again, so the loop stops only once there is still no
        // child after relayout.
        for (int i = 0; ; i++) {
            View item = getChildAt(i);
            if (item == null) {
                if (forceRelayout) {
                    int index = getFirstVisiblePosition();
                    int pos = getChildAt(0).getTop();
                    // After a removal, the adapter is set again so the rows are rebuilt, and the
                    // first visible position and its top offset are put back so the scroll
                    // position stays the same.
                    setAdapter(getAdapter());
                    setSelectionFromTop(index, pos);
                }
                layoutChildren(); // request re-layout since dragging has
                // stopped
                item = getChildAt(i);
                if (item == null) {
                    break;
                }
            }
            NoteRowHolder h = (NoteRowHolder) item.getTag();
            h.setExpanded(false, null);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        // The fling detector is created lazily, and only once, when removal is possible.
        if (removeListener != null && gestureDetector == null) {
            gestureDetector = new GestureDetector(getContext(),
                    new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                        float velocityY) {
                    if (dragImageView != null) {
                        // A fling faster than 1000 pixels per second to the right removes the row,
                        // but only if it is released past two thirds of the drag image's width.
                        // While a drag is in progress the fling is consumed either way.
                        if (velocityX > 1000) {
                            Rect r = hitRectA;
                            dragImageView.getDrawingRect(r);
                            if (e2.getX() > r.right * 2 / 3) {
                                // fast fling right with release near the
                                // bounds of the slot
                                removeDragView();
                                removeListener.remove(startPosition);
                                finishDrag(true);
                            }
                        }
                        return true;
                    }
                    return false;
                }
            });
        }

        if (dragListener != null || dropListener != null) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    int x = (int) ev.getX();
                    int y = (int) ev.getY();
                    int itemPosition = pointToPosition(x, y);
                    if (itemPosition == AdapterView.INVALID_POSITION) {
                        break;
                    }

                    View item = getChildAt(itemPosition - getFirstVisiblePosition());
                    if ((item instanceof ViewGroup)) {
                        ViewGroup itemViewGroup = (ViewGroup) item;

                        // 1. Was the touch on the handle?
                        View dragHandle = itemViewGroup.findViewById(R.id.checklist_drag_handle);

                        if (dragHandle == null) {
                            break;
                        }

                        touchOffsetY = y - itemViewGroup.getTop();
                        // The offset is capped at one row height because the drag bitmap is only
                        // dragHeight tall.
                        if (touchOffsetY > dragHeight) {
                            touchOffsetY = dragHeight;
                        }

                        // Dealing with different screen density
                        rawTouchOffsetY = (int) ev.getRawY() - y;

                        Rect frame = hitRectA;
                        dragHandle.getDrawingRect(frame);

                        // The drawing rect is in the handle's own coordinates, so this compares
                        // the list-local X with the handle's width plus 5 pixels.
                        if (x < frame.right + 5) {
                            // 2. make bitmap
                            itemViewGroup.setDrawingCacheEnabled(true);
                            itemViewGroup.invalidate();

                            // 2.1. get bitmap
                            Bitmap bitmap = itemViewGroup.getDrawingCache();
                            // If the drawing cache is still missing after one retry, a white
                            // ARGB_4444 bitmap the width of the list and one row tall is used
                            // instead.
                            if (bitmap == null) {
                                itemViewGroup.setDrawingCacheEnabled(true);
                                itemViewGroup.invalidate();
                                bitmap = itemViewGroup.getDrawingCache();
                                if (bitmap == null) {
                                    bitmap = BitmapUtil.createBitmap(getContext().getResources()
                                                    .getDisplayMetrics(), getWidth(),dragHeight,
                                            Bitmap.Config.ARGB_4444);
                                    bitmap.eraseColor(Color.WHITE);
                                } else {
                                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),dragHeight);
                                }
                            } else {
                                // The cache is cropped to dragHeight, so only the top row height
                                // of the item is dragged.
                                bitmap = Bitmap.createBitmap(bitmap, 0, 0,
                                        bitmap.getWidth(), dragHeight);
                            }

                            // 2.2. view drag
                            startDrag(bitmap, y);

                            dragPosition = itemPosition;
                            startPosition = itemPosition;
                            // listHeight must be set before the scroll bounds below are worked out
                            // from it. Example: listHeight 900, y 200 and slop 16 give upper
                            // min(184, 300) = 184 and lower max(216, 600) = 600.
                            dragMode = removeListener != null ? DRAG_MODE_REMOVE : DRAG_MODE_DROP;
                            listHeight = getHeight();
                            upperScrollBound = Math.min(y - touchSlop, listHeight / 3);
                            lowerScrollBound = Math.max(y + touchSlop, listHeight * 2 / 3);
                            return false;

                        } else {
                            removeDragView();
                        }
                    }
                    break;
            }

        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public PointerIcon onResolvePointerIcon(MotionEvent event, int pointerIndex) {
        if (FeatureFlags.hasPointerIcon() && dragImageView != null) {
            return pointerIcon;
        }
        return super.onResolvePointerIcon(event, pointerIndex);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        if (gestureDetector != null) {
            // Every event is passed to the fling detector, so a fast right fling can end a drag in
            // remove mode.
            gestureDetector.onTouchEvent(ev);
        }


        bypass: if (dragListener != null || dropListener != null) {
            // if we don't have dragging, we're not interested in handling it
            if (dragImageView == null) {
                // With no floating view there is no drag in progress, and the event falls through
                // to the normal list handling after the labelled block.
                break bypass;
            }

            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:

                    int x = (int) ev.getX();
                    int y = (int) ev.getY();
                    updateDragViewPosition(x, y);

                    final int dropPosition = pointToDropPosition(y);
                    final int firstVisiblePostion = getFirstVisiblePosition();
                    final int childCount = getChildCount();
                    if (dropPosition >= 0) {
                        // The listener and the row states are updated only on touch down, on a new
                        // drop slot, or when the visible range has changed since the last update.
                        if (ev.getAction() == MotionEvent.ACTION_DOWN
                                || dropPosition != dragPosition
                                || firstVisiblePostion != lastFirstVisiblePosition
                                || (firstVisiblePostion + childCount) != (lastFirstVisiblePosition + lastChildCount)) {
                            // notify dragListener if we got new dragPosition
                            if (dragListener != null) {
                                dragListener.onDrag(dragPosition, dropPosition);
                            }

                            lastFirstVisiblePosition = firstVisiblePostion;
                            lastChildCount = childCount;

                            dragPosition = dropPosition;
                            // The slot is capped at getCount() - 2. Example: with 10 rows the
                            // highest slot is 8.
                            if (dragPosition > getCount() - 1 - 1) {
                                dragPosition = getCount() - 1 - 1;
                            }
                            updateItemStates();
                        }

                        updateScrollBounds(y);
                        if (y > lowerScrollBound) {
                            // scroll the list up if a) we're not at the bottom
                            // already
                            // b) finger is below 3/4 of the lower bound
                            scrollStep = y > (lowerScrollBound + listHeight) / 2 ? 16 : 4;
                        } else if (y < upperScrollBound) {
                            // scroll the list down if a) we're not at the top
                            // already
                            // b) finger is above 1/2 of the upper bound
                            scrollStep = y < upperScrollBound / 2 ? -16 : -4;
                        } else {
                            scrollStep = 0;
                        }
                        if (scrollStep != 0) {
                            int middle = listHeight / 2;
                            // The row at the middle of the list is the scroll anchor. If the
                            // middle falls on a divider or a gap, the probe moves down by the
                            // divider height and then by one row height.
                            int item = pointToPosition(0, middle);
                            if (item == AdapterView.INVALID_POSITION) {
                                item = pointToPosition(0, middle + getDividerHeight());
                            }
                            if (item == AdapterView.INVALID_POSITION) {
                                item = pointToPosition(0, middle + dragHeight);
                            }

                            View itemView = getChildAt(item - getFirstVisiblePosition());
                            if (itemView != null) {
                                // The anchor row is placed scrollStep pixels above its current
                                // top, so a positive step moves the content up and a negative step
                                // moves it down.
                                setSelectionFromTop(item, itemView.getTop() - scrollStep);
                            }
                        }
                    }
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    Rect r = hitRectA;
                    // The image's width must be read before removeDragView clears the view.
                    dragImageView.getDrawingRect(r);
                    removeDragView();

                    if (dragMode == DRAG_MODE_REMOVE
                            && ev.getX() > r.right * 3 / 4) {
                        if (removeListener != null) {
                            removeListener.remove(startPosition);
                        }
                        finishDrag(true);
                    } else {
                        if (dropListener != null && dragPosition >= 0
                                && dragPosition < getCount()) {
                            dropListener.onDrop(startPosition, dragPosition);
                        }
                        finishDrag(false);
                    }
                    break;
                default:
                    // do nothing
                    break;
            }
            // All events are consumed while a drag is in progress, so the list does not scroll or
            // click at the same time.
            return true;
        }
        return super.onTouchEvent(ev);
    }

    public void setColor(int color) {
        // Tints only this list's mutated copy of the highlight, using the ColorTheme's highlight
        // color for the given color.
        highlightDrawable.setColor(AppSettings.getColorTheme(this.getContext()).getHighlightColor(color));
    }

    public void setDragListener(DragListener dragListener) {
        this.dragListener = dragListener;
    }

    public void setDropListener(DropListener dropListener) {
        this.dropListener = dropListener;
    }

    public void setRemoveListener(RemoveListener removeListener) {
        this.removeListener = removeListener;
    }

    public interface DragListener {
        void onDrag(int dragFromPosition, int dropToPosition);
    }

    public interface DropListener {
        void onDrop(int fromPosition, int toPosition);
    }

    public interface RemoveListener {
        void remove(int which);
    }
}
