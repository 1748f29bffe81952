/*
 * A horizontal pager built on ViewGroup: children sit side by side, each measured with the
 * layout's own specs, and the scroll offset picks the visible page. Dragging scrolls the content
 * directly; on release a fast fling moves one page and a slow one snaps to the nearest page,
 * animated by a Scroller that computeScroll steps each frame. curScreen is the target page and
 * pageIndex the last one reported, and a PageListener hears each page change and every scroll
 * position. After setCurrentPageIndex the snapping flag hands interception back to the ViewGroup
 * default until the next move, up or cancel.
 */
package com.quatatec.browser.view.hmpage.my;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

public class HomePageScrollLayout extends ViewGroup {

    private Scroller scroller;

    private int defaultScreen = 0;
    private int curScreen;

    private VelocityTracker velocityTracker;
    /**
     * In pixels per second, as the tracker is read with computeCurrentVelocity(1000).
     */
    private static final int SNAP_VELOCITY = 600;

    private static final int TOUCH_STATE_REST = 0;
    private static final int TOUCH_STATE_SCROLLING = 1;
    private int touchState = TOUCH_STATE_REST;

    private float lastTouchX;
    private int touchSlop;
    private PageListener pageListener;
    private int pageIndex = 0;
    private boolean interceptDisabled = false;
    private boolean scrollBlocked;

    public boolean snapping = false;

    public HomePageScrollLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scroller = new Scroller(context);
        curScreen = defaultScreen;
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    public HomePageScrollLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Example: two visible children 1080 wide go to 0–1080 and 1080–2160, all top-aligned; GONE
     * children take no space. The final jump without animation keeps the current page in view
     * after any relayout.
     */
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();
        int childLeft = 0;
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                int childWidth = child.getMeasuredWidth();
                child.layout(childLeft, 0, childLeft + childWidth, child.getMeasuredHeight());
                childLeft += childWidth;
            }
        }

        scrollToPageAnimated(curScreen, false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            child.measure(widthMeasureSpec, heightMeasureSpec);
        }

    }

    /**
     * Rounds to the nearest page: with width 1080, scrollX 600 gives (600+540)/1080 = 1 and
     * scrollX 500 gives 0. Needs a nonzero width, as it divides by it.
     */
    public void snapToPage() {
        int width = getWidth();
        scrollToPage((getScrollX() + width / 2) / width);
    }

    public void scrollToPage(int whichScreen) {
        scrollToPageAnimated(whichScreen, true);
    }

    private void scrollToPageAnimated(int whichScreen, boolean animated) {
        // Clamped to existing pages: with two children, -1 becomes 0 and 5 becomes 1; with no
        // children it becomes 0.
        whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
        if (getScrollX() != (getWidth() * whichScreen)) {

            // Example: width 1080, scrollX 300 and page 1 give delta 780, run over 200 ms or,
            // unanimated, with zero duration so the next computeScroll lands on it at once.
            final int delta = (getWidth() * whichScreen) - getScrollX();

            if (animated) {
                scroller.startScroll(getScrollX(), 0, delta, 0, 200);
            } else {
                scroller.startScroll(getScrollX(), 0, delta, 0, 0);
            }
            curScreen = whichScreen;
            // The listener is told only when the target differs from the last reported page;
            // scrolling to the same page again reports nothing.
            if(curScreen > pageIndex) {
                pageIndex = whichScreen;
                if(null != pageListener)
                    pageListener.onPageChanged(pageIndex);
            } else if(curScreen < pageIndex) {
                pageIndex = whichScreen;
                if(null != pageListener)
                    pageListener.onPageChanged(pageIndex);
            }

            invalidate();

        } else {
            // Already at the target offset: curScreen is updated, but nothing scrolls and the
            // listener is not told.
            curScreen = whichScreen;
        }
    }

    public int getCurScreen() {
        return curScreen;
    }

    public int getPage() {
        return this.pageIndex;
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }

    /**
     * Every position change passes through here, drags via scrollBy as well as animation frames,
     * so the listener sees each one.
     */
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
        if(null != pageListener)
            pageListener.onScrollChanged(x, y);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);

        final int action = event.getAction();
        final float x = event.getX();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (!(scroller.isFinished())) {
                    scroller.abortAnimation();
                }
                lastTouchX = x;
                break;
            case MotionEvent.ACTION_MOVE:
                // Example: lastTouchX 500 and x 450 give deltaX 50, so the content scrolls 50 px
                // toward the next page as the finger moves left.
                int deltaX = (int) (lastTouchX - x);
                lastTouchX = x;
                scrollBy(deltaX, 0);
                break;
            case MotionEvent.ACTION_UP:
                VelocityTracker vt = velocityTracker;
                vt.computeCurrentVelocity(1000);
                int velocityX = (int) vt.getXVelocity();

                // A rightward fling above 600 px/s goes back a page and a leftward one goes
                // forward, each only if such a page exists; anything slower snaps to the nearest
                // page.
                if (velocityX > SNAP_VELOCITY && curScreen > 0) {
                    scrollToPage(curScreen - 1);
                } else if (velocityX < -SNAP_VELOCITY && curScreen < (getChildCount() - 1)) {
                    scrollToPage(curScreen + 1);
                } else {
                    snapToPage();
                }

                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }

                touchState = TOUCH_STATE_REST;
                break;
            case MotionEvent.ACTION_CANCEL:
                touchState = TOUCH_STATE_REST;
                break;
        }

        // Always true, so the rest of the gesture keeps arriving here.
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        if(scrollBlocked)
            return false;

        final int action = ev.getAction();
        float x = ev.getX();

        if(snapping) {
            if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
                snapping = false;
            } else if (action == MotionEvent.ACTION_DOWN) {
                lastTouchX = x;
            } else if (action == MotionEvent.ACTION_MOVE) {
                snapping = false;
            }
            return super.onInterceptTouchEvent(ev);
        }

        if(interceptDisabled)
            return false;

        // Once a drag is under way, every further move is claimed without rechecking.
        if (action == MotionEvent.ACTION_MOVE && touchState != TOUCH_STATE_REST) {
            return true;
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = x;
                // A touch-down during a running animation is claimed at once, so onTouchEvent
                // receives it and aborts the animation.
                touchState = scroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
                break;
            case MotionEvent.ACTION_MOVE:
                // Distance is measured from the down point, since lastTouchX is not updated on
                // moves here.
                final int xDiff = (int) Math.abs(lastTouchX - x);
                if (xDiff > touchSlop) {
                    touchState = TOUCH_STATE_SCROLLING;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                touchState = TOUCH_STATE_REST;
                break;
        }
        return touchState != TOUCH_STATE_REST;
    }

    public void setPageListener(PageListener l) {
        this.pageListener = l;
    }

    public interface PageListener {
        void onPageChanged(int page);

        void onScrollChanged(int x, int y);
    }

    public void setCurrentPageIndex(int targetIndex) {
        snapping = true;
        this.scrollToPage(targetIndex);
    }
}
