/*
 * Contract for one browser tab's view, covering both web-backed views and views that show no web
 * page. A host attaches a SunViewClient to receive page, chrome and window events, and reads
 * per-view UI state through getExtData. getSunViewType tells implementations apart: ExtSunView
 * returns 1, EasyReadFragment returns 4, and isHome in ExtSunView tests for 2. Many queries, such
 * as history, zoom, content size and state saving, may legitimately answer false, zero or null in
 * views that show no web page.
 */
package com.quatatec.eg.client;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebBackForwardList;

import java.util.Map;

/**
 * Browser view contract. View-based implementations inherit getContext, getHeight, getScrollX,
 * getScrollY and requestFocus from View. getView returns the view to place in a layout.
 */
public interface SunView {
	/**
	 * Passed to setSecurityState together with a free-text description.
	 */
	public static enum SecurityState {
		SECURITY_STATE_NOT_SECURE,
		SECURITY_STATE_SECURE,
		SECURITY_STATE_MIXED,
		SECURITY_STATE_BAD_CERTIFICATE
	}
	
	/**
	 * Handed to SunViewClient.onRequestCreateWindow; the host delivers the new window's view
	 * through onSunViewReady.
	 */
	public interface CreateWindowCallback {
		public void onSunViewReady(SunView sunView);
	}
	
	/**
	 * Receives drawing, layout, touch and scroll events of the view it is set on.
	 */
	public static interface ScrollListener {
		public void refresh(SunView v);
		public void onDraw(SunView v, Canvas c);
		public void onLayout(boolean changed, int left, int top, int right, int bottom);
		public void onSizeChanged(int w, int h, int oldw, int oldh);
		public void onScrolled(SunView v, int l, int t, int oldl, int oldt);
		public boolean onInterceptTouchEvent(SunView v, MotionEvent e);
		public boolean onTouchEvent(SunView v, MotionEvent e);
		public void setScrollbarPosition(int position);
		public void onViewRemoved(SunView v);
		public void release();
	}
	
	/**
	 * Lighter alternative to ScrollListener that carries only the new and old scroll offsets;
	 * ExtSunView ignores both setters.
	 */
	public static interface ScrollChangeListener {
		public void onScrollChanged(int l, int t, int oldl, int oldt);
	}
	
	public void setLoadBaseUrl(String u);
	public String getLoadBaseUrl();
	public void setWebViewClient(SunViewClient webViewClient);
	public SunViewClient getSunViewClient();
	public void setDownloadListener(DownloadListener listener);
	public void setWebViewFastScroller(ScrollListener listener);
	public void setOnScrollChangedListener(ScrollChangeListener listener);
	public void setScrollBarStyle(int style);
	public void setScrollbarFadingEnabled(boolean fadeScrollbars);
	public void setSecurityState(SecurityState state, String description);
	public void requestCertificate(CertificateHandler handler);
	public boolean canHandleKey(int c);
	public void addJavascriptInterface(Object object, String name);
	public void scrollTo(int i, int j);
	public boolean canZoomBy(int i);
	/**
	 * The int argument is ignored by ExtSunView, which always returns 0.
	 */
	public int getOverScrollMode(int stateListAnimator);
	public void setFocusEnabled(boolean canFocus);
	public boolean isLoading();
	public int getVisibleTitleHeight();
	public int getTitleHeight2();
	public int getScrollY();
	public int getScrollX();
	public int getHeight();
	public float getScale();
	public Bitmap getFavicon();
	public SunSettings getSunSettings();
	public Context getContext();
	public int getProgress();
	/**
	 * Values seen here: 1 from ExtSunView, 4 from EasyReadFragment, and 2 is what isHome checks
	 * for.
	 */
	public int getSunViewType();
	public boolean canGoBack();
	public boolean canGoBackOrForward(int steps);
	public boolean canGoForward();
	public int getContentHeight();
	public int getContentWidth2();
	public Picture capturePicture();
	public void clearCache(boolean includeDiskFiles);
	public void clearView();
	/**
	 * Returns the view to add to a layout; ExtSunView returns itself.
	 */
	public View getView();
	public String getTitle();
	public boolean isDestroyed();
	public void onStart();
	public void findAllAsync(String text);
	public void findNext(boolean forward);
	public void freeMemory();
	public void clearHistory();
	/**
	 * ExtSunView leaves this overload empty, so extra headers are dropped and getUrl does not
	 * change; only the single-argument overload records the url.
	 */
	public void loadUrl(String url, Map<String, String> extraHeaders);
	public void onPause();
	public void onResume();
	public boolean pageDown(boolean bottom);
	public boolean pageUp(boolean top);
	public void pauseTimers();
	public void reload();
	public void removeJavascriptInterface(String interfaceName);
	public boolean requestFocus();
	/**
	 * ExtSunView returns null from both restoreState and saveState, so callers must handle a
	 * missing back-forward list.
	 */
	public WebBackForwardList restoreState(Bundle inState);
	public void resumeTimers();
	public WebBackForwardList saveState(Bundle outState);
	public void setBackgroundColor2(int newBgColor);
	public void setMapTrackballToArrowKeys(boolean setMap);
	public void stopLoading();
	public int computeVerticalScrollOffset();
	public void loadUrl(String url);
	/**
	 * Must return the same ExtData each time so that state written by one caller is seen by the
	 * others.
	 */
	public ExtData getExtData();
	public String getUrl();
	public boolean isFullscreen();
	public int getSecurityLevel();
	public void destroy();
	public void goBack();
	public void goForward();
	public boolean isPaused();
	public int computeVerticalScrollRange();
	public void stopScroll();
	public boolean canScrollContentHorizontally(int direction);
	public void setForwardAllowed(boolean allowed);
	/**
	 * A zero size means different things per class: ExtSunView substitutes its own width or
	 * height, while EasyReadFragment returns null unless both are positive.
	 */
	public Bitmap captureBitmap(int width, int height);
	/**
	 * True for views that show no web page (home page, error page).
	 */
	public boolean isNativePage();
	public boolean isHome();
	public void performAction(int action);
	public void stopTasks();
}
