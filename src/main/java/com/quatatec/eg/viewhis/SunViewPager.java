/*
 * Lays out child pages side by side, each at its Integer tag times the page width, and moves
 * between them by changing the horizontal scroll offset through drags, flings or direct calls.
 * onInterceptTouchEvent claims a gesture only when it is clearly horizontal and the current page
 * cannot scroll that way. onTouchEvent then drags, and on release picks a page by fling velocity
 * or drag length. Every page change goes through moveToPage, which either jumps or runs a Scroller
 * animation that computeScroll advances frame by frame, then reports the settled page to a
 * PageListener. currentItem is a child position while tags are absolute page numbers, so the code
 * maps between them by searching the children.
 */
package com.quatatec.eg.viewhis;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.quatatec.browser.activity.setting.BrowserSettings;
import com.quatatec.browser.view.hmpage.HomePageView;
import com.quatatec.eg.client.SunView;

public class SunViewPager extends ViewGroup {
	/**
	 * Quintic ease-out: with u = t - 1 it returns u^5 + 1, so t = 0 gives 0, t = 0.5 gives 1 -
	 * 0.03125 = 0.96875 and t = 1 gives 1; most of the travel happens early and the motion slows
	 * into the page.
	 */
	private static final Interpolator scrollInterpolator = new Interpolator() {
		public float getInterpolation(float t) {
			t -= 1.0f;
			return t * t * t * t * t + 1;
		}
	};

	/**
	 * Position of the shown page among the children, not its tag. It is -1 until the first page is
	 * added, and addPage shifts it so it keeps naming the same child.
	 */
	private int currentItem;
	private Scroller scroller;
	/**
	 * Both flags are set when a smooth move starts. computeScroll clears scrolling when the
	 * animation ends and, if notifyOnSettle is set, reports the page at that point.
	 */
	private boolean scrolling;
	private boolean notifyOnSettle;

	/**
	 * x of the down event seen by onInterceptTouchEvent; on release, downX - x is the whole drag
	 * length used to settle.
	 */
	private float downX;

	// size of the children
	private int pageWidth;
	private int pageHeight;

	// pending page position from selectPage() when size of viewpager is not yet known
	private int pendingPosition;

	/**
	 * onTouchEvent advances this on every move to get per-event deltas. onInterceptTouchEvent
	 * leaves it at the down point, so its slop test measures the whole gesture.
	 */
	private float lastTouchX;

	/**
	 * 0 while child views get the gesture, 1 once the pager has claimed it; reset on up, cancel
	 * and each new down.
	 */
	private int interceptState = 0;

	/**
	 * Makes sure the neighbouring page is prepared only once per drag; cleared on each intercepted
	 * down.
	 */
	private boolean dragStarted;

	private VelocityTracker velocityTracker;

	private float lastTouchY;

	/**
	 * One thirtieth of the screen width, e.g. 36 px on a 1080 px wide display.
	 */
	private int touchSlop;

	/**
	 * Snapshot of scrolling at touch down; a gesture that starts during an animation is never
	 * claimed.
	 */
	private boolean wasScrolling;

	/**
	 * Becomes true after the first dispatchDraw; until then moves neither drag nor get claimed.
	 */
	private boolean drawn;

	/**
	 * Set when onEdgeHit vetoes a swipe; it stops the rest of that gesture from being claimed
	 * until the next down.
	 */
	private boolean edgeBlocked;

	private PageListener pageListener;

	public SunViewPager(Context context) {
		this(context, null);
	}

	public SunViewPager(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SunViewPager(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		scroller = new Scroller(context, scrollInterpolator);
		currentItem = -1;

		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		touchSlop = metrics.widthPixels/30;
	}

	/**
	 * Returns false on every path, so onLayout never gives an untagged child an index through it.
	 */
	private boolean loadIfNeeded(View pageView) {
		SlideFrameLayout slideFrameLayout = (SlideFrameLayout)pageView;
		SunView sunView = slideFrameLayout.getSunView();
		if (sunView != null) {
			if (sunView.getLoadBaseUrl() == null) {
				String url =  sunView.getUrl();
			}
		}
		return false;
	}


	/**
	 * Places each child at tag * pageWidth, so the pages form one wide strip that getScrollX pans;
	 * with pageWidth 720 the child tagged 2 spans x 1440 to 2160. A child whose index is -1 is
	 * placed one page left of 0 on KITKAT and later, and skipped before that. GONE children are
	 * not laid out.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		int pageW = pageWidth;
		int pageH = pageHeight;
		int last = 0;

		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			View pageView = getChildAt(i);
			
			int index = getPageIndex(pageView);
			if (index >= 0) {
				last = index;
			}
			if (index == -1 && loadIfNeeded(pageView)) {
				index = last + 1;
			}
			
			if (index >= 0 || Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				int pageL = index * pageWidth;
				if (pageView.getVisibility() != GONE) {
					pageView.layout(pageL, 0, pageL + pageW, pageH);
				}
			}
		}
		
	}

	private int getPageIndex(View pageView) {
		if (pageView != null) {
			Object tag = pageView.getTag();
			if (tag != null && tag instanceof Integer) {
				return ((Integer)tag).intValue();
			}
		}
		return -1;
	}

	/**
	 * Measures every child at exactly the parent's width, and the first child's size becomes the
	 * page size. When that width later changes, the scroll is rescaled to the current page, e.g.
	 * tag 2 with width going from 720 to 1280 jumps to x 2560.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int specWidth = View.MeasureSpec.getSize(widthMeasureSpec);
		int specMode = View.MeasureSpec.getMode(widthMeasureSpec);

		int pw = View.MeasureSpec.makeMeasureSpec(specWidth, View.MeasureSpec.EXACTLY);

		// selectPage called before the first measure stores the page's tag index here; it is
		// applied after layout. A pending position of 0 can't be told apart from none.
		if (pageWidth == 0 && pendingPosition != 0) {
			// Runs later on the UI thread, by which time this pass has set pageWidth, so
			// selectPage moves instead of storing the position again.
			post(new Runnable() {			
				@Override
				public void run() {
					selectPage(pendingPosition, false);
					pendingPosition = 0;			
				}
			});
		}
		
		
		int count = getChildCount();
		for (int i = 0;i < count; i++) {
			View v = getChildAt(i);		
			if(v != null) {
				v.measure(pw, heightMeasureSpec);
				if (i == 0) {
					int width = v.getMeasuredWidth();
					pageHeight = v.getMeasuredHeight();
					if (pageWidth == 0) {
						pageWidth = width;
					} else if (width != pageWidth) {
						pageWidth = width;
						
						View po = getChildAt(currentItem);
						int prevItem = getPageIndex(po);
						int currentPageWidth = width > 0 ? po.getMeasuredWidth() : 0;
						scrollTo(prevItem * pageWidth, 0);
					}
				}
			}
		}
	}

	/**
	 * dx is downX - x, positive when the finger moved left. The bias means a drag more than a
	 * sixth of a page past a boundary changes the page: with width 600 and scrollX 700, dx > 0
	 * gives (700 + 500) / 600 = 2, dx < 0 gives (700 + 100) / 600 = 1, and dx = 0 rounds down to
	 * 1.
	 */
	private void settleScroll(float dx) {
		int width = getWidth();
		if (width == 0) {
			return;
		}

		int bias = 0;
		if (dx > 0) {
			bias = width * 5/6;
		} else if (dx < 0) {
			bias = width/6;
		}
		// The page is absolute; the last child whose tag is at most that page is its child position.
		int page = (getScrollX() + bias) / width;
		// Child 0 is the fallback when no tag is at most page.
		int child = 0;
		for (int i = 0; i < getChildCount(); i++) {
			int index = getPageIndex(getChildAt(i));
			if (index >= 0 && index <= page)
				child = i;
		}
		scrollToPage(child);
	}

	private void scrollToPage(int page) {
		moveToPage(page, true, true);
	}

	/**
	 * Clamps page to a valid child position and aims at that child's tag times pageWidth, or 0 for
	 * an untagged child. A smooth move lasts 360 ms per full page (180 ms for half a page) and
	 * notifies from computeScroll. A jump notifies at once when always is set. currentItem changes
	 * only when the scroll position has to move.
	 */
	private void moveToPage(int page, boolean smooth, boolean always) {
		page = Math.max(0, Math.min(page, getChildCount() - 1));

		int x = getScrollX();
		View pageView = getChildAt(page);
		int index = getPageIndex(pageView);
		int offset = index >= 0 ? index * pageWidth : 0;
		

		if (x != offset) {
			int dx = offset - x;
			if (smooth) {
				int duration = Math.abs(dx) * 360/pageWidth;
				scroller.startScroll(x, 0, dx, 0, duration);
				scrolling = true;
				notifyOnSettle = always;
				invalidate();
			} else {
				scrollTo(offset, 0);
				if (always) {
					notifyPageSelected();
				}
			}
			currentItem = page;
		} else if (always) {
			notifyPageSelected();
		}

	}

	/**
	 * position is a tag value, not a child position, and each child checked must carry an Integer
	 * tag because it is unboxed. If no child has that tag nothing happens. Before the first
	 * measure the tag is kept in pendingPosition. It passes always = false, so the listener is not
	 * told.
	 */
	public void selectPage(int position, boolean smooth) {
		int count = getChildCount();
		int offset;
		for (offset = 0; offset < count; offset++) {
			View childView = getChildAt(offset);
			if(childView == null)
				continue;
			int index = ((Integer)childView.getTag()).intValue();
			if (index == position) {
				break;
			}
		}

		if (offset < count) {
			if (pageWidth == 0) {
				pendingPosition = position;
			} else {
				moveToPage(offset, smooth, false);
			}
		}

	}

	/**
	 * Called while drawing. While the Scroller runs it applies the next x and asks for another
	 * frame. When it stops, clearing scrolling first makes the pending notification go out only
	 * once.
	 */
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
			return;
		}

		if (scrolling) {
			scrolling = false;
			if (notifyOnSettle)
				notifyPageSelected();
		}
	}

	/**
	 * Picks the child before currentItem for dx < 0 and the one after it for dx > 0; dx = 0 or a
	 * missing neighbour does nothing. The current view is paused and the neighbour resumed before
	 * it slides in, with HomePageView using its slide calls. An exception from onResume is
	 * swallowed. Children must be SlideFrameLayout instances.
	 */
	private void prepareAdjacentPage(int dx) {
		View preparePage = null;
		if (dx < 0 && currentItem > 0)
			preparePage = getChildAt(currentItem - 1);
		else if (dx > 0 && currentItem < (getChildCount() - 1))
			preparePage = getChildAt(currentItem + 1);
		if (preparePage == null) return;

		SlideFrameLayout sfl = (SlideFrameLayout)preparePage;
		SunView sunView = sfl.getSunView();
		sfl.resetPadding();

		View current = getChildAt(currentItem);
		SlideFrameLayout slideFrameLayout = (SlideFrameLayout)current;
		SunView currentSunView = slideFrameLayout.getSunView();

		if (sunView != null && currentSunView != null) {
			if(currentSunView instanceof HomePageView) {
				((HomePageView)currentSunView).pauseForSlide(true);
			} else {
				currentSunView.onPause();
			}

			if (sunView instanceof HomePageView) {
				((HomePageView)sunView).resumeForSlide(true);
			} else {
				try {
					sunView.onResume();
				} catch (Exception ex) {
				}
			}
			onPageSelected(1);
		}
	}
	
	/**
	 * Returns true for every event. A move scrolls by the change since the last event, dx =
	 * lastTouchX - x, so a finger moving 20 px left scrolls 20 px right. On up or cancel, a
	 * velocity above 600 px/s flings to the previous child, one below -600 goes to the next, and
	 * otherwise settleScroll decides from the drag length.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		if (velocityTracker == null)
			velocityTracker = VelocityTracker.obtain();
		velocityTracker.addMovement(ev);

		int action = ev.getAction();
		float x = ev.getX();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			lastTouchX = x;
			break;
		case MotionEvent.ACTION_MOVE:

			if (!drawn) {
				break;
			}

			int dx = (int)(lastTouchX - x);

			lastTouchX = x;

			if (!dragStarted) {
				prepareAdjacentPage(dx);
				dragStarted = true;
			}
			scrollBy(dx, 0);
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			velocityTracker.computeCurrentVelocity(1000);
			int xvel = (int)velocityTracker.getXVelocity();
			if (xvel > 600 && currentItem > 0) {
				scrollToPage(currentItem - 1);
			} else if (xvel < -600 && currentItem < getChildCount() - 1) {
				scrollToPage(currentItem + 1);
			} else {
				settleScroll(downX - x);
			}
			if (velocityTracker != null) {
				velocityTracker.recycle();
				velocityTracker = null;
			}
			interceptState = 0;
			break;
		}

		return true;
	}



	/**
	 * Claims a gesture only when the slide setting is on, no animation ran at down, the first draw
	 * has happened, and the move from the down point exceeds touchSlop and is more than three
	 * times its vertical part; 40 px across and 12 down passes with a 36 px slop. A swipe right on
	 * the first child or left on the last is not claimed.
	 */
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = ev.getAction();

		// Once claimed, later moves skip every test and go to onTouchEvent.
		if (action == MotionEvent.ACTION_MOVE && interceptState != 0) {
			return true;
		}

		float x = ev.getX();
		float y = ev.getY();

		View pageView = getChildAt(currentItem);
		// With no child at currentItem, as while it is still -1, every event is intercepted.
		if (pageView == null)
			return true;
		
		SlideFrameLayout slideFrameLayout = (SlideFrameLayout)pageView;
		SunView sunView = slideFrameLayout.getSunView();

		switch (action) {

		case MotionEvent.ACTION_DOWN:

			edgeBlocked = false;
			wasScrolling = scrolling;
			dragStarted = false;

			downX = x;
			lastTouchX = x;
			lastTouchY = y;
			interceptState = 0;

			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			interceptState = 0;
			// Clears the page's horizontal-scroll-handled flag so the next gesture starts
			// unmarked.
			if (sunView != null)
				sunView.getExtData().setHorizontalScrollHandled(false);
			break;
		case MotionEvent.ACTION_MOVE:

			if (!wasScrolling && drawn && BrowserSettings.getInstance() != null && BrowserSettings.getInstance().isSlideToBackForward()
					) {

				int dxi = (int)Math.abs(lastTouchX - x);
				int dyi = (int)Math.abs(lastTouchY - y);

				if (dxi > touchSlop && dxi > dyi * 3) {
					int dx = (int)(x - lastTouchX);
					int childCount = getChildCount();
					if(!edgeBlocked && !(dx > 0 && currentItem == 0) && !(dx < 0 && currentItem == (childCount - 1))) {
						if(sunView != null) {
							// A native page is claimed without asking the listener, but only when
							// there is more than one child and its content cannot scroll in that
							// direction.
							if(sunView.isNativePage() ) {
								if(getChildCount() > 1) {
									if(!sunView.canScrollContentHorizontally(dx)) {
										pageListener.onScrollStart();
										interceptState = 1;
									}
								}
							} else if (!sunView.canScrollContentHorizontally(dx)) {
								// Web pages let the listener veto at the edge. onEdgeHit and
								// onPageChanged get -dx, which is positive for a leftward swipe. A
								// veto keeps edgeBlocked set for the rest of the gesture;
								// otherwise padding is reset and the gesture claimed. pageListener
								// is called without a null check, so setPageListener must have run
								// first.
								pageListener.onScrollStart();
								edgeBlocked = pageListener.onEdgeHit(-dx);
								if (edgeBlocked) {
									pageListener.onPageChanged(-dx);
								} else {
									slideFrameLayout.resetPadding();
									interceptState = 1;
								}
							}
						}
					}
				}
			}
			break;

		}
		return interceptState != 0;
	}

	void setPageListener(PageListener listener) {
		pageListener = listener;
	}

	/**
	 * Jumps straight to the current child's final offset and sends any pending notification, so a
	 * new move or insert starts from a settled page.
	 */
	private void finishScroll() {
		View pageView = getChildAt(currentItem);
		int index = getPageIndex(pageView);
		int offset = index >= 0 ? index * pageWidth : 0;
		
		if (getScrollX() != offset) {
			scrollTo(offset, 0);
		}
		if (notifyOnSettle) {
			notifyPageSelected();
		}
		scrolling = false;
	}

	/**
	 * Sends the listener the current child's tag, not its position; with no child at currentItem
	 * that is -1.
	 */
	private void notifyPageSelected() {
		View pageView = getChildAt(currentItem);
		int index = getPageIndex(pageView);
		pageListener.onPageScrolled(index);
		onPageSelected(0);
	}


	/**
	 * Settles any running animation first so currentItem is the real page, then prepares the
	 * previous neighbour and swallows any error from that. On the first child nothing moves.
	 */
	public void showPrevious() {
		if (scrolling) {
			finishScroll();
		}
		int prev = currentItem;
		--prev;
		try {
			prepareAdjacentPage(-1);
		} catch (Exception ex) {
		}

		if (prev >= 0)
			scrollToPage(prev);
	}

	/**
	 * No bounds check is needed because moveToPage clamps the target to the last child.
	 */
	public void showNext() {
		if (scrolling)
			finishScroll();

		try {
			prepareAdjacentPage(1);
		} catch (Exception ex) {
		}
		scrollToPage(currentItem + 1);
	}

	/**
	 * Tags the view with position and keeps the children sorted by tag: the new view goes before
	 * the first child whose tag is larger, and -1 appends at the end. Re-adding an existing child
	 * only updates its tag and requests layout for non-native pages. Inserting at or before
	 * currentItem shifts it, e.g. tags [0, 2, 5] with currentItem 1 plus tag 1 give index 1 and
	 * currentItem 2.
	 */
	public void addPage(View pageView, int position) {

		if (pageView == null) {
			return;
		}

		if (scrolling)
			finishScroll();

		pageView.setTag(position);
		LayoutParams rel = null;

		if (position == -1) {
			int count = getChildCount();
			// Only the first child sets currentItem; appending to a non-empty pager leaves it
			// unchanged.
			if (count == 0)
				currentItem = 0;

			rel = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			addView(pageView, rel);
			Log.i("SunViewPager", "::" +position + ":" + count);
			return;
		}

		View view;
		int count = getChildCount();
		if (count == 0) {
			rel = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			addView(pageView, rel);
			currentItem = 0;
			return;
		}
		
		int index = count;
		for (int i = 0; i < count; i++) {
			view = getChildAt(i);
			if (view == pageView) {

				SlideFrameLayout slideFrameLayout = (SlideFrameLayout)view;
				SunView sunView = slideFrameLayout.getSunView();
				if (!sunView.isNativePage()) view.requestLayout();
				return;
			}

			if (position < ((Integer)view.getTag()).intValue() && index == count) {
				index = i;
			}
		}

		if(index == count) {
			rel = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			addView(pageView, rel);
		} else{
			rel = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			addView(pageView, index, rel);
		}

		pageView.invalidate();

		if (index <= currentItem) {
			++currentItem;
		}
	}

	private void onPageSelected(int position) {
	}

	public boolean isScrolling() {
		return scrolling;
	}

	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (!drawn) {
			drawn = true;
		}

	}

	/**
	 * The default callbacks do nothing, and onEdgeHit returns false, so a plain instance never
	 * vetoes a swipe. The methods are package-private, so overrides must be in this package.
	 */
	public static class PageListener {

		void onScrollStart() {

		}

		void onPageScrolled(int page) {
		}

		boolean onEdgeHit(int direction) {
			return false;
		}

		void onPageChanged(int direction) {

		}

	}
}
