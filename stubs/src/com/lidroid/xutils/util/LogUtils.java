/* Stand-in for xUtils' LogUtils (not served by any registry): writes to android.util.Log. */
package com.lidroid.xutils.util;

public class LogUtils {
    public static void e(String msg) {
        android.util.Log.e("xUtils", msg);
    }
}
