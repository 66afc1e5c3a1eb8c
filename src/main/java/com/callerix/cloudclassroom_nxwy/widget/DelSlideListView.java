package com.callerix.cloudclassroom_nxwy.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.callerix.cloudclassroom_nxwy.R;

/**
 * A ListView whose rows can be swiped open. A right-to-left swipe on a row that the listener
 * reports as deletable reveals that row's delete button (the view with id delete_action, hidden
 * otherwise); at most one row is open at a time. While a row is open, a touch anywhere but on its
 * delete button only closes it, so the touch neither scrolls nor opens the row. The delete button's
 * own click is left to the adapter.
 */
public class DelSlideListView extends ListView {

    private OnItemCheckListener deleteListener;
    private int touchSlop;
    private float downX, downY;
    private int downPosition = INVALID_POSITION;
    /**
     * Adapter position of the open row, or INVALID_POSITION when none is open.
     */
    private int openPosition = INVALID_POSITION;
    /**
     * Set when the current gesture opened a row: the rest of it is swallowed.
     */
    private boolean swiping;
    /**
     * Set when the current gesture only closes the open row: all of it is swallowed.
     */
    private boolean closing;

    public DelSlideListView(Context context) {
        super(context);
        init(context);
    }

    public DelSlideListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DelSlideListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * The listener decides which rows may be swiped open.
     */
    public void setDeleteListener(OnItemCheckListener listener) {
        this.deleteListener = listener;
    }

    /**
     * Closes the open row, if any.
     */
    public void resetSlide() {
        openPosition = INVALID_POSITION;
        updateDeleteButtons();
    }

    private void openSlide(int position) {
        openPosition = position;
        updateDeleteButtons();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downPosition = pointToPosition((int) downX, (int) downY);
                swiping = false;
                closing = false;
                if (openPosition != INVALID_POSITION && !isOnDeleteButton(downX, downY)) {
                    resetSlide();
                    closing = true;
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (closing || swiping) {
                    return true;
                }
                if (openPosition == INVALID_POSITION && downPosition != INVALID_POSITION && deleteListener != null) {
                    float dx = ev.getX() - downX;
                    float dy = ev.getY() - downY;
                    // A leftward drag, clearly more sideways than vertical, opens the row.
                    if (dx < -touchSlop * 2 && Math.abs(dx) > Math.abs(dy) * 2
                            && deleteListener.isDeletable(downPosition)) {
                        swiping = true;
                        openSlide(downPosition);
                        // The list has seen the start of this gesture; cancel it there so that it
                        // neither scrolls nor reports an item click.
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (closing || swiping) {
                    closing = false;
                    swiping = false;
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Whether the point, in this list's coordinates, lies on the open row's delete button.
     */
    private boolean isOnDeleteButton(float x, float y) {
        View row = getChildAt(openPosition - getFirstVisiblePosition());
        if (row == null) {
            return false;
        }
        View deleteView = row.findViewById(R.id.delete_action);
        if (deleteView == null || deleteView.getVisibility() != View.VISIBLE) {
            return false;
        }
        Rect rect = new Rect();
        deleteView.getDrawingRect(rect);
        offsetDescendantRectToMyCoords(deleteView, rect);
        return rect.contains((int) x, (int) y);
    }

    /**
     * Shows the delete button of the open row and hides it in every other row. Rows are recycled,
     * so this runs after each layout and scroll as well.
     */
    private void updateDeleteButtons() {
        int first = getFirstVisiblePosition();
        for (int i = 0; i < getChildCount(); i++) {
            View deleteView = getChildAt(i).findViewById(R.id.delete_action);
            if (deleteView != null) {
                deleteView.setVisibility(first + i == openPosition ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        updateDeleteButtons();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // AbsListView calls this whenever its rows move, including rows newly bound on scroll.
        updateDeleteButtons();
    }
}
