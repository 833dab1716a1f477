/*
 * Reads the display density factor (1.0 at 160 dpi, 2.0 at 320 dpi) and the screen width in pixels
 * from the context's display metrics.
 */
package com.galriza.module.utils;

import android.content.Context;

/**
 * 屏幕尺寸
 */
public class ScreenUtil {

    public static float getScreenDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
