/*
 * A horizontal one-row adapter view that builds one child view per adapter position, lays them
 * side by side and scrolls them by shifting their left edges. Adapter changes set dataChanged
 * through the observer, and the next measure or layout rebuilds every child with fillChildren.
 * onLayout sums the item widths into maxOffset, applies any pending selection, clamps scrollOffset
 * and places the items. Touches go through a GestureDetector: drags move the row directly through
 * scrollRowTo, while flings start the Scroller, which computeScroll follows frame by frame.
 * maxOffset is only set in onLayout, so scrolling before the first layout stays at 0.
 */
package com.callerix.cloudclassroom_nxwy.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * A one-row list of short items (date ranges, years, months) laid out left to right. It scrolls
 * sideways by dragging or flinging, reports taps to the OnItemClickListener and scrolls an item to
 * the left edge on setSelection. The lists it shows are short, so every item keeps its own view.
 */
public class HorizontalListViewdate extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    /**
     * How far the row is scrolled, in pixels from its left end.
     */
    private int scrollOffset;
    /**
     * The largest scrollOffset: total item width minus the inner width, or 0 when everything fits.
     * Example: three items of 120 in an inner width of 300 give 60.
     */
    private int maxOffset;
    /**
     * Used directly as a child index, which works because each position owns exactly one child.
     */
    private int selectedPosition = INVALID_POSITION;
    /**
     * Position to bring to the left edge at the next layout, or INVALID_POSITION.
     */
    private int pendingSelection = INVALID_POSITION;
    /**
     * Set by the observer and by setAdapter, and cleared only by fillChildren.
     */
    private boolean dataChanged;
    private Scroller scroller;
    private GestureDetector gestureDetector;

    /**
     * Change and invalidation are handled alike: both schedule a full rebuild of the item views.
     */
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataChanged = true;
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public HorizontalListViewdate(Context context) {
        super(context);
        init(context);
    }

    public HorizontalListViewdate(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HorizontalListViewdate(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Stops a running fling so that a touch catches the row. Returning true is needed
                // for the detector to report the scroll, fling and tap that follow.
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // The row is being dragged sideways, so a scrolling parent must not take the
                // gesture.
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // distanceX is the old x minus the new x, so moving the finger left gives a
                // positive value and moves the items left.
                scrollRowTo(scrollOffset + (int) distanceX);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Velocity is negated to match the offset direction, and the fling is bounded to
                // 0..maxOffset with no vertical range.
                scroller.fling(scrollOffset, 0, (int) -velocityX, 0, 0, maxOffset, 0, 0);
                postInvalidateOnAnimation();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Only x is tested. The child index is the adapter position because fillChildren
                // adds the views in position order.
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
                        performItemClick(child, i, adapter.getItemId(i));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Detaching the old observer keeps the old adapter's changes from triggering layouts here.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        // Offsets and positions from the previous adapter mean nothing for the new one.
        scrollOffset = 0;
        selectedPosition = INVALID_POSITION;
        pendingSelection = INVALID_POSITION;
        dataChanged = true;
        requestLayout();
        invalidate();
    }

    @Override
    public View getSelectedView() {
        if (selectedPosition >= 0 && selectedPosition < getChildCount()) {
            return getChildAt(selectedPosition);
        }
        return null;
    }

    /**
     * Marks the position as selected and scrolls it to the left edge, as far as the row allows.
     */
    @Override
    public void setSelection(int position) {
        selectedPosition = position;
        pendingSelection = position;
        requestLayout();
    }

    /**
     * Rebuilds the item views from the adapter.
     */
    private void fillChildren() {
        // getView always gets a null convertView, so the adapter builds a fresh view for every
        // position.
        removeAllViewsInLayout();
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                View child = adapter.getView(i, null, this);
                ViewGroup.LayoutParams params = child.getLayoutParams();
                if (params == null) {
                    // Default: the item's natural width, and the row's full height.
                    params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                }
                // Passing true avoids requesting another layout while measure or layout is
                // running.
                addViewInLayout(child, -1, params, true);
            }
        }
        dataChanged = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A count mismatch also triggers a rebuild, covering an adapter that changed without
        // notifying.
        if (dataChanged || (adapter != null && getChildCount() != adapter.getCount())) {
            fillChildren();
        }
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int innerHeight = heightSize - getPaddingTop() - getPaddingBottom();
        int tallest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            // Only a positive pixel width is forced; MATCH_PARENT and WRAP_CONTENT both measure
            // unbounded at the item's natural width.
            int childWidthSpec = params.width > 0
                    ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            // With an exact height, items fill the inner height; otherwise they choose their own
            // height, and the tallest one sets the row's height.
            int childHeightSpec = heightMode == MeasureSpec.EXACTLY
                    ? MeasureSpec.makeMeasureSpec(Math.max(innerHeight, 0), MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            child.measure(childWidthSpec, childHeightSpec);
            tallest = Math.max(tallest, child.getMeasuredHeight());
        }
        int height;
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else {
            // Example: a tallest item of 40 with 8 padding on top and bottom gives 56, reduced to
            // the AT_MOST size if that is smaller.
            height = tallest + getPaddingTop() + getPaddingBottom();
            if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(height, heightSize);
            }
        }
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (dataChanged) {
            fillChildren();
            // New children have not been measured yet, so they are measured at the current size
            // before being placed.
            measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
        }
        int total = 0;
        for (int i = 0; i < getChildCount(); i++) {
            total += getChildAt(i).getMeasuredWidth();
        }
        maxOffset = Math.max(0, total - (getWidth() - getPaddingLeft() - getPaddingRight()));
        if (pendingSelection != INVALID_POSITION) {
            int itemLeft = 0;
            // Example: widths 100, 80 and 120 with a pending position of 2 give an offset of 180.
            // The child-count bound stops a position past the end from reading missing children.
            for (int i = 0; i < pendingSelection && i < getChildCount(); i++) {
                itemLeft += getChildAt(i).getMeasuredWidth();
            }
            scrollOffset = itemLeft;
            pendingSelection = INVALID_POSITION;
        }
        // Clamping here also pulls the row back when the content shrinks or the view grows.
        scrollOffset = Math.max(0, Math.min(scrollOffset, maxOffset));
        positionChildren();
    }

    /**
     * Places the items side by side, shifted left by the scroll offset.
     */
    private void positionChildren() {
        int x = getPaddingLeft() - scrollOffset;
        int y = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            child.layout(x, y, x + w, y + child.getMeasuredHeight());
            x += w;
        }
    }

    private void scrollRowTo(int offset) {
        // Example: with maxOffset 60, an offset of 75 becomes 60 and -5 becomes 0. Nothing is
        // redrawn when the clamped value is unchanged.
        int clamped = Math.max(0, Math.min(offset, maxOffset));
        if (clamped != scrollOffset) {
            scrollOffset = clamped;
            positionChildren();
            invalidate();
        }
    }

    @Override
    public void computeScroll() {
        // Called while drawing. Each frame moves the row to the scroller's x and asks for another
        // frame until the fling ends.
        if (scroller.computeScrollOffset()) {
            scrollRowTo(scroller.getCurrX());
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no adapter there are no items, so gestures are not consumed here.
        if (adapter == null) {
            return super.onTouchEvent(event);
        }
        return gestureDetector.onTouchEvent(event);
    }
}
