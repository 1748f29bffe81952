/*
 * Gives the SunView contract a FrameLayout body for pages with no web content, which subclasses
 * fill with their own child views. Its only real state is a client, a url string and an ExtData.
 * loadUrl records the url, stopLoading notifies the client, and captureBitmap draws the view into
 * a new bitmap. Many other contract methods do nothing or return false, zero or null. isNativePage
 * reports true and getSunViewType reports 1; subclasses such as EasyReadFragment override the
 * type, the title and loading.
 */
package com.quatatec.webview.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.quatatec.eg.client.CertificateHandler;
import com.quatatec.eg.client.ExtData;
import com.quatatec.eg.client.SunSettings;
import com.quatatec.eg.client.SunView;
import com.quatatec.eg.client.SunViewClient;

import java.util.Map;

public class ExtSunView extends FrameLayout
	implements SunView {
	/**
	 * Set through setWebViewClient and set to null by destroy; stopLoading calls it only while it
	 * is non-null.
	 */
	private SunViewClient sunViewClient;
	/**
	 * Starts as an empty string, is replaced by loadUrl without checks, and becomes null after
	 * destroy.
	 */
	private String url = "";
	
	public ExtSunView(Context context) {
		super(context);
	}
	
	public ExtSunView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public void destroy() {
		sunViewClient = null;
		url = null;
	}
	
	@Override
	public void setWebViewClient(SunViewClient client) {
		this.sunViewClient = client;
	}
	
	@Override
	public SunViewClient getSunViewClient() {
		return sunViewClient;
	}
	
	@Override
	public void loadUrl(String url) {
		// Only stores the string; nothing is loaded and no client callback happens here.
		this.url = url;
	}
	
	@Override
	public void stopLoading() {
		if(sunViewClient != null)
			sunViewClient.onUpdateVisitedHistory(this, null);
	}
	
	@Override
	public String getUrl() {
		return url;
	}
	
	/**
	 * Created with the view and never replaced, even by destroy, so getExtData returns the same
	 * object for the view's whole life.
	 */
	ExtData extData = new ExtData();
	@Override
	public ExtData getExtData() {
		return extData;
	}
	
	@Override
	public Bitmap captureBitmap(int targetWidth, int targetHeight) {
		// Returns null until the view has been laid out with a nonzero width and height.
		if(getWidth() == 0 || getHeight() == 0)
			return null;
		if(targetWidth == 0)
			targetWidth = getWidth();
		if(targetHeight == 0)
			targetHeight = getHeight();
		// ARGB_8888 uses 4 bytes per pixel, so 540x1920 takes 540*1920*4 = 4,147,200 bytes.
		Bitmap bitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// Width and height are scaled separately, so aspect ratio is not kept: a 1080x1920 view
		// with target 540x0 becomes 540x1920, scaled 0.5 across and 1.0 down.
		canvas.scale((float)targetWidth / getWidth(), 
				(float)targetHeight / getHeight());
		// draw renders this view and all its children, so subclass content such as the error
		// layout appears in the bitmap.
		draw(canvas);
		return bitmap;
	}
	
	public Bitmap getBitmap() {
		// Full-size capture at scale 1.0, or null if the view has not been laid out.
		return captureBitmap(getWidth(), getHeight());
	}
	
	@Override
	public void setOnScrollChangedListener(ScrollChangeListener scrollListener) {
	}
	
	@Override
	public void setWebViewFastScroller(ScrollListener fastScrollerInstance) {
	}
	
	@Override
	public int computeVerticalScrollRange() {
		// View declares these compute methods protected; overriding them here makes them public,
		// which the SunView interface requires.
		return super.computeVerticalScrollRange();
	}
	
	@Override
	public int computeVerticalScrollOffset() {
		return super.computeVerticalScrollOffset();
	}
	
	@Override
	public void requestCertificate(CertificateHandler handler) {
	}

	@Override
	public boolean canHandleKey(int meta) {
		return false;
	}

	@Override
	public void addJavascriptInterface(Object jsInterface,
			String interfaceName) {
	}

	@Override
	public boolean canZoomBy(int multiplier) {
		return false;
	}

	@Override
	public int getOverScrollMode(int overScrollNever) {
		return 0;
	}

	@Override
	public void setFocusEnabled(boolean focus) {
	}

	@Override
	public boolean isLoading() {
		return false;
	}

	@Override
	public int getVisibleTitleHeight() {
		return 0;
	}

	@Override
	public float getScale() {
		return 0;
	}

	@Override
	public Bitmap getFavicon() {
		return null;
	}

	@Override
	public SunSettings getSunSettings() {
		// Returns no settings object, so callers must check for null before configuring anything.
		return null;
	}

	@Override
	public int getProgress() {
		return 0;
	}

	@Override
	public boolean canGoBack() {
		return false;
	}

	@Override
	public boolean canGoBackOrForward(int i) {
		return false;
	}

	@Override
	public boolean canGoForward() {
		return false;
	}

	@Override
	public int getContentHeight() {
		return 0;
	}

	@Override
	public Picture capturePicture() {
		return null;
	}

	@Override
	public void clearCache(boolean b) {
	}

	@Override
	public void clearView() {
	}

	@Override
	public View getView() {
		// The FrameLayout itself is what gets placed in a layout.
		return this;
	}

	@Override
	public boolean isDestroyed() {
		return false;
	}

	@Override
	public void onStart() {
	}

	@Override
	public void findAllAsync(String find) {
	}

	@Override
	public void findNext(boolean forward) {
	}

	@Override
	public void freeMemory() {
	}

	@Override
	public boolean isFullscreen() {
		return false;
	}

	@Override
	public void stopScroll() {
	}

	@Override
	public boolean canScrollContentHorizontally(int direction) {
		return false;
	}

	@Override
	public void setForwardAllowed(boolean allowed) {
	}

	@Override
	public boolean isNativePage() {
		// True for this class and for any subclass that does not override it.
		return true;
	}

	@Override
	public boolean isHome() {
		// Only HomePageView has type 2.
		return getSunViewType() == 2;
	}

	@Override
	public void performAction(int action) {
	}

	@Override
	public void stopTasks() {
	}

	@Override
	public void setSecurityState(SecurityState state, String description) {
	}

	@Override
	public int getSecurityLevel() {
		return 0;
	}

	@Override
	public String getTitle() {
		return null;
	}

	@Override
	public void goBack() {
	}

	@Override
	public void goForward() {
	}

	@Override
	public boolean isPaused() {
		return false;
	}

	@Override
	public void clearHistory() {
	}

	@Override
	public void loadUrl(String url, Map<String, String> extraHeaders) {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public boolean pageDown(boolean bottom) {
		return false;
	}

	@Override
	public boolean pageUp(boolean top) {
		return false;
	}

	@Override
	public void pauseTimers() {
	}

	@Override
	public void reload() {
	}

	@Override
	public void removeJavascriptInterface(String interfaceName) {
	}

	@Override
	public WebBackForwardList restoreState(Bundle inState) {
		return null;
	}

	@Override
	public void resumeTimers() {
	}

	@Override
	public WebBackForwardList saveState(Bundle outState) {
		return null;
	}

	@Override
	public int getTitleHeight2() {
		return 0;
	}

	@Override
	public String getLoadBaseUrl() {
		return null;
	}

	@Override
	public void setLoadBaseUrl(String u) {
	}

	@Override
	public void setDownloadListener(DownloadListener listener) {
	}

	@Override
	public int getSunViewType() {
		// Subclasses override this to tell themselves apart; EasyReadFragment returns 4.
		return 1;
	}

	@Override
	public int getContentWidth2() {
		return 0;
	}

	@Override
	public void setBackgroundColor2(int newBgColor) {
	}

	public int getBackgroundColor2() {
		return 0;
	}

	@Override
	public void setMapTrackballToArrowKeys(boolean setMap) {
	}

	public void setNetworkAvailable(boolean networkUp) {
	}

	public float getLongPressX() {
		return 0;
	}

	public float getLongPressY() {
		return 0;
	}

	public WebView.HitTestResult getWebViewHitTestResult() {
		return null;
	}
	
}
