/*
 * Finds out whether a newer build is published and reports the outcome to a Handler as message
 * codes. check first looks for any connected network and sends 5 if there is none. Otherwise it
 * fetches version info on the IO scheduler and delivers it on the main thread to
 * handleVersionResult. That method sends 5 for an error, a non-200 code or empty data, sends 6
 * with the summary and download URL when the server's version code beats the installed one, and
 * sends 7 otherwise. cancel nulls the handler so every later result is dropped.
 */
package com.quatatec.browser.update;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.quatatec.browser.view.hmpage.my.RemoteDataSource;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class UpdateVersionChecker {
    private Context context = null;
    private Handler handler = null;

    public UpdateVersionChecker(Context ctx, Handler handler) {
        this.context = ctx;
        this.handler = handler;
    }
    
    public void cancel() {
    	this.handler = null;
    }
    
    /**
     * Returns true as soon as any network reports CONNECTED; a null manager, a null array or an
     * exception all count as offline.
     */
    private boolean isNetworkConnected(final Context context) {
		final ConnectivityManager connMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if(connMgr == null)
			return false;
		try{
			NetworkInfo[] result = connMgr.getAllNetworkInfo();
			if (result != null) {
				for (int i = 0; i < result.length; i++)
				if (result[i].getState() == NetworkInfo.State.CONNECTED)
					return true;
			}
		}catch(Exception e){}
		return false;
	}
    
    public static int checkState;
    
    public void check()
    {
    	if(!isNetworkConnected(this.context)) {
    		if (null != this.handler) {
    			// network error
    			this.handler.sendEmptyMessage(5);
    		}
    		return;
    	}
    	fetchVersionInfo();
    }

    private void fetchVersionInfo(){
    	RemoteDataSource dataSource = new RemoteDataSource();
		dataSource.getVersionInfo("com.quatatec.browser", "preload")
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<UpdateVersionResult>() {
					@Override
					public void onCompleted() {
						Log.d("ASupdateManager","updateDebug onCompleted");
					}
					@Override
					public void onError(Throwable e) {
						// A failed request goes through the same null-result branch, so it still
						// reports 5 as long as the handler is set.
						handleVersionResult(null);
						Log.d("ASupdateManager","updateDebug onError");
					}
					@Override
					public void onNext(UpdateVersionResult updateVersionResult) {
						handleResult(updateVersionResult);
					}
					private void handleResult(UpdateVersionResult result) {
						handleVersionResult(result);
					}
				});
	}

	private void handleVersionResult(UpdateVersionResult result){
    	if (null == handler)
			return;
		if (result == null) {
			handler.sendEmptyMessage(5);
			return;
		}
		if (result.getCode() != 200 || result.getData() == null) {
			handler.sendEmptyMessage(5);
			return;
		}

		UpdateVersionInfos versionInfo = result.getData();
		// Example: if the server reports 42 and the installed code is 41, message 6 is sent; equal
		// codes give 7.
		long latestVersionCode = versionInfo.VersionCode;
		long versionCode = getVersionCode(context);

		if (latestVersionCode > versionCode){
			Message msgObj = Message.obtain();
			Bundle bundle = new Bundle();
			final String summary = versionInfo.Description;
			// The link is the base returned by RemoteDataSource.server with AppUrl appended
			// directly, with no separator added.
			final String apkUrl = RemoteDataSource.server("http://browser.fanghenet.com") + versionInfo.AppUrl;
			bundle.putString("summary",summary);
			bundle.putString("apkDownloadUrl",apkUrl);
			// new version available
			msgObj.what = 6;
			msgObj.setData(bundle);
			handler.sendMessage(msgObj);
		} else {
			// already up to date
			handler.sendEmptyMessage(7);
		}

	}

	/**
	 * NameNotFoundException yields 0, so any positive server version then counts as newer.
	 */
	private int getVersionCode(Context ctx) {
		try {
			return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

}
