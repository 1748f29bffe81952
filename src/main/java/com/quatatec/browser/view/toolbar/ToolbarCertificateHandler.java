/*
 * Receives a tab's SSL certificate and shows it in a dialog made with the app's dialog builder,
 * using the platform's certificate view. The OK button reopens the page info dialog for the same
 * tab through the controller, so the user returns to where they started. A null certificate or a
 * cleared certificate shows nothing.
 */
package com.quatatec.browser.view.toolbar;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.http.SslCertificate;

import com.quatatec.browser.R;
import com.quatatec.browser.activity.MainActivity;
import com.quatatec.browser.activity.MainActivityController;
import com.quatatec.browser.tabs.BrowserTab;
import com.quatatec.browser.view.cusdlg.CustomAlertDialog;
import com.quatatec.eg.client.CertificateHandler;

/**
 * Shows the certificate of the page info dialog's tab; OK goes back to the page info.
 */
public class ToolbarCertificateHandler implements CertificateHandler {
    private final MainActivity activity;
    private final MainActivityController controller;
    private final BrowserTab tab;

    public ToolbarCertificateHandler(MainActivity activity, MainActivityController controller, BrowserTab tab) {
        this.activity = activity;
        this.controller = controller;
        this.tab = tab;
    }

    @Override
    public void onCertificateReceived(SslCertificate cert) {
        // With no certificate, no dialog appears and page info is not reopened either.
        if (cert == null)
            return;
        AlertDialog.Builder builder = CustomAlertDialog.createBuilder(activity);
        builder.setTitle(R.string.security_certificate);
        builder.setView(cert.inflateCertificateView(activity));
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The tab given at construction is used, not whichever tab is current when OK is
                // pressed.
                controller.showPageInfo(tab);
            }
        });
        builder.show();
    }

    @Override
    public void onCertificateCleared() {
    }
}
