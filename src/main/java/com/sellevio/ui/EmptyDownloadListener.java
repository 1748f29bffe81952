package com.sellevio.ui;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.g_2;

/**
 * 将FileDownloadListener进行封装，可以直接override需要的方法；不需要override不关心的方法。
 */

public class EmptyDownloadListener extends g_2 {

    @Override
    public void a(BaseDownloadTask task) {

    }

    @Override
    public void a(BaseDownloadTask task, long soFarBytes, long totalBytes) {

    }

    @Override
    public void a(BaseDownloadTask task, String etag, boolean isContinue,long soFarBytes, long totalBytes) {

    }

    @Override
    public void a(BaseDownloadTask task, Throwable e) {

    }

    @Override
    public void b(BaseDownloadTask task, long soFarBytes, long totalBytes) {

    }

    @Override
    public void c(BaseDownloadTask task) {

    }

    @Override
    public void c(BaseDownloadTask task, long soFarBytes, long totalBytes) {

    }

    @Override
    public void d(BaseDownloadTask task) {

    }
}
