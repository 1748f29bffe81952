/*
 * A ScrollView that scrolls only while the editor is in move mode. It keeps its single child at
 * the top or centered, depending on whether the bitmap is taller than the view, and while
 * scrolling it stores the last touch position in CaptureController's static fields.
 */
package com.quatatec.browser.activity.capture;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class CaptureScrollView extends ScrollView {

    boolean scrollable;

    // 位图高度
    private int bitmapHeight = 0;

    public CaptureScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false leaves the touch unconsumed, so nothing scrolls while drawing.
        if (!scrollable) {
            return false;
        }
        int action = ev.getAction();
        int actionCode = action & MotionEvent.ACTION_MASK;
        // These coordinates are relative to this view, not to the scrolled content.
        int x = (int) ev.getX(), y = (int) ev.getY();
        if (actionCode == MotionEvent.ACTION_DOWN || actionCode == MotionEvent.ACTION_MOVE) {
            // 记录手指位置
            CaptureController.lastTouchX = x;
            CaptureController.lastTouchY = y;
        }
        return super.onTouchEvent(ev);
    }

    public void setBitmapHeight(int height) {
        bitmapHeight = height;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Posted, so the gravity change runs after onSizeChanged has returned.
        new Handler().post(new Runnable() {
            public void run() {
                if (getChildCount() > 0) {
                    // The child must be a LinearLayout with FrameLayout.LayoutParams, or these
                    // casts throw.
                    LinearLayout llBitmap = (LinearLayout) getChildAt(0);
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) llBitmap
                            .getLayoutParams();
                    // E.g. a 1200-pixel-high view with a 3000-pixel bitmap pins the child to the
                    // top, so scrolling starts at the image's top; a 900-pixel bitmap is centered.
                    if (h < bitmapHeight) { // 可垂直滚动
                        params.gravity = Gravity.TOP;
                        llBitmap.setLayoutParams(params);
                    }
                    else { // 不能滚动
                        params.gravity = Gravity.CENTER;
                        llBitmap.setLayoutParams(params);
                    }
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Not intercepting lets the child CaptureView receive the gesture for drawing.
        if (!scrollable) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    public void setScrollable(boolean flag) {
        scrollable = flag;
    }

}
