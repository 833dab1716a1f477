/*
 * Static wrapper over one private SharedPreferences file; every method throws NullPointerException
 * before init.
 */
package com.gartenix.lib.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 键值存储（SharedPreferences "value_storage"），使用前在Application中 init
 */
public class ValueStorage {
    private static SharedPreferences sp;

    public static void init(Context context) {
        sp = context.getSharedPreferences("value_storage", Context.MODE_PRIVATE);
    }

    public static void put(String key, String value) {
        // commit writes to disk synchronously, blocking the caller until done; its success result
        // is ignored.
        sp.edit().putString(key, value).commit();
    }

    public static void put(String key, boolean value) {
        sp.edit().putBoolean(key, value).commit();
    }

    public static String getString(String key) {
        // Null when the key is missing; reading a key stored as a boolean throws
        // ClassCastException.
        return sp.getString(key, null);
    }

    public static String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }
}
