/*
 * Checks a remote endpoint for a newer app build and starts DownloadService when one exists.
 * getInstance keeps one shared instance and swaps in the caller's context unless an update is in
 * progress. checkNewAppVersion sends the request only when no update and no check is already
 * running. The response handler compares the server's version code with the installed one. It then
 * either starts the service silently (no toast requested, network type 1) or asks the user through
 * a dialog. destroy unbinds or stops the service with the context that started it, then drops the
 * shared instance.
 */
package com.galriza.doctor.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.widget.Toast;

import com.galriza.doctor.DoctorApplication;
import com.galriza.doctor.R;
import com.galriza.doctor.data.model.VersionInfo;
import com.galriza.doctor.network.CommonAPI;
import com.galriza.doctor.service.DownloadService;
import com.gartenix.lib.http.JsonHttpResponseHandler;
import com.gartenix.lib.util.BuildUtil;
import com.gartenix.lib.util.L;
import com.gartenix.lib.util.NetUtil;
import com.gartenix.lib.util.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自己的版本更新方法类
 *
 */

public class MyAppUpdateUtil {
	
	private static MyAppUpdateUtil appUpdateUtil = null;
	/**
	 * Static, so it outlives destroy; it is only ever set to true, each time a download service is
	 * started.
	 */
	private static boolean haveNewVersion = false;
	private Context context;
	private VersionInfo mVersionInfo = null;
	/**
	 * Set from outside through setUpdating; while true, getInstance keeps the old context and
	 * checkNewAppVersion sends nothing.
	 */
	private boolean isUpdating = false;
	private boolean isDownloaded = false;
	/**
	 * Set by the caller for a user-started check: it enables the progress dialog and result toasts
	 * and disables the silent download path.
	 */
	public boolean needToast = false;
	/**
	 * Set in onStart and cleared in the finally block or the failure callbacks, so only one
	 * request is in flight at a time.
	 */
	public boolean isCheckVersion = false; 
	private DownloadService.DownloadBinder binder;
	private boolean isBinded;
	private Dialog dialog;
	/**
	 * Remembers which context started the service, so destroy unbinds and stops with that same
	 * context even if context was replaced since.
	 */
	private Context binderServiceContext=null;
	
	/**
	 * 获取类实例
	 * @param context
	 * @return
	 */
	public static MyAppUpdateUtil getInstance(Context context){
		if(appUpdateUtil==null){
			appUpdateUtil = new MyAppUpdateUtil();
		}
		// Keeping the old context during an update leaves the dialogs and the service start tied
		// to the context that began it.
		if (!appUpdateUtil.isUpdating){
			appUpdateUtil.context = context;
		}
		return appUpdateUtil;
	}
	
	/**
	 * 检查版本更新
	 */
	public void checkNewAppVersion() {
		if (!isUpdating && !isCheckVersion) {
			CommonAPI.updateVersion("0", "0", mResponseHandler);
		}
	}
	
	/**
	 * 请求版本更新接口回调
	 */
	private JsonHttpResponseHandler mResponseHandler = new JsonHttpResponseHandler() {
		
		@Override
		public void onStart() {
			isCheckVersion = true;
			if (needToast) {
				// When needToast is false, dialog stays as it was, so the dismiss calls below only
				// act on a dialog from a user-started check.
				dialog = ToastUtils.showToastDialogNoClose(context, "正在进行版本检测。。。", 1, true);
			}
			
		}
		@Override
		public void onSuccess(JSONObject response) {
			super.onSuccess(response);
			L.d(response.toString());
			if (dialog != null)
				dialog.dismiss();
			try {
				JSONObject jsonObject = response.getJSONObject("android_doctor");
				// The code arrives as a string and is parsed, e.g. server "25" against installed
				// 24 takes the update path, while 24 or lower falls to the else branch.
				int version_code = Integer.valueOf(jsonObject.getString("apkVersionCode"));
				int cur_version_code = BuildUtil.getAppVersionCode();
				if (version_code > cur_version_code) {
					String des = jsonObject.getString("apkUpdateContent");
					String app_version = jsonObject.getString("apkVersionName");
					mVersionInfo = new VersionInfo();
					mVersionInfo.setUpGradeUrl(jsonObject.getString("apkDownloadUrl"));
					mVersionInfo.setApkSize(jsonObject.getString("apkSize"));
					mVersionInfo.setVersion(jsonObject.getString("apkVersionCode"));
					// 检测到更新并且是WiFi条件下
					if (!needToast && NetUtil.isNetworkAvailable(context)&& 1 == NetUtil.getNetworkType(context) ) {
						
						haveNewVersion = true;
						Intent it = new Intent(context, DownloadService.class);
						it.putExtra("versionInfo", mVersionInfo);
						it.putExtra("updateUrl",
								mVersionInfo.getUpGradeUrl());
						it.putExtra("apkVersionCode", mVersionInfo.getVersion());
						it.putExtra("apkSize",jsonObject.getString("apkSize") );
						binderServiceContext = context;
						context.startService(it);
						return;
					}
					
					// Reached for user-started checks or other network types; the version name and
					// description become the dialog title and message.
					showAlert(app_version,des);
				} else {
					if (needToast) {
						Toast.makeText(context, R.string.latest_version, Toast.LENGTH_SHORT).show();
					}
					// needToast is cleared only on this no-update path; on the update and failure
					// paths it keeps the value the caller set.
					needToast = false;
				}
				
			} catch (JSONException e) {
				
				e.printStackTrace();
			} finally {
				// Runs even after a JSONException, so a malformed reply does not block later
				// checks.
				isCheckVersion = false;
			}
		}

		@Override
		public void onFailure(Throwable e, JSONObject errorResponse) {
			// Both failure overloads do the same cleanup: clear the in-flight flag, close the
			// progress dialog and toast only for user-started checks.
			isCheckVersion = false;
			if (dialog != null)
				dialog.dismiss();
			if (needToast) {
				Toast.makeText(context, R.string.get_update_fail, Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
			isCheckVersion = false;
			if (dialog != null)
				dialog.dismiss();
			if (needToast) {
				Toast.makeText(context, R.string.get_update_fail, Toast.LENGTH_SHORT)
						.show();
			}
		}
	};

	
	/**
	 * 显示提醒对话框
	 * @param versionCode
	 * @param des
	 */
	protected void showAlert(String versionCode,String des) {
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setTitle(DoctorApplication.doctor.getResources().getString(R.string.latest_version3) + versionCode)
				.setMessage(DoctorApplication.doctor.getResources().getString(R.string.new_version_hint) + des)	
				.setPositiveButton(DoctorApplication.doctor.getResources().getString(R.string.update), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The button starts the service with only versionInfo and updateUrl,
						// unlike the silent path, which also sends apkVersionCode and apkSize.
						haveNewVersion = true;
						Intent it = new Intent(context, DownloadService.class);
						it.putExtra("versionInfo", mVersionInfo);
						it.putExtra("updateUrl",
								mVersionInfo.getUpGradeUrl());
						binderServiceContext = context;
						context.startService(it);
					}
				})
				.setNegativeButton(DoctorApplication.doctor.getResources().getString(R.string.cancel),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
		alert.create().show();
	}
	
	/**
	 * 
	 * 强制更新弹框
	 *
	 * @param versionCode
	 * @param des
	 * @return void
	 *
	 */
	protected void showForceUpdateAlert(String versionCode, String des) {
		// Returns without showing anything once destroy has cleared context.
		if (context == null)
			return;
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setTitle(
				DoctorApplication.doctor.getResources().getString(R.string.latest_version3)
						+ versionCode)
				.setMessage(DoctorApplication.doctor.getResources().getString(R.string.new_version_hint)
						+ des)
				.setCancelable(false)
				.setPositiveButton(DoctorApplication.doctor.getResources().getString(R.string.update),
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						haveNewVersion = true;
						Intent it = new Intent(context, DownloadService.class);
						it.putExtra("versionInfo", mVersionInfo);
						it.putExtra("updateUrl",
								mVersionInfo.getUpGradeUrl());
						binderServiceContext = context;
						context.startService(it);
					}
				});
		alert.create().show();
	}
	public void destroy(){
		{
			// Prefers binderServiceContext, falling back to the current context when no service
			// was started.
			Context ct = context;
			if(binderServiceContext!=null){	
				 ct = binderServiceContext;
				
			}
			
			try {
				// Unbinds only after conn reported a connection; each step has its own try, so a
				// failure here still lets the stop step run.
				if (isBinded) {
					System.out.println(" onDestroy   unbindservice");
					ct.unbindService(conn);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				// The service is stopped only when a binder was received and reports itself
				// canceled.
				if(binder != null && binder.isCanceled()){
					System.out.println(" onDestroy  stopservice");
					Intent it = new Intent(ct, DownloadService.class);

					ct.stopService(it);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			context = null;
			binderServiceContext = null;
			// The next getInstance then builds a fresh instance with every instance flag reset,
			// while the static haveNewVersion keeps its value.
			appUpdateUtil=null;
		}
	}
	private ServiceConnection conn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			isBinded = false;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The binder is kept for destroy, which checks isCanceled on it before stopping the
			// service.
			binder = (DownloadService.DownloadBinder) service;
			System.out.println("服务启动!!!");
			isBinded = true;
		}
	};
	
	/**
	 * @return the haveNewVersion
	 */
	public static boolean isHaveNewVersion() {
		return haveNewVersion;
	}
	
	/**
	 * 获取版本更新信息
	 * @return
	 */
	public VersionInfo getmVersionInfo() {
		return mVersionInfo;
	}
	
	/** 是否正在更新 */
	public boolean isUpdating() {
		return isUpdating;
	}
	/** 是否正在更新 */
	public void setUpdating(boolean isUpdating) {
		this.isUpdating = isUpdating;
	}

	/** 是否已经下載 */
	public boolean isDownloaded() {
		return isDownloaded;
	}

	/** 是否已经下載 */
	public void setDownloaded(boolean isDownloaded) {
		this.isDownloaded = isDownloaded;
	}

	
}
