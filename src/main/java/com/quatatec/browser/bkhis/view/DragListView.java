/*
 * Lets the user reorder list rows by dragging a handle view. A touch-down on the visible
 * R.id.item_drag handle of a movable row is intercepted and starts a drag. onTouchEvent then
 * follows the finger, reports each change of row to the move listener and, on release, reports the
 * overall move to the drop listener. After release or cancel both positions return to
 * INVALID_POSITION, which hands touches back to ListView.
 */
package com.quatatec.browser.bkhis.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.quatatec.browser.R;

/**
 * ListView whose rows can be dragged by their R.id.item_drag handle. Every step of a drag is
 * reported as onItemMoved(from, to) and the release as onItemDropped(start, end); the first
 * getFixedItemCount() rows can neither be dragged nor be dropped onto.
 */
public class DragListView extends ListView {

    public interface DragMoveListener {
        void onItemMoved(int from, int to);
    }

    public interface DragDropListener {
        void onItemDropped(int from, int to);
    }

    public interface FixedItemsListener {
        int getFixedItemCount();
    }

    /**
     * While true, touch-downs never start a drag; a drag already under way runs to its end.
     */
    private boolean locked;
    private DragMoveListener dragListener;
    private DragDropListener dropListener;
    private FixedItemsListener fixedItemsListener;
    /**
     * Row where the current drag began, reported as the from value on drop.
     */
    private int startPosition = INVALID_POSITION;
    /**
     * Row the dragged item is currently over; INVALID_POSITION means no drag is active, and
     * onTouchEvent then passes events on to ListView.
     */
    private int dragPosition = INVALID_POSITION;

    public DragListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setDragListener(DragMoveListener listener) {
        this.dragListener = listener;
    }

    public void setDropListener(DragDropListener listener) {
        this.dropListener = listener;
    }

    public void setFixedItemsListener(FixedItemsListener listener) {
        this.fixedItemsListener = listener;
    }

    private int getFixedCount() {
        // The listener is asked on every check rather than cached, so the fixed count can change
        // between touches.
        return fixedItemsListener != null ? fixedItemsListener.getFixedItemCount() : 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!locked && ev.getAction() == MotionEvent.ACTION_DOWN) {
            int position = pointToPosition((int) ev.getX(), (int) ev.getY());
            if (position != INVALID_POSITION && position >= getFixedCount()) {
                // getChildAt counts only visible children, so the adapter position is shifted by
                // the first visible one; for example, position 12 with first visible 10 is child
                // 2.
                View handle = getChildAt(position - getFirstVisiblePosition()).findViewById(R.id.item_drag);
                Rect rect = new Rect();
                // The handle's rectangle from getGlobalVisibleRect is tested against the raw touch
                // coordinates rather than the list-relative getX/getY.
                if (handle != null && handle.getVisibility() == VISIBLE && handle.getGlobalVisibleRect(rect)
                        && rect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                    startPosition = position;
                    dragPosition = position;
                    // Returning true makes this gesture's remaining events arrive in the list's
                    // onTouchEvent instead of at its children.
                    return true;
                }
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragPosition == INVALID_POSITION) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                int position = pointToPosition((int) ev.getX(), (int) ev.getY());
                // Only a move onto a different movable row is reported; a finger passing from row
                // 3 over row 4 to row 5 yields onItemMoved(3, 4), then onItemMoved(4, 5).
                if (position != INVALID_POSITION && position != dragPosition && position >= getFixedCount()) {
                    if (dragListener != null) {
                        dragListener.onItemMoved(dragPosition, position);
                    }
                    dragPosition = position;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dropListener != null) {
                    // Reports the whole drag, for example (3, 5) after the moves above; start and
                    // end are equal when the row ends where it began.
                    dropListener.onItemDropped(startPosition, dragPosition);
                }
            // ACTION_UP falls through to here, so release and cancel both clear the drag state.
            case MotionEvent.ACTION_CANCEL:
                startPosition = INVALID_POSITION;
                dragPosition = INVALID_POSITION;
                break;
        }
        // While a drag is active every event is consumed, including actions not handled above.
        return true;
    }
}
