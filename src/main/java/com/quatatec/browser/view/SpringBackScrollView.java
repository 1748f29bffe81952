/*
 * Adds an elastic overscroll to a ScrollView. When the scroll position is at the top or the
 * bottom, dragging shifts the first child's own scroll by 30% of the finger travel. On release, a
 * handler steps that offset back to zero. The intercept logic takes over the gesture once vertical
 * travel from the down point exceeds 50 pixels.
 */
package com.quatatec.browser.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class SpringBackScrollView extends ScrollView {
	private float lastTouchY;
	/**
	 * The first child, captured after inflation; if there is none, onTouchEvent falls back to
	 * plain scrolling.
	 */
	private View content;

	public SpringBackScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (getChildCount() > 0) {
			content = getChildAt(0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (MotionEvent.ACTION_DOWN == ev.getAction()) {
			lastTouchY = ev.getY();
			intercepted = false;
		} else if (MotionEvent.ACTION_MOVE == ev.getAction()) {
			if (Math.abs(ev.getY() - lastTouchY) > 50) {
				intercepted = true;
				return true;
			}
		}
		// Once set, intercepted stays true for the rest of the gesture and is cleared only by the
		// next ACTION_DOWN.
		if (intercepted) {
			return true;
		} else {
			return super.onInterceptTouchEvent(ev);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (content == null) {
			return super.onTouchEvent(event);
		}

		if (MotionEvent.ACTION_DOWN == event.getAction()) {
			lastTouchY = event.getY();
		}

		handleTouch(event);
		return super.onTouchEvent(event);
	}

	private void handleTouch(MotionEvent event) {

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			break;

		case MotionEvent.ACTION_MOVE:
			float y = event.getY();
			// A positive dy means the finger moved up; with lastTouchY at 300 and y at 260, dy is
			// 40 and the child scrolls by 12.
			int dy = (int) (lastTouchY - y);
			lastTouchY = y;

			if (isAtEdge()) {
				int scrollY = content.getScrollY();
				// The bound is checked before the move, so the final offset can end slightly past
				// 500.
				if (scrollY < 500 && scrollY > -500) {
					content.scrollBy(0, (int) (dy * 0.3f));
					springingBack = false;
				}
			}

			break;

		case MotionEvent.ACTION_UP:
			if (content.getScrollY() != 0) {
				springingBack = true;
				startSpringBack();
			}
			break;

		default:
			break;
		}
	}

	private boolean isAtEdge() {
		int diff = (content.getMeasuredHeight() - getHeight());
		int ry = getScrollY();
		// True at the top, where ry is 0, and at the bottom, where ry equals the child's height
		// minus the view's height.
		return ry == 0 || ry == diff;
	}

	private void startSpringBack() {
		scrollOffset = content.getScrollY();
		// Each step is one twenty-fifth of the offset, with a floor of one pixel in the offset's
		// direction: 100 gives 4, 10 gives 1 and -10 gives -1.
		scrollStep = scrollOffset / 25 != 0 ? scrollOffset / 25 : Integer.signum(scrollOffset);
		springHandler.sendEmptyMessage(0);
	}

	private int scrollOffset = 0;
	private boolean springingBack = false;
	private int scrollStep = 0;
	boolean intercepted = false;

	@SuppressLint("HandlerLeak")
	Handler springHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (scrollOffset != 0 && springingBack) {
				scrollOffset = scrollOffset - scrollStep;
				// Clamps any overshoot past zero so that the last step lands exactly on 0.
				if ((scrollStep < 0 && scrollOffset > 0) || (scrollStep > 0 && scrollOffset < 0)) {
					scrollOffset = 0;
				}
				content.scrollTo(0, scrollOffset);
				// Posts again every 5 ms until the offset reaches 0 or a new drag at the edge
				// clears springingBack.
				sendEmptyMessageDelayed(0, 5);
			}
		}
	};
	Context context;

}
