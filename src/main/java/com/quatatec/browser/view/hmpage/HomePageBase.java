/*
 * Default, mostly no-op home page behavior that HomePageView drives; create() always returns the
 * HomePageDelegate subclass, which overrides the gesture and lifecycle hooks. The SunView attached
 * through setWebView is the only target of loadUrlInto, and the menuShown flag ties context-menu
 * lookups to swipe handling.
 */
package com.quatatec.browser.view.hmpage;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.View;

import com.quatatec.eg.client.SunView;
import com.quatatec.eg.webclient.ContextInfo;

public class HomePageBase {

    protected boolean menuShown;
    private Context context;

    protected SunView webView = null;
    private Listener listener;
    private ContextInfo menuInfo;

    protected HomePageBase(Context context) {
        this.context = context;
    }

    public static HomePageBase create(Context context) {
        return new HomePageDelegate(context);
    }

    /**
     * Drops every held reference, so a later loadUrlInto finds no web view and does nothing.
     */
    public void release() {
        context = null;
        menuInfo = null;
        webView = null;
        listener = null;
    }

    public boolean onFling(int swipeDirection) {
        return false;
    }

    /**
     * Reading the menu info marks a menu as shown; resetMenuShown, called on each new touch-down,
     * clears it again.
     */
    public ContextMenu.ContextMenuInfo getMenuInfo() {
        menuShown = true;
        return menuInfo;
    }

    public void resetMenuShown() {
        menuShown = false;
    }

    public void onShown(boolean clear) {
    }

    public void onHidden(boolean clear) {
    }

    public void setWebView(SunView sunView) {
        webView = sunView;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public SunView getWebView() {
        return webView;
    }

    public boolean onSwitchPage(int zoomDelta) {
        return false;
    }

    /**
     * Loads the url into the attached web view.
     */
    public void loadUrlInto(View webView, Rect rect, String url) {
        // The View and Rect arguments are ignored; a missing web view or a null or empty url makes
        // the call return without loading.
        if (null == this.webView) {
            return;
        }
        if (null == url || TextUtils.isEmpty(url)) {
            return;
        }

        this.webView.loadUrl(url);
    }

    /**
     * Null here; HomePageView stores whatever this returns as the shared content view, so a
     * subclass has to supply the real layout.
     */
    protected View getContentView() {
        return null;
    }

    public void setMarginTop(int topMargin) {

    }

    public void setEditMode(boolean editMode) {

    }

    public boolean hasBackHistory() {
        return false;
    }

    public void goBackPage() {

    }

    public interface Listener {
    }
}
