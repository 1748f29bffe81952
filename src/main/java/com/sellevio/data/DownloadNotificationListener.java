/*
 * Mirrors each download's life into notifications kept by a FileDownloadNotificationHelper. On
 * pending, the subclass builds a notification item, which is added to the helper, and an
 * indeterminate status is then shown. Started and retry refresh that status, and progress updates
 * the bar. Completed, paused and error all go through showCompleted, which removes the item from
 * the helper and cancels it. Subclasses can skip tasks through shouldIgnore, and can take over the
 * final notification through isNotificationHandled; blockComplete and warn do nothing.
 */
package com.sellevio.data;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadLargeFileListener;
import com.liulishuo.filedownloader.notification.BaseNotificationItem;
import com.liulishuo.filedownloader.notification.FileDownloadNotificationHelper;

public abstract class DownloadNotificationListener extends FileDownloadLargeFileListener {

    private final FileDownloadNotificationHelper helper;

    public DownloadNotificationListener(FileDownloadNotificationHelper helper) {
        super();
        // A null helper fails at construction, so every later method can use helper without a
        // check.
        if (helper == null) {
            throw new AssertionError("FileDownloadNotificationHelper must not null");
        }
        this.helper = helper;
    }

    /**
     * Default false, so every task gets notifications unless a subclass filters it out.
     */
    protected boolean shouldIgnore(BaseDownloadTask task) {
        return false;
    }

    public void updateNotification(BaseDownloadTask task) {
        if (shouldIgnore(task)) {
            return;
        }
        final BaseNotificationItem item = buildNotificationItem(task);
        // A null item from the subclass means nothing is added to the helper for this task.
        if (item != null) {
            helper.add(item);
        }
    }

    /**
     * Called once per task from pending; it may return null to add no notification.
     */
    protected abstract BaseNotificationItem buildNotificationItem(BaseDownloadTask task);

    public void showCompleted(BaseDownloadTask task) {
        if (shouldIgnore(task)) {
            return;
        }
        // The status is shown before the item is removed, while the helper still holds it under
        // this id.
        helper.showIndeterminate(task.getId(), task.getStatus());
        final BaseNotificationItem item = helper.remove(task.getId());
        // Returning true here skips item.cancel(), leaving the subclass to finish the notification
        // itself.
        if (isNotificationHandled(task, item)) {
            return;
        }

        if (item != null) {
            item.cancel();
        }
    }

    /**
     * Default false, so the removed item is cancelled and the notification goes away.
     */
    protected boolean isNotificationHandled(BaseDownloadTask task, BaseNotificationItem item) {
        return false;
    }

    public void showStatusNotification(BaseDownloadTask task) {
        if (shouldIgnore(task)) {
            return;
        }
        helper.showIndeterminate(task.getId(), task.getStatus());
    }

    public void showProgress(BaseDownloadTask task, long sofar, long total) {
        if (shouldIgnore(task)) {
            return;
        }
        helper.showProgress(task.getId(), task.getSmallFileSoFarBytes(), task.getSmallFileTotalBytes());
    }

    @Override
    protected void pending(BaseDownloadTask task, long soFarBytes, long totalBytes) {
        updateNotification(task);
        showStatusNotification(task);
    }

    @Override
    protected void blockComplete(BaseDownloadTask task) {
        // ignore
    }

    @Override
    protected void started(BaseDownloadTask task) {
        super.started(task);
        showStatusNotification(task);
    }

    @Override
    protected void progress(BaseDownloadTask task, long soFarBytes, long totalBytes) {
        showProgress(task, soFarBytes, totalBytes);
    }

    @Override
    protected void warn(BaseDownloadTask task) {
        // ignore
    }

    @Override
    protected void retry(BaseDownloadTask task, Throwable e, int retryingTimes, long soFarBytes) {
        super.retry(task, e, retryingTimes, soFarBytes);
        showStatusNotification(task);
    }

    @Override
    protected void completed(BaseDownloadTask task) {
        showCompleted(task);
    }

    @Override
    protected void paused(BaseDownloadTask task, long soFarBytes, long totalBytes) {
        showCompleted(task);
    }

    @Override
    protected void error(BaseDownloadTask task, Throwable ex) {
        showCompleted(task);
    }

}
