/*
 * Stores and reads string and boolean values in one private SharedPreferences file named after the
 * app's package. Every method opens that file from the first non-null context it gets and caches
 * it in a static field that later calls reuse, so the order of calls does not matter. A null
 * context makes the put methods do nothing and the get methods return fixed fallbacks instead of
 * stored values.
 */
package com.gartenix.lib.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 封装简单的配置信息存储与读取工具
 */
public class AppSettingsUtil {
    /**
     * Shared by all methods; stays null until a call passes a non-null context, then keeps that
     * file for the life of the process.
     */
    private static SharedPreferences preferences = null;

    /**
     * 存储数据
     *
     * @param mContext
     * @param key
     * @param value
     */
    public static void putString(Context mContext, String key,
                                 String value) {
        if (mContext != null) {
            if (preferences == null) {
                preferences = mContext.getSharedPreferences(
                        mContext.getPackageName(), Context.MODE_PRIVATE);
            }
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(key, value);
            // commit writes synchronously on the calling thread; its boolean result is ignored, so
            // a failed write is not reported.
            editor.commit();
        }
    }

    public static void putBoolean(Context mContext, String key,
                                  boolean value) {
        if (mContext != null) {
            if (preferences == null) {
                preferences = mContext.getSharedPreferences(
                        mContext.getPackageName(), Context.MODE_PRIVATE);
            }
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(key, value);
            editor.commit();
        }
    }

    /**
     * 读取数据
     *
     * @param context
     * @param key
     * @return
     */
    public static String getString(Context context, String key) {
        if (context == null) {
            return null;
        }
        if (preferences == null) {
            preferences = context.getSharedPreferences(
                    context.getPackageName(), Context.MODE_PRIVATE);
        }
        // A missing key yields the empty string, not null; null comes back only when context is
        // null.
        return preferences.getString(key, "");
    }

    /**
     * 读取数据
     *
     * @param context
     * @param key
     * @return
     */
    public static String getString(Context context, String key,
                                   String defValue) {
        if (context == null) {
            return null;
        }
        if (preferences == null) {
            preferences = context.getSharedPreferences(
                    context.getPackageName(), Context.MODE_PRIVATE);
        }
        return preferences.getString(key, defValue);
    }

    /**
     * 读取数据
     *
     * @param context
     * @param key
     * @return
     */
    public static boolean getBoolean(Context context, String key) {
        // 默认返回true
        if (context != null) {
            if (preferences == null) {
                preferences = context.getSharedPreferences(
                        context.getPackageName(), Context.MODE_PRIVATE);
            }
            // Missing keys read as true, and the null-context path below also yields true.
            return preferences.getBoolean(key, true);
        }
        return true;
    }

    /**
     * 读取数据
     *
     * @param context
     * @param key
     * @return
     */
    public static boolean getBoolean(Context context, String key,
                                     boolean defValue) {
        // With a null context this returns true, not defValue; for example getBoolean(null, "k",
        // false) gives true.
        if (context == null) {
            return true;
        }
        if (preferences == null) {
            preferences = context.getSharedPreferences(
                    context.getPackageName(), Context.MODE_PRIVATE);
        }
        return preferences.getBoolean(key, defValue);
    }
}
