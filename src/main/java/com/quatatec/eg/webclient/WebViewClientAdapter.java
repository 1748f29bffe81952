/*
 * Supplies default SunViewClient callbacks for subclasses to build on. Most methods do nothing, or
 * return false where a boolean is needed. A few callbacks get a fixed answer: SSL errors and HTTP
 * auth requests are cancelled, a database quota request is answered with the quota passed in, and
 * a set of system keys and Ctrl shortcuts is reported as true from onUnhandledKey. Nothing is held
 * between calls, so each callback decides from its own arguments only.
 */
package com.quatatec.eg.webclient;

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

import com.quatatec.eg.client.SunView;
import com.quatatec.eg.client.SunViewClient;

/**
 * Default SunViewClient that does nothing in most callbacks. The exceptions are SSL and auth
 * cancellation, quota, key handling, file chooser, window creation and form resubmission. Subclasses
 * override what they need.
 */
public class WebViewClientAdapter implements SunViewClient
{
	@Override
	public void onAttachedToWindow(SunView view) { }
	@Override
	public void onScaleChanged(SunView view, float oldScale, float newScale) { }
	@Override
	public boolean shouldOverrideUrl(SunView view, String url){ return false; }	
	@Override
	public void onUpdateVisitedHistory (SunView view, String updatedUrl) { }
	@Override
	public void onReceivedTitle(SunView view, String title) { }
	@Override
	public void onReceivedIcon(SunView view, String url, Bitmap icon) { }
	@Override
	public void onLoadResource(SunView view, String url){ }
	@Override
	public void onPageCommitVisible(SunView view){ }
	@Override
	public void onPageStarted(SunView view, String url, Bitmap favicon){ }
	@Override
	public void onPageFinishedLoading(SunView view, String url){ }
	@Override
	public void onLoadStarted(SunView view){ }
	@Override
	public void onPageDetached(SunView view){ }
	@Override
	public void onProgressChanged(SunView view, int newProgress){ }
	@Override
	public void onReceivedError(SunView view, int errorCode, String description,
			String failingUrl){ }
	@Override
	public void onReceivedSslError(SunView view, SslErrorHandler hander,
			SslError error) {
		// Cancelling stops the load of a page whose certificate has an error, so the page does not
		// load.
		hander.cancel();
	}
	@Override
	public void onReceivedHttpAuthRequest(SunView view,
			HttpAuthHandler handler, String host, String realm) {
		// Cancelling gives no credentials, so a page behind HTTP authentication does not load.
		handler.cancel();
	}
	@Override
	public boolean onUnhandledKey(SunView view, KeyEvent event) {
		// Returns true for the listed hardware and system keys and for Ctrl with Tab, W or F4, and
		// false for every other key.
		int keyCode = event.getKeyCode();
		switch(keyCode){
			case KeyEvent.KEYCODE_MENU:
			case KeyEvent.KEYCODE_HEADSETHOOK:
			case KeyEvent.KEYCODE_HOME:
			case KeyEvent.KEYCODE_BACK:
			case KeyEvent.KEYCODE_CALL:
			case KeyEvent.KEYCODE_ENDCALL:
			case KeyEvent.KEYCODE_POWER:
			case KeyEvent.KEYCODE_VOLUME_UP:
			case KeyEvent.KEYCODE_VOLUME_DOWN:
			case KeyEvent.KEYCODE_VOLUME_MUTE:
			case KeyEvent.KEYCODE_CAMERA:
			case KeyEvent.KEYCODE_FOCUS:
				return true;
		}
      // Only reached by keys that are not in the first list, so a listed key returns true whether
      // or not Ctrl is held.
      if(event.isCtrlPressed()){
    	  switch (keyCode){
      	  	case KeyEvent.KEYCODE_TAB:
      	  	case KeyEvent.KEYCODE_W:
      	  	case KeyEvent.KEYCODE_F4:
      	  		return true;
      	  }
      }
      return false;	      
    }

	@Override
	public void onLoadInPlace() {
		
	}
	
	@Override
	public void onReceivedFocus(SunView eg) {
		
	}
	@Override
	public void onExceededDatabaseQuota(String url, String databaseIdentifier,
			long quota, long estimatedDatabaseSize,
			long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
		// Passes back the quota it was given, so the database keeps the quota it already has
		// rather than getting a larger one.
		quotaUpdater.updateQuota(quota);
		
	}
	@Override
	public void onShowCustomView(SunView view, View customView,
			WebChromeClient.CustomViewCallback callback) {
		
	}


	@Override
	public void onGeolocationPermissionsShowPrompt(SunView view,
			String origin, GeolocationPermissions.Callback callback) {
		
	}
	@Override
	public void onPermissionChanged(SunView view, String origin,
			boolean camera) {
		
	}
	@Override
	public boolean onShowFileChooser(SunView view,
			ValueCallback<Uri[]> filePath,
			WebChromeClient.FileChooserParams fileChooserParams) {
		// False for every request.
		return false;
	}
	@Override
	public boolean onRequestCreateWindow(SunView view,
			boolean isDialog, boolean isUserGesture, SunView.CreateWindowCallback callback) {
		// False for every request; the callback is never used.
		return false;
	}
	@Override
	public void onFormResubmission(SunView view,
			Message dontResend, Message resend) {
		// The page is not resubmitted: dontResend is sent at once, and resend never is.
		dontResend.sendToTarget();
	}
	@Override
	public void onReceivedTouchIconUrl(SunView view, String url, boolean precomposed) { }
	@Override
	public void onCloseWindow(SunView view) { }
	@Override
	public void onGeolocationPermissionsHidePrompt(SunView view) { }
	@Override
	public void onHideCustomView(SunView view) { }

}
