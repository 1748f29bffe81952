/*
 * Static entry points that hand work on to the download handler, the history store or the browser
 * window. openUrl reuses the running MainActivity and its tab list when there is one; otherwise it
 * starts MainActivity with a view intent.
 */
package com.quatatec.browser.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.quatatec.browser.activity.setting.SettingRepository;
import com.quatatec.browser.db.HistoryManager;
import com.quatatec.browser.download.DownloadHandler;
import com.quatatec.browser.tabs.TabManager;

/**
 * Small jobs started from several screens: downloads, clearing history, opening a url in a tab.
 */
public class BrowserLauncher {

    public static void download(Activity activity, SettingRepository settings, String url, String userAgent, String mimeType) {
        new DownloadHandler().onDownloadStart(activity, url, userAgent, null, mimeType, -1);
    }

    public static void clearHistory(Context context) {
        HistoryManager.getInstance().clearWebEntries(context);
    }

    public static void clearSearchHistory(Context context) {
        HistoryManager.getInstance().clearSuggestions(context);
    }

    /**
     * Opens url in a new tab of the browser window, or starts the window with it.
     */
    public static void openUrl(Activity activity, String url, String title, String packageName) {
        MainActivity main = MainActivity.getInstance();
        if (main != null && main.getDesk() != null) {
            main.getDesk().openUrl(url, TabManager.LoadSource.FROM_NATIVE_APP);
            // When the call comes from another screen, the browser window is brought to the front;
            // from the window itself, no activity start is needed.
            if (activity != main) {
                activity.startActivity(new Intent(activity, MainActivity.class));
            }
        } else {
            // Covers the case where no MainActivity is running or it has no tab list yet.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url), activity, MainActivity.class);
            intent.putExtra("create_new_tab", true);
            activity.startActivity(intent);
        }
    }
}
