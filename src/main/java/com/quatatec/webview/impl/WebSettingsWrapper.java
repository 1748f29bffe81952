/*
 * Adapts SunSettings onto a platform WebSettings by passing each value unchanged to the matching
 * setter, with no checks of its own. setDefaultFontFamily maps to the standard family.
 * setForceUserScalable reaches a method that WebSettings does not expose, by reflection through
 * MethodInvoker.
 */
package com.quatatec.webview.impl;

import android.os.Build;
import android.support.annotation.RequiresApi;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.quatatec.browser.util.MethodInvoker;
import com.quatatec.eg.client.SunSettings;

public class WebSettingsWrapper  implements SunSettings {

    private WebSettings settings;

    /**
     * Only the settings object is stored; every call depends on it and needs it to be non-null.
     */
    WebSettingsWrapper(WebView webView, WebSettings settings) {
        this.settings = settings;
    }

    @Override
    public void setAppCacheEnabled(boolean flag) {
        this.settings.setAppCacheEnabled(flag);
    }

    @Override
    public void setAppCacheMaxSize(long appCacheMaxSize) {
        this.settings.setAppCacheMaxSize(appCacheMaxSize);
    }

    @Override
    public void setAppCachePath(String appCachePath) {
        this.settings.setAppCachePath(appCachePath);
    }

    @Override
    public void setDatabaseEnabled(boolean flag) {
        this.settings.setDatabaseEnabled(flag);
    }

    @Override
    public void setDatabasePath(String path) {
        this.settings.setDatabasePath(path);
    }

    @Override
    public void setGeolocationDatabasePath(String path) {
        this.settings.setGeolocationDatabasePath(path);
    }

    @Override
    public void setDomStorageEnabled(boolean flag) {
        this.settings.setDomStorageEnabled(flag);
    }

    @Override
    public void setJavaScriptCanOpenWindowsAutomatically(boolean flag) {
        this.settings.setJavaScriptCanOpenWindowsAutomatically(flag);
    }

    @Override
    public void setJavaScriptEnabled(boolean enabled) {
        this.settings.setJavaScriptEnabled(enabled);
    }

    @Override
    public void setUserAgentString(String userAgent) {
        this.settings.setUserAgentString(userAgent);
    }

    @Override
    public void setDefaultFontSize(int defaultFontSize) {
        this.settings.setDefaultFontSize(defaultFontSize);
    }

    @Override
    public void setDefaultFixedFontSize(int defaultFixedFontSize) {
        this.settings.setDefaultFixedFontSize(defaultFixedFontSize);
    }

    @Override
    public void setAllowContentAccess(boolean allow) {
        this.settings.setAllowContentAccess(allow);
    }

    @Override
    public void setAllowFileAccess(boolean allow) {
        this.settings.setAllowFileAccess(allow);
    }

    @Override
    public void setDefaultZoom(WebSettings.ZoomDensity density) {
        this.settings.setDefaultZoom(density);
    }

    @Override
    public void setBuiltInZoomControls(boolean enabled) {
        this.settings.setBuiltInZoomControls(enabled);
    }

    @Override
    public void setDisplayZoomControls(boolean enabled) {
        this.settings.setDisplayZoomControls(enabled);
    }

    @Override
    public void setGeolocationEnabled(boolean flag) {
        this.settings.setGeolocationEnabled(flag);
    }

    @Override
    public void setDefaultTextEncodingName(String encoding) {
        this.settings.setDefaultTextEncodingName(encoding);
    }

    @Override
    public void setPluginState(WebSettings.PluginState state) {
        this.settings.setPluginState(state);
    }

    @Override
    public void setLightTouchEnabled(boolean enabled) {
        this.settings.setLightTouchEnabled(enabled);
    }

    @Override
    public void setLayoutAlgorithm(WebSettings.LayoutAlgorithm l) {
        this.settings.setLayoutAlgorithm(l);
    }

    @Override
    public void setLoadsImagesAutomatically(boolean flag) {
        this.settings.setLoadsImagesAutomatically(flag);
    }

    @Override
    public void setLoadWithOverviewMode(boolean overview) {
        this.settings.setLoadWithOverviewMode(overview);
    }

    @Override
    public void setUseWideViewPort(boolean use) {
        this.settings.setUseWideViewPort(use);
    }

    @Override
    public void setEnableSmoothTransition(boolean enabled) {
        this.settings.setEnableSmoothTransition(enabled);
    }

    @Override
    public void setSupportMultipleWindows(boolean support) {
        this.settings.setSupportMultipleWindows(support);
    }

    @Override
    public void setSaveFormData(boolean save) {
        this.settings.setSaveFormData(save);
    }

    @Override
    public void setSavePassword(boolean save) {
        this.settings.setSavePassword(save);
    }

    @Override
    public void setMinimumFontSize(int size){
        this.settings.setMinimumFontSize(size);
    }

    @Override
    public void setMinimumLogicalFontSize(int size){
        this.settings.setMinimumLogicalFontSize(size);
    }

    /**
     * WebSettings takes a percentage here, so 100 means unscaled text.
     */
    @Override
    public void setTextZoom(int textZoom) {
        this.settings.setTextZoom(textZoom);
    }

    /**
     * WebSettings.setMixedContentMode exists only from LOLLIPOP, so callers on older platforms
     * must not reach this.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void setMixedContentMode(int mode) {
        this.settings.setMixedContentMode(mode);
    }

    /**
     * The mode goes straight through, so it must be one of WebSettings' LOAD_ constants.
     */
    @Override
    public void setCacheMode(int mode) {
        this.settings.setCacheMode(mode);
    }

    /**
     * WebSettings calls the default family the standard one.
     */
    @Override
    public void setDefaultFontFamily(String font) {
        this.settings.setStandardFontFamily(font);
    }

    /**
     * This sets the same value as setDefaultFontFamily, so whichever of the two runs last decides
     * the standard font.
     */
    @Override
    public void setStandardFontFamily(String font) {
        this.settings.setStandardFontFamily(font);
    }

    @Override
    public void setSerifFontFamily(String font) {
        this.settings.setSerifFontFamily(font);
    }

    @Override
    public void setSupportZoom(boolean support) {
        this.settings.setSupportZoom(support);
    }

    @Override
    public void setNeedInitialFocus(boolean flag) {
        this.settings.setNeedInitialFocus(flag);
    }

    @Override
    public void setPluginsEnabled(boolean flag) {
        this.settings.setPluginsEnabled(flag);
    }

    /**
     * WebSettings has no public setter for this; the hidden one is called where the platform has it.
     */
    @Override
    public void setForceUserScalable(boolean force) {
        // The string names the method and its parameter type, separated by a comma. This is the
        // same form MethodInvoker gets in WebViewScroller.
        new MethodInvoker(this.settings).invoke("setForceUserScalable,boolean", force);
    }
}
