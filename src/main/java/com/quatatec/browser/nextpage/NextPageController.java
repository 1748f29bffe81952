/*
 * Fetches the page behind a read-mode page's next-page link and appends it, using a single shared
 * instance set up by init. onPageReady cancels any fetch in flight, forgets the last fetched url
 * and asks the page scripts to mark and prefetch the link. loadNextPage starts one OkHttp call,
 * and its result is posted back to the main thread. There it is shown only if no newer call has
 * replaced it and the view still exists. pending decides which call's result counts, and nextUrl
 * stops the same url from being fetched twice until it is cleared.
 */
package com.quatatec.browser.nextpage;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.quatatec.browser.activity.setting.BrowserSettings;
import com.quatatec.browser.jsplugin.SunWebFactory;
import com.quatatec.eg.client.SunView;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Read mode's next page: when a page is ready its "next page" link is found by script
 * (NextPageJsBridge calls back), the linked page is fetched off the main thread and its content
 * is appended to the current page.
 */
public class NextPageController {
    /**
     * Null until init runs, so getInstance returns null before then.
     */
    private static NextPageController instance;
    private final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The only call whose result is still wanted; post drops results from any other call.
     */
    private Call pending;
    /**
     * Url of the last fetch started; onPageReady, refreshNextPageUrl and rePreload clear it so the
     * same url can be fetched again.
     */
    private String nextUrl;
    private int nextPos = -1;

    public static void init(Context context) {
        instance = new NextPageController();
    }

    public static NextPageController getInstance() {
        return instance;
    }

    public void onPageReady(SunView view) {
        BrowserSettings settings = BrowserSettings.getInstance();
        if (view == null || settings == null || !settings.isReadModeOn()) {
            return;
        }
        cancelPreload(view);
        nextUrl = null;
        nextPos = -1;
        SunWebFactory.markNextPageLinks(view);
        SunWebFactory.prefetchNextPage(view, true);
    }

    /**
     * Fetches next once, off the main thread; the current page's own url and the url already fetched are skipped.
     */
    public void loadNextPage(String next, final SunView view, String current) {
        if (next == null || view == null || next.equals(current) || next.equals(nextUrl)) {
            return;
        }
        // Recorded before the call starts, so a second request for the same url that arrives while
        // this one runs is ignored.
        nextUrl = next;
        final Call call = client.newCall(new Request.Builder().url(next).build());
        // A newer call replaces pending without cancelling the older one, and the check in post
        // later drops the older call's result.
        pending = call;
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                post(call, view, null);
            }

            @Override
            public void onResponse(Call c, Response response) throws IOException {
                // A non-success status is handled like a network failure: html stays null, and the
                // main thread shows the error view.
                String html = response.isSuccessful() ? response.body().string() : null;
                response.close();
                post(call, view, html);
            }
        });
    }

    private void post(final Call call, final SunView view, final String html) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Skips results from superseded or cancelled calls, and results for a view
                // destroyed while the request ran.
                if (call != pending || call.isCanceled() || view.isDestroyed()) {
                    return;
                }
                // Cleared before the page is shown, so a later cancelPreload has no finished call
                // to cancel.
                pending = null;
                if (html == null) {
                    SunWebFactory.showLoadingError(view);
                } else {
                    SunWebFactory.showContentWithLoading(view, html, false);
                    SunWebFactory.mergeNextPage(view);
                }
            }
        });
    }

    /**
     * content is the next page's text part picked by script; hasNext tells whether it links on.
     */
    public void mergeNextPage(String content, boolean hasNext, SunView view) {
        SunWebFactory.appendContentNode(view, content);
    }

    public void setNextPos(int pos, SunView view) {
        nextPos = pos;
    }

    public void replaceContent(String content, SunView view) {
        SunWebFactory.showContentWithLoading(view, content, false);
    }

    public void refreshNextPageUrl() {
        nextUrl = null;
    }

    public void cancelPreload(SunView view) {
        if (pending != null) {
            pending.cancel();
            pending = null;
        }
        SunWebFactory.removeLoadingNode(view);
    }

    public void rePreload(SunView view) {
        String url = nextUrl;
        // Puts back the loading node that cancelPreload removed before fetching again.
        SunWebFactory.restoreLoadingNode(view);
        // Must be cleared first, or loadNextPage would see the same url and return without
        // fetching; current is null, so only this check could stop it.
        nextUrl = null;
        loadNextPage(url, view, null);
    }
}
