/*
 * Shows a ZybWebView page whose title and URL come from the launching Intent, after appending the
 * stored auth token and device and version parameters. The chrome client, web client and JS
 * interface all receive mHandler, whose messages set the title and show, relabel or hide the
 * right-hand button. That button acts according to the current URL: it either clears system
 * messages and reloads, or calls a JavaScript function in the page. Results from other activities
 * upload a recording or an image, and the server's answer is handed back to the page through
 * javascript: URLs. Back steps through the web history before closing the activity.
 */
package com.galriza.doctor.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.galriza.doctor.BaseActivity;
import com.galriza.doctor.DoctorApplication;
import com.galriza.doctor.R;
import com.galriza.doctor.activities.photo.Bimp;
import com.galriza.doctor.network.HttpRequestAPI;
import com.galriza.doctor.web.ZybJsInterface;
import com.galriza.doctor.web.ZybWebView;
import com.galriza.doctor.web.ZybWebviewChromeClient;
import com.galriza.doctor.web.ZybWebviewClient;
import com.galriza.module.utils.ToastUtil;
import com.gartenix.lib.http.JsonHttpResponseHandler;
import com.gartenix.lib.util.BuildUtil;
import com.gartenix.lib.util.NetUtil;
import com.gartenix.lib.util.ToastUtils;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class FuruiWebActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = FuruiWebActivity.class.getSimpleName();

	private ZybWebView mWebView;
	private ZybWebviewClient mZybWebViewClient;
	private TextView titleTextview;
	private TextView mRightView;

	/**
	 * These are the what codes mHandler understands; the objects built in initView receive the
	 * handler so they can post them.
	 */
	public static final int WHAT_SHOW_TITLE = 19;
	public static final int SHOW_EDIT_BUTTON = 20;
	public static final int SHOW_ADD_BUTTON = 21;
	public static final int WHAT_HIDE_BUTTON = 22;
	public static final int SHOW_READ_ALL = 23;
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case WHAT_SHOW_TITLE:
				// WHAT_SHOW_TITLE needs a non-null msg.obj, whose toString becomes the title.
				titleTextview.setText(msg.obj.toString());
				break;
			case SHOW_EDIT_BUTTON:
				mRightView.setText("编辑");
				mRightView.setVisibility(View.VISIBLE);
				break;
			case WHAT_HIDE_BUTTON:
				mRightView.setVisibility(View.GONE);
				break;
			case SHOW_ADD_BUTTON:
				mRightView.setText("添加");
				mRightView.setVisibility(View.VISIBLE);
				break;
			case SHOW_READ_ALL:
				mRightView.setText("全标已读");
				mRightView.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "oncreate");
		setContentView(R.layout.activity_web_notices);
		initView();
		initData();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		mWebView = (ZybWebView) findViewById(R.id.notices_webview);
		mWebView.setmWebChromeClient(new ZybWebviewChromeClient(mWebView,
				mHandler));
		mZybWebViewClient = new ZybWebviewClient(this, mHandler);
		mWebView.setmWebViewClient(mZybWebViewClient);
		mWebView.setmJsInterface(new ZybJsInterface(mHandler, this, mWebView));
		titleTextview = (TextView) findViewById(R.id.tv_title);
		mRightView = (TextView) findViewById(R.id.iv_right);
		mRightView.setOnClickListener(this);
		findViewById(R.id.iv_left).setOnClickListener(this);
	}

	private void initData() {
		titleTextview.setText(getIntent().getStringExtra("title"));
		String _loadURL = this.getIntent().getStringExtra("loadURL");
		updateWeb(_loadURL, 0);
	}

	/**
	 * 附加登录及设备参数后加载页面
	 */
	private void updateWeb(String loadURL, int itemID) {
		// Without a network only a toast is shown and nothing is loaded.
		if (!NetUtil.isNetworkAvailable(getApplicationContext())) {
			Toast.makeText(this,
					getResources().getString(R.string.network_not_available),
					Toast.LENGTH_SHORT).show();
		} else {
			SharedPreferences sp = getSharedPreferences("doctor_user",
					Activity.MODE_PRIVATE);
			String s = "";
			// The separator is chosen so the result stays a valid query: "/page" becomes
			// "/page?auth=…&device=android&name=doctor_info&app_version=…", while "/page?id=3"
			// becomes "/page?id=3&auth=…". A missing token is sent as an empty auth value.
			if (!loadURL.contains("?"))
				s = loadURL + "?auth=" + sp.getString("auth", "")
						+ "&device=android&name=doctor_info&app_version="
						+ BuildUtil.getAppVersionName();
			else
				s = loadURL + "&auth=" + sp.getString("auth", "")
						+ "&device=android&name=doctor_info&app_version="
						+ BuildUtil.getAppVersionName();
			mWebView.loadUrl(s);
		}
	}

	@Override
	public void onBackPressed() {
		// Back steps through pages loaded inside the WebView first, and only closes the activity
		// when there is no history left.
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			finish();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_right:
				// The button's meaning depends on substrings of the current URL. On a notification
				// view it clears system messages through the server and reloads, so the page shows
				// the cleared state.
				if (mWebView.getUrl().contains("/notification/view")) {
				HttpRequestAPI.clearSysMsg(getAuth(),
						new JsonHttpResponseHandler() {
							private Dialog _dialog;

							public void onStart() {
								super.onStart();
								// The dialog is created on the first start and shown again on
								// later starts.
								if (_dialog == null) {
									_dialog = ToastUtils.showToastDialogNoClose(
											FuruiWebActivity.this,
											getResources().getString(
													R.string.loading), 1, true);
								} else
									_dialog.show();
							};

							public void onSuccess(JSONObject response) {
								super.onSuccess(response);
								_dialog.dismiss();
								mWebView.reload();
							};

							@Override
							public void onFailure(Throwable error, String content) {
								_dialog.dismiss();
							}
						});
			} else if (mWebView.getUrl().contains("/record/view")
					|| mWebView.getUrl().contains("/record/LivingHabit")
					|| mWebView.getUrl().contains("ncd/showncdlist")) {
				// Record pages hand the action to the page's goUrl() and hide the button. The
				// ncdCase pages below call addNcdItem() and keep the button visible.
				mWebView.loadUrl("javascript:goUrl()");
				mRightView.setVisibility(View.GONE);
			}else if(mWebView.getUrl().contains("/ncdCase/caseItem") || mWebView.getUrl().contains("/ncdCase/ncdItemRecord")){
				mWebView.loadUrl("javascript:addNcdItem()");
			}
			break;
		case R.id.iv_left:
			this.finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_OK with request 100 carries a recording in the "path" and "time" extras. Any
		// other request with RESULT_OK compresses the image at the path held by the application.
		// Result 200 uploads the "path" extra as it is, and 300 only reloads.
		if (resultCode == RESULT_OK) {
			if (requestCode == 100) {
				String path = data.getStringExtra("path");
				// The duration is kept in a field because it is needed only later, when
				// mAudioHandler succeeds.
				time = data.getStringExtra("time");
				HttpRequestAPI.voicePath(path, getAuth(), mAudioHandler);

			} else {
				try {
					upLoadImage(Bimp.compressImage(this, DoctorApplication.doctor.getImgPath()));
				} catch (IOException e) {
					e.printStackTrace();
					ToastUtil.showToast(this, "上传失败");
				}
			}
		}else if(resultCode == 200){
			upLoadImage(data.getExtras().getString("path"));
		}else if(resultCode == 300){
			mWebView.reload();
		}
	}

	/**
	 * time must be in H:M:S form for transTime.
	 */
	private String time;
	private JsonHttpResponseHandler mAudioHandler = new JsonHttpResponseHandler() {

		private Dialog dialog;

		public void onStart() {
			// A new dialog is made on each start, and both the success and failure callbacks
			// dismiss it.
			dialog = ToastUtils.showToastDialogNoClose(
					FuruiWebActivity.this,
					"正在上传...", 1, true);
		}

		@Override
		public void onSuccess(JSONObject response) {
			if (dialog != null) {
				dialog.dismiss();
			}
			try {
				// On success the response holds status "ok" and a data object with "file" and
				// "relative_file"; any other status shows the retry toast.
				if (response != null
						&& response.getString("status").equals("ok")) {
					String file = response.getJSONObject("data").getString(
							"file");
					String filepath = response.getJSONObject("data").getString(
							"relative_file");

					// The values go into the JavaScript call as quoted string arguments; for
					// example a time of "0:01:05" is sent as "65".
					mWebView.loadUrl("javascript:addAudio('" + file + "','"
							+ filepath + "','" + transTime(time) + "')");
				} else {
					ToastUtil.showToast(FuruiWebActivity.this, "上传录音失败，请重新录入");
				}
			} catch (JSONException e) {
				ToastUtil.showToast(FuruiWebActivity.this, "上传录音失败，请重新录入");
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(Throwable error) {
			if (dialog != null) {
				dialog.dismiss();
			}
			ToastUtil.showToast(FuruiWebActivity.this, "上传录音失败，请重新录入");
		}
	};

	private void upLoadImage(String imgPath) {
		HttpRequestAPI.uploadConsultationImage(getAuth(), new File(imgPath),
				new JsonHttpResponseHandler() {
					Dialog _dialog;

					public void onStart() {
						super.onStart();
						if (_dialog == null) {
							_dialog = ToastUtils.showToastDialogNoClose(
									FuruiWebActivity.this, "正在上传...", 1,
									true);
						} else
							_dialog.show();
					};

					@Override
					public void onSuccess(JSONObject response) {
						super.onSuccess(response);
						if (_dialog != null) {
							_dialog.dismiss();
						}
						try {
							// The "data" string is passed to the page's getImagePath(); any other
							// status only dismisses the dialog.
							if (response.getString("status").equals("ok")) {
								String _url = "javascript:getImagePath('"
										+ response.getString("data") + "')";
								mWebView.loadUrl(_url);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						if (_dialog != null) {
							_dialog.dismiss();
						}
						ToastUtil.showToast(FuruiWebActivity.this, "上传失败");
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The web client is closed when the activity is destroyed.
		mZybWebViewClient.close();
	}

	/**
	 * 将 时:分:秒 格式的时长转换为总秒数
	 */
	private String transTime(String oldtime) {
		// For example " 1:02:03 " is trimmed and split into 1, 2 and 3, giving 3600 + 120 + 3 =
		// 3723, which is returned as "3723". Fewer than three parts throws
		// ArrayIndexOutOfBoundsException, and a non-numeric part throws NumberFormatException.
		String times[] = oldtime.trim().split(":");
		int hour = Integer.parseInt(times[0]);
		int min = Integer.parseInt(times[1]);
		int sec = Integer.parseInt(times[2]);

		int all = hour * 60 * 60 + min * 60 + sec;
		return all + "";
	}

}
