/*
 * init stores the context's DisplayMetrics in a public static field, which stays null until init
 * runs.
 */
package com.gartenix.lib.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕参数
 */
public class DisplayUtil {
    public static DisplayMetrics metrics;

    public static void init(Context context) {
        metrics = context.getResources().getDisplayMetrics();
    }
}
