package com.ormholy.web;

/**
 * Names and sources of the page scripts, held by the native library "webport"
 * (loaded by JsPluginManager).
 */
public class WebBridge {
    /**
     * Each method here calls into native code and throws UnsatisfiedLinkError if "webport" is not
     * loaded yet.
     */
    public static native String getHistoryName();

    public static native String loadHistorySrc();

    public static native String getPageName();

    public static native String loadPageSrc();

    public static native String getSlideName();

    public static native String loadSlideSrc();

    public static native String getNightModeSrc();

    public static native String getCancelSrc();
}
