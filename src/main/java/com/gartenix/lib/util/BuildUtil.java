/*
 * Reads the app's own PackageInfo once in init and serves its version code and name; the getters
 * throw NullPointerException before init. NameNotFoundException is rethrown as
 * IllegalStateException, since the app's own package is expected to be found.
 */
package com.gartenix.lib.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 应用版本信息
 */
public class BuildUtil {
    private static PackageInfo packageInfo;

    public static void init(Context context) {
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static int getAppVersionCode() {
        return packageInfo.versionCode;
    }

    public static String getAppVersionName() {
        return packageInfo.versionName;
    }
}
