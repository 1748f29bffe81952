package com.sellevio;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.liulishuo.filedownloader.FileDownloader;
import com.sellevio.data.DownloadTaskManager;
import com.sellevio.ui.DownloadListActivity;

/**
 * Entry points of the download module for the rest of the app.
 */
public class DownloadModule {

    /**
     * Sets the downloader up; called once from the application.
     */
    public static void init(Application application) {
        FileDownloader.setup(application);
    }

    /**
     * Binds the download service and creates the notifier; must run before a task starts.
     */
    public static void init() {
        DownloadTaskManager.getInstance().startTaskService();
    }

    /**
     * On leaving the app: release drops the service listener, the running tasks and the notifier.
     */
    public static void onExit(Activity activity, boolean release) {
        // With release false nothing happens, and the activity argument is never used.
        if (release) {
            DownloadTaskManager.getInstance().release();
        }
    }

    public static void openDownloads(Activity activity) {
        activity.startActivity(new Intent(activity, DownloadListActivity.class));
    }

    /**
     * True while the active network is a connected mobile one.
     */
    public static boolean isMobileNetwork(Context context) {
        // The lookup goes through the application context, not the caller's activity.
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Null means there is no active network. Any non-mobile type, such as Wi-Fi, gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * Same answer as isMobileNetwork.
     */
    public static boolean isMobileConnected(Context context) {
        return isMobileNetwork(context);
    }

    public static void startDownload(String url, String directory, String fileName, String mimeType) {
        // Needs init() to have run first, as noted there.
        DownloadTaskManager.getInstance().createTask(url, directory, fileName, mimeType);
    }
}
