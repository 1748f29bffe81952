/*
 * Builds the fixed set of script plugins once, concatenates their scripts for injection, and wires
 * each web view to them on attach and off them on detach. Attach also creates a next-page bridge
 * and a night-mode plugin for the view and keeps them in view tags. Detach reads those tags to
 * unregister both from EventBus. Static helpers let bridge callbacks hop to the main thread.
 */
package com.quatatec.browser.jsplugin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.quatatec.browser.R;
import com.quatatec.eg.client.SunView;

import java.util.ArrayList;
import java.util.List;

public class JsPluginManager {

    private List<JsPlugin> plugins = new ArrayList<>();

    private String scripts;

    private String proxyName = "sunHtmlProxy";

    public JsPluginManager(Context context) {
        try {
            // Loaded before the plugins are built, since their constructors call into WebBridge
            // and cope with a missing native library only by keeping default values.
            System.loadLibrary("webport");
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
        plugins.add(new HistoryJsPlugin());
        plugins.add(new SlideJsPlugin());
        plugins.add(new PageJsPlugin());
        // Scripts join in list order, History then Slide then Page, with no separator between
        // them.
        StringBuilder combineScripts = new StringBuilder();
        for (JsPlugin plugin : plugins) {
            if (plugin.isEnabled()) {
                combineScripts.append(plugin.getScript());
            }
        }
        scripts = combineScripts.toString();
    }

    public void attach(SunView webView) {
        for (JsPlugin plugin : plugins) {
            if (plugin.isEnabled()) {
                plugin.attach(webView);
            }
        }
        NextPageJsBridge nextPageBridge = new NextPageJsBridge(webView);
        webView.addJavascriptInterface(nextPageBridge, proxyName);
        // The tags are the only references detach uses to find these objects; both register with
        // EventBus in their constructors, so skipping detach leaves them subscribed.
        webView.getView().setTag(R.id.js_enable_settings, nextPageBridge);
        NightModePlugin nightModePlugin = new NightModePlugin(webView);
        webView.getView().setTag(R.id.js_enable_noimage, nightModePlugin);
    }

    public void detach(SunView webView) {
        for (JsPlugin plugin : plugins) {
            if (plugin.isEnabled()) {
                plugin.detach(webView);
            }
        }
        webView.removeJavascriptInterface(proxyName);
        Object attached = webView.getView().getTag(R.id.js_enable_noimage);
        if(attached instanceof NightModePlugin){
            ((NightModePlugin) attached).unregister();
            webView.getView().setTag(R.id.js_enable_noimage, null);
        }
        attached = webView.getView().getTag(R.id.js_enable_settings);
        if(attached instanceof NextPageJsBridge){
            ((NextPageJsBridge) attached).unregister();
            webView.getView().setTag(R.id.js_enable_settings, null);
        }
    }

    public String getInstantTabScript(boolean enable) {
        // For example, enable true yields var INSTANT_TAB = "1"; directly followed by the combined
        // plugin scripts.
        String instant = enable ? "var INSTANT_TAB = \"1\";"
                : "var INSTANT_TAB = \"0\";";
        return instant + scripts;
    }

    private static Thread getMainThread() {
        return Looper.getMainLooper().getThread();
    }

    private static boolean isOnMainThread() {
        return Thread.currentThread() == getMainThread();
    }

    private static Handler mainHandler;

    public static Handler getMainHandler() {
        if (mainHandler == null)
            mainHandler = new Handler(Looper.getMainLooper());
        return mainHandler;
    }

    /**
     * Runs the task inline when already on the main thread, otherwise posts it, so callers cannot
     * assume it has run when this returns.
     */
    public static void runOnMainThread(Runnable task) {
        if (isOnMainThread()) {
            task.run();
        } else {
            getMainHandler().post(task);
        }
    }


}
