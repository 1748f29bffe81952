/*
 * Adapts the Android WebView to the SunView interface. Its inner WebViewClient and WebChromeClient
 * forward page, window and permission callbacks to an optional SunViewClient, and post
 * SunViewEvent notifications on the default EventBus. Touch handling records the press position,
 * the time of the last tap and whether a link was hit, and shouldOverrideUrlLoading later uses
 * these to decide whether a navigation is loaded in place or handed to the client. A long press on
 * an image or link asks the WebView for the focused node's href through the Handler, and that
 * handler builds the ContextInfo returned to the context menu. The clients are installed in the
 * constructor through init(), and destroy() clears them and the client before tearing down the
 * WebView.
 */
package com.quatatec.webview.impl;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Browser;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quatatec.browser.data.PageScrollEnabledEvent;
import com.quatatec.browser.data.SunViewEvent;
import com.quatatec.eg.client.CertificateHandler;
import com.quatatec.eg.client.ExtData;
import com.quatatec.eg.client.SunSettings;
import com.quatatec.eg.client.SunViewClient;
import com.quatatec.eg.webclient.ContextInfo;
import com.quatatec.eg.webclient.WebViewClientAdapter;

import java.util.Map;

public class SunView extends SunWebView {

    /**
     * Updated on every ACTION_UP. While true, onPageFinished holds back the finished event, and
     * the next tap outside a field posts it instead.
     */
    private boolean editTextTapped;      //判断点击的是否是输入框

    /**
     * Built by the long-press handler and handed to the framework through getContextMenuInfo. It
     * is null until the first long press has been handled.
     */
    private ContextInfo contextMenuInfo;//长按时的contextinfo

    /**
     * When null, no callbacks are forwarded, though event-bus posts still happen. destroy() sets
     * it back to null, and getSunViewClient lazily replaces null with a WebViewClientAdapter.
     */
    private SunViewClient client;    //回调
    /**
     * Created lazily by getSunSettings, which init() calls before the clients are set.
     */
    private WebSettingsWrapper sunSettings; //处理WebSettingsWrapper
    /**
     * maxWidth and maxHeight only ever grow: onSizeChanged raises them to the largest size seen so
     * far.
     */
    private int maxWidth;
    private int maxHeight;

    /**
     * Raw screen coordinates recorded on every ACTION_DOWN, not only on long presses. They become
     * the context menu position.
     */
    private float longPressX;       //长按x坐标
    private float longPressY;       //长按y坐标

    /**
     * True from onPageStarted until onPageFinished or stopLoading.
     */
    private boolean loading;        //是否加载中
    private boolean pageFinished;   //网页是否加载完成

    private com.quatatec.eg.client.SunView.SecurityState securityState = com.quatatec.eg.client.SunView.SecurityState.SECURITY_STATE_NOT_SECURE; // 0

    /**
     * Long.MAX_VALUE means no recent touch. It makes the delta computed in
     * shouldOverrideUrlLoading negative, so the one-second tap rule cannot fire. The value is
     * reset to this sentinel each time a navigation is handed to the client.
     */
    private long lastTouchTime = Long.MAX_VALUE;    //记录手指触摸时间
    /**
     * When true, shouldOverrideUrlLoading passes the URL to client.shouldOverrideUrl instead of
     * loading it in place, then clears the flag.
     */
    private boolean suppressNavigation = false;

    /**
     * Makes destroy() run only once.
     */
    private boolean destroyed;
    /**
     * The long-press handler shows the context menu only while this is true.
     */
    private boolean attached = false;

    /**
     * -1 means forward navigation is allowed. Otherwise it holds the history index frozen by
     * setForwardAllowed(false).
     */
    private int savedHistoryIndex = -1;
    /**
     * Starts as true, so a tap before any page has started never re-posts a finished event.
     */
    private boolean finishedEventPosted = true;

    /**
     * The last non-javascript URL passed to loadUrl, or the value given to setLoadBaseUrl.
     */
    private String baseUrl = null;
    private com.quatatec.eg.client.SunView.ScrollChangeListener scrollListener;

    /**
     * Field initializers, including handler, extData and helper declared at the end of the class,
     * run after super() and before init(). This means helper already exists when init() executes.
     */
    private SunView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init();

    }

    public SunView(Context context) {
        this(context, null);
    }

    /**
     * Uses the platform's default WebView style attribute, so the view is styled like a plain
     * WebView.
     */
    public SunView(final Context context, final AttributeSet attrs) {
        this(context, attrs, android.R.attr.webViewStyle);
    }

    @Override
    protected void onAttachedToWindow() {
        attached = true;
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        attached = false;
        super.onDetachedFromWindow();
    }

    /**
     * Posts PageScrollEnabledEvent(true) on every size change, including the first layout.
     */
    @Override
    protected void onSizeChanged(int w, int h, int ow, int oh) {
        super.onSizeChanged(w, h, ow, oh);
        if (maxWidth < w) {
            maxWidth = w;
        }
        if (maxHeight < h) {

            maxHeight = h;
        }
        org.greenrobot.eventbus.EventBus.getDefault().post(new PageScrollEnabledEvent(true));
    }

    @Override
    protected ContextMenu.ContextMenuInfo getContextMenuInfo() {
        return contextMenuInfo;
    }

    /**
     * Overlay scrollbars are hidden. Multiple-window support is turned on so that onCreateWindow
     * is called for new windows. The mixed-content call is guarded because WebSettings offers that
     * mode only from API 21.
     */
    private void init() {
        setWillNotDraw(false);
        setFocusable(true);
        setFocusableInTouchMode(true);

        if (getScrollBarStyle() == View.SCROLLBARS_INSIDE_OVERLAY) {
            setHorizontalScrollBarEnabled(false);
            setVerticalScrollBarEnabled(false);
        }
        setClickable(true);

        final SunSettings settings = getSunSettings();
        settings.setSavePassword(false);
        settings.setSupportMultipleWindows(true);
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= 21) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        setWebViewClient(new WebClient());
        setWebChromeClient(new ChromeClient());
    }

    /**
     * Clears both platform clients first so that no callback reaches a view being torn down.
     * Nulling handler stops later long presses from requesting hrefs. helper is dropped only after
     * super.destroy(), and then the helper-based getters return 0.
     */
    @Override
    public void destroy() {
        if (destroyed) {
            return;
        }
        destroyed = true;
        setWebChromeClient(null);
        // The cast selects WebView's own setter, not the SunViewClient overload of the same name.
        setWebViewClient((WebViewClient) null);
        handler = null;
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        scrollListener = null;
        client = null;
        super.destroy();
        helper = null;

    }

    @Override
    public boolean isDestroyed() {
        return destroyed;
    }

    @Override
    public void loadUrl(String url) {
        if (url != null && !url.startsWith("javascript:")) {
            setSecurityState(null, url);
            baseUrl = url;
        }
        try {
            super.loadUrl(url);
        } catch (Exception e) {
            // ignore load failures
        }
    }

    /**
     * Same rules as the single-argument loadUrl, with the headers passed through unchanged.
     */
    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        if (url != null && !url.startsWith("javascript:")) {
            setSecurityState(null, url);
            baseUrl = url;
        }
        try {
            super.loadUrl(url, additionalHttpHeaders);
        } catch (Exception e) {
            // ignore load failures
        }
    }

    /**
     * Notifies the client's visited history with a null URL and posts the stop event. It clears
     * loading but leaves pageFinished unchanged.
     */
    @Override
    public void stopLoading() {
        super.stopLoading();
        if (client != null) {
            client.onUpdateVisitedHistory(this, null);
        }
        org.greenrobot.eventbus.EventBus.getDefault().post(new com.quatatec.browser.data.SunViewEvent(this).setType(3).setName(null));
        loading = false;
    }

    /**
     * Once setForwardAllowed(false) has frozen index 2, being at index 2 or later reports false
     * even if the WebView holds entries beyond it. At index 1 the platform answer is used.
     */
    @Override
    public boolean canGoForward() {
        final int currentIndex = copyBackForwardList().getCurrentIndex();
        if (savedHistoryIndex >= 0 && currentIndex >= savedHistoryIndex) {
            return false;
        }
        return super.canGoForward();
    }

    /**
     * The superclass's onInterceptTouch gets the first chance to consume the event.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (onInterceptTouch(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * If onTouchDispatch consumes the event, no position, link or timing state is recorded.
     * Otherwise the event always reaches the WebView at the end.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (onTouchDispatch(ev)) {
            return true;
        }
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                longPressX = ev.getRawX();
                longPressY = ev.getRawY();
                break;

            case MotionEvent.ACTION_UP:
                final HitTestResult hitTestResult = getHitTestResult();
                if (hitTestResult != null) {
                    // Left unchanged when there is no hit result, so the previous tap's decision
                    // carries over.
                    suppressNavigation = isSpecialHit(hitTestResult);
                }
                if (hitTestResult == null) {
                    editTextTapped = false;
                } else if (hitTestResult.getType() == HitTestResult.EDIT_TEXT_TYPE) {
                    editTextTapped = true;
                } else {
                    editTextTapped = false;
                    // After a load, the first tap outside an edit field re-posts the finished
                    // event for finishedUrl once. finishedEventPosted then blocks further re-posts until
                    // the next onPageStarted.
                    if (pageFinished && !finishedEventPosted) {
                        finishedEventPosted = true;
                        org.greenrobot.eventbus.EventBus.getDefault().post(new com.quatatec.browser.data.SunViewEvent(this).setType(2).setName(finishedUrl));
                    }
                }
                // With zero content height nothing has been rendered, so the tap is not used as
                // the timing reference for navigation.
                if (getContentHeight() > 0) {
                    lastTouchTime = System.currentTimeMillis();
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Any exception raised while classifying the hit counts as "not a navigation hit".
     */
    private boolean isSpecialHit(HitTestResult result) {
        boolean special = false;
        try {
            special = isNavigationHit(result);
        } catch (Exception e) {

        }
        return special;
    }

    private boolean isNavigationHit(HitTestResult result) {
        boolean specialHit = false;
        if (result != null) {
            final int type = result.getType();
            if (type == HitTestResult.ANCHOR_TYPE
                    || type == HitTestResult.EMAIL_TYPE
                    || type == HitTestResult.GEO_TYPE
                    || type == HitTestResult.PHONE_TYPE
                    || type == HitTestResult.IMAGE_ANCHOR_TYPE){
                specialHit = true;
            } else if (type == HitTestResult.SRC_ANCHOR_TYPE) {
                specialHit = true;
            } else if (type == HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                specialHit = true;
            } else if (type == HitTestResult.EDIT_TEXT_TYPE) {
                specialHit = false;
            }
            if (specialHit && result.getExtra() != null && result.getExtra().toLowerCase().startsWith("#")) {
                specialHit = false;
            }
            if (!specialHit && result.getExtra() != null && result.getExtra().toLowerCase().startsWith("wtai:")) {
                specialHit = true;
            }
        }
        return specialHit;
    }

    /**
     * Exceptions from showing the menu are printed and otherwise ignored.
     */
    private void showContextMenuSafely() {
        try {
            showContextMenu();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Edit-text, email, geo and phone hits get the default long click, and unknown hits are
     * declined. Images and links trigger requestFocusNodeHref, whose reply arrives later in the
     * handler, which builds and shows the menu. The method returns false in that case.
     */
    @Override
    public boolean performLongClick() {
        HitTestResult result = null;
        try {
            result = getWebViewHitTestResult();
        } catch (Exception e) {

        }
        if (result == null) {
            return super.performLongClick();
        }
        final int type = result.getType();
        if (type == HitTestResult.EDIT_TEXT_TYPE
                || type == HitTestResult.EMAIL_TYPE
                || type == HitTestResult.GEO_TYPE
                || type == HitTestResult.PHONE_TYPE) {
            return super.performLongClick();
        } else if (type == HitTestResult.UNKNOWN_TYPE) {
            return false;
        }
        final Handler menuHandler = handler;
        if (menuHandler != null) {
            final Message msg = menuHandler.obtainMessage();
            try {
                requestFocusNodeHref(msg);
            } catch (Exception e) {

            }
        }
        return false;
    }

    @Override
    public ExtData getExtData() {
        return extData;
    }

    /**
     * Returns 0 once destroy() has released helper.
     */
    @Override
    public int getTitleHeight2() {
        return helper == null ? 0 : helper.getTitleHeight();
    }

    public HitTestResult getWebViewHitTestResult() {
        return super.getHitTestResult();
    }

    public int getBackgroundColor2() {
        return helper.getPageBackgroundColor();
    }

    @Override
    public void setBackgroundColor2(int color) {
        super.setBackgroundColor(color);
    }

    @Override
    public void setWebViewClient(SunViewClient client) {
        this.client = client;
    }

    /**
     * Never returns null: a missing client is replaced by a WebViewClientAdapter and kept.
     */
    @Override
    public SunViewClient getSunViewClient() {
        if (client == null) {
            client = new WebViewClientAdapter();
        }
        return client;
    }

    /**
     * Negative widths from the helper are clamped to 0, and 0 also means no helper.
     */
    @Override
    public int getContentWidth2() {
        if (helper == null) {
            return 0;
        }
        final int contentWidth = helper.getContentWidth();
        return contentWidth > 0 ? contentWidth : 0;
    }

    public int contentToViewY(int y) {
        return helper == null ? 0 : helper.convertContentToViewY(y);
    }

    @Override
    public void stopScroll() {
        if (helper != null) {
            helper.stopScroll();
        }

    }

    @Override
    public SunSettings getSunSettings() {
        if (sunSettings == null) {
            sunSettings = new WebSettingsWrapper(this, getSettings());
        }
        return sunSettings;
    }

    /**
     * Hands over the certificate synchronously. It is null when the page has no certificate.
     */
    @Override
    public void requestCertificate(CertificateHandler dispatcher) {
        final SslCertificate cert = getCertificate();
        dispatcher.onCertificateReceived(cert);
    }

    /**
     * Maps the states to levels: not secure is 0, secure 2, mixed 3 and bad certificate 4. A null
     * state also gives 0.
     */
    @Override
    public int getSecurityLevel() {
        if (securityState == null) {
            return 0;
        }
        switch (securityState) {
            case SECURITY_STATE_NOT_SECURE:
                return 0;
            case SECURITY_STATE_SECURE:
                return 2;
            case SECURITY_STATE_BAD_CERTIFICATE:
                return 4;
            case SECURITY_STATE_MIXED:
                return 3;
        }
        return 0;
    }

    @Override
    public void setSecurityState(com.quatatec.eg.client.SunView.SecurityState securityState, String url) {
        if (securityState == null && url != null) {
            if (URLUtil.isHttpsUrl(url)) {
                this.securityState = com.quatatec.eg.client.SunView.SecurityState.SECURITY_STATE_SECURE;
            } else {
                this.securityState = com.quatatec.eg.client.SunView.SecurityState.SECURITY_STATE_NOT_SECURE;
            }
        } else {
            this.securityState = securityState;
        }
    }

    /**
     * Scales the canvas so the view's current size fills the target bitmap. Example: a 1080x1920
     * view captured at 270x480 draws at 0.25 on both axes. An unmeasured view is drawn unscaled,
     * and a zero target size returns null.
     */
    public Bitmap captureBitmap(int width, int height) {
        if (width == 0 || height == 0) {
            return null;
        }
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        if (viewWidth > 0 && viewHeight > 0) {
            final float sx = width / (float) viewWidth;
            final float sy = height / (float) viewHeight;
            c.scale(sx, sy);
        }
        draw(c);
        return b;
    }

    /**
     * Returns null before layout, while the width or height is still 0.
     */
    public Bitmap getBitmap() {
        return captureBitmap(getWidth(), getHeight());
    }

    @Override
    public String getLoadBaseUrl() {
        return baseUrl;
    }

    @Override
    public void setLoadBaseUrl(String url) {
        baseUrl = url;
    }

    /**
     * Passing false freezes forward navigation at the current history index. Passing true releases
     * it.
     */
    @Override
    public void setForwardAllowed(boolean allowed) {
        if (allowed) {
            savedHistoryIndex = -1;
        } else {
            savedHistoryIndex = copyBackForwardList().getCurrentIndex();
        }
    }

    public float getLongPressX() {
        return longPressX;
    }

    public float getLongPressY() {
        return longPressY;
    }

    public boolean isHistoryEmpty() {
        WebBackForwardList list = copyBackForwardList();
        int size = list.getSize();
        return size <= 0;
    }

    public void stopAudioPlay() {
        if (helper != null) {
            helper.stopAudioPlay();
        }
    }

    @Override
    public int getVisibleTitleHeight() {
        return 0;
    }

    /**
     * Returns true when ExtData handles horizontal scrolling or the content width is unknown. A
     * positive direction is refused at the left edge. A negative direction is refused within 5 px
     * of the scaled right edge. Example: width 540 at scale 2 gives 1080, so with a 1080 px view
     * at x=0, 0+1080 > 1075 refuses both directions.
     */
    @Override
    public boolean canScrollContentHorizontally(int direction) {
        if (getExtData().isHorizontalScrollHandled()) {
            return true;
        }
        final int width = getContentWidth2();
        if (width == 0) {
            return true;
        }
        float scale = getScale();//网页显示放大倍数
        int x = getScrollX();
        int dWidth = getWidth();
        if (x == 0 && direction > 0) {
            return false;
        }
        int scaledWidth = (int) (scale * width);
        if (x + dWidth > scaledWidth - 5 && direction < 0) {
            return false;
        }
        return true;
    }

    @Override
    public void setOnScrollChangedListener(final com.quatatec.eg.client.SunView.ScrollChangeListener listener) {
        this.scrollListener = listener;
    }

    /**
     * The listener is notified after the WebView has applied the scroll.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            scrollListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    @Override
    public int getSunViewType() {
        return 1;
    }

    public boolean handleScroll(int delta) {
        return false;
    }

    @Override
    public View getView() {
        return this;
    }

    public boolean isSnapshotEnabled() {
        return false;
    }

    public boolean isCustomKernel() {
        return false;
    }

    @Override
    public boolean canHandleKey(int c) {
        return false;
    }

    @Override
    public boolean canZoomBy(int i) {
        return false;
    }

    @Override
    public int getOverScrollMode(int stateListAnimator) {
        return getOverScrollMode();
    }

    @Override
    public void setFocusEnabled(boolean canFocus) {
        setFocusable(canFocus);
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    @Override
    public void onStart() {
    }

    @Override
    public boolean isFullscreen() {
        return false;
    }

    @Override
    public boolean isNativePage() {
        return false;
    }

    @Override
    public boolean isHome() {
        return false;
    }

    @Override
    public void performAction(int action) {
    }

    /**
     * Stopping tasks here means only halting audio through the helper.
     */
    @Override
    public void stopTasks() {
        stopAudioPlay();
    }

    /**
     * Forwards WebViewClient callbacks to client, tracks the loading flags and classifies
     * navigations.
     */
    private class WebClient extends WebViewClient {


        public WebClient() {
        }

        /**
         * Resets pageFinished and finishedEventPosted so that this page's finish can be published
         * once.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            pageFinished = false;
            finishedEventPosted = false;
            loading = true;
            if (client != null) {
                client.onPageStarted(SunView.this, url, favicon);
            }
            // SunViewEvent priority codes used on the event bus: 1 started, 2 finished, 3 stopped, 4
            // title, 5 progress.
            org.greenrobot.eventbus.EventBus.getDefault().post(new com.quatatec.browser.data.SunViewEvent(SunView.this).setType(1).setName(url));
        }

        @Override
        public void onScaleChanged(WebView view, float oldScale, float newScale) {
            super.onScaleChanged(view, oldScale, newScale);
            if (client != null) {
                client.onScaleChanged(SunView.this, oldScale, newScale);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            pageFinished = true;
            loading = false;
            if (client != null) {
                client.onPageFinishedLoading(SunView.this, url);
            }
            // Publish the finished event only when the user was not typing in a field.
            // finishedEventPosted marks that this page's finished event has been sent.
            finishedUrl = url;
            if (!editTextTapped) {
                finishedEventPosted = true;
                org.greenrobot.eventbus.EventBus.getDefault().post(new com.quatatec.browser.data.SunViewEvent(SunView.this).setType(2).setName(url));
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            final long currentTime = System.currentTimeMillis();

            if (url.contains("jsmcc://")) return true;

            if (url.startsWith("baidu") || url.startsWith("dianping")) {
                return true;
            }

            // Milliseconds since the last recorded tap. With the sentinel it is a large negative
            // number. A negative delta fails the one-second rule but still passes the 10-second
            // check below.
            final long delta = currentTime - lastTouchTime;
            if (url != null) {
                final Uri uri = Uri.parse(url);
                final String scheme = uri.getScheme();
                if (scheme != null
                        && (scheme.equalsIgnoreCase("rtsp")
                        || scheme.equalsIgnoreCase("tel")
                        || scheme.equalsIgnoreCase("wtai")
                        || scheme.equalsIgnoreCase("intent"))) {
                    if (client != null) {
                        lastTouchTime = Long.MAX_VALUE;
                        suppressNavigation = false;
                        return client.shouldOverrideUrl(SunView.this, url);
                    }
                }
            }
            if (securityState == com.quatatec.eg.client.SunView.SecurityState.SECURITY_STATE_SECURE) {
                if (!URLUtil.isHttpsUrl(url)
                        && !URLUtil.isDataUrl(url)
                        && !URLUtil.isAboutUrl(url)) {
                    setSecurityState(com.quatatec.eg.client.SunView.SecurityState.SECURITY_STATE_MIXED, null);
                }
            } else {
                setSecurityState(null, url);
            }
            // On API 15 and lower, a link hit within 10 seconds of the tap marks the navigation as
            // user-initiated.
            if (delta < 10000 && Build.VERSION.SDK_INT <= 15) {
                final HitTestResult result = view.getHitTestResult();
                if ((result != null ? isSpecialHit(result) : false) && result.getExtra() != null) {
                    suppressNavigation = true;
                }
            }
            // Example: a tap 400 ms ago gives delta 400, so the navigation is handed to the
            // client.
            if (!suppressNavigation && delta < 1000 && delta > 0) {
                suppressNavigation = true;
            }
            if (client != null) {
                if (!suppressNavigation) {
                    client.onLoadInPlace();
                    return super.shouldOverrideUrlLoading(SunView.this, url);
                } else {
                    lastTouchTime = Long.MAX_VALUE;
                    suppressNavigation = false;
                    return client.shouldOverrideUrl(SunView.this, url);
                }
            } else {
                return false;
            }
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            if (client != null) {
                client.onLoadResource(SunView.this, url);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // taobao: URLs with an unsupported scheme are handed to an external app. If none is
            // installed, the error is still reported to the client.
            if (errorCode == ERROR_UNSUPPORTED_SCHEME) {
                Uri failUrl = Uri.parse(failingUrl);
                if (failUrl.getScheme().equalsIgnoreCase("taobao")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(failingUrl));
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.putExtra(Browser.EXTRA_APPLICATION_ID, getContext().getPackageName());
                        SunView.this.getContext().startActivity(intent);
                    } catch (ActivityNotFoundException e) {

                    }
                }
            }
            if (client != null) {
                client.onReceivedError(SunView.this, errorCode, description, failingUrl);
            }
        }

        /**
         * When a client exists, its onUnhandledKey answer decides whether the WebView skips the
         * key.
         */
        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
            if (client != null) {
                return client.onUnhandledKey(SunView.this, event);
            }
            return super.shouldOverrideKeyEvent(view, event);
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            if (client != null) {
                client.onReceivedHttpAuthRequest(SunView.this, handler, host, realm);
            } else {
                super.onReceivedHttpAuthRequest(view, handler, host, realm);
            }
        }

        /**
         * Without a client, the platform default applies, which cancels the load on an SSL error.
         */
        @Override
        public void onReceivedSslError(WebView view, @NonNull SslErrorHandler handler, @NonNull SslError error) {
            if (client != null) {
                client.onReceivedSslError(SunView.this, handler, error);
            } else {
                super.onReceivedSslError(view, handler, error);
            }
        }

        @Override
        public void onFormResubmission(WebView view, Message dontResend, Message resend) {
            if (client != null) {
                client.onFormResubmission(SunView.this, dontResend, resend);
            } else {
                super.onFormResubmission(view, dontResend, resend);
            }

        }


    }

    /**
     * Forwards WebChromeClient callbacks to client and posts progress and title events.
     */
    class ChromeClient extends WebChromeClient {


        /**
         * The progress event is posted even when no client is set.
         */
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (client != null) {
                client.onProgressChanged(SunView.this, newProgress);
            }
            org.greenrobot.eventbus.EventBus.getDefault().post(new SunViewEvent(SunView.this).setType(5).setProgress(newProgress));
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            if (client != null) {
                client.onReceivedTitle(SunView.this, title);
            }
            // The title travels in the url field of SunViewEvent, with name null.
            org.greenrobot.eventbus.EventBus.getDefault().post(new SunViewEvent(SunView.this).setType(4).setName(null).setUrl(title));
        }

        /**
         * The icon is reported together with the WebView's current URL.
         */
        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
            if (client != null) {
                client.onReceivedIcon(SunView.this, view.getUrl(), icon);
            }
        }

        @Override
        public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
            if (client != null) {
                client.onReceivedTouchIconUrl(SunView.this, url, precomposed);
            }
        }


        @Override
        public void getVisitedHistory(ValueCallback<String[]> callback) {

        }


        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            if (client != null) {
                return client.onShowFileChooser(SunView.this, filePathCallback, fileChooserParams);
            } else {
                return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
            }
        }

        /**
         * The client receives a callback through which it later supplies the new view. That view
         * is placed into the WebViewTransport, and the result message is sent once. The supplied
         * SunView must be a WebView for the cast to succeed. Without a client, no window is
         * created.
         */
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, final Message resultMsg) {
            if (client != null) {
                return client.onRequestCreateWindow(SunView.this, isDialog, isUserGesture, new com.quatatec.eg.client.SunView.CreateWindowCallback() {

                    @Override
                    public void onSunViewReady(com.quatatec.eg.client.SunView view) {
                        WebViewTransport transport = (WebViewTransport) resultMsg.obj;
                        transport.setWebView((WebView) view);
                        dispatchResult();
                    }

                    public void dispatchResult() {
                        if (resultMsg.getWhen() == 0) { // only if not sent yet
                            resultMsg.sendToTarget();
                        }
                    }
                });
            }
            return false;
        }

        @Override
        public void onCloseWindow(WebView window) {
            if (client != null) {
                client.onCloseWindow(SunView.this);
            }
        }

        @Override
        public void onRequestFocus(WebView view) {
            if (client != null) {
                client.onReceivedFocus(SunView.this);
            }
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            if (client != null) {
                client.onShowCustomView(SunView.this, view, callback);
            }
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            if (client != null) {
                client.onGeolocationPermissionsShowPrompt(SunView.this, origin, callback);
            }
        }

        @Override
        public void onGeolocationPermissionsHidePrompt() {
            if (client != null) {
                client.onGeolocationPermissionsHidePrompt(SunView.this);
            }
        }

        @Override
        public void onHideCustomView() {
            if (client != null) {
                client.onHideCustomView(SunView.this);
            }
        }

        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
            if (client != null) {
                client.onExceededDatabaseQuota(url, databaseIdentifier, quota, estimatedDatabaseSize, totalQuota, quotaUpdater);
            } else {
                super.onExceededDatabaseQuota(url, databaseIdentifier, quota, estimatedDatabaseSize, totalQuota, quotaUpdater);
            }
        }


    }


    /**
     * The URL of the most recent onPageFinished, used for the deferred finished event.
     */
    private String finishedUrl;
    /**
     * Receives the reply to requestFocusNodeHref, reading its "url", "title" and "src" bundle
     * entries. It is bound to the looper of the thread that constructs the view.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            String linkUrl = (String) msg.getData().get("url");
            String title = (String) msg.getData().get("title");
            String srcUrl = (String) msg.getData().get("src");
            HitTestResult result = null;
            try {
                result = getWebViewHitTestResult();
            } catch (Exception e) {
                return;
            }
            if (result == null) {
                return;
            }
            final int type = result.getType();
            if (type == HitTestResult.IMAGE_TYPE || type == HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                srcUrl = result.getExtra();
            }
            if (srcUrl != null) {
                if (srcUrl.startsWith("file:///android_asset/html")){
                    //内置页面不弹出菜单
                    return;
                }
                int x = (int) getLongPressX();
                int y = (int) getLongPressY();
                // Only the image branch also stores the hit result in the ContextInfo.
                contextMenuInfo = new ContextInfo(x, y, 1, 0, 0, 0, 0, linkUrl, title, null, srcUrl, title, false);
                contextMenuInfo.setHitTestResult(result);
                if (attached) {
                    showContextMenuSafely();
                }
            } else if (type == HitTestResult.ANCHOR_TYPE || type == HitTestResult.SRC_ANCHOR_TYPE) {
                if (linkUrl == null) {
                    linkUrl = result.getExtra();
                }
                // Links that do nothing produce no menu.
                if (linkUrl.equals("javascript:void(0)")) {
                    return;
                }
                int x = (int) getLongPressX();
                int y = (int) getLongPressY();
                contextMenuInfo = new ContextInfo(x, y, 0, 0, 0, 0, 0, linkUrl, title, null, srcUrl, title, false);
                if (attached) {
                    showContextMenuSafely();
                }
            } else if (type == HitTestResult.UNKNOWN_TYPE) {
                int x = (int) getLongPressX();
                int y = (int) getLongPressY();
                contextMenuInfo = new ContextInfo(x, y, 0, 0, 0, 0, 0, null, null, null, null, null, false);
                if (attached) {
                    showContextMenuSafely();
                }
            }
        }

    };
    /**
     * Consulted by canScrollContentHorizontally to let page scripts claim horizontal scrolling.
     */
    ExtData extData = new ExtData();
    /**
     * Drives content metrics, scrolling and audio. It is null after destroy(), and most callers
     * guard for that.
     */
    private WebViewScroller helper = WebViewScroller.createScroller(this);

}
