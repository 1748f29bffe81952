/*
 * Callbacks a SunView sends to its host, mirroring page-load, chrome, permission and window
 * events, with SunView in place of the platform WebView. Most methods return nothing. The boolean
 * ones (onUnhandledKey, onShowFileChooser, onRequestCreateWindow and shouldOverrideUrl) let the
 * host answer, but EasyReadFragment calls shouldOverrideUrl and ignores its result.
 * Implementations must accept calls from views that show no web page, whose arguments can be
 * sparse; for example, ExtSunView.stopLoading reports a null url.
 */
package com.quatatec.eg.client;

import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;

/**
 * Callbacks from a SunView to its host. All methods except onExceededDatabaseQuota and onLoadInPlace
 * receive the source view.
 */
public interface SunViewClient {
	public void onAttachedToWindow(SunView sunView);
	public void onScaleChanged(SunView sunView, float oldScale, float newScale);
	public void onProgressChanged(final SunView sunView, int newProgress);
	public void onReceivedError(SunView sunView, int errorCode, String description, String failingUrl);
	public void onPageStarted(SunView sunView, String url, Bitmap favicon);
	public void onFormResubmission(SunView view, Message dontResend, Message resend);
	public void onShowCustomView(SunView view, View callback, WebChromeClient.CustomViewCallback customViewCallback);
	public void onReceivedHttpAuthRequest(final SunView sunView, HttpAuthHandler handler, String host,
			String realm);
	/**
	 * Passes on the platform SslErrorHandler, whose proceed or cancel call decides whether the
	 * load continues.
	 */
	public void onReceivedSslError(SunView sunView, SslErrorHandler handler,
			SslError error);
	public void onReceivedTitle(final SunView sunView, final String title);
	public void onReceivedIcon(SunView sunView, String url, Bitmap icon);
	/**
	 * Host answers the prompt through the platform callback's invoke, giving the origin, the
	 * decision and whether to keep it.
	 */
	public void onGeolocationPermissionsShowPrompt(SunView view, String origin, GeolocationPermissions.Callback callback);
	public void onPermissionChanged(SunView sunView, String origin, boolean allow);
	public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater);
	public boolean onUnhandledKey(SunView view, KeyEvent event);
	public boolean onShowFileChooser(SunView sunView,
			ValueCallback<Uri[]> filePathCallback,
			WebChromeClient.FileChooserParams fileChooserParams);
	/**
	 * The new view is handed back through the callback, not through the return value.
	 */
	public boolean onRequestCreateWindow(SunView sunView, boolean isDialog, boolean isUserGesture, SunView.CreateWindowCallback callback);
	public void onPageCommitVisible(SunView sunView);
	public void onLoadResource(SunView sunView, String url);
	public void onPageDetached(SunView sunView);
	/**
	 * ExtSunView.stopLoading calls this with a null url, so implementations must accept null.
	 */
	public void onUpdateVisitedHistory(SunView view, String url);
	public void onLoadStarted(SunView view);
	/**
	 * EasyReadFragment posts this call to run after its own loadUrl has already stored the url,
	 * and ignores the result, so returning true does not stop that view's load.
	 */
	public boolean shouldOverrideUrl(SunView view, String url);
	public void onPageFinishedLoading(SunView view, String url);
	public void onLoadInPlace();
	public void onReceivedFocus(SunView sunView);
	public void onReceivedTouchIconUrl(SunView sunView, String url, boolean precomposed);
	public void onCloseWindow(SunView sunView);
	public void onGeolocationPermissionsHidePrompt(SunView sunView);
	public void onHideCustomView(SunView sunView);
}
