/*
 * Draws a scroll thumb over a SunView's view and turns thumb drags into scroll positions, handing
 * all measuring and scrolling to a ScrollCallback. Scroll reports come in through onScrolled,
 * which places the thumb in proportion to the scroll offset and shows it. A Handler then runs
 * ScrollbarFadeRunnable after a timeout to fade and slide the thumb out one frame at a time.
 * Touches pass through onInterceptTouchEvent and onTouchEvent, which move the shared state between
 * none, visible, dragging and fading, and draw reads that state on every frame. The state field is
 * assigned only inside setState.
 */
package com.quatatec.eg.fastscroll;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.quatatec.eg.client.SunView;

public class FastScroller {

    /**
     * Host hooks. The thumb logic never measures or scrolls the view itself; range, offset, title
     * height and the final scroll all come from these methods. setScrollbarState receives 1 while
     * the fast thumb is in use and 0 when the native bar should come back.
     */
    public interface ScrollCallback {
        boolean isReady();
        void setDragging(boolean dragging);
        void setScrollbarState(View view, int state);
        int getScrollRange(SunView view);
        int getScrollOffset(SunView view);
        int getVisibleTitleHeight(SunView view);
        void setScrollFraction(SunView view, float percent);
    }

    /**
     * Fades the thumb over a fixed duration. It reposts itself on the shared handler every
     * FADE_FRAME_DELAY ms until the alpha reaches zero, and then drops the state to none.
     */
    public class ScrollbarFadeRunnable implements Runnable {

        long startTime;
        long duration;

        /**
         * Records the fade start time and switches to the fading state, which draw reads to apply
         * the alpha and slide the thumb.
         */
        void start(){
            startTime = SystemClock.uptimeMillis();
            duration = 300;
            setState(attachedView, STATE_FADING);
        }

        /**
         * Alpha falls in a straight line from FADE_ALPHA_MAX to 0 over the duration. For example,
         * 150 ms into a 300 ms fade gives factor = 150*240/300 = 120, so the alpha is 120. Any
         * state other than fading reports full alpha.
         */
        int getFadeAlpha() {
            final int state = getState();
            if (state != STATE_FADING) {
                return FADE_ALPHA_MAX;
            }
            long factor = 0;
            long now = SystemClock.uptimeMillis();
            if (now > startTime + duration) {
                return 0;
            }else{
                factor = (now - startTime)*FADE_ALPHA_MAX;
                factor /= duration;
            }
            return (int)(FADE_ALPHA_MAX - factor);
        }

        @Override
        public void run() {
            // While a finger is down the fade stops and does not repost; onTouchEvent schedules it
            // again on ACTION_UP.
            if (touching) {
                return;
            }
            int state = getState();
            // The first run after the timeout only starts the fade. Later runs invalidate so that
            // draw picks up the falling alpha.
            if (state != STATE_FADING) {
                start();
                handler.removeCallbacks(fadeRunnable);
                handler.postDelayed(fadeRunnable, FADE_FRAME_DELAY);
            }else if(attachedView != null){
                int alpha = getFadeAlpha();
                if(alpha > 0){
                    attachedView.invalidate();
                    handler.removeCallbacks(fadeRunnable);
                    handler.postDelayed(fadeRunnable, FADE_FRAME_DELAY);
                }else{
                    setState(attachedView, STATE_NONE);
                }
            }
        }
    }

    /**
     * Scrollbar states. Value 1 is not used here; the callback's setScrollbarState takes its own
     * 0/1 mode instead.
     */
    private static final int STATE_NONE = 0;
    private static final int STATE_VISIBLE = 2;
    private static final int STATE_DRAGGING = 3;
    private static final int STATE_FADING = 4;

    private static final int[] PRESSED_STATE_SET = new int[] { android.R.attr.state_pressed };
    private static final int[] EMPTY_STATE_SET = new int[] { };
    private static final int AUTO = 0;
    /**
     * Delay in ms before an idle visible thumb begins to fade.
     */
    private static final int FADE_TIMEOUT = 2000;
    private static final int FADE_FRAME_DELAY = 10;
    private static final int FADE_ALPHA_MAX = 240;
    private static final int[] FAST_SCROLL_ATTRS =  new int[]{
            android.R.attr.fastScrollTextColor,
            android.R.attr.fastScrollThumbDrawable,
            android.R.attr.fastScrollTrackDrawable,
            android.R.attr.fastScrollPreviewBackgroundLeft,
            android.R.attr.fastScrollPreviewBackgroundRight,
            android.R.attr.fastScrollOverlayPosition
    };
    /**
     * View that the fade and deferred-drag runnables act on. It is set whenever a fade or deferred
     * drag is posted and cleared by detach.
     */
    private View attachedView;
    private ScrollCallback callback;
    private Drawable thumbDrawable;
    private Drawable previewDrawable;
    private Drawable previewLeftDrawable;
    private Drawable previewRightDrawable;
    private RectF previewBounds = new RectF();
    private int previewSize;
    private int thumbWidth;
    private int thumbHeight;
    private int overlayPosition;
    private int scrollbarPosition;
    private int thumbPosition;
    /**
     * Cleared by scrollToPosition and set again by onScrolled, so each drag-driven scroll waits
     * until the previous one has been reported back.
     */
    private boolean autoUpdateThumb = true;
    private boolean alwaysVisible;
    /**
     * Set when the thumb size or fade changes its bounds; onScrolled then resets the bounds to the
     * edge at full alpha.
     */
    private boolean boundsDirty;
    private float initialTouchY;
    private boolean dragPending;
    private int touchSlop;
    /**
     * The content must be at least this many view heights tall before the thumb appears.
     */
    private static int minScrollRatio = 3;
    private ScrollbarFadeRunnable fadeRunnable = new ScrollbarFadeRunnable();
    private int state = STATE_NONE;
    private Handler handler = new Handler();
    private boolean touching = false;

    FastScroller(Context context, ScrollCallback callback){
        this.callback = callback;
        loadStyle(context);
    }

    /**
     * Only the preview backgrounds and overlay position are read from the theme, at indexes 3 to 5
     * of FAST_SCROLL_ATTRS. The thumb drawable is supplied separately through setThumbDrawable.
     */
    private void loadStyle(Context context){
        TypedArray ta = context.getTheme().obtainStyledAttributes(FAST_SCROLL_ATTRS);
        previewLeftDrawable = ta.getDrawable(3);
        previewRightDrawable = ta.getDrawable(4);
        overlayPosition = ta.getInt(5, AUTO);
        ta.recycle();
        previewSize = 30;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    void setThumbDrawable(Drawable thumb) {
        if (thumb == null) {
            return;
        }
        thumbDrawable = thumb;
        // Nine-patch thumbs get a fixed 10x20 size; other drawables use their intrinsic size.
        if (thumb instanceof NinePatchDrawable) {
            thumbWidth = 10;
            thumbHeight = 20;
        } else {
            thumbWidth = thumb.getIntrinsicWidth();
            thumbHeight = thumb.getIntrinsicHeight();
        }
        boundsDirty = true;
    }

    void refresh(View view) {
        // Layout is skipped until the view has been measured, because zero sizes would place the
        // thumb off-screen.
        if(view.getWidth()>0 && view.getHeight()>0)
        updateLayout(view.getWidth(), view.getHeight(), 0, 0);
        updateDrawableState();
        setScrollbarPosition(view.getVerticalScrollbarPosition());
        boundsDirty = true;
    }

    /**
     * Centers the thumb on y and keeps it inside the view. With thumbHeight 20 and viewHeight 500:
     * y=5 gives -5, clamped to 0; y=495 gives 485, and 485+20>500, so the result is 480.
     */
    private int clampThumbPosition(int y, int viewHeight) {
        int thumbPos = y - (thumbHeight / 2);
        if (thumbPos < 0) {
            thumbPos = 0;
        } else if (thumbPos + thumbHeight > viewHeight) {
            thumbPos = viewHeight - thumbHeight;
        }
        return thumbPos;
    }

    /**
     * A dragging thumb shows its pressed look; every other state clears it.
     */
    private void updateDrawableState() {
        final int[] state = this.state == STATE_DRAGGING ? PRESSED_STATE_SET : EMPTY_STATE_SET;
        if (thumbDrawable != null && thumbDrawable.isStateful()) {
            thumbDrawable.setState(state);
        }
    }

    /**
     * Position 1 is the left edge; any other value puts the thumb and preview on the right.
     */
    void setScrollbarPosition(int position) {
        scrollbarPosition = position;
        if (scrollbarPosition != 1) {
            previewDrawable = previewRightDrawable;
        } else {
            previewDrawable = previewLeftDrawable;
        }
    }

    /**
     * Every change of state goes through here. Each branch does its side effects first, then the
     * new state is stored and the pressed look refreshed.
     */
    public void setState(View view, int state) {
        switch (state) {
            case STATE_NONE:
                callback.setScrollbarState(view, STATE_NONE);
                handler.removeCallbacks(fadeRunnable);
                if(view != null) view.invalidate();
                break;
            case STATE_DRAGGING:
                // A drag taken up during the fade brings the thumb back to its edge at full alpha.
                if (this.state == STATE_FADING) updateThumbBounds(view);
                handler.removeCallbacks(fadeRunnable);
                break;
            case STATE_VISIBLE:
                // Bounds are reset and the native scrollbar hidden only on entering visible, so
                // repeated scroll reports do not redo the work.
                if (this.state != STATE_VISIBLE && view != null) {
                    updateThumbBounds(view);
                    callback.setScrollbarState(view, 1);
                }
                handler.removeCallbacks(fadeRunnable);
                break;
            case STATE_FADING:
                if (view != null) view.invalidate();
                break;
        }
        this.state = state;
        updateDrawableState();
    }

    public int getState(){
        return state;
    }

    /**
     * Puts the thumb at the top of its edge column at full alpha. draw supplies the vertical
     * offset by translating the canvas.
     */
    private void updateThumbBounds(View view) {
        if(view == null) return;
        int vw = view.getWidth();
        switch(scrollbarPosition){
            case 0:
            case 2:
                thumbDrawable.setBounds(vw - thumbWidth, 0, vw, 0+thumbHeight);
                break;
            case 1:
                thumbDrawable.setBounds(0, 0, thumbWidth, 0+thumbHeight);
                break;
        }
        thumbDrawable.setAlpha(FADE_ALPHA_MAX);
    }

    void hide(View view) {
        setState(view,STATE_NONE);
    }

    /**
     * The thumb bounds always start at y=0; the canvas is moved by the horizontal scroll,
     * thumbPosition and the visible title height, and then moved back so that later drawing is not
     * shifted.
     */
    public void draw(View view, Canvas canvas) {
        if(state == STATE_NONE) return;
        int sx = view.getScrollX();
        int tx = thumbPosition;
        int offset = callback.getVisibleTitleHeight((SunView) view);
        int vw = view.getWidth();
        int newAlpha = 0xFF;
        if (state == STATE_FADING) {
            newAlpha = fadeRunnable.getFadeAlpha();
            thumbDrawable.setAlpha(newAlpha);
            // Slide the thumb out towards its edge while it fades
            final int left;
            switch(scrollbarPosition){
                case 0:
                case 2:
                    // The visible width shrinks with the alpha. With vw 1080, thumbWidth 10 and
                    // alpha 120, left = 1080 - 10*120/240 = 1075, so half the thumb is past the
                    // edge.
                    left = vw - thumbWidth * newAlpha / FADE_ALPHA_MAX;
                    break;
                case 1:
                    left = -thumbWidth + thumbWidth * newAlpha / FADE_ALPHA_MAX;
                    break;
                default:
                    left = 0;
                    break;
            }
            thumbDrawable.setBounds(left,0,left+thumbWidth,thumbHeight);
            // Marks the slid bounds for reset once the thumb is shown again.
            boundsDirty = true;
        }
        canvas.translate(sx, tx+offset);
        thumbDrawable.draw(canvas);
        canvas.translate(-sx, -tx-offset);
        // Once the alpha hits zero the thumb is hidden for good; otherwise only the thumb strip is
        // invalidated to drive the next frame.
        if (state == STATE_FADING) {
            if (newAlpha == 0) {
                setState(view, STATE_NONE);
            }else{
                view.invalidate(vw - thumbWidth, tx, vw, tx + thumbHeight);
            }
        }
    }

    /**
     * Pins the thumb to its edge for the new width. In AUTO overlay mode it centers a previewSize
     * square horizontally, one tenth of the way down.
     */
    void updateLayout(int w, int h, int oldw, int oldh) {
        if (thumbDrawable != null) {
            if (scrollbarPosition != 1) {
                thumbDrawable.setBounds(w - thumbWidth, 0, w, thumbHeight);
            } else {
                thumbDrawable.setBounds(0, 0, thumbWidth, thumbHeight);
            }
        }
        if (overlayPosition == AUTO) {
            previewBounds.left = (w - previewSize) / 2;
            previewBounds.right = previewBounds.left + previewSize;
            previewBounds.top = h / 10;
            previewBounds.bottom = previewBounds.top + previewSize;
            if (previewDrawable != null) {
                previewDrawable.setBounds((int) previewBounds.left, (int) previewBounds.top,
                        (int) previewBounds.right, (int) previewBounds.bottom);
            }
        }
    }

    /**
     * Called for every scroll. It recomputes the thumb position, shows the thumb for large scroll
     * jumps and restarts the fade timer.
     */
    void onScrolled(View view, int l, int t, int oldl, int oldt) {
        int sr = callback.getScrollRange((SunView)view);
        int vh = view.getHeight();
        // The thumb is only shown when the content is several view heights tall
        boolean needScroll = vh != 0 && sr / vh >= minScrollRatio;
        boolean showThumb = alwaysVisible ? true : needScroll;
        // Integer division applies, so a range of 2999 over a height of 1000 gives 2 and hides the
        // thumb. A drag in progress keeps the thumb whatever the ratio.
        if (showThumb || state == STATE_DRAGGING) {
            int h = sr - vh;
            if (h > 0 && state != STATE_DRAGGING) {
                int offset = callback.getScrollOffset((SunView) view);
                // Maps the offset onto the track left below the thumb. With range 3000, height
                // 1000, offset 1000 and thumbHeight 20: 1000*980/2000 = 490.
                thumbPosition = offset * (vh - thumbHeight) / h;
                if (boundsDirty) {
                    updateThumbBounds(view);
                    boundsDirty = false;
                }
            }
            autoUpdateThumb = true;
            if (state != STATE_DRAGGING) {
                // Scroll steps under 100 px move the thumb but neither show it nor restart the
                // fade timer.
                if (Math.abs(t - oldt) < 100) return;
                setState(view, STATE_VISIBLE);
                // An always-visible thumb never schedules a fade.
                if (!alwaysVisible) {
                    attachedView = view;
                    handler.removeCallbacks(fadeRunnable);
                    handler.postDelayed(fadeRunnable, FADE_TIMEOUT);
                }
            }
        } else {
            if (state != STATE_NONE) {
                setState(view, STATE_NONE);
            }
        }
    }

    /**
     * Clamps the fraction to 0..1 before the callback turns it into a scroll offset.
     */
    private void scrollToPosition(View view, float percent) {
        autoUpdateThumb = false;
        percent = Math.max(0, Math.min(1, percent));
        callback.setScrollFraction((SunView) view, percent);
    }

    private void cancelTouch(View view) {
        // A synthetic cancel makes the view drop its own gesture once the thumb takes over.
        final MotionEvent cancel = MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_CANCEL, 0, 0, 0);
        view.onTouchEvent(cancel);
        cancel.recycle();
    }

    private void cancelDeferredDrag(View view) {
        view.removeCallbacks(deferDragRunnable);
        dragPending = false;
    }

    private void postDeferredDrag(View view) {
        dragPending = true;
        attachedView = view;
        view.postDelayed(deferDragRunnable, 180);
    }

    /**
     * Switches to dragging, tells the callback to hide the native scrollbar, and cancels the
     * view's own touch handling.
     */
    private void startDrag(View view) {
        setState(view, STATE_DRAGGING);
        if (callback != null) {
            callback.setDragging(true);
            callback.setScrollbarState(view, 1);
        }
        cancelTouch(view);
    }

    boolean onInterceptTouchEvent(View view, MotionEvent ev) {
        final int action = ev.getActionMasked();
        switch(action) {
            case MotionEvent.ACTION_DOWN:
                // A press on a shown thumb takes over the gesture at once, and returning true
                // claims the rest of the event stream.
                if (state > STATE_NONE && isOnThumb(view, ev.getX(), ev.getY())) {
                    if (!shouldDeferDrag(view)) {
                        startDrag(view);
                        return true;
                    }
                    initialTouchY = ev.getY();
                    Log.d("FastScroller", "onInterceptTouchEvent mInitialTouchY:"+initialTouchY);
                    postDeferredDrag(view);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                Log.d("FastScroller", "onInterceptTouchEvent");
                cancelDeferredDrag(view);
                return false;
        }
        return false;
    }

    boolean onTouchEvent(View view, MotionEvent ev) {
        int action = ev.getAction();

        // The touching flag is updated before the state check so the fade runnable sees every
        // press and release.
        if(action == MotionEvent.ACTION_DOWN){
            touching = true;
        }else if(action == MotionEvent.ACTION_UP){
            touching = false;
            // Releasing over a visible thumb restarts the fade countdown that run stopped during
            // the touch.
            if(state == STATE_VISIBLE){
                attachedView = view;
                handler.removeCallbacks(fadeRunnable);
                handler.postDelayed(fadeRunnable, FADE_TIMEOUT);
            }
        }

        if(state == STATE_NONE){
            return false;
        }

        if(action == MotionEvent.ACTION_DOWN){
            if(state == STATE_DRAGGING){
                return true;
            }
        }else if(action == MotionEvent.ACTION_UP){
            // A tap released before the deferred drag fires jumps straight to the tapped position.
            if (dragPending) {
                startDrag(view);
                int viewHeight = view.getHeight();
                thumbPosition = clampThumbPosition((int) ev.getY(), viewHeight);
                // The fraction is taken over the travel range. With thumbPosition 240, viewHeight
                // 500 and thumbHeight 20, 240/480 = 0.5.
                scrollToPosition(view, (float) thumbPosition / (viewHeight - thumbHeight));
                cancelDeferredDrag(view);
            }
            // Ends the drag: the native scrollbar comes back, the thumb becomes visible and the
            // fade is scheduled.
            if(state == STATE_DRAGGING){
                if(callback != null){
                    callback.setDragging(false);
                    callback.setScrollbarState(view, 0);
                }
                setState(view, STATE_VISIBLE);
                handler.removeCallbacks(fadeRunnable);
                if(!alwaysVisible){
                    attachedView = view;
                    handler.postDelayed(fadeRunnable, FADE_TIMEOUT);
                }
                view.invalidate();
                return true;
            }
        } else if (action == MotionEvent.ACTION_MOVE) {
            // A pending drag becomes a real drag once the finger moves more than the touch slop.
            if (dragPending && Math.abs(ev.getY() - initialTouchY) > touchSlop) {
                setState(view, STATE_DRAGGING);
                if (callback != null) {
                    callback.setDragging(true);
                    callback.setScrollbarState(view, 1);
                }
                cancelTouch(view);
                cancelDeferredDrag(view);
            }
            if(state == STATE_DRAGGING){
                int viewHeight = view.getHeight();
                int newThumbPosition = clampThumbPosition((int) ev.getY(), viewHeight);
                // Moves under 2 px are consumed without scrolling.
                if (Math.abs(thumbPosition - newThumbPosition) < 2) {
                    return true;
                }
                thumbPosition = newThumbPosition;
                if (autoUpdateThumb) {
                    scrollToPosition(view, (float) thumbPosition / (viewHeight - thumbHeight));
                }
                return true;
            }
        } else if(action == MotionEvent.ACTION_CANCEL) {
            cancelDeferredDrag(view);
        }
        return false;
    }

    /**
     * The x test matches the thumb's edge column. Touches inside the visible title are rejected,
     * and y is then shifted by the title height because draw offsets the thumb by that amount.
     */
    private boolean isOnThumb(View view, float x, float y) {
        boolean onThumb =
                scrollbarPosition != 1 ? x > view.getWidth() - thumbWidth :
                        x < thumbWidth;
        if (!onThumb) {
            return false;
        }
        int offset = callback.getVisibleTitleHeight((SunView)view);
        if(y <= offset){
            return false;
        }
        y -= offset;
        onThumb &= y >= thumbPosition && y <= thumbPosition + thumbHeight;
        return onThumb;
    }

    public void detach(){
        attachedView = null;
    }

    public void stopFade(){
        handler.removeCallbacks(fadeRunnable);
    }

    private boolean shouldDeferDrag(View view) {
        return false;
    }

    /**
     * Starts the drag at the position where the finger first went down, provided the callback
     * reports ready.
     */
    private final Runnable deferDragRunnable = new Runnable() {
        @Override
        public void run() {
            if(attachedView == null) return;
            if(callback != null && callback.isReady()){
                startDrag(attachedView);
                int viewHeight = attachedView.getHeight();
                Log.i("FastScroller", "mDeferStartDrag viewHeight:" + viewHeight);
                thumbPosition = clampThumbPosition((int) initialTouchY, viewHeight);
                Log.i("FastScroller", "mDeferStartDrag mThumbY:" + thumbPosition);
                scrollToPosition(attachedView, (float) thumbPosition
                        / (viewHeight - thumbHeight));
            }
            dragPending = false;
        }
    };
}
