/*
 * Stateless static helpers: the running process's name, a cache folder path, grouping card digits
 * in fours and two-colour text.
 */
package com.galriza.doctor.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import java.io.File;

/**
 * 常用工具
 */
public class Utils {

    /** 当前进程名 */
    public static String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningAppProcesses can return null, so it is checked before iterating; the list is
        // fetched a second time for the loop.
        if (am != null && am.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                // The entry whose pid matches this process gives its name, which tells the app's
                // processes apart.
                if (info.pid == pid) return info.processName;
            }
        }
        // Fallback when no entry matches: the application's default process name from its
        // ApplicationInfo.
        return context.getApplicationInfo().processName;
    }

    /** 外部缓存目录（不可用时为内部缓存） */
    public static String getSDCardCachePath(Context context) {
        // getExternalCacheDir returns null when external storage is unavailable, so the internal
        // cache folder is used then.
        File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        // The trailing separator lets callers append a file name directly.
        return dir.getAbsolutePath() + File.separator;
    }

    /** 银行卡号每4位用 separator 分隔 */
    public static String formatBankCardString(String number, String separator) {
        StringBuilder sb = new StringBuilder();
        // Steps through the string four characters at a time; for example 6222021234567 with a
        // space gives 6222 0212 3456 7, and an empty string gives an empty result.
        for (int i = 0; i < number.length(); i += 4) {
            if (i > 0) sb.append(separator);
            // Math.min keeps the last group short rather than reading past the end.
            sb.append(number, i, Math.min(i + 4, number.length()));
        }
        return sb.toString();
    }

    /** 文字用 color，[start, end) 段用 highlightColor */
    public static SpannableString setColorText(String text, String color, String highlightColor, int start, int end) {
        SpannableString span = new SpannableString(text);
        // Color.parseColor throws IllegalArgumentException for a colour string it does not
        // recognise, such as a malformed #RRGGBB.
        span.setSpan(new ForegroundColorSpan(Color.parseColor(color)), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // start and end must satisfy 0 <= start <= end <= text.length(), or setSpan throws
        // IndexOutOfBoundsException.
        span.setSpan(new ForegroundColorSpan(Color.parseColor(highlightColor)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }
}
