/*
 * Drives page loading for the web screens. A loading dialog is shown on each page start and
 * dismissed on finish, on error or when a 30-second TimeCount expires. Off-host links go to an
 * external viewer, and URL substrings pick handler messages that show or hide the activity's
 * buttons. mContext must be an Activity, since it is cast for runOnUiThread and exitLogin. close()
 * cancels and drops the timer, so it must come after the last page start, because onPageStarted
 * calls start on it.
 */
package com.galriza.doctor.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galriza.doctor.DoctorApplication;
import com.galriza.doctor.R;
import com.galriza.doctor.activities.FuruiWebActivity;
import com.galriza.doctor.network.HttpManager;
import com.gartenix.lib.util.L;
import com.gartenix.lib.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

public class ZybWebviewClient extends WebViewClient {

	private Context mContext;

	private Dialog mProgressDialog;

	private TimeCount mTimeCount;

	private Map<String, String> headerMap = new HashMap<String, String>();

	private Handler mHandler;

	public ZybWebviewClient(Context mContext, Handler mHandler) {
		this.mContext = mContext;
		this.mHandler = mHandler;
		// 30 000 ms in total with 1 000 ms ticks; only the finish matters, since onTick is empty.
		mTimeCount = new TimeCount(30000, 1000);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		super.onReceivedError(view, errorCode, description, failingUrl);
	}

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		// The default WebViewClient handling cancels the load, so pages with certificate errors
		// are not shown.
		super.onReceivedSslError(view, handler, error);
	}

	@Override
	public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
		// 本应用服务器以外的链接交给浏览器打开，不在带 js 接口的 WebView 中加载
		if (!Uri.parse(HttpManager.eYishengHtmlApi).getHost().equals(Uri.parse(url).getHost())) {
			mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			return true;
		}
		((Activity) mContext).runOnUiThread(new Runnable() {
			public void run() {
				// Same-host links are reloaded here with the current page URL as Referer.
				// Returning true stops the WebView's own load, which would lack the header.
				String refererUrl = view.getUrl();
				headerMap.put("Referer", refererUrl);
				view.loadUrl(url, headerMap);
			}
		});
		return true;
	}

	@Override
	public void onPageStarted(WebView view, final String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		Log.d("furuiweb", "start-----------" + url);
		// The dialog is built once and shown again for later pages.
		if (mProgressDialog == null) {
			mProgressDialog = ToastUtils.showToastDialogNoClose(mContext, mContext.getResources().getString(R.string.loading), 1,
					false);
		} else {
			mProgressDialog.show();
		}
		mTimeCount.start();
		// Each test lower-cases both sides, so matching ignores case. The login check comes first,
		// so a login URL never triggers a button message.
		if (url.toLowerCase().contains("/account/login".toLowerCase())) {
			new AlertDialog.Builder(mContext).setTitle(mContext.getResources().getString(R.string.app_name))
					.setMessage("\r\n您的登陆已经失效，为了您的账户安全，请您重新登陆。\r\n")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@SuppressLint("NewApi")
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							DoctorApplication.doctor.exitLogin((Activity) mContext);
						}
					}).show();
		} else if (url.toLowerCase().contains("/record/view".toLowerCase())
				|| url.toLowerCase().contains("/record/LivingHabit".toLowerCase())
				|| url.toLowerCase().contains("/ncd/showncdlist".toLowerCase())) {// 隐藏分享按钮
			mHandler.sendEmptyMessage(FuruiWebActivity.SHOW_EDIT_BUTTON);
		} else if (url.toLowerCase().contains("/ncdCase/caseItem".toLowerCase())
				|| url.toLowerCase().contains("/ncdCase/ncdItemRecord".toLowerCase())) {// 显示分享，显示删除
			mHandler.sendEmptyMessage(FuruiWebActivity.SHOW_ADD_BUTTON);
		} else if (url.toLowerCase().contains("/notification/view".toLowerCase())) {
			mHandler.sendEmptyMessage(FuruiWebActivity.SHOW_READ_ALL);
		}
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		// Pages outside the six patterns handled in onPageStarted get WHAT_HIDE_BUTTON, clearing
		// buttons a previous page showed; matching pages keep the ones shown at start.
		if (!url.toLowerCase().contains("/record/view".toLowerCase())
				&& !url.toLowerCase().contains("/notification/view".toLowerCase())
				&& !url.toLowerCase().contains("/record/LivingHabit".toLowerCase())
				&& !url.toLowerCase().contains("/ncd/showncdlist".toLowerCase())
				&& !url.toLowerCase().contains("/ncdCase/caseItem".toLowerCase())
				&& !url.toLowerCase().contains("/ncdCase/ncdItemRecord".toLowerCase())) {
			mHandler.sendEmptyMessage(FuruiWebActivity.WHAT_HIDE_BUTTON);
		}
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		super.onPageFinished(view, url);
		Log.d("furuiweb", "over-----------" + url);
	}

	@Override
	public void onLoadResource(WebView view, String url) {
		L.d("");
		super.onLoadResource(view, url);
	}

	@Override
	public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
		boolean rs = false;
		// Back moves through the page history and returns true so the WebView skips the key; with
		// no history, default handling applies.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && view.canGoBack()) {
			view.goBack();
			rs = true;
		} else {
			rs = super.shouldOverrideKeyEvent(view, event);
		}
		return rs;
	}

	public void close() {
		mTimeCount.cancel();
		mTimeCount = null;
	}

	private class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Dismisses only a dialog still on screen, covering loads that report neither finish
			// nor error within 30 seconds.
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {
		}

	}

}
