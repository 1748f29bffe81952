package com.quatatec.browser.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.sellevio.DownloadIntentService;

public class BootBroadcastReceiver extends BroadcastReceiver {

	private static int lastNetworkType;

	public static void checkNetworkChange(Context context) {
		ConnectivityManager __conMng = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo.State __wifiState = null;
		NetworkInfo.State __3gState = null;
		int __state = 1;
        try {
			__wifiState = __conMng.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
		} catch (Exception e) {
		}
		try {
			__3gState = __conMng.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
		} catch (Exception e) {

		}
		if ((__wifiState != null) && (NetworkInfo.State.CONNECTED == __wifiState)) {
			//wifi连接成功
			__state = 2;
		} else if ((__3gState != null) && (NetworkInfo.State.CONNECTED == __3gState)) {
			//手机网络连接成功
			__state = 1;
		} else {
			__state = 0;
		}

		__conMng.getActiveNetworkInfo();
		if (lastNetworkType != __state) {
			Log.d("BootBroadcastReceiver", "android.net.conn.CONNECTIVITY_CHANGE");
			if (__state == 2) {
				Log.e("BootBroadcastReceiver", "android.net.conn.CONNECTIVITY_CHANGE wifi");
			}

			DownloadIntentService.onNetworkChanged(context, __state);
		}

		lastNetworkType = __state;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String __action = intent.getAction();
		if (("android.intent.action.BOOT_COMPLETED".equals(__action)) || ("com.quatatec.boot".equals(__action))) {
			BootIntentService.launchForBroadcast(context, intent);
		} else if ("android.net.conn.CONNECTIVITY_CHANGE".equals(__action)) {
			checkNetworkChange(context);
		}
	}
}
