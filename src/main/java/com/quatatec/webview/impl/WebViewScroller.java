/*
 * Reaches hidden WebView internals by reflection: content width, content-to-view y conversion,
 * page background color and title height, plus stopping scroll or audio. createScroller picks the
 * route by API level: a WebViewClassic helper up to 18, a provider helper up to 24, and null above
 * that, so callers must handle null. Each getter turns a non-Integer result, null included, into
 * 0.
 */
package com.quatatec.webview.impl;

import android.os.Build;
import android.webkit.WebView;

import com.quatatec.browser.util.MethodInvoker;

import java.lang.reflect.Method;

abstract class WebViewScroller {
    protected WebView webView;

    public static WebViewScroller createScroller(WebView webView) {

        if (Build.VERSION.SDK_INT <= 18) {
            return new ClassicScroller(webView);
        }

        if (Build.VERSION.SDK_INT <= 24) {
            return new ProviderScroller(webView);
        }

        return null;
    }

    /**
     * A private constructor, so only the two nested classes can extend this type.
     */
    private  WebViewScroller(WebView webView) {
        this.webView = webView;
    }



    /**
     * Sends each call to the object returned by the WebView's hidden getWebViewProvider method.
     */
    private static class ProviderScroller extends WebViewScroller {

        private MethodInvoker provider;
        /**
         * 4.4 以后的Settings
         */
        private MethodInvoker settings;

        ProviderScroller(WebView webView) {
            super(webView);
            initProvider();
            initSettings();
        }

        private void initProvider() {
            MethodInvoker invoker = new MethodInvoker(webView);

            Object provider = invoker.invoke("getWebViewProvider");

            this.provider = new MethodInvoker(provider);
        }

        private void initSettings() {
            settings = new MethodInvoker(webView.getSettings());
        }

        @Override
        public void stopScroll() {
            provider.invoke("stopScroll");
        }

        @Override
        public int convertContentToViewY(int contentY) {

            // The descriptor names the method and its int parameter; contentY is passed as that
            // argument.
            Object result = provider.invoke("contentToViewY,int", contentY);

            if (result instanceof Integer)
                return (int) result;
            return 0;
        }

        @Override
        public int getContentWidth() {

            Object result = provider.invoke("getContentWidth");

            if (result instanceof Integer)
                return (int) result;

            return 0;
        }

        @Override
        public int getPageBackgroundColor() {
            Object result = provider.invoke("getPageBackgroundColor");

            if (result instanceof Integer)
                return (int) result;

            return 0;
        }

        @Override
        public void stopAudioPlay() {
            provider.invoke("stopAudioPlay");
        }

        /**
         * Always 0 here; only ClassicScroller asks the WebView for a title height.
         */
        @Override
        public int getTitleHeight() {
            return 0;
        }
    }

    /**
     * Sends each call to the object that the platform class's static fromWebView(WebView) returns
     * for this view.
     */
    private static class ClassicScroller extends WebViewScroller {

        private Class<?> classicClass;
        private Object classicView;
        private MethodInvoker classicInvoker;
        private MethodInvoker settingsInvoker;

        ClassicScroller(WebView webView) {
            super(webView);
            initClassic();
            initSettings();
        }

        /**
         * If the class lookup fails, classicClass stays null and getMethod throws, and the second
         * catch swallows that. classicView then stays null, and the invoker wraps null.
         */
        void initClassic() {
            try {
                classicClass = Class.forName("android.webkit.WebViewClassic");
            } catch (ClassNotFoundException ex) {
            }

            try {
                Method method = classicClass.getMethod("fromWebView", WebView.class);
                // fromWebView is static, so invoke ignores its first argument.
                this.classicView = method.invoke(classicClass, webView);
            } catch (Exception e) {
            }

            classicInvoker = new MethodInvoker(classicView);
        }

        private void initSettings() {
            settingsInvoker = new MethodInvoker(webView.getSettings());
        }

        @Override
        public void stopScroll() {
            classicInvoker.invoke("stopScroll");
        }

        @Override
        public int convertContentToViewY(int contentY) {
            Object result = classicInvoker.invoke("contentToViewY,int", contentY);
            if (result instanceof Integer)
                return (int) result;
            return 0;
        }

        @Override
        public int getContentWidth() {
            Object result = classicInvoker.invoke("getContentWidth");

            if (result instanceof Integer)
                return (int) result;

            return 0;
        }

        @Override
        public int getPageBackgroundColor() {
            Object result = classicInvoker.invoke("getPageBackgroundColor");

            if (result instanceof Integer)
                return (int) result;

            return 0;
        }

        @Override
        public void stopAudioPlay() {
            classicInvoker.invoke("stopAudioPlay");
        }

        @Override
        public int getTitleHeight() {
            Object result = classicInvoker.invoke("getTitleHeight");
            if (result instanceof Integer)
                return (int) result;
            return 0;
        }
    }


    public abstract int convertContentToViewY(int contentY);

    public abstract int getContentWidth();

    public abstract int getPageBackgroundColor();

    public abstract void stopAudioPlay();

    public abstract int getTitleHeight();

    public abstract void stopScroll();



}
