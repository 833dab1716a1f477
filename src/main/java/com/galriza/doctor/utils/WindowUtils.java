/*
 * Changes the window alpha by reading the layout params, editing alpha and writing them back; 1.0
 * is opaque.
 */
package com.galriza.doctor.utils;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Window 工具类
 *
 */
public class WindowUtils {

    
	// 设置窗口透明度
	public static void setWindowAlpha(float apla,Activity activity)
	{

		WindowManager.LayoutParams lp = activity.getWindow()
				.getAttributes();
		lp.alpha = apla;
		activity.getWindow().setAttributes(lp);
	}

}
