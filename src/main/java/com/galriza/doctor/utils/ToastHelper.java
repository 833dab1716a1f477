/*
 * Shows toasts through a context stored by init; both overloads throw RuntimeException until init
 * has run. SHOW_TIME is passed as the duration, and its default of 0 equals Toast.LENGTH_SHORT.
 */
package com.galriza.doctor.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示框工具类
 */
public class ToastHelper {
	private static Context mContext;
	public static int SHOW_TIME = 0;
	public static void init(Context context) {
		mContext=context;
	}
	public static void showToastWithString(String msg) {
		if (mContext == null) {
			throw new RuntimeException("ToastHelper must init");
		}
		Toast.makeText(mContext, msg, SHOW_TIME).show();
	}
	public static void showToastWithString(int id) {
		if (mContext == null) {
			throw new RuntimeException("ToastHelper must init");
		}
		Toast.makeText(mContext, id, SHOW_TIME).show();
	}
}
