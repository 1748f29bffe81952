/*
 * Builds and refreshes the status-bar notification for one download, keyed by the task id. The
 * constructor prepares an ongoing, lights-only builder whose tap opens MainActivity with
 * DownloadListActivity on top. show() appends a localized phrase for the status to the description
 * and reposts that builder with a progress bar under the same id. On completion it calls cancel()
 * and posts a separate dismissible notification whose tap views the downloaded file.
 * createOpenFileIntent builds that view intent from the DownloadTaskManager record for the id.
 */
package com.sellevio.ui;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.text.format.Formatter;

import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader.notification.BaseNotificationItem;
import com.liulishuo.filedownloader.util.FileDownloadHelper;
import com.sellevio.data.DownloadTaskInfo;
import com.sellevio.data.DownloadTaskManager;
import com.quatatec.browser.R;
import com.quatatec.browser.activity.MainActivity;

import java.io.File;
import java.util.List;

public class DownloadNotification extends BaseNotificationItem {


    /**
     * The tap action for in-progress notifications; it is set once on the builder in the
     * constructor.
     */
    private PendingIntent contentIntent;
    private Context context;
    /**
     * Reused by every non-completed show() call, so title, text and progress are overwritten in
     * place rather than rebuilt.
     */
    private NotificationCompat.Builder notificationBuilder;

    public DownloadNotification(Context context, int id, String title, String detail) {
        super(id, title, detail);
        this.context = context;


        // getActivities makes the first intent the root and shows the last one, so Back from the
        // download list lands on the main screen. Request code 0 and identical intents make every
        // instance resolve to one shared PendingIntent, which FLAG_UPDATE_CURRENT refreshes.
        contentIntent = PendingIntent.getActivities(context, 0, new Intent[]{Intent.makeMainActivity(new ComponentName(context, MainActivity.class)),
                new Intent(context, DownloadListActivity.class)}, PendingIntent.FLAG_UPDATE_CURRENT);

        // Built on the downloader's application context rather than the context passed in.
        notificationBuilder =
                new NotificationCompat.Builder(FileDownloadHelper.getAppContext());
        // This pause broadcast goes to the same action and extra keys that
        // DownloadNotifier.pauseReceiver listens for. The PendingIntent built from it is never
        // attached to the builder.
        Intent intent = new Intent("key.filedownloader.notification.pause");
        intent.putExtra("key.filedownloader.notification.id", getId());
        PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);


        // Only lights are defaulted, so the frequent progress updates make no sound or vibration.
        // Being ongoing, it cannot be swiped away while the download runs.
        notificationBuilder.setDefaults(Notification.DEFAULT_LIGHTS)

                .setOngoing(true)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentTitle(getTitle())
                .setContentText(detail)
                .setContentIntent(contentIntent)
                .setSmallIcon(R.mipmap.ic_launcher);
    }

    @Override
    public void show(boolean showTicker, int status, boolean warn) {
        String desc = getDesc();

        // Each listed status appends exactly one localized phrase. Any other status falls to
        // default and leaves desc as getDesc() returned it.
        switch (status) {
            case FileDownloadStatus.warn:
                desc += context.getApplicationContext().getResources().getString(R.string.download_notification_warn);
                break;

            case FileDownloadStatus.completed:
                desc += context.getApplicationContext().getResources().getString(R.string.download_notification_completed);
                break;
            case FileDownloadStatus.paused:
                desc += context.getApplicationContext().getResources().getString(R.string.download_notification_paused);
                break;
            case FileDownloadStatus.error:
                desc += context.getApplicationContext().getResources().getString(R.string.download_notification_error);
                break;
            case FileDownloadStatus.pending:
                desc += context.getApplicationContext().getResources().getString(R.string.download_notification_pending);
                break;
            case FileDownloadStatus.progress:
                // Progress text reads sofar/total in human sizes, for example "1.5 MB/3.0 MB" when
                // getSofar() and getTotal() are those byte counts.
                desc += context.getApplicationContext().getResources().getString(R.string.download_notification_progress) +
                        Formatter.formatFileSize(context, getSofar()) + "/" + Formatter.formatFileSize(context, getTotal());
                break;
            case FileDownloadStatus.retry:
                desc += context.getApplicationContext().getResources().getString(R.string.download_notification_retry);
                break;
            case FileDownloadStatus.started:
                desc += context.getApplicationContext().getResources().getString(R.string.download_notification_start);
                break;
            default:
                break;
        }

        notificationBuilder
                .setContentTitle(getTitle())
                .setContentText(desc);
        // The ticker is set only when the caller asks, so repeated progress updates do not
        // re-announce the download.
        if (showTicker)
            notificationBuilder.setTicker(desc);


        // The ongoing builder is dropped here and a fresh one is used, so the finished
        // notification loses the progress bar and the ongoing flag.
        if (status == FileDownloadStatus.completed) {//完成
            cancel();


            // Needs a DownloadTaskManager record for getId() to exist, since the file path and
            // type come from it.
            Intent openIntent = createOpenFileIntent(context);

            // The view intents differ in data URI, so each downloaded file gets its own
            // PendingIntent even though the request code is always 0.
            PendingIntent openPendingIntent = PendingIntent.getActivity(context, 0, openIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);


            NotificationCompat.Builder completedBuilder =
                    new NotificationCompat.Builder(FileDownloadHelper.getAppContext());
            // DEFAULT_ALL lets completion sound and vibrate. Not ongoing plus auto-cancel means
            // one tap opens the file and dismisses the notification.
            completedBuilder.setDefaults(Notification.DEFAULT_ALL)

                    .setOngoing(false)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setContentTitle(getTitle())
                    .setContentText(desc)
                    .setContentIntent(openPendingIntent)
                    .setAutoCancel(true)
                    .setSmallIcon(R.mipmap.ic_launcher);

            // The same id getId() is used, so this replaces the progress notification instead of
            // adding a second one.
            getManager().notify(getId(), completedBuilder.build());


        } else {

            // The max is getTotal() and the progress is getSofar(). The int arguments must fit, or
            // the bar will not reflect larger byte counts correctly.
            notificationBuilder.setProgress(getTotal(), getSofar(), false);
            // Posting under the same id on every call updates the existing notification instead of
            // stacking new ones.
            getManager().notify(getId(), notificationBuilder.build());
        }
    }

    @Override
    public void cancel() {
        super.cancel();

    }


    /**
     * Below API 24 a plain file URI is used. From N on, passing file URIs to other apps throws
     * FileUriExposedException, so a FileProvider content URI is built instead. Its authority
     * string must match the provider declared in the manifest.
     */
    private Intent createOpenFileIntent(Context context) {

        DownloadTaskInfo info = DownloadTaskManager.getInstance().getTaskById(getId());
        String mimetype = info.getMimeType();
        Uri path = Uri.fromFile(new File(info.getPath()));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            path = FileProvider.getUriForFile(context.getApplicationContext(), "com.quatatec.browser.fileprovider", new File(info.getPath()));
        }
        // Maps the nonstandard type to text/plain so viewers for ordinary text can match. For
        // example, "notes.txt" typed application/txt becomes text/plain, while "notes.log" keeps
        // application/txt.
        if (null != mimetype && mimetype.equalsIgnoreCase("application/txt")) {
            if (path.getLastPathSegment().endsWith(".txt")) {
                mimetype = "text/plain";
            }
        }
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
        intent.setDataAndType(path, mimetype);
        // The grant flags let whichever app receives the intent read the content URI. NEW_TASK is
        // required because the launch comes from outside an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        // If this app is among the activities that handle the file, the intent is pinned to it so
        // the file opens here. For example, with handlers {this app, another viewer} it goes to
        // this app. With an empty or null list, or without this app, it stays implicit.
        List<ResolveInfo> appList = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        String currPkg = context.getPackageName();
        if (appList != null && appList.size() > 0) {
            boolean hasApp = false;
            for (ResolveInfo resolveInfo : appList) {
                String pkg = resolveInfo.activityInfo.packageName;
                if (currPkg.equals(pkg)) {
                    hasApp = true;
                    break;
                }
            }
            if (hasApp) {
                intent.setPackage(currPkg);
            }
        }
        return intent;

    }


}
