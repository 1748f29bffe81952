package com.sellevio.data;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.notification.BaseNotificationItem;
import com.liulishuo.filedownloader.notification.FileDownloadNotificationHelper;

import junit.framework.Assert;

/**
 * Listener base that maps download callbacks onto notification updates. Subclasses supply the
 * notification item and may skip tasks via shouldIgnore.
 */
public abstract class DownloadNotificationHelper extends FileDownloadListener {

    private final FileDownloadNotificationHelper helper;

    public DownloadNotificationHelper(FileDownloadNotificationHelper helper) {
        super();
        // Fails at construction rather than on the first callback, since every notification method
        // dereferences helper.
        Assert.assertNotNull("FileDownloadNotificationHelper must not null", helper);
        this.helper = helper;
    }

    protected boolean shouldIgnore(BaseDownloadTask task) {
        return false;
    }

    /**
     * A null item from buildNotificationItem is tolerated, and then nothing is handed to helper
     * for this task.
     */
    public void updateNotification(BaseDownloadTask task) {
        if (shouldIgnore(task)) {
            return;
        }
        final BaseNotificationItem item = buildNotificationItem(task);
        if (item != null) {
            helper.a(item);
        }
    }

    protected abstract BaseNotificationItem buildNotificationItem(BaseDownloadTask task);

    public void showCompleted(BaseDownloadTask task) {
        if (shouldIgnore(task)) {
            return;
        }
        // Status is pushed before the item is looked up, so an override of isNotificationHandled
        // already sees the final status applied.
        helper.a(task.e(), task.s());
        final BaseNotificationItem item = helper.b(task.e());
        // Returning true here skips item.a(), leaving the subclass to finish the notification
        // itself.
        if (isNotificationHandled(task, item)) {
            return;
        }

        if (item != null) {
            item.a();
        }
    }

    protected boolean isNotificationHandled(BaseDownloadTask task, BaseNotificationItem item) {
        return false;
    }

    public void showStatusNotification(BaseDownloadTask task) {
        if (shouldIgnore(task)) {
            return;
        }
        helper.a(task.e(), task.s());
    }

    public void showProgress(BaseDownloadTask task, long sofar, long total) {
        if (shouldIgnore(task)) {
            return;
        }
        // The sofar and total arguments are not used; the byte counts are read from the task
        // instead.
        helper.a(task.e(), task.n(), task.p());
    }

    @Override
    protected void a(BaseDownloadTask task, long soFarBytes, long totalBytes) {
        // Order matters: the item is built and handed over first, so the status update below can
        // find it.
        updateNotification(task);
        showStatusNotification(task);
    }

    @Override
    protected void b(BaseDownloadTask task) {
        // ignore
    }

    @Override
    protected void a(BaseDownloadTask task) {
        // The superclass behaviour runs before the notification reflects the new status.
        super.a(task);
        showStatusNotification(task);
    }

    @Override
    protected void b(BaseDownloadTask task, long soFarBytes, long totalBytes) {
        showProgress(task, soFarBytes, totalBytes);
    }

    @Override
    protected void d(BaseDownloadTask task) {
        // ignore
    }

    @Override
    protected void a(BaseDownloadTask task, Throwable e, int i, long l) {
        // The superclass handling of the error arguments runs before the status notification.
        super.a(task, e, i, l);
        showStatusNotification(task);
    }

    @Override
    protected void c(BaseDownloadTask task) {
        showCompleted(task);
    }

    @Override
    protected void c(BaseDownloadTask task, long soFarBytes, long totalBytes) {
        showCompleted(task);
    }

    @Override
    protected void a(BaseDownloadTask task, Throwable ex) {
        showCompleted(task);
    }

}
