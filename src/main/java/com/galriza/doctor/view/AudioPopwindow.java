/*
 * Shows a press-and-hold voice recorder as a popup centred over an activity, dimming the window to
 * half opacity until it closes. Pressing the microphone image starts recording to a new .amr file,
 * and releasing it stops the recording and checks its length. A clip of acceptable length is
 * uploaded with the stored auth token. On an "ok" reply, the server's file paths and the clip
 * length in seconds are passed to the page's addAudio function. The time and path fields are set
 * on press and read on release and in the upload callback.
 */
package com.galriza.doctor.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.galriza.doctor.R;
import com.galriza.doctor.network.HttpRequestAPI;
import com.galriza.doctor.utils.FileUtils;
import com.galriza.doctor.utils.WindowUtils;
import com.umeng.socialize.facebook.controller.utils.ToastUtil;
import com.gartenix.lib.http.JsonHttpResponseHandler;
import com.gartenix.lib.media.MediaPlayerUtils;
import com.gartenix.lib.media.MediaRecorderUtils;
import com.gartenix.lib.util.ToastUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The constructor displays the popup itself, so creating an instance is enough to show it.
 */
public class AudioPopwindow extends PopupWindow {
	private Activity context;
	private long time=0;
	/**
	 * The current recording file, which the upload callback also reads to measure the clip's
	 * duration.
	 */
	private String path="";
	private WebView mWebView;
	public AudioPopwindow(Activity context,
			WebView webView) {
		super(context);
		this.context = context;
		this.mWebView=webView;
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.CENTER);
		imageView.setImageResource(R.drawable.microphone);
		imageView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		this.setContentView(imageView);
		this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		this.setBackgroundDrawable(context.getResources().getDrawable(
				android.R.color.transparent));
		this.setFocusable(true);
		this.showAtLocation(context.getWindow().getDecorView(), Gravity.CENTER,
				0, 0);
		// Restored to 1.0 by dismissListener, so every way of dismissing the popup undims the
		// activity.
		WindowUtils.setWindowAlpha(0.5f, context);
		imageView.setOnTouchListener(listener);
		this.setOnDismissListener(dismissListener);
	}

	private View.OnTouchListener listener=new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returning true for every event consumes ACTION_DOWN, which is what lets the later
			// ACTION_UP reach this listener.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				time=System.currentTimeMillis();
				ToastUtil.showToast(context, "开始录音");
				path=FileUtils.SDPATH + "audio"
						+ File.separator+System.currentTimeMillis()+".amr";//保证每次录音文件路径都不一样
				FileUtils.createFileDir(FileUtils.SDPATH + "audio"
						+ File.separator);//创建一个文件夹存放录音文件
				MediaRecorderUtils.getInstance().start(path);
				break;
				
			case MotionEvent.ACTION_UP:
				SharedPreferences pre=context.getSharedPreferences("doctor_user", 0);
				// The recorder is stopped before the length checks, so it stops in every case; for
				// example, 1200 ms is rejected, 90000 ms is uploaded, and 130000 ms exceeds 120000
				// and is rejected.
				long _countTime=System.currentTimeMillis()-time;
				MediaRecorderUtils.getInstance().stop();
				if(_countTime<1500){//如果录音时间很短，则放弃这次录音内容(录音时间最少1.5秒)
					ToastUtil.showToast(context, "录音结束，录音时间太短，请重新录入");
				}else if(_countTime>1000*60*2){//录音最大长度为2分钟
					ToastUtil.showToast(context, "录音结束，录音最大时长为2分钟");
				}else{//上传至服务器
					ToastUtil.showToast(context, "录音结束");
					HttpRequestAPI.voicePath(path, pre.getString("auth", ""), mAudioHandler);
				}
				// The popup closes on every release, while the upload callbacks still use context
				// and mWebView afterwards.
				dismiss();
				break;

			default:
				break;
			}
			return true;
		}
	};
	
	private PopupWindow.OnDismissListener dismissListener=new PopupWindow.OnDismissListener() {
		public void onDismiss() {
			WindowUtils.setWindowAlpha(1.0f, context);
		}
	};
	
	private JsonHttpResponseHandler mAudioHandler=new JsonHttpResponseHandler() {
		private Dialog dialog;
		public void onStart() {
			// The dialog is kept so that success or failure can close it; the null checks cover
			// the case where onStart has not set it.
			dialog=ToastUtils.showToastDialogNoClose(context, "正在上传...", 1, true);
		};
		public void onSuccess(JSONObject response) {
			if(dialog!=null){
				dialog.dismiss();
			}
			try {
				// A missing status, data or file key throws JSONException and takes the same
				// failure toast.
				if(response!=null&&response.getString("status").equals("ok")){
					// The length is read from the local file, and integer division truncates it,
					// so 4700 ms is sent as 4.
					int duration=MediaPlayerUtils.getInstance().getLength(path);
					String real_path=response.getJSONObject("data").getString("file");
					String relative_file=response.getJSONObject("data").getString("relative_file");
					Log.d("AudioPopwindow",duration/1000+"   "+real_path);
					mWebView.loadUrl("javascript:addAudio(" + toJsString(real_path)
							+ "," + toJsString(relative_file) + ",'" + duration/1000 + "')");//把绝对路径、相对路径和时长(秒)传给页面
				}else{
					ToastUtil.showToast(context, "上传录音失败，请重新录入");
				}
			} catch (JSONException e) {
				ToastUtil.showToast(context, "上传录音失败，请重新录入");
				e.printStackTrace();
			}
		};
		public void onFailure(Throwable error) {
			if(dialog!=null){
				dialog.dismiss();
			}
			ToastUtil.showToast(context, "上传录音失败，请重新录入");
		};
	};

	/**
	 * JSONObject.quote yields a quoted, escaped literal; "%" is escaped so percent-decoding of the
	 * javascript: URL cannot alter it, and U+2028/U+2029 are escaped because older JavaScript
	 * treats them as line breaks inside strings.
	 */
	private static String toJsString(String value) {
		return JSONObject.quote(value)
				.replace("%", "\\u0025")
				.replace("\u2028", "\\u2028")
				.replace("\u2029", "\\u2029");
	}
}
