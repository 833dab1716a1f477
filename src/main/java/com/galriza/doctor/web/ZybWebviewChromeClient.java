/*
 * Routes page titles to the hosting screen's handler and shows JavaScript alert() and confirm() as
 * native dialogs that cannot be dismissed without a button.
 */
package com.galriza.doctor.web;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.galriza.doctor.activities.FuruiWebActivity;

public class ZybWebviewChromeClient extends WebChromeClient {

	private Context mContext;
	
	private Handler mHandler;
	
	public ZybWebviewChromeClient(WebView view, Handler mHandler) {
		this.mContext = view.getContext();
		this.mHandler = mHandler;
	}

	@Override
	public void onReceivedTitle(WebView view, String title) {
		super.onReceivedTitle(view, title);
		// The title arrives as msg.obj under FuruiWebActivity.WHAT_SHOW_TITLE for the handler to
		// display.
		Message msg = new Message();
		msg.obj = title;
		msg.what = FuruiWebActivity.WHAT_SHOW_TITLE;
		mHandler.sendMessage(msg);
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message,
			final JsResult result) {
		// The page's script waits until result is resolved, so the dialog is not cancelable and
		// its only button resolves it. Returning true tells the WebView not to show its own
		// dialog.
		new AlertDialog.Builder(mContext)
				.setMessage(message)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						result.cancel();
					}
				}).setCancelable(false).show();
		return true;
	}
	@Override
	public boolean onJsConfirm(WebView view, String url, String message,
			final JsResult result) {
		new AlertDialog.Builder(mContext).setMessage(message).setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// confirm() in the page returns true here and false from the cancel
						// button.
						result.confirm();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						result.cancel();
						dialog.dismiss();
					}
				}).setCancelable(false).show();
		return true;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		super.onProgressChanged(view, newProgress);
	}

}
