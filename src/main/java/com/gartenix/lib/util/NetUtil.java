/*
 * Both queries read the active network from ConnectivityManager; a missing service or no active
 * network counts as offline, giving false and -1.
 */
package com.gartenix.lib.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class NetUtil {

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        // isConnected is false while a network is still connecting, so only a usable link counts.
        return info != null && info.isConnected();
    }

    /**
     * @return 当前网络类型（ConnectivityManager.TYPE_WIFI 为1），无网络为 -1
     */
    public static int getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Returns a ConnectivityManager type constant, for example TYPE_MOBILE 0 or TYPE_WIFI 1.
        return info == null ? -1 : info.getType();
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
