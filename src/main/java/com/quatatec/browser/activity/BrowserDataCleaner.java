/*
 * Static helpers, each of which wipes one kind of browsing data. They cover the web view cache,
 * the app's cache folder, cookies together with web storage and geolocation grants, saved HTTP
 * auth logins, and form data.
 */
package com.quatatec.browser.activity;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.WebStorage;
import android.webkit.WebViewDatabase;

import com.quatatec.browser.app.SunApp;
import com.quatatec.eg.client.SunView;
import com.quatatec.eg.client.SunViewFactory;

import java.io.File;

/**
 * Clears the browsing data that the clear-data dialog offers.
 */
public class BrowserDataCleaner {

    /**
     * The web view cache is shared by all views, so clearing it through the current one is enough.
     */
    public static void clearViewCache(SunViewFactory factory) {
        SunView view = factory.getCurrentSunView();
        // With no current view, the web view cache is left as it is.
        if (view != null) {
            view.clearCache(true);
        }
    }

    public static void clearCache() {
        deleteContents(SunApp.getAppContext().getCacheDir());
    }

    private static void deleteContents(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        // Depth first, because a folder must be emptied before it can be deleted; the top cache
        // folder itself is kept.
        for (File f : files) {
            deleteContents(f);
            f.delete();
        }
    }

    public static void clearCookies(Context context) {
        // A null callback means the outcome of the removal is not reported.
        CookieManager.getInstance().removeAllCookies(null);
        WebStorage.getInstance().deleteAllData();
        GeolocationPermissions.getInstance().clearAll();
    }

    public static void clearPasswords(Context context) {
        WebViewDatabase.getInstance(context).clearHttpAuthUsernamePassword();
    }

    public static void clearFormData(Context context) {
        WebViewDatabase.getInstance(context).clearFormData();
    }
}
