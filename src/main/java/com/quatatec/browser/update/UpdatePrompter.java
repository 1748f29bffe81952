/*
 * Runs a version check for an activity and turns the outcome into UI. startCheck launches
 * UpdateCheckThread with the handler, which receives 5 for a network or server failure, 6 with a
 * bundle holding the summary and download URL, or 7 when the app is current. For 5 and 7 it shows
 * a toast unless silent, then releases; for 6 it opens a dialog whose buttons release. After
 * release the activity is null, so handler callbacks skip all UI.
 */
package com.quatatec.browser.update;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.quatatec.browser.R;
import com.quatatec.browser.activity.BrowserLauncher;
import com.quatatec.browser.view.cusdlg.CustomAlertDialog;

/**
 * 手机版对话框提醒器
 * 其功能封装了显示网络错误提醒 及 新版本信息提醒功能
 *
 */
public class UpdatePrompter {
	// 由申请更新的调用提供，用于显示提示对话框
	private Activity activity;
	// 用于执行更新操作
	private UpdateCheckThread updater;

	// 是否是静默升级(不显示各种升级提示)
	private boolean isSilent = false;

	public UpdatePrompter(Activity activity, boolean isSilent) {
		this.activity = activity;
		this.isSilent = isSilent;
	}

	/**
	 * 释放资源
	 */
	public void release() {
		// A second call finds updater already null and only clears the activity again.
		if (this.updater != null) {
			this.updater.cancelCheck();
			this.updater = null;
		}
		this.activity = null;
	}

	/**
	 * 启动检查更新过程
	 */
	public void startCheck() {
		// Must run before release, because it reads the application context from the activity.
		this.updater = new UpdateCheckThread(this.activity
				.getApplicationContext(), this.handler);
		this.updater.start();
	}

	/**
	 * 显示更新提醒窗口
	 */
	private void showUpdateDialog(final Bundle messageBundle) {
		// The activity is null after release, so a result that arrives late shows nothing.
		if (this.activity == null)
			return;
		if (messageBundle == null) {
			Log.i("ASupdateAsist", "messageBundle is err");
			// 释放资源不再执行
			this.release();
			return;
		}
		final String apkUrl = messageBundle.getString("apkDownloadUrl");
		String summary = messageBundle.getString("summary");
		CustomAlertDialog.createBuilder(activity)
            .setTitle(R.string.zas_update)
            .setMessage(activity.getString(R.string.zas_update_message) + "\n" + summary)
            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				BrowserLauncher.openUrl(UpdatePrompter.this.activity, apkUrl, null, null);
				release();
			}
		})
            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				release();
			}
		}).show();
	}

	/**
	 * 处理更新模块的消息通知
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 5: { // network error
				Log.i("ASupdateAsist", "NET_ERR_PROMPT");
				// 网络错误提示信息
				if (!UpdatePrompter.this.isSilent && UpdatePrompter.this.activity != null)
					Toast.makeText(UpdatePrompter.this.activity,
							R.string.zas_soft_update_netError, Toast.LENGTH_SHORT)
							.show();
				release();
			}
				break;
			case 6: { // new version available
				Bundle messageBundle = msg.getData();
				// Unlike 5 and 7, this case does not release here; release comes from a dialog
				// button or from the null-bundle branch in showUpdateDialog.
				showUpdateDialog(messageBundle);
				Log.i("ASupdateAsist", "process NEW_VERSION_PROMPT");
			}
				break;
			case 7: { // already up to date
				Log.i("ASupdateAsist", "NO_NEW_VERSION_PROMPT");
				if (!UpdatePrompter.this.isSilent && UpdatePrompter.this.activity != null)
					Toast.makeText(UpdatePrompter.this.activity,
							R.string.zas_new_version_now, Toast.LENGTH_SHORT).show();
				release();
			}
				break;
			}
		}
	};
}
