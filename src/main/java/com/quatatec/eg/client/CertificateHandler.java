/*
 * Callbacks for receiving a view's SSL certificate, or its clearing.
 */
package com.quatatec.eg.client;

import android.net.http.SslCertificate;

public interface CertificateHandler {
	public void onCertificateReceived(SslCertificate cert);
	public void onCertificateCleared();
}
