/*
 * Gives every callback of FileDownloadLargeFileListener an empty body, so a subclass overrides
 * only what it needs and an instance alone ignores all events. DownloadNotifier forwards each task
 * event here after its notification and DownloadTaskManager updates, with byte counts as long.
 */
package com.sellevio.ui;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadLargeFileListener;

/**
 * 将FileDownloadListener进行封装，可以直接override需要的方法；不需要override不关心的方法。
 */

public class EmptyDownloadListener extends FileDownloadLargeFileListener {

    @Override
    public void started(BaseDownloadTask task) {

    }

    @Override
    public void pending(BaseDownloadTask task, long soFarBytes, long totalBytes) {

    }

    @Override
    public void connected(BaseDownloadTask task, String etag, boolean isContinue, long soFarBytes, long totalBytes) {

    }

    @Override
    public void error(BaseDownloadTask task, Throwable e) {

    }

    @Override
    public void progress(BaseDownloadTask task, long soFarBytes, long totalBytes) {

    }

    @Override
    public void completed(BaseDownloadTask task) {

    }

    @Override
    public void paused(BaseDownloadTask task, long soFarBytes, long totalBytes) {

    }

    @Override
    public void warn(BaseDownloadTask task) {

    }
}
