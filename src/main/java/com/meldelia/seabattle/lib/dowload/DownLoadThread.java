/*
 * Downloads a file over HTTP to external storage on a background thread, shows progress in both a
 * notification and a modal progress dialog, then records version data and opens the package
 * installer. The constructor builds and shows the notification and dialog, so it must be called on
 * the UI thread. run() does the network and file work and sends each UI change back through
 * runOnUiThread, via updateProgressBar and downloadCompleted. A progress of -1 means failure and
 * closes the dialog; 100 changes the notification's tap action so that it opens the downloaded
 * file.
 */
package com.meldelia.seabattle.lib.dowload;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.widget.RemoteViews;

import com.jaldedex.xutils.util.IOUtils;
import com.meldelia.seabattle.MainGameActivity;
import com.meldelia.seabattle.lib.utils.GameLog;
import com.meldelia.seabattle.lib.utils.GameUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 下载线程类
 * 
 */
public class DownLoadThread extends Thread {
	// 通知栏标识
	public static final int DownloadNotificationTag = 0;
	public static final int DownloadNotificationViewTag = 200;

	private String downLoadUrl = "";
	private String apkName = "";
	private Activity mainActivity = null;
	private NotificationManager notifyMgr; // 通知管理器
	private Notification apkNotify; // 通知消息
	/**
	 * Set to null after a failure, so later progress updates stop at the null check in
	 * updateProgressBar.
	 */
	private ProgressDialog progressDialog; // 进度条对话框

	public DownLoadThread(Activity activity, String url, String filename) {
		mainActivity = activity;
		downLoadUrl = url;
		apkName = filename;

		// 获取通知系统服务
		if (notifyMgr == null) {
			notifyMgr = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);

			// Built with the legacy constructor and a custom RemoteViews layout; the tap intent
			// starts as the launching activity's own intent and is replaced once the download
			// finishes.
			apkNotify = new Notification(GameUtil.getResourcesId("drawable", "icon"), GameUtil.getText("sb_updating"),
					System.currentTimeMillis());
			apkNotify.contentView = new RemoteViews(activity.getPackageName(),
					GameUtil.getResourcesId("layout", "sb_notification"));
			apkNotify.contentIntent = PendingIntent.getActivity(activity, 0, activity.getIntent(), 0);
		}

		if (progressDialog == null) {
			// 创建一个进度条对话框
			progressDialog = new ProgressDialog(activity);
		}

		// Resets the custom view to 0% before the first notify. Every notify uses
		// DownloadNotificationTag, so each update replaces this same notification.
		apkNotify.contentView.setImageViewResource(GameUtil.getResourcesId("id", "imageView"),
				GameUtil.getResourcesId("drawable", "icon"));
		// 通知栏进度条显示
		apkNotify.contentView.setTextViewText(GameUtil.getResourcesId("id", "text"),
				GameUtil.getText("sb_updateto") + "0%");
		apkNotify.contentView.setProgressBar(GameUtil.getResourcesId("id", "progress_horizontal"), 100, 0, false);
		notifyMgr.notify(DownloadNotificationTag, apkNotify);

		progressDialog.setTitle(GameUtil.getText("sb_updateto"));
		progressDialog.setMessage(GameUtil.getText("sb_pleasewait"));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// Not cancelable: it closes only through cancel at 100% or dismiss on failure, both in
		// updateProgressBar.
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	public void run() {
		// An empty or null URL ends the thread at once, with no progress update, bookkeeping or
		// install.
		if (downLoadUrl == "" || downLoadUrl == null)
			return;
		HttpClient client = new DefaultHttpClient();
		HttpGet get = new HttpGet(downLoadUrl);
		HttpResponse response;
		InputStream is = null;
		FileOutputStream fileOutputStream = null;
		try {
			response = client.execute(get);
			HttpEntity entity = response.getEntity();
			// The length can be -1 when unknown; the loop below reports percentages only when it
			// is positive.
			long length = entity.getContentLength();
			is = entity.getContent();
			if (is != null) {
				File file = new File(Environment.getExternalStorageDirectory(), apkName);
				// 文件跟地址

				fileOutputStream = new FileOutputStream(file);

				byte[] buf = new byte[1024];
				int ch = -1;
				int count = 0;
				int process = 0;
				while ((ch = is.read(buf)) != -1) {
					fileOutputStream.write(buf, 0, ch);
					count += ch;
					// Percentage of bytes read so far, e.g. 1024 of 4096 gives 25. process holds
					// the last value sent, so each percent is posted at most once.
					int progress = (int) ((float) count / length * 100);
					if (process != progress && length > 0) { // 避免相同的进度刷新；长度未知时到结束才刷新
						process = progress;
						updateProgressBar(progress);
					}
				}
				// With an unknown length nothing was posted in the loop, so this jumps straight to
				// 100 to reach the finished state.
				if (length <= 0) {
					updateProgressBar(100);
				}
			}
			fileOutputStream.flush();
			if (fileOutputStream != null) {
				fileOutputStream.close();
			}
			// Reached only when no exception was thrown; it queues the version bookkeeping and the
			// installer launch on the UI thread.
			downloadCompleted(); // 下载完成
		} catch (Exception e) {
			// On any failure Unity3D gets the exception text under "msg", and the UI switches to
			// its error state.
			Bundle b = new Bundle();
			b.putString("msg", e.toString());
			GameUtil.sendMessageToUnity3D("HandleSendRequestAfterDownload", b);// 立即发起请求
			e.printStackTrace();
			updateProgressBar(-1);
		} finally {
			// Covers streams still open when an exception skipped the explicit close.
			IOUtils.closeQuietly(fileOutputStream);
			IOUtils.closeQuietly(is);
		}
	}

	// 子线程不能直接更新通知栏或对话框状态,需切换到UI线程
	void updateProgressBar(final int progress) {
		// Activity里带的runOnUiThread函数
		mainActivity.runOnUiThread(new Runnable() {
			public void run() {
				if (progressDialog == null) {
					System.out.println("progressDialog is null");
					return;
				}

				// Failure: shows the error text, then dismisses the dialog and drops it, so later
				// calls stop at the null check above.
				if (progress <= -1) {
					apkNotify.contentView.setTextViewText(GameUtil.getResourcesId("id", "text"),
							GameUtil.getText("sb_downloaderror")); 
					apkNotify.contentView.setProgressBar(GameUtil.getResourcesId("id", "progress_horizontal"), 100, -1,
							false);
					notifyMgr.notify(DownloadNotificationTag, apkNotify);

					progressDialog.setMessage(GameUtil.getText("sb_downloaderror")+"\n"+GameUtil.getText("sb_checknet"));
					progressDialog.dismiss(); // 关闭对话框
					progressDialog = null;
				} else {
					progressDialog.setProgress(progress);

					apkNotify.contentView.setTextViewText(GameUtil.getResourcesId("id", "text"),
							GameUtil.getText("sb_updating") + progress+ "%");
					apkNotify.contentView.setProgressBar(GameUtil.getResourcesId("id", "progress_horizontal"), 100,
							progress, false);
					notifyMgr.notify(DownloadNotificationTag, apkNotify);

					// At 100 a tap on the notification opens the saved file with the
					// package-archive MIME type, and auto-cancel removes the notification once it
					// is tapped.
					if (progress >= 100) {
						// 安装
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), apkName)),
								"application/vnd.android.package-archive");
						PendingIntent pIntent = PendingIntent.getActivity(mainActivity, 0, intent, 0);
						apkNotify.contentIntent = pIntent;

						apkNotify.contentView.setTextViewText(GameUtil.getResourcesId("id", "text"),
								GameUtil.getText("sb_updating") + progress + "%\n" + GameUtil.getText("sb_downloaddone")); 
						apkNotify.contentView.setProgressBar(GameUtil.getResourcesId("id", "progress_horizontal"), 100,
								progress, false);
						apkNotify.flags |= Notification.FLAG_AUTO_CANCEL;
						notifyMgr.notify(DownloadNotificationTag, apkNotify);
						// 下载完毕后变换通知形式
						progressDialog.cancel();
					}
				}
			}
		});
	}

	// 下载完成，通知安装
	void downloadCompleted() {
		mainActivity.runOnUiThread(new Runnable() {
			public void run() {
				// If the cached version string is empty, the app's own version code is stored;
				// otherwise its first |-separated field is stored, e.g. "12|abc" saves 12. A
				// non-numeric first field throws, is only logged, and the install still starts
				// because startInstallApk is outside the try.
				try {
					// 获取缓存的版本号
					String str = GameUtil.getCurrectGameVersion(MainGameActivity.mainActivity);
					// 第一次安装,无值缓存
					if (str.equals("")) {
						GameUtil.setIntegerValueToSharedPrefs(MainGameActivity.mainActivity,
								"datarecord_currentversion",
								MainGameActivity.mainActivity.getAppVersionCode());
					} else {
						String[] arr =str.split("\\|");
						GameUtil.setIntegerValueToSharedPrefs(MainGameActivity.mainActivity,
								"datarecord_currentversion",
								Integer.valueOf(arr[0]));
					}
					GameUtil.setStringValueToSharedPrefs(MainGameActivity.mainActivity,
							"datarecord_updatetype", "fullPackage");

					// 通知Unity3D：整包更新
					GameUtil.sendMessageToUnity3D("HandleSendRequestAfterDownload", null);
				} catch (Exception e) {
					GameLog.logWarning("整包下载完成，数据统计出现异常");
					e.printStackTrace();
				}
				startInstallApk();

			}
		});

	}

	void startInstallApk() {
		// Asks the system to open the saved file as an APK, the same target the notification tap
		// gets at 100%.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), apkName)),
				"application/vnd.android.package-archive");
		mainActivity.startActivity(intent);
	}
}
