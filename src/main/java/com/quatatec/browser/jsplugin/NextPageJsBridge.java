/*
 * Ties one web view to the next-page controller. It listens on EventBus for events about its own
 * view, remembering the latest URL and telling the controller when that view, if in front, reports
 * type 2. Page script calls the annotated methods; each parses its input on the calling thread,
 * then hops to the main thread. From there it delegates to the plain methods, which forward to the
 * NextPageController singleton, if one exists, with this view. It stays subscribed until
 * unregister is called.
 */
package com.quatatec.browser.jsplugin;

import android.webkit.JavascriptInterface;

import com.quatatec.browser.activity.MainActivity;
import com.quatatec.browser.bkhis.fragment.BookmarkHelper;
import com.quatatec.browser.data.SunViewEvent;
import com.quatatec.browser.nextpage.NextPageController;
import com.quatatec.eg.client.SunView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NextPageJsBridge {
    public NextPageJsBridge(SunView webView){
        this.webView = webView;
        EventBus.getDefault().register(this);

    }
    public void unregister(){
        EventBus.getDefault().unregister(this);
    }
    private SunView webView = null;
    private SunView lastWebView = null;
    private String currentUrl;
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWebViewLifeEvt(SunViewEvent item) {
        if (item.getSource() != this.webView) {
            return;
        }
        switch (item.getType()) {
            case 1:
                // The event's name is stored as the URL later passed to loadNextPage.
                currentUrl = item.getName();
                if (isCurrentWebView(item.getSource())){
                    lastWebView = item.getSource();
                }
                break;
            case 2:
                if (isCurrentWebView(item.getSource())){
                    lastWebView = item.getSource();
                    // Only a view in the foreground tab reports readiness to the controller.
                    if (NextPageController.getInstance() != null) {
                        NextPageController.getInstance().onPageReady(item.getSource());
                    }
                }
                break;
            case 4:
                break;
            default:
                break;
        }
    }
    private boolean isCurrentWebView(SunView webview){
        // Any missing link in the activity, desk, tab, view chain counts as not current.
        if(MainActivity.getInstance()!=null && MainActivity.getInstance().getDesk()!=null && MainActivity.getInstance().getDesk().getCurrentTab()!=null && MainActivity.getInstance().getDesk().getCurrentTab().getCurrentView()!=null) {
            return MainActivity.getInstance().getDesk().getCurrentTab().getCurrentView() == webview;
        }
        return false;
    }
    private SunView currentWebView(){
        // The bridge belongs to one view: the page that calls it is in that view, in front or not.
        return webView;
    }
    public void loadNextPage(String url) {
        if (NextPageController.getInstance() != null) {
            NextPageController.getInstance().loadNextPage(url, currentWebView(), currentUrl);
        }
    }

    public void mergeNextPage(String url, boolean isLoadImg) {
        if (NextPageController.getInstance() != null) {
            NextPageController.getInstance().mergeNextPage(url, isLoadImg, currentWebView());
        }
    }

    public void setNextPos(int pos) {
        if (NextPageController.getInstance() != null) {
            NextPageController.getInstance().setNextPos(pos, currentWebView());
        }
    }

    public void replaceContent(String content) {
        if (NextPageController.getInstance() != null) {
            NextPageController.getInstance().replaceContent(content, currentWebView());
        }
    }

    /**
     * Unlike the other delegates, this passes no view to the controller.
     */
    public void refreshNextPageUrl() {
        if (NextPageController.getInstance() != null) {
            NextPageController.getInstance().refreshNextPageUrl();
        }
    }

    public void cancelPreload() {
        if (NextPageController.getInstance() != null) {
            NextPageController.getInstance().cancelPreload(currentWebView());
        }
    }

    public void rePreload() {
        if (NextPageController.getInstance() != null) {
            NextPageController.getInstance().rePreload(currentWebView());
        }
    }

    /*****************************Js***************************/

    @JavascriptInterface
    public void setNextPosByJs(String pos) {
        // Parsed on the calling thread, so a non-numeric position throws NumberFormatException to
        // the caller and nothing is posted.
        final int position = Integer.parseInt(pos);
        JsPluginManager.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                setNextPos(position);
            }
        });
    }

    @JavascriptInterface
    public void prefectchNextPageByJs(final String url) {
        // The URL check runs after the hop, so a filtered URL is dropped silently on the main
        // thread.
        JsPluginManager.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (url.startsWith("http://read.m.sohu.com/book")) {   // no prefetch for Sohu book pages
                    return;
                }

                loadNextPage(url);
            }
        });
    }

    @JavascriptInterface
    public void mergeNextPageByJs(String rawUrl, String isLoadImg) {
        final String url;

        // Only the exact lowercase text "true" turns image loading on.
        final boolean isLoad = isLoadImg.equals("true");

        if (rawUrl.startsWith("undefined")) {
            url = rawUrl.substring(9, rawUrl.length());
        } else {
            url = rawUrl;
        }

        JsPluginManager.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                mergeNextPage(url, isLoad);
            }
        });
    }

    @JavascriptInterface
    public void replaceContentByJs(String rawContent) {
        final String content;

        // Same prefix handling as mergeNextPageByJs.
        if (rawContent.startsWith("undefined")) {
            content = rawContent.substring(9, rawContent.length());
        } else {
            content = rawContent;
        }

        JsPluginManager.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                replaceContent(content);
            }
        });
    }

    @JavascriptInterface
    public void RefreshNextPageUrlByJs() {
        JsPluginManager.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                refreshNextPageUrl();
            }
        });
    }

    @JavascriptInterface
    public void cancelPreloadByJs() {
        JsPluginManager.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                cancelPreload();
            }
        });
    }

    @JavascriptInterface
    public void RePreloadByJs() {
        JsPluginManager.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                rePreload();
            }
        });
    }

    @JavascriptInterface
    public void GoBackHomepage() {
        JsPluginManager.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Acts on whichever tab is in front, not necessarily the one holding this bridge's
                // view.
                MainActivity.getInstance().getDesk().getCurrentTab().goBack();
            }
        });
    }

    @JavascriptInterface
    public void AddWebApplication(final String appid, final String title, final String url, final String logo, final String cid) {
        JsPluginManager.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The arguments go in a different order from this method's parameters: title, url,
                // logo, then appid.
                BookmarkHelper.onBookmarkSaved(MainActivity.getInstance(), title, url ,logo, appid);
            }
        });
    }
}
