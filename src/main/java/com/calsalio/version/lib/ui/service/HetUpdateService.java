/*
 * Downloads an APK described by the AppVersionBean in the start intent, shows its progress in a
 * system notification, and then installs it or asks the user through a dialog event. handleIntent
 * reads the save path and version bean, initNotification prepares the notification objects, and
 * startDownload gives Api a listener whose callbacks redraw notification 1001, post events on
 * "het_event_update_download" and keep the "updating" preference flag. On completion the file path
 * is stored under "apkUri", which installListener later reads back. A version status of "2" ends
 * the app's process after installing.
 */
package com.calsalio.version.lib.ui.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.calsalio.basic.base.RxManage;
import com.calsalio.basic.data.api.utils.Api;
import com.calsalio.basic.data.http.okhttp.listener.DownloadProgressListener;
import com.calsalio.basic.model.HetPromptDialogEvent;
import com.calsalio.basic.utils.ActivityManager;
import com.calsalio.basic.utils.SharePreferencesUtil;
import com.calsalio.basic.utils.SystemInfoUtils;
import com.calsalio.log.Logc;
import com.calsalio.version.lib.R;
import com.calsalio.version.lib.bean.AppVersionBean;
import com.calsalio.version.lib.event.HetApkUpdateEvent;
import com.calsalio.version.lib.utils.CommonApkUpdateUtil;

import java.io.File;
import java.text.DecimalFormat;

public class HetUpdateService extends IntentService {


	public final static String TAG = "HetUpdateService";

	private RxManage rxManage;
	private String savePath;
	private String downloadUrl;
	private AppVersionBean appVersion;
	private Uri apkUri;
	private Context context;
	private Notification notification;
	private NotificationManager notificationManager;
	private NotificationCompat.Builder notificationBuilder;

	/**
	 * Installs from the plain file path that onComplete saved under "apkUri", not from the content
	 * URI, then checks whether the process must exit.
	 */
	private DialogInterface.OnClickListener installListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			//这里是启动安装
			String uri = SharePreferencesUtil.getString(context, "apkUri");
			CommonApkUpdateUtil.installApk(context, uri);
			forceExitIfRequired();
		}
	};

	/**
	 * Dismissing still goes through forceExitIfRequired, so status "2" exits whichever button is
	 * chosen.
	 */
	private DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			forceExitIfRequired();
		}
	};


	@Override
	protected void onHandleIntent(Intent intent) {
		handleIntent(intent);
	}


	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public HetUpdateService() {
		super("HetUpdateService");
	}


	@Override
	public void onCreate() {
		// Set before anything else runs, because the dialog listeners and download callbacks all
		// use this application context.
		this.context = getApplicationContext();
		rxManage = RxManage.getInstance();
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		rxManage.clear();
		super.onDestroy();
	}

	/**
	 * The fallbacks are this app's package name and the current time in milliseconds. For example,
	 * package "pkg" and version "1.2" give "pkg-1.2.apk".
	 */
	private String buildApkFileName() {
		String fileTitle = appVersion.getAppPackage();
		String appVersionStr = appVersion.getExternalVersion();

		if (TextUtils.isEmpty(fileTitle)) {
			fileTitle = getPackageName();
		}
		if (TextUtils.isEmpty(appVersionStr)) {
			appVersionStr = System.currentTimeMillis() + "";
		}

		fileTitle += "-" + appVersionStr + ".apk";
		return fileTitle;
	}


	private void handleIntent(Intent intent) {


		// A null intent is ignored, so no download starts.
		if (intent != null) {
			savePath = intent.getStringExtra("savePath");
			appVersion = (AppVersionBean) intent.getSerializableExtra("appVersion");
			//注意下载地址appVersion.getUrl()
			downloadUrl = appVersion.getUrl();
			initNotification();
			startDownload();
		}

	}

	private void initNotification() {
		notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		// A single builder is reused by every callback, so each call changes only the fields it
		// sets on the same notification.
		notificationBuilder = new NotificationCompat.Builder(context);
	}

	/**
	 * 开始下载文件
	 */
	private void startDownload() {

		String fileName = buildApkFileName();

		Api.getInstance().download(downloadUrl, savePath, fileName, new DownloadProgressListener() {
			int lastProgress = 0;

			@Override
			public void onStart() {
				SharePreferencesUtil.putBoolean(context, "updating", true);
			}

			@Override
			public void update(long read, long totalBytes, boolean hasFinish) {
				// Returns once read reaches the total, so the final state is drawn only by
				// onComplete. When totalBytes is zero and read is not negative, this also returns
				// before the division below.
				if (read >= totalBytes) {
					return;
				}
				// The notification is redrawn on the first call, then only when the percentage
				// passes lastProgress, and each redraw adds 5. For example, with 1000 bytes the
				// first call sets 5; at read 120 (12%) it redraws and sets 10; at read 140 (14%)
				// it redraws again and sets 15.
				if (lastProgress == 0 || (int) (read * 100 / totalBytes) > lastProgress) {
					lastProgress += 5;
					Logc.d("startDownload update ", false);
					DecimalFormat percentFormat = new DecimalFormat("0.00%");
					notificationBuilder.setProgress((int) totalBytes, (int) read, false);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						notificationBuilder.setSmallIcon(R.drawable.common_ver_n_logo);
					} else {
						notificationBuilder.setSmallIcon(R.drawable.common_ver_logo);
					}
					notificationBuilder.setContentText(getString(R.string.common_version_download_progress) + ":" + (int) ((read * 100) / totalBytes) + "%");
					notificationBuilder.setContentTitle(appVersion.getAppName() + appVersion.getExternalVersion() + ".apk");
					notification = notificationBuilder.build();
					notification.flags = Notification.FLAG_AUTO_CANCEL;
					// Id 1001 is also used for the completion notification, so that one replaces
					// this progress entry.
					notificationManager.notify(1001, notification);
					rxManage.post("het_event_update_download", new HetApkUpdateEvent(read, totalBytes, HetApkUpdateEvent.ApkUpdateEventType.DOWNLOADING));
				}
			}

			@Override
			public void onFailed(Throwable e) {

				rxManage.post("het_event_update_download", new HetApkUpdateEvent(e.getMessage(), HetApkUpdateEvent.ApkUpdateEventType.DOWNLOAD_FAIL));
				// Clears the flag set in onStart, so a failed download does not leave "updating"
				// true.
				SharePreferencesUtil.putBoolean(context, "updating", false);

			}

			@Override
			public void onComplete(String path) {
				Logc.i("startDownload onComplete");
				Intent intent;

				// From N onward a FileProvider content URI is used, with the package name as
				// authority. If getUriForFile throws, it falls back to a file URI.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					String applicationId = SystemInfoUtils.getPackageName(getApplicationContext());
					try {
						apkUri = FileProvider.getUriForFile(getApplicationContext(), applicationId, new File(path));
					} catch (Exception e) {
						apkUri = Uri.parse("file:///" + path);
					}
				} else {
					apkUri = Uri.parse("file:///" + path);
				}


				intent = new Intent(Intent.ACTION_VIEW);
				// Lets the installer activity read the content URI that the notification tap
				// opens.
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				intent.setDataAndType(apkUri,
						"application/vnd.android.package-archive");
				PendingIntent contentIntent = PendingIntent.getActivity(context,
						0, intent, 0);
				notificationBuilder.setProgress(100, 100, false);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					notificationBuilder.setSmallIcon(R.drawable.common_ver_n_logo);
				} else {
					notificationBuilder.setSmallIcon(R.drawable.common_ver_logo);
				}
				notificationBuilder.setContentTitle(appVersion.getAppName() + appVersion.getExternalVersion() + ".apk");
				notificationBuilder.setContentText(getString(R.string.common_version_download_finish));
				notificationBuilder.setContentIntent(contentIntent);
				notification = notificationBuilder.build();
				notification.defaults = Notification.DEFAULT_SOUND;
				notificationManager.notify(1001, notification);

				// mainVersion must parse as an int. Otherwise Integer.valueOf throws here, before
				// the path and the cleared flag are saved.
				SharePreferencesUtil.putInt(context, "appVersion", Integer.valueOf(appVersion.getMainVersion()));
				SharePreferencesUtil.putString(context, "apkUri", path);
				SharePreferencesUtil.putBoolean(context, "updating", false);
				rxManage.post("het_event_update_download", new HetApkUpdateEvent(100L, 100L, HetApkUpdateEvent.ApkUpdateEventType.DOWNLOAD_SUCCESS));
				//如果强制升级
				if (appVersion != null && (!TextUtils.isEmpty(appVersion.getStatus()))) {
					// Status "2" installs at once and then kills the process. System.exit comes
					// after killProcess.
					if ("2".equals(appVersion.getStatus())) {
						CommonApkUpdateUtil.installApk(context, path);
						android.os.Process.killProcess(android.os.Process.myPid());
						System.exit(0);
					} else {
						// Any other non-empty status posts a non-cancelable prompt on
						// "version_dialog", wired to the install and cancel listeners above.
						HetPromptDialogEvent event = new HetPromptDialogEvent();
						event.setTitle(getResources().getString(R.string.app_name));
						event.setMsg(getResources().getString(R.string.common_version_prompt_install_now));
						event.setPositiveInfo(getResources().getString(R.string.common_version_dialog_install));
						event.setCancelable(false);
						event.setOnPositiveListener(installListener);
						event.setOnCancelListener(cancelListener);
						rxManage.post("version_dialog", event);

					}

				}
			}
		});
	}


	/**
	 * For status "2" this finishes all activities, then kills the process. For any other status,
	 * or a null bean, it returns with no effect.
	 */
	private void forceExitIfRequired() {
		//如果强制升级,则关闭现有Service和Activity
		if (appVersion != null && (!TextUtils.isEmpty(appVersion.getStatus()))) {
			if ("2".equals(appVersion.getStatus())) {
				ActivityManager.getInstance().finishAllActivity();
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(0);
			}
		}
	}

}
