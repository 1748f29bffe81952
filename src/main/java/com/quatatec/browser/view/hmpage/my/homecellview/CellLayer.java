/*
 * A GridView of home-page cells that handles taps, long-press drag reordering, animated deletion,
 * and automatic scrolling at the edges while dragging. A long press turns on edit mode through
 * setEdit and hands the pressed cell to the DragController. Touch moves are passed to the
 * controller and to onMove, which picks a target slot and slides each neighbouring cell one slot
 * with a translate animation; the adapter's exchange runs only when the last of those animations
 * ends. Releasing the finger calls stopDrag with the drop cell's coordinates, and the controller
 * later calls onDragEnd to show the drop item again and stop scrolling. The column count follows
 * screen orientation, and slots below mFixedNum can't be dragged or targeted.
 */
package com.quatatec.browser.view.hmpage.my.homecellview;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.quatatec.browser.R;
import com.quatatec.browser.view.hmpage.my.HomePageController;

@TargetApi(11)
public class CellLayer extends GridView {

    public static Animation shake;
    /**
     * Used as the smooth-scroll duration; each scroll step re-posts itself after a third of this
     * (100 ms), so consecutive scroll steps overlap.
     */
    static final int SCROLL_DURATION = 300;
    /**
     * Length of the vertical fading edge, in dp.
     */
    static final int EDGE_LENGTH = 10;
    /**
     * Column counts per orientation, shared by the constructor, adjustItemNum,
     * onConfigurationChanged and computePaddingEx.
     */
    static int LAND_NUM = 7;
    static int PORT_NUM = 5;
    /**
     * Number of leading slots that stay in place: a long press on them only vibrates, and onMove
     * raises any drop target below this to this value.
     */
    public int mFixedNum = 0;
    private CellTouchListener mTouchListener;
    private CellEditListener mEditListener;
    private HomePageController mHomePageController;
    private int nColumns;
    /**
     * True from startDrag until onDragEnd; while set, item clicks are ignored and ACTION_MOVE
     * drives onMove.
     */
    private boolean mDrag;
    /**
     * mShouldScroll is the scroll request, cleared by cancelScroll; mScrolling records whether a
     * re-posting scroll loop is running, and only doScrollDown, doScrollUp and onDragEnd change
     * it.
     */
    private boolean mShouldScroll;
    private boolean mScrolling;
    private DragController mDragController;
    private int mPrevOffset;
    /**
     * startPosition is the data index the dragged item holds now, dragPosition is the slot the
     * animation chain has reached, and stopPosition is the slot being aimed at.
     */
    private int startPosition;
    private int stopPosition;
    private int dragPosition;
    private int deletePosition;
    /**
     * Identity string of the last animation in a chain; only the end of that animation commits the
     * data change.
     */
    private String mLastAnimationId;
    private boolean mEdit;
    private boolean mToBeAdjusting;
    private boolean mTouch;
    private int stopCount = 0;
    private int direction = 0;
    private int mDirect;
    /**
     * Distances in dp from the top and bottom edges within which a drag starts auto-scrolling.
     */
    private int mScrollUpArea = 40;
    private int mScrollDownArea = 40;
    private WindowManager windowManager = null;
    private WindowManager.LayoutParams windowParams = null;
    public ImageView dragImageView = null;
    private boolean mScrollCancelled = false;
    int limit = 3;

    public CellLayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setVerticalFadingEdgeEnabled(true);
        setFadingEdgeLength(DisplayManager.dipToPixel(EDGE_LENGTH));
        setVerticalScrollBarEnabled(false);
        // The starting column count follows the current orientation, the same way adjustItemNum
        // sets it.
        int orientation = this.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setNumColumns(LAND_NUM);
        } else {
            setNumColumns(PORT_NUM);
        }
        setSelector(R.drawable.gridback);


        // A tap is ignored while dragging or editing; otherwise the cell is dimmed to half alpha
        // for 400 ms.
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, final View view, int position, long id) {
                if (mDrag)
                    return;
                if (mEdit)
                    return;
                view.setAlpha(0.5f);

                Handler h = new Handler();
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.setAlpha(1f);
                    }
                }, 400);
                // The grid slot is turned into the adapter's own index with getIndex before it is
                // reported, so the listener gets that index.
                position = ((CellAdapter) CellLayer.this.getAdapter()).getIndex(position);
                mTouchListener.onCellTouch(position);
            }
        });
        // The long press vibrates for 100 ms even on a fixed cell, which then returns without
        // editing; returning true consumes the press so no item click follows.
        setOnItemLongClickListener(new OnItemLongClickListener() {

            @TargetApi(11)
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                if (mDrag)
                    return true;
                Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(100);
                if (position < mFixedNum)
                    return true;
                setEdit(true);
                startDrag(position);
                return true;
            }
        });
    }

    public void setCellEditListener(CellEditListener l) {
        mEditListener = l;
    }

    public void setCellTouchListener(CellTouchListener l) {
        mTouchListener = l;
    }

    private void startDrag(int position) {
        int x, y;
        // All three positions start at the pressed slot; the drag returns early if that slot has
        // no visible child or holds the add cell, although the caller has already turned on edit
        // mode.
        setDrag(position);
        CellItemView view = (CellItemView) getChildAt(startPosition - getFirstVisiblePosition());
        if (view == null || view.isAdd())
            return;
        hideDropItem();
        isMoving = false;
        view.setEdit(true);
        // x and y are used only in the log line below.
        x = (int) view.getX();
        y = (int) view.getY();
        mDrag = true;
        // The controller gets the view together with its layout left and top, and the adapter is
        // told which position is being held.
        mDragController.startDrag(view, view.getLeft(), view.getTop());
        ((CellAdapter) this.getAdapter()).setHoldPosition(position);
        Log.i("", "long press:" + x + ":" + y);
    }

    /**
     * Called back through DragController.onDragEnd. It clears mScrolling as well as the scroll
     * request, so the next drag's startScroll isn't blocked by a loop that has already stopped.
     */
    public void onDragEnd() {
        CellAdapter adp = (CellAdapter) this.getAdapter();
        cancelScroll();
        mDrag = false;
        adp.showDropItem(true);
        adp.notifyDataSetChanged();
        mScrolling = false;
    }

    /**
     * Reports where the held item should land: the top-left of the cell at stopPosition, shifted
     * by getScrollY, or (-1, -1) when that cell is not a visible child.
     */
    private void stopDrag() {
        int[] viewPos = getDropPos();
        if (viewPos == null) {
            mDragController.stopDrag(-1, -1);
        } else {
            mDragController.stopDrag(viewPos[0], viewPos[1] - getScrollY());
        }
        Log.i("", "stopDrag");
    }

    public void setDragController(DragController dragger) {
        mDragController = dragger;

    }

    /**
     * Centres the columns: the item width is 360 dp minus 8 dp per column, divided by the column
     * count. In portrait with 5 columns that is (360-40)/5 = 64 dp; at density 2 that is 128 px,
     * and on a 720 px screen each side gets (720-640)/2 = 40 px. When the result is 0 or less, the
     * padding falls back to 12 dp.
     */
    private void computePaddingEx() {
        DisplayMetrics metrics = this.getResources().getDisplayMetrics();
        int orientation = this.getResources().getConfiguration().orientation;
        int count = LAND_NUM;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            count = PORT_NUM;
        }
        int tmp = 4 * 2;
        int item_width = (360 - count * tmp) / count;
        item_width = DisplayManager.dipToPixel(item_width);
        int pad_sum = metrics.widthPixels - count * item_width;
        int padding = pad_sum / 2;
        int ver_padding = DisplayManager.dipToPixel(10);
        if (padding <= 0)
            padding = DisplayManager.dipToPixel(12);
        int temp = DisplayManager.dipToPixel(0);
        this.setPadding(padding, ver_padding, padding, temp);
    }

    public void setFixedNum(int num) {
        mFixedNum = num;
    }

    public CellLayer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CellLayer(Context context) {
        this(context, null);
    }

    /**
     * Sets the number of columns based on the orientation.
     */
    protected void adjustItemNum() {
        int orientation = this.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 横向
            this.setNumColumns(LAND_NUM);

        } else {
            this.setNumColumns(PORT_NUM);

        }
    }

    /**
     * The column count is reset first, then notifyDataSetChanged rebinds the cells for the new
     * layout; this needs a BaseAdapter to be set.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.setNumColumns(LAND_NUM);
        } else {
            this.setNumColumns(PORT_NUM);
        }
        ((BaseAdapter) this.getAdapter()).notifyDataSetChanged();
        super.onConfigurationChanged(newConfig);
    }

    private float mInitX = 0.0f;
    private float mInitY = 0.0f;

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The press point is the origin for the dx/dy offsets that ACTION_MOVE sends to
                // the controller.
                mInitX = x;
                mInitY = y;
                mTouch = true;
                mToBeAdjusting = false;
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mTouch = false;
                if (mDrag) {
                    // Only a drag in progress is finished here; the controller later triggers
                    // onDragEnd.
                    stopDrag();
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (mDrag) {
                    // A negative y is clamped to 0, so a finger above the grid still maps to the
                    // top row and falls inside the scroll-up zone.
                    if (y < 0)
                        y = 0;
                    float dx = x - mInitX;
                    float dy = y - mInitY;
                    mDragController.onDrag(dx, dy);
                    onMove(x, y);
                    checkShouldScroll((int) y);
                }
                break;
        }
        // The GridView still receives every event, so its own scrolling and click detection keep
        // working during edit mode.
        return super.onTouchEvent(ev);
    }

    public void resumeEdit() {
        setEdit(false);
    }

    /**
     * Collapses start, current and target to one slot, so a new drag begins with no move pending.
     */
    public void setDrag(int position) {
        stopPosition = position;
        dragPosition = position;
        startPosition = position;
    }

    @TargetApi(11)
    public void onMove(float x, float y) {
        Log.i("", "onMove:" + x + ":" + y);
        final CellAdapter adapter = (CellAdapter) this.getAdapter();
        // onMove returns early while the adapter reports a move animation in progress. During
        // auto-scroll it clears that flag and also returns.
        if (adapter.getMove()) {
            Log.i("drag", "moving...");
            this.scrollTo(0, 0);
            return;
        }
        if (mScrolling) {
            Log.i("drag", "scrolling return");
            adapter.setMove(false);
            return;
        }
        nColumns = this.getNumColumns();
        int position = pointToPosition((int) x, (int) y);

        // -1 means no cell is under the point, and dragPosition means the finger hasn't reached a
        // new cell; in both cases the target only changes if the finger is past the last visible
        // cell.
        if (position != -1 && position != dragPosition) {
            stopPosition = position;
        } else {
            ViewGroup lastItem = (ViewGroup) getChildAt(getLastVisiblePosition() - getFirstVisiblePosition());
            if (lastItem != null) {
                // Past the last cell means to its right and below its middle, or below its bottom;
                // the target is then the last visible slot.
                if ((x > lastItem.getRight() && y > lastItem.getTop() + lastItem.getHeight() / 2) ||
                        y > lastItem.getBottom()) {
                    stopPosition = this.getLastVisiblePosition();
                }

            }

        }

        if (stopPosition < mFixedNum) {
            stopPosition = mFixedNum;
        }
        int pos = startPosition;

        // If the held item has scrolled out of view, the chain starts at the first visible slot,
        // or one past the last visible slot.
        if (pos < this.getFirstVisiblePosition()) {
            pos = this.getFirstVisiblePosition();
        } else if (pos > this.getLastVisiblePosition()) {
            pos = this.getLastVisiblePosition() + 1;
        }
        if (dragPosition != pos) {
            dragPosition = pos;
        }

        // 得到要移动的量
        int num = stopPosition - dragPosition;
        Log.i("", "onMove num:" + num);
        if (num != 0) {

            // Later onMove calls return early while the adapter reports this move flag as set.
            adapter.setMove(true);
            num = Math.abs(num);
            Log.i("drag", "dragtest " + stopPosition + ":" + dragPosition + ":" + num);
            int temp = dragPosition;
            for (int a = 0; a < num; a++) {
                float x_num, y_num;
                int next = 0;

                // Moving forward, each neighbour steps back one slot: it shifts one cell left
                // within a row, or wraps to the end of the row above. With 5 columns, temp 4 and
                // next 5 sit in rows 0 and 1, so x = 4 and y = -1.
                if (stopPosition - dragPosition > 0) {
                    next = temp + 1;
                    if (temp / nColumns == next / nColumns) {
                        x_num = -1;
                    } else {
                        x_num = nColumns - 1;
                    }
                    if (temp / nColumns != next / nColumns) {
                        y_num = -1;
                    } else {
                        y_num = 0;
                    }
                } else {
                    // Moving backward mirrors this: a neighbour shifts one cell right, or wraps to
                    // the start of the next row with x = 1 - nColumns and y = 1.
                    next = temp - 1;
                    if (temp / nColumns == next / nColumns) {
                        x_num = 1;
                    } else {
                        x_num = 1 - nColumns;
                    }
                    if (temp / nColumns != next / nColumns) {
                        y_num = 1;
                    } else {
                        y_num = 0;
                    }
                }

                // get the view for the position
                ViewGroup v = (ViewGroup) this.getChildAt(next - this.getFirstVisiblePosition());
                // The chain stops early when the neighbour isn't a visible child.
                if (v == null) {
                    Log.i("drag", "onInvalid:" + next);
                    return;
                }
                // do the animation
                Animation actAnim = getMoveAnimation(x_num, y_num);
                // Clearing first makes a cell still moving from an earlier chain restart from its
                // layout position.
                v.clearAnimation();
                v.startAnimation(actAnim);
                Log.i("drag", "startAnimation...");

                dragPosition = next;
                // Only the step that reaches the target is recorded, so only its end commits.
                if (dragPosition == stopPosition) {
                    mLastAnimationId = actAnim.toString();
                }

                actAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        Log.i("drag", "onAnimationStart...");
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        String strID = animation.toString();
                        Log.i("drag", "onAnimationEnd...");
                        // do the actual adjustment of the GRIDVIEW
                        if (strID.equalsIgnoreCase(mLastAnimationId)) {
                            // The data moves in one exchange from startPosition to stopPosition,
                            // and startPosition follows, so the next chain starts from the new
                            // slot.
                            adapter.exchange(startPosition, stopPosition);
                            startPosition = stopPosition;
                        }
                    }
                });
                temp = next;
            }

        }
    }

    private boolean isMoving = false;
    private boolean isDeleting = false;
    public int id = 0;

    /**
     * Deletes the item at the given slot. Its view is hidden, and every later visible cell slides
     * back one slot. When the final animation ends, adapter.delete runs and the listener gets the
     * removed info. The method returns early while the adapter's delete flag is set.
     */
    public void onDelete(int startPosition) {
        nColumns = this.getNumColumns();

        final CellAdapter adapter = (CellAdapter) this.getAdapter();
        if (adapter.getDelete()) {
            Log.i("drag", "deleting...");
            return;
        }

        this.startPosition = startPosition;
        dragPosition = startPosition;
        ViewGroup v = (ViewGroup) this.getChildAt(this.startPosition - this.getFirstVisiblePosition());
        v.setVisibility(View.INVISIBLE);
        // The target is the data index of the last visible child.
        this.stopPosition = this.getChildCount() + this.getFirstVisiblePosition() - 1;
        // the clamped end position only drives the animation count, the field keeps the unclamped value
        int stop = this.stopPosition;
        if (stop > this.getLastVisiblePosition()) {
            stop = this.getLastVisiblePosition() + 1;
        }
        Log.i("drag", "onDelete start " + stop + ":" + this.startPosition);
        // 得到要移动的量
        int num = stop - startPosition;

        if (num != 0) {

            adapter.setDelete(true);
            num = Math.abs(num);

            int temp = startPosition;
            for (int a = 0; a < num; a++) {
                float x_num, y_num;
                int next = 0;

                if (stop - startPosition > 0) {
                    next = temp + 1;
                    if (temp / nColumns == next / nColumns) {
                        x_num = -1;
                    } else {
                        x_num = nColumns - 1;
                    }
                    if (temp / nColumns != next / nColumns) {
                        y_num = -1;
                    } else {
                        y_num = 0;
                    }
                } else {
                    next = temp - 1;
                    if (temp / nColumns == next / nColumns) {
                        x_num = 1;
                    } else {
                        x_num = 1 - nColumns;
                    }
                    if (temp / nColumns != next / nColumns) {
                        y_num = 1;
                    } else {
                        y_num = 0;
                    }
                }

                // Unlike onMove, the view animated at each step is the one at next.
                dragPosition = next;
                Log.i("drag", "onDelete for " + stopPosition + ":" + dragPosition);

                // get the view for the position
                v = (ViewGroup) this.getChildAt(dragPosition - this.getFirstVisiblePosition());
                // do the animation
                Animation actAnim = getMoveAnimation(x_num, y_num);
                v.startAnimation(actAnim);
                if (dragPosition == stopPosition) {
                    mLastAnimationId = actAnim.toString();
                }
                actAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        String strID = animation.toString();
                        Log.i("", "animaionID start:" + strID);

                    }

                    @Override
                    public void onAnimationRepeat(Animation arg0) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        String strID = animation.toString();
                        Log.i("", "animaionID end:" + strID);
                        // do the actual adjustment of the GRIDVIEW
                        if (strID.equalsIgnoreCase(mLastAnimationId)) {
                            // Posting puts off the delete until after the animation-end callback
                            // has returned.
                            Handler h = new Handler();
                            h.post(new Runnable() {

                                @Override
                                public void run() {
                                    // This deletes at the startPosition field set at the start of
                                    // onDelete, then moves that field to the last slot.
                                    CellItemInfo info = adapter.delete(CellLayer.this.startPosition);
                                    CellLayer.this.startPosition = stopPosition;
                                    mEditListener.onCellDelete(info);
                                }
                            });
                        }
                    }
                });
                temp = next;
            }

        } else {
            // The last visible item has no cells to slide, so it is deleted at once.
            CellItemInfo info = adapter.delete(startPosition);
            mEditListener.onCellDelete(info);
        }

    }

    /**
     * Positive direct scrolls down, negative scrolls up, and zero only sets the request. The call
     * is ignored while a loop is running, so repeated move events don't stack loops.
     */
    public void startScroll(int direct) {
        if (mScrolling)
            return;
        mShouldScroll = true;
        if (direct > 0) {
            doScrollDown();
        } else if (direct < 0) {
            doScrollUp();
        }
    }

    public void cancelScroll() {
        mShouldScroll = false;
    }

    /**
     * Each step smooth-scrolls 100 dp over 300 ms and re-posts itself; the loop ends and clears
     * mScrolling once the request is cancelled or the list can't scroll further that way.
     */
    private void doScrollDown() {
        if (!mShouldScroll) {
            mScrolling = false;
            return;
        }
        if (this.canScrollVertically(1)) {
            int by = DisplayManager.dipToPixel(100);
            smoothScrollBy(by, SCROLL_DURATION);
            // Any view-level scroll offset is reset to 0, leaving the list's own scrolling to move
            // the cells.
            if (getScrollY() > 0) {
                Log.e("", "scroll down y:" + getScrollY());
                scrollTo(0, 0);
            }
            mScrollHandler.postDelayed(mScrollDownRunnable, SCROLL_DURATION / 3);
            mScrolling = true;
        } else {
            mScrolling = false;
            return;
        }
    }

    /**
     * Mirrors doScrollDown: the offset is reset and the list scrolls 100 dp upward per step.
     */
    private void doScrollUp() {
        Log.i("", "scroll up");
        if (!mShouldScroll) {
            mScrolling = false;
            return;
        }
        if (this.canScrollVertically(-1)) {
            Log.e("", "can scroll up");
            if (getScrollY() > 0) {
                Log.e("", "scroll up y:" + getScrollY());
                scrollTo(0, 0);
            }
            int by = DisplayManager.dipToPixel(100);
            smoothScrollBy(-by, SCROLL_DURATION);
            mScrollHandler.postDelayed(mScrollUpRunnable, SCROLL_DURATION / 3);
            mScrolling = true;
        } else {
            Log.e("", "can scroll up not");
            mScrolling = false;
            return;
        }
    }

    public void hideDropItem() {
        CellAdapter adp = (CellAdapter) this.getAdapter();
        adp.showDropItem(false);
    }

    /**
     * The deltas are multiples of the view's own width and height.
     */
    public Animation getMoveAnimation(float toXDelta, float toYDelta) {
        TranslateAnimation go = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                toXDelta, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, toYDelta);
        // Without fill-after the view jumps back to its layout place when the animation ends, so
        // the adapter's data change is what leaves items in their new slots.
        go.setFillAfter(false);
        go.setDuration(300);
        return go;
    }

    /**
     * Both scroll loops are posted here. cancelScroll doesn't remove the posted callbacks; a loop
     * stops at its next run, when it finds mShouldScroll false.
     */
    Handler mScrollHandler = new Handler();

    Runnable mScrollDownRunnable = new Runnable() {


        @Override
        public void run() {
            doScrollDown();
        }
    };

    Runnable mScrollUpRunnable = new Runnable() {

        @Override
        public void run() {
            doScrollUp();
        }
    };

    /**
     * With a 1000 px tall grid at density 2, y below 80 scrolls up, y above 920 scrolls down, and
     * anything between cancels the request.
     */
    void checkShouldScroll(int y) {
        Log.e("", "checkShouldScroll:" + y + ":" + this.getHeight());
        if (y < DisplayManager.dipToPixel(mScrollUpArea)) {
            startScroll(-1);
        } else if (y > this.getHeight() - DisplayManager.dipToPixel(mScrollDownArea)) {
            startScroll(1);
        } else {
            cancelScroll();
        }

    }

    /**
     * Returns the left and top of the visible child at stopPosition, or null when that slot is off
     * screen.
     */
    public int[] getDropPos() {
        int v[] = new int[2];
        ViewGroup dropItem = (ViewGroup) this.getChildAt(stopPosition - getFirstVisiblePosition());
        if (dropItem == null) {
            return null;
        }
        v[0] = dropItem.getLeft();
        v[1] = dropItem.getTop();

        Log.i("", "getDropPos:" + v[0] + ":" + v[1]);
        return v;
    }

    /**
     * Passes the flag to the edit listener and the adapter, then redraws every cell; mEditListener
     * must be set first.
     */
    public void setEdit(boolean edit) {
        mEdit = edit;
        mEditListener.onCellEdit(mEdit);
        CellAdapter adp = (CellAdapter) this.getAdapter();
        adp.setEdit(mEdit);
        adp.notifyDataSetChanged();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public int getFixedNum() {
        return mFixedNum;
    }

    public CellLayer getDragGrid() {
        return this;
    }

}
