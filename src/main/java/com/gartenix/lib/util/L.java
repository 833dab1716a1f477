/*
 * Writes debug and error logs under one fixed tag; String.valueOf turns a null message into the
 * text null.
 */
package com.gartenix.lib.util;

import android.util.Log;

/**
 * 日志工具
 */
public class L {
    private static final String TAG = "gartenix";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
