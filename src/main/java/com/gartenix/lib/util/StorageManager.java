/*
 * Returns a named subfolder of the cache directory, external when available; mkdirs creates
 * missing parents, and the path is returned whether or not creation succeeded.
 */
package com.gartenix.lib.util;

import android.content.Context;

import java.io.File;

/**
 * 缓存目录
 */
public class StorageManager {

    /** 应用缓存目录下的子目录（不存在则创建），外部存储不可用时用内部缓存 */
    public static String getCachedFolder(Context context, String name) {
        File root = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        File dir = new File(root, name);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
