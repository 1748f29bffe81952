/*
 * Sorts connectivity into three levels and passes boot actions to a background service. onReceive
 * sends boot-completed and the custom boot action to BootIntentService, and sends
 * connectivity-change broadcasts to checkNetworkChange. checkNetworkChange reads the Wi-Fi and
 * mobile states and picks 2 for connected Wi-Fi, 1 for connected mobile and 0 otherwise. It
 * notifies DownloadIntentService only when that level differs from the one the previous call
 * stored in the static field.
 */
package com.quatatec.browser.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.sellevio.DownloadIntentService;

public class BootBroadcastReceiver extends BroadcastReceiver {

	/**
	 * Level recorded by the previous checkNetworkChange call; it starts at 0 in each process, so a
	 * first call that finds no network sends no notification.
	 */
	private static int lastNetworkType;

	public static void checkNetworkChange(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo.State wifiState = null;
		NetworkInfo.State mobileState = null;
		int networkType = 1;
        // If the lookup throws, the catch leaves the state null, and the checks below treat that
        // as not connected.
        try {
			wifiState = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
		} catch (Exception e) {
		}
		try {
			mobileState = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
		} catch (Exception e) {

		}
		// Wi-Fi is tested first, so having both networks connected yields 2.
		if ((wifiState != null) && (NetworkInfo.State.CONNECTED == wifiState)) {
			//wifi连接成功
			networkType = 2;
		} else if ((mobileState != null) && (NetworkInfo.State.CONNECTED == mobileState)) {
			//手机网络连接成功
			networkType = 1;
		} else {
			networkType = 0;
		}

		connectivityManager.getActiveNetworkInfo();
		if (lastNetworkType != networkType) {
			Log.d("BootBroadcastReceiver", "android.net.conn.CONNECTIVITY_CHANGE");
			if (networkType == 2) {
				Log.e("BootBroadcastReceiver", "android.net.conn.CONNECTIVITY_CHANGE wifi");
			}

			DownloadIntentService.onNetworkChanged(context, networkType);
		}

		lastNetworkType = networkType;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (("android.intent.action.BOOT_COMPLETED".equals(action)) || ("com.quatatec.boot".equals(action))) {
			BootIntentService.launchForBroadcast(context, intent);
		} else if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action)) {
			checkNetworkChange(context);
		}
	}
}
