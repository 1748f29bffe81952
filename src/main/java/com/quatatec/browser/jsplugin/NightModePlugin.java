/*
 * Injects a night-mode script into one web view in response to its lifecycle events, and can
 * remove it with a cancel script. Both scripts are fetched from WebBridge once and cached in
 * static fields shared by every instance. The view's ext data records whether the script is
 * applied, which progress events use to avoid reinjecting.
 */
package com.quatatec.browser.jsplugin;

import com.ormholy.web.WebBridge;
import com.quatatec.browser.data.SunViewEvent;
import com.quatatec.browser.theme.ImmersiveMode;
import com.quatatec.eg.client.SunView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NightModePlugin {
    public NightModePlugin(SunView webView){
        this.webView = webView;
        EventBus.getDefault().register(this);

    }
    public void unregister(){
        EventBus.getDefault().unregister(this);
    }
    private SunView webView = null;
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWebViewLifeEvt(SunViewEvent item) {
        // Every instance receives every event, so only those for its own view are handled.
        if (item.getSource() != this.webView) {
            return;
        }
        switch (item.getType()) {
            case 2:
            case 3:
                // Types 2, 3 and 4 reapply unconditionally, whatever the applied flag says.
                onPageStarted(webView);
                break;
            case 4:
                onPageFinished(webView);
                break;
            case 5:
                // apply once loading passes 20 unless already applied
                if(item.getProgress()>20){
                    if(webView.getExtData().isNightModeApplied()) return;
                    applyNightMode(webView);
                }
                break;
            default:
                break;
        }
    }
    /**
     * Any exception from loadUrl is swallowed and reported as false; only removal goes through
     * this path.
     */
    private static boolean loadScript(SunView view, String script) {
        try {
            view.loadUrl(script);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
    protected static void onPageFinished(SunView webView) {
        applyNightMode(webView);
    }

    protected static void onPageStarted(SunView webView) {
        applyNightMode(webView);
    }

    /**
     * Turning it on does nothing while ImmersiveMode is disabled, but turning it off runs the
     * cancel script for any non-null view.
     */
    public static void setNightMode(SunView webView, boolean useNightMode) {
        if (useNightMode)
            applyNightMode(webView);
        else
            removeNightMode(webView);
    }

    private static void applyNightMode(SunView webView) {
        // The global immersive setting gates every injection, including the event-driven ones.
        if(!ImmersiveMode.isEnabled()){
            return;
        }
        if (webView == null) {
            return;
        }
        if (webView.getUrl() == null) {
            webView.getLoadBaseUrl();
        }

        loadNightModeSrc(null);
        // Prefixed with "javascript:" here, whereas the cancel script is loaded exactly as
        // WebBridge returns it.
        webView.loadUrl("javascript:" + nightModeScript);
        webView.getExtData().setNightModeApplied(true);
    }

    private static void loadNightModeSrc(String url) {
        if (nightModeScript == null) {
            nightModeScript = WebBridge.getNightModeSrc();
        }
    }

    private static void removeNightMode(SunView webView) {
        if (webView == null) {
            return;
        }

        if (cancelScript == null) {
            cancelScript = WebBridge.getCancelSrc();
        }

        loadScript(webView, cancelScript);
        webView.getExtData().setNightModeApplied(false);
    }

    private static String nightModeScript;

    private static String cancelScript;

}
