/*
 * Holds a base path on external storage and copies an image file into a folder under a time-based
 * name, returning where the copy went.
 */
package com.galriza.doctor.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 外部存储上的应用目录与文件
 */
public class FileUtils {
    /**
     * Built once when the class loads and ends with a separator, so callers can append names
     * directly.
     */
    public static String SDPATH = Environment.getExternalStorageDirectory() + File.separator + "ZhongYiBang" + File.separator;

    public static void createFileDir(String dir) {
        new File(dir).mkdirs();
    }

    /**
     * 把图片复制到目录下的新文件
     *
     * @return 新文件路径
     */
    public static String newImagePath(Context context, String path, String dir) throws IOException {
        // The name is the current time in milliseconds, for example 1500000000000.jpg; dir must
        // already exist (createFileDir makes it), or opening the output throws
        // FileNotFoundException.
        File target = new File(dir, System.currentTimeMillis() + ".jpg");
        // Try-with-resources closes both streams even when a read or write throws, and the
        // IOException reaches the caller.
        try (InputStream in = new FileInputStream(path); OutputStream out = new FileOutputStream(target)) {
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        }
        return target.getAbsolutePath();
    }
}
