/* Stand-in for Umeng analytics (not served by any registry): records nothing. */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    public static void openActivityDurationTrack(boolean track) {}

    public static void updateOnlineConfig(Context context) {}

    public static void onPageStart(String page) {}

    public static void onPageEnd(String page) {}

    public static void onResume(Context context) {}

    public static void onPause(Context context) {}
}
