/*
 * Wraps FileDownloader tasks so each task callback drives three things in turn. It updates the
 * task's notification through FileDownloadNotificationHelper, mirrors status and size into
 * DownloadTaskManager, then forwards the event to an optional EmptyDownloadListener. Two runtime
 * receivers run alongside: one turns notification pause broadcasts into FileDownloader pauses, the
 * other (API 24 and up) reports connectivity changes to BootBroadcastReceiver. register() must run
 * before attachTask(), because the helper and adapter are null until then. Each register() needs a
 * matching unregister() on the same context.
 */
package com.sellevio.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.notification.BaseNotificationItem;
import com.liulishuo.filedownloader.notification.FileDownloadNotificationHelper;
import com.liulishuo.filedownloader.FileDownloader;
import com.sellevio.data.DownloadNotificationListener;
import com.sellevio.data.DownloadTaskInfo;
import com.sellevio.data.DownloadTaskManager;
import com.quatatec.browser.service.BootBroadcastReceiver;

/**
 * 在下载器外添加一层，将任务状态同步到任务管理器，并处理通知栏的暂停广播
 */
public class DownloadNotifier {

    /**
     * Tag for every log line the adapter writes.
     */
    private static String LOG_TAG = "d";

    /**
     * Created in register() and handed to the adapter, which uses it to show and update one
     * DownloadNotification per task id.
     */
    private FileDownloadNotificationHelper<DownloadNotification> notificationHelper;

    private Context context;
    /**
     * Optional and single; setListener replaces any earlier one, and every forward is
     * null-checked, so it may be set at any time or never.
     */
    private EmptyDownloadListener listener;
    private ListenerAdapter downloadListener;


    public DownloadNotifier(Context context) {
        this.context = context;
    }


    private BroadcastReceiver pauseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("key.filedownloader.notification.pause")) {
                // When the id extra is missing, 0 is passed to pause.
                int id = intent.getIntExtra("key.filedownloader.notification.id", 0);
                FileDownloader.getImpl().pause(id);
            }
        }
    };

    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // CONNECTIVITY_ACTION is registered at runtime only from API 24. From N on, apps
            // targeting N stop getting this broadcast through manifest receivers, which is why the
            // runtime registration is needed.
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                BootBroadcastReceiver.checkNetworkChange(context);
            }
        }
    };

    /**
     * Creates a fresh helper and adapter on every call, so tasks attached before a second call
     * keep the old adapter.
     */
    public void register() {

        notificationHelper = new FileDownloadNotificationHelper<>();
        downloadListener = new ListenerAdapter(context, notificationHelper);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("key.filedownloader.notification.pause");
        context.registerReceiver(pauseReceiver, intentFilter);

        // Uses the same API check as unregister(), so the pair stays balanced. Unregistering a
        // receiver that was never registered throws IllegalArgumentException.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            IntentFilter intentFilter2 = new IntentFilter();
            intentFilter2.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            context.registerReceiver(connectivityReceiver, intentFilter2);
        }
    }

    /**
     * Must follow register() on the same context, or unregisterReceiver throws
     * IllegalArgumentException.
     */
    public void unregister() {
        context.unregisterReceiver(pauseReceiver);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            context.unregisterReceiver(connectivityReceiver);
        }

    }

    public void setListener(EmptyDownloadListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces whatever listener the task had, then shows the notification for its current state
     * at once instead of waiting for the first callback.
     */
    public void attachTask(BaseDownloadTask task) {
        task.setListener(downloadListener);
        downloadListener.updateNotification(task);
    }

    /**
     * Most callbacks call super first for the notification, then write to DownloadTaskManager,
     * then forward. completed() instead skips super and calls showStatusNotification itself after
     * storing the final status and size.
     */
    private class ListenerAdapter extends DownloadNotificationListener {
        Context appContext;

        public ListenerAdapter(Context context, FileDownloadNotificationHelper notificationHelper) {
            super(notificationHelper);
            appContext = context;
        }


        @Override
        protected BaseNotificationItem buildNotificationItem(BaseDownloadTask task) {

            // Titles the notification with the stored task name and an empty detail. With no
            // record for the id it returns null instead of an item.
            DownloadTaskInfo info = DownloadTaskManager.getInstance().getTaskById(task.getId());
            if (info != null)
                return new DownloadNotification(appContext, task.getId(), info.getName(), "");
            else
                return null;
        }


        @Override
        public void updateNotification(BaseDownloadTask task) {
            super.updateNotification(task);
        }

        @Override
        public void showCompleted(BaseDownloadTask task) {
            super.showCompleted(task);
        }

        /**
         * 添加等待时触发，将任务信息保存起来
         */
        @Override
        protected void pending(BaseDownloadTask task, long soFarBytes, long totalBytes) {
            super.pending(task, soFarBytes, totalBytes);
            Log.w(LOG_TAG, "zzz-pending- soFarBytes = " + soFarBytes + " ;totalBytes =" + totalBytes);
            // Stores only the status; the byte counts reach the notification and listener but not
            // the manager.
            DownloadTaskManager.getInstance().updateStatus(task.getId(), task.getStatus());
            if (listener != null)
                listener.pending(task, soFarBytes, totalBytes);

        }

        @Override
        protected void progress(BaseDownloadTask task, long soFarBytes, long totalBytes) {
            // No DownloadTaskManager write here, so the stored record keeps the status from the
            // last other callback while bytes flow.
            super.progress(task, soFarBytes, totalBytes);

            Log.w(LOG_TAG, "zzz-progress- soFarBytes = " + soFarBytes + " ;totalBytes =" + totalBytes);

            if (listener != null)
                listener.progress(task, soFarBytes, totalBytes);

        }

        @Override
        protected void completed(BaseDownloadTask task) {
            // Status and the long total are stored before the notification is shown.
            // getLargeFileTotalBytes keeps sizes above the int range intact.
            DownloadTaskManager.getInstance().updateStatus(task.getId(), task.getStatus());
            DownloadTaskManager.getInstance().updateTotal(task.getId(), task.getLargeFileTotalBytes());
            showStatusNotification(task);

            Log.w(LOG_TAG, "zzz-completed- task.getStatus = " + task.getStatus()
                    + ";task.getSmallFileTotalBytes() =" + task.getSmallFileTotalBytes());


            if (listener != null)
                listener.completed(task);
        }

        @Override
        public void started(BaseDownloadTask task) {
            super.started(task);

            Log.w(LOG_TAG, "zzz-started- task.getStatus = " + task.getStatus());
            // Records the started status before forwarding, so a listener that reads the manager
            // sees it.
            DownloadTaskManager.getInstance().updateStatus(task.getId(), task.getStatus());

            if (listener != null)
                listener.started(task);
        }

        @Override
        public void connected(BaseDownloadTask task, String etag, boolean isContinue, long soFarBytes, long totalBytes) {
            super.connected(task, etag, isContinue, soFarBytes, totalBytes);
            Log.w(LOG_TAG, "zzz-connected- soFarBytes = " + soFarBytes + " ;totalBytes =" + totalBytes);

            // Total size is stored here too, since connecting is the first point where the
            // server-reported length is known.
            DownloadTaskManager.getInstance().updateStatus(task.getId(), task.getStatus());
            DownloadTaskManager.getInstance().updateTotal(task.getId(), task.getLargeFileTotalBytes());

            Log.w(LOG_TAG, "zzz-connected- listenerEx = " + listener);
            if (listener != null)
                listener.connected(task, etag, isContinue, soFarBytes, totalBytes);

        }

        @Override
        public void paused(BaseDownloadTask task, long soFarBytes, long totalBytes) {
            super.paused(task, soFarBytes, totalBytes);
            Log.w(LOG_TAG, "zzz-paused- soFarBytes = " + soFarBytes + " ;totalBytes =" + totalBytes);

            // Also reached after a notification pause, via pauseReceiver and FileDownloader.pause.
            DownloadTaskManager.getInstance().updateStatus(task.getId(), task.getStatus());
            if (listener != null)
                listener.paused(task, soFarBytes, totalBytes);


        }

        @Override
        public void error(BaseDownloadTask task, Throwable e) {

            e.printStackTrace();

            // Classified before super.error so the log line reflects the network state at the
            // moment of failure.
            boolean isGprsTimeout = isGprsTimeout(e);
            Log.w(LOG_TAG, "zzz-error- error: e = " + e.getMessage()
                    + "task.id =" + task.getId() + "; isGprs =" + isGprsTimeout);

            super.error(task, e);


            // Stores the exception message with the error status so the record keeps the reason
            // alongside the state.
            DownloadTaskManager.getInstance().updateStatusAndMessage(task.getId(), task.getStatus(), e.getMessage());
            if (listener != null)
                listener.error(task, e);

        }

        /**
         * True only when an active network exists, is connected, is of mobile type, and the
         * message starts with that exact timeout text. The same timeout on Wi-Fi, or no active
         * network, gives false.
         */
        private boolean isGprsTimeout(Throwable e) {
            boolean isGprs = false;
            String error = e.getMessage();

            ConnectivityManager connectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            Log.e(LOG_TAG, "info =" + info);
            if (info != null) {
                Log.e(LOG_TAG, "info.Connect =" + info.isConnected() + "  ; info.getType() =" + info.getType());
            }
            if (info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE
                    && error != null && error.startsWith("recvfrom failed: ETIMEDOUT (Connection timed out)")) {

                isGprs = true;
            }
            return isGprs;
        }

        @Override
        public void warn(BaseDownloadTask task) {
            super.warn(task);
            Log.w(LOG_TAG, "zzz-warn: task = " + task.getStatus());
            // Warn is stored like any other status change, so the record matches what the
            // notification shows.
            DownloadTaskManager.getInstance().updateStatus(task.getId(), task.getStatus());
            if (listener != null)
                listener.warn(task);
        }
    }
}
