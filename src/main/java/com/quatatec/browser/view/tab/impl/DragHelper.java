/*
 * Handles a sideways swipe on one row of a list. The host forwards both its intercept and touch
 * events. The callback finds the row under the finger, decides whether it may move, and learns
 * when a drag starts, ends or dismisses the row. onInterceptTouchEvent watches each gesture until
 * the finger passes the slop and then claims it; onTouchEvent then moves and fades the row's
 * handle and, on release, slides it out or back. The two methods share the row, start x, dragging
 * flag and velocity tracker.
 */
package com.quatatec.browser.view.tab.impl;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

/**
 * Drags a row sideways; a row dragged far or flung fast enough slides out and is dismissed,
 * others slide back.
 */
public class DragHelper {

    public interface DragCallback {
        View findDraggableView(MotionEvent event);

        View getDragHandle(View v);

        boolean canDrag(View v);

        void onDragStart(View v);

        void onDismiss(View v);

        void onDragEnd(View v);
    }

    /**
     * Fling speed threshold in dp per second; it is multiplied by density to compare with pixel
     * velocities.
     */
    private static final float FLING_DP_PER_SECOND = 500;
    private static final long ANIMATION_MS = 150;

    private final DragCallback callback;
    private final float density;
    private final float slop;
    private View view;
    private float startX;
    private boolean dragging;
    private VelocityTracker velocityTracker;

    /**
     * @param direction 0: the rows move along x
     */
    public DragHelper(int direction, DragCallback callback, float density, float slop) {
        this.callback = callback;
        this.density = density;
        this.slop = slop;
    }

    /**
     * The handle is moved if the callback gives one, otherwise the whole row.
     */
    private View target(View v) {
        View handle = callback.getDragHandle(v);
        return handle != null ? handle : v;
    }

    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = false;
                // May be null, in which case no drag can start in this gesture.
                view = callback.findDraggableView(ev);
                startX = ev.getX();
                if (velocityTracker == null) {
                    velocityTracker = VelocityTracker.obtain();
                }
                // One tracker is kept across gestures and cleared on each down.
                velocityTracker.clear();
                velocityTracker.addMovement(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                // A drag starts once the finger passes the slop and the callback allows it. With
                // slop 16, a move from x 100 to 120 qualifies. startX is reset to the current x so
                // the row starts from 0 instead of jumping by the slop.
                if (view != null && !dragging && Math.abs(ev.getX() - startX) > slop && callback.canDrag(view)) {
                    dragging = true;
                    startX = ev.getX();
                    callback.onDragStart(view);
                }
                if (velocityTracker != null) {
                    velocityTracker.addMovement(ev);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                view = null;
                break;
        }
        // Returning true claims the gesture from the children, so the rest of it comes to
        // onTouchEvent.
        return dragging;
    }

    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            return false;
        }
        // The tracker exists here, because dragging is set only after a down has created it.
        velocityTracker.addMovement(ev);
        View moving = target(view);
        float dx = ev.getX() - startX;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                moving.setTranslationX(dx);
                // Opacity falls with distance: width 400 and dx 100 give 0.75. max(1, width)
                // avoids dividing by zero on a row not yet laid out.
                moving.setAlpha(Math.max(0f, 1f - Math.abs(dx) / Math.max(1, moving.getWidth())));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // 1000 gives velocity in pixels per second.
                velocityTracker.computeCurrentVelocity(1000);
                float vx = velocityTracker.getXVelocity();
                // A fling must be fast and in the same direction as the drag. At density 2 this
                // means over 1000 px/s.
                boolean fling = Math.abs(vx) > FLING_DP_PER_SECOND * density && Math.signum(vx) == Math.signum(dx);
                final View dragged = view;
                // State is cleared before the animation, so a new gesture can begin while the row
                // is still sliding.
                dragging = false;
                view = null;
                // A cancel always slides the row back. An up dismisses it past 40% of the width
                // (160 px on a 400 px row) or on a fling.
                if (ev.getActionMasked() == MotionEvent.ACTION_UP
                        && (Math.abs(dx) > moving.getWidth() * 0.4f || fling)) {
                    // Slides out to a full width in the drag's direction while fading out.
                    moving.animate().translationX(Math.signum(dx) * moving.getWidth()).alpha(0f)
                            .setDuration(ANIMATION_MS).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // onDragEnd comes before onDismiss, and both wait for the slide-out to
                            // finish.
                            callback.onDragEnd(dragged);
                            callback.onDismiss(dragged);
                        }
                    });
                } else {
                    // Here onDragEnd is called at once, without waiting for the slide back.
                    animateTo(dragged, 0f);
                    callback.onDragEnd(dragged);
                }
                break;
        }
        return true;
    }

    /**
     * Slides the row's handle to x, fully shown.
     */
    public void animateTo(View v, float x) {
        // Clearing the listener stops a dismiss listener left by an earlier slide-out from firing
        // on this animation.
        target(v).animate().translationX(x).alpha(1f).setDuration(ANIMATION_MS).setListener(null);
    }
}
