/*
 * Downloads an APK update in the background, shows its progress in an ongoing notification, and
 * opens the package installer when the file is complete. A start or a bind reads the version info
 * and update URL from the intent, and DownloadBinder.start either installs a finished file of the
 * expected size or deletes the old file and launches the download thread. That thread reports to
 * mHandler on the main thread: message 1 carries the percent, 0 marks end of stream and leads to
 * installApk, and HTTP_EXCEPTION clears state and stops the service. The canceled and progress
 * fields are written by the download thread and read through the binder, while the application's
 * download flag and the update utility's updating flag are set and cleared along this path.
 */
package com.galriza.doctor.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;

import com.galriza.doctor.DoctorApplication;
import com.galriza.doctor.R;
import com.galriza.doctor.data.model.VersionInfo;
import com.galriza.doctor.utils.MyAppUpdateUtil;
import com.galriza.doctor.utils.Utils;
import com.gartenix.lib.util.L;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadService extends Service {

	/**
	 * Message code posted when the connection or stream throws IOException; 19 keeps it apart from
	 * the codes 0 and 1 that the handler also switches on.
	 */
	public static final int HTTP_EXCEPTION = 19;
	/**
	 * The same id is used by setUpNotification, the progress updates and every cancel call, so
	 * they all act on one notification.
	 */
	private static final int NOTIFY_ID = 0;

	private DownloadBinder binder;
	/**
	 * Ends the read loop in mDownApkRunnable when true; set by cancel() or at end of stream, and
	 * reset to false by startDownload.
	 */
	private boolean canceled;
	private String apkUrl = null;
	/**
	 * Base cache directory set in onCreate; saveFileName stays empty until initUpdateDir builds
	 * the full APK path from it.
	 */
	private String savePath = "";
	private String saveFileName = "";
	private boolean serviceIsDestroy = false;

	private VersionInfo versionInfo = null;
	private DoctorApplication app;
	private Context mContext = this;
	/**
	 * The handler is bound to the thread that constructs the service, so handleMessage runs there
	 * and can update the notification while the download runs on a worker thread.
	 */
	@SuppressLint("HandlerLeak") private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				// End of stream: clear both download flags and the notification before handing the
				// file to the installer.
				case 0:
					app.setDownload(false);
					MyAppUpdateUtil.getInstance(mContext).setUpdating(false);
					mNotificationManager.cancel(NOTIFY_ID);
					installApk();
					break;
				case 1:
					int rate = msg.arg1;
					if(app!=null){
						app.setDownload(true);
					}
					// Below 100 the bar is redrawn with max 100; for example 512000 of 1024000
					// bytes gives rate 50 and shows "50%".
					if (rate < 100) {
						RemoteViews contentview = mNotification.contentView;
						if (contentview != null) {
							contentview.setTextViewText(R.id.tv_progress,
									rate + "%");
							contentview.setProgressBar(R.id.progressbar, 100,
									rate, false);
							mNotificationManager.notify(NOTIFY_ID,
									mNotification);
						}
					} else {
						// At 100 the notification becomes auto-cancel and the service stops;
						// installation still comes from message 0, posted once read returns no
						// more data.
						mNotification.flags = Notification.FLAG_AUTO_CANCEL;
						mNotification.contentView = null;
						serviceIsDestroy = true;
						stopSelf();
					}
					break;
				case HTTP_EXCEPTION:
					mNotificationManager.cancel(NOTIFY_ID);
					app.setDownload(false);
					stopSelf();
					MyAppUpdateUtil.getInstance(mContext).setUpdating(false);
					break;
				default:
					break;
			}
		}
	};
	private NotificationManager mNotificationManager;
	/**
	 * Percent from 0 to 100, written by the download thread and read through getProgress.
	 */
	private int progress;
	Notification mNotification;

	private Thread downLoadThread;


	@Override
	public IBinder onBind(Intent intent) {
		L.d("");
		// Reads the same extras as onStart but does not call initUpdateDir or fetch the
		// notification manager, so binder.start depends on onStart having run for saveFileName and
		// mNotificationManager.
		versionInfo = (VersionInfo) intent.getSerializableExtra("versionInfo");
		apkUrl = intent.getStringExtra("updateUrl");
		binder.start();
		return binder;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		L.e("download stop...");
		// mNotificationManager is only assigned in onStart, so a service that was only bound may
		// reach here with it null.
		if(mNotificationManager!=null){
		    mNotificationManager.cancel(NOTIFY_ID);
		}
		app.setDownload(false);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
		System.out.println("downloadservice onRebind");
	}

	@Override
	public void onCreate() {
		super.onCreate();
        // savePath has to be set here, before onStart calls initUpdateDir, which appends to it.
        savePath = Utils.getSDCardCachePath(getApplicationContext());
		binder = new DownloadBinder();
		app = (DoctorApplication) getApplication();
		Log.v("TAG", "onCreate");
	}

	@SuppressWarnings("deprecation")
	@Override
	@Deprecated
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// Fetched before binder.start because setUpNotification posts through this manager.
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		L.e("intent:"+(intent==null));
		if (intent == null) {
			// 被系统以空 intent 重启时没有可下载的版本
			stopSelf();
			return;
		}
		// versionInfo must be read before initUpdateDir, which puts its version into the file
		// name.
		versionInfo = (VersionInfo) intent.getSerializableExtra("versionInfo");
		apkUrl = intent.getStringExtra("updateUrl");
		initUpdateDir();
		binder.start();
	}

	private void initUpdateDir() {
		// Builds savePath + "update/" and then the versioned .apk name; mkdir creates only the
		// last directory level, so savePath itself must already exist.
		saveFileName = savePath + "update/";

		File file = new File(saveFileName);
		if (!file.exists()) {
			file.mkdir();
		}
		saveFileName = saveFileName
				+ "众医帮(全科医生)" +versionInfo.getVersion()+".apk";
	}

	/**
	 * Handle returned to bound clients to start the download and poll its progress, cancel flag
	 * and stop state.
	 */
	public class DownloadBinder extends Binder {
		public void start() {

			File apkfile = new File(saveFileName);
			// A file whose length equals the advertised APK size is treated as finished and
			// installed without downloading again.
			if(apkfile.exists()
					&&apkfile.length() == Long.parseLong(versionInfo.getApkSize())){
				installApk();
			}else{
				if(apkfile.exists()){
					apkfile.delete();
				}
				// Only one download at a time: the check is on the worker thread created in
				// downloadApk, while the anonymous thread below only calls startDownload.
				if (null == downLoadThread || !downLoadThread.isAlive()) {

					System.out.println("DownloadBinder start!!!");
					progress = 0;
					setUpNotification();
					new Thread() {
						public void run() {
							startDownload();
						};
					}.start();
				}
			}
		}

		public void cancel() {
			canceled = true;
		}

		public int getProgress() {
			return progress;
		}

		public boolean isCanceled() {
			return canceled;
		}

		public boolean serviceIsDestroy() {
			return serviceIsDestroy;
		}
		
		public void cancelNotification() {
			mHandler.sendEmptyMessage(2);
		}

	}

	/**
	 * Clearing canceled first keeps a cancel from an earlier run from stopping this download at
	 * once.
	 */
	private void startDownload() {
		canceled = false;
		downloadApk();
	}

	private void setUpNotification() {
		int icon = R.drawable.ic_launcher;
		CharSequence tickerText = getResources().getString(R.string.download_start);
		long when = System.currentTimeMillis();
		mNotification = new Notification(icon, tickerText, when);
		
		// The ongoing flag keeps the user from dismissing the notification while the download
		// runs.
		mNotification.flags = Notification.FLAG_ONGOING_EVENT;

		RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.download_notification_layout);
		contentView.setTextViewText(R.id.name, "众医帮(医管家).apk "+getResources().getString(R.string.downloading)+"...");
		mNotification.contentView = contentView;
		mNotificationManager.notify(NOTIFY_ID, mNotification);
	}

	private Runnable mDownApkRunnable = new Runnable() {
		@Override
		public void run() {
			// Returns without posting any message when apkUrl is null or empty.
			if(apkUrl == null || "".equals(apkUrl)){
				System.out.println("apkUrl 为空!!!");
				return;
			}
			try {
				System.out.println("Download start!!!");
				// The connection address comes from versionInfo; apkUrl is only tested for
				// presence above.
				URL url = new URL(versionInfo.getUpGradeUrl());
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.connect();
				// Content length from the response header, or -1 when the server does not send
				// one.
				int length = conn.getContentLength();
				InputStream is = conn.getInputStream();
				File file = new File(savePath);
				if (!file.exists()) {
					file.mkdirs();
				}
				File apkFile = new File(saveFileName);
				FileOutputStream fos = new FileOutputStream(apkFile);
				int count = 0;
				byte buf[] = new byte[1024];

				// Reset so that the first one-percent step of each download is posted.
				lastRate = 0;
				do {
					int numread = is.read(buf);
					count += numread;
					// Percent of bytes read so far; for example count 10240 with length 102400
					// gives 10.
					progress = (int) (((float) count / length) * 100);
					Message msg = mHandler.obtainMessage();
					msg.what = 1;
					msg.arg1 = progress;
					// only post when progress advanced by at least one percent
					if (progress >= lastRate + 1) {
						mHandler.sendMessage(msg);
						lastRate = progress;
					}
					// read returns -1 at end of stream; this test comes before the write, so that
					// value is never used as a length.
					if (numread <= 0) {
						mHandler.sendEmptyMessage(0);
						canceled = true;
						break;
					}
					fos.write(buf, 0, numread);
				} while (!canceled);
				// Streams are closed only on this normal path.
				fos.close();
				is.close();
				return;
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(HTTP_EXCEPTION);
			}
		};

	};
	/**
	 * Last percent posted to the handler, used to throttle progress messages.
	 */
	private int lastRate = 0;

	private void downloadApk() {
		// The updating flag is set right after this thread starts, while the handler clears it on
		// completion or error.
		downLoadThread = new Thread(mDownApkRunnable);
		downLoadThread.start();
		MyAppUpdateUtil.getInstance(mContext).setUpdating(true);
	}



	private void installApk() {
		File apkfile = new File(saveFileName);

		// Files of 12 KiB (12288 bytes) or less are not handed to the installer.
		if (!apkfile.exists() || apkfile.length() <= 12*1024) {
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		// FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a Service context.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
		mContext.startActivity(i);
		MyAppUpdateUtil.getInstance(mContext).setDownloaded(true);
		this.stopSelf();
	}

}
