/*
 * A base WebView that forwards its drawing, layout, size, scroll, touch, scrollbar-position, pause
 * and destroy events to an optional ScrollListener, so the listener can follow the page and draw
 * over it. Each forward is skipped while no listener is set.
 */
package com.quatatec.webview.impl;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.quatatec.eg.client.SunView.ScrollListener;

public abstract class SunWebView extends WebView implements com.quatatec.eg.client.SunView {

    private ScrollListener fastScroller;

    public SunWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setWebViewFastScroller(ScrollListener fastScroller) {
        // refresh runs only for a non-null listener; passing null just detaches forwarding
        // without notifying the old listener.
        this.fastScroller = fastScroller;
        if (this.fastScroller != null)
            this.fastScroller.refresh(this);
    }

    /**
     * The listener draws after super.draw, so its output lands on top of the page.
     */
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (fastScroller != null)
            fastScroller.onDraw(this, canvas);
    }

    /**
     * The listener sees the layout before the WebView lays itself out; scroll changes in
     * onScrollChanged are forwarded in the same order.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        if (fastScroller != null)
            fastScroller.onLayout(changed, left, top, right, bottom);

        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onSizeChanged(int w, int h, int ow, int oh) {
        super.onSizeChanged(w, h, ow, oh);
        if (fastScroller != null)
            fastScroller.onSizeChanged(w, h, ow, oh);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {

        if (fastScroller != null) {
            fastScroller.onScrolled(this, l, t, oldl, oldt);
        }

        super.onScrollChanged(l, t, oldl, oldt);
    }

    /**
     * Returns false when no listener is set, so the calling subclass can fall back to normal
     * handling.
     */
    protected boolean onTouchDispatch(MotionEvent event) {
        if (fastScroller != null)
            return fastScroller.onTouchEvent(this, event);
        return false;
    }

    protected boolean onInterceptTouch(MotionEvent ev) {
        if (fastScroller != null)
            return fastScroller.onInterceptTouchEvent(this, ev);
        return false;
    }

    @Override
    public void setVerticalScrollbarPosition(int position) {
        super.setVerticalScrollbarPosition(position);

        if (fastScroller != null)
            fastScroller.setScrollbarPosition(position);
    }


    /**
     * Pausing tells the listener the view has been removed.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (fastScroller != null)
            fastScroller.onViewRemoved(this);
    }


    /**
     * The listener is released and dropped before the WebView is torn down, so no later callback
     * reaches it. Exceptions from super.destroy are swallowed.
     */
    @Override
    public void destroy() {
        if (fastScroller != null) {
            fastScroller.release();
            fastScroller = null;
        }

        try {
            super.destroy();
        } catch (Exception ex) {
        }
    }

    @Override
    public int computeVerticalScrollRange() {
        return super.computeVerticalScrollRange();
    }

    @Override
    public int computeVerticalScrollOffset() {
        return super.computeVerticalScrollOffset();
    }


}
