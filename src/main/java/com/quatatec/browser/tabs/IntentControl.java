package com.quatatec.browser.tabs;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.quatatec.browser.activity.MainActivityController;
import com.quatatec.eg.client.SunView;

import java.util.Locale;

/**
 * Hands urls that are no web pages (tel, mailto, market, intent, rtsp, app schemes) to other apps.
 */
public class IntentControl {

    private final Activity activity;

    public IntentControl(Activity activity) {
        this.activity = activity;
    }

    /**
     * @return true when the url is not for the browser (also when no app takes it)
     */
    public boolean handleUrl(SunView view, String url) {
        // A url that is null or has no scheme is left to the browser.
        String scheme = url == null ? null : Uri.parse(url).getScheme();
        if (scheme == null) {
            return false;
        }
        // Locale.US keeps the lowercasing independent of the device language.
        switch (scheme.toLowerCase(Locale.US)) {
            case "http":
            case "https":
            case "about":
            case "javascript":
            case "data":
            case "file":
            case "content":
            case "blob":
                // Schemes the browser loads itself.
                return false;
        }
        if (MainActivityController.launchRtspUrl(activity, url)
                || MainActivityController.launchExternalApp(activity, url)) {
            return true;
        }
        try {
            Intent intent = "intent".equalsIgnoreCase(scheme)
                    ? Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                    : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Only browsable activities may take it. Clearing the component keeps an intent: url
            // from naming an exact target activity.
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            activity.startActivityIfNeeded(intent, -1);
        } catch (Exception e) {
            // no app for it
        }
        // Also returned when no app took the url, so the view does not try to load it itself.
        return true;
    }
}
