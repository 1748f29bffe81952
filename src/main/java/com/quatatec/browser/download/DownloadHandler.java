package com.quatatec.browser.download;

import android.app.Activity;

import com.caltanix.AppInjector;
import com.quatatec.browser.activity.setting.SettingRepository;
import com.sellevio.ui.DownloadConfirm;

/**
 * Starts a download from a page or from the long-press menu by asking the user in DownloadConfirm.
 */
public class DownloadHandler {

    SettingRepository settings;

    public DownloadHandler() {
        // The settings field is filled here, before any method runs.
        AppInjector.getInstance().getComponent().inject(this);
    }

    public void onDownloadStart(Activity activity, String url, String userAgent, String contentDisposition,
                                String mimeType, long contentLength) {
        // DownloadConfirm takes mimeType before contentDisposition, which is the reverse of this
        // method's order.
        new DownloadConfirm(activity, url, userAgent, mimeType, contentDisposition, null, contentLength);
    }
}
