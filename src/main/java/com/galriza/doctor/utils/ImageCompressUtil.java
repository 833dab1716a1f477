/*
 * Loads an image downsampled by a power of two so its longer side is at most MAX_SIDE, and saves
 * that copy as compress_<name> beside the source. getimage first decodes only the bounds to pick
 * the sample size, then decodes the pixels; getCompressImage hands the bitmap to
 * ImageUtil.saveBitmap and falls back to the source path when decoding or saving fails.
 */
package com.galriza.doctor.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.gartenix.lib.util.ImageUtil;

import java.io.File;

/**
 * 图片压缩：长边不超过 MAX_SIDE 像素
 */
public class ImageCompressUtil {
    private static final int MAX_SIDE = 1024;

    /** 按比例缩小读取图片 */
    public static Bitmap getimage(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles until the longer side fits: a 4000 by 3000 photo gives 4000, 2000, then 1000, so
        // sample is 4 and the bitmap is about 1000 by 750. If the bounds could not be read,
        // outWidth and outHeight are -1 and sample stays 1.
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * 压缩后存为同目录下的新文件
     *
     * @return 压缩后的文件路径，读取失败时为原路径
     */
    public static String getCompressImage(String path) {
        Bitmap bitmap = getimage(path);
        // A null bitmap means the file could not be decoded.
        if (bitmap == null) return path;
        File source = new File(path);
        String target = new File(source.getParentFile(), "compress_" + source.getName()).getAbsolutePath();
        return ImageUtil.saveBitmap(bitmap, target, true) ? target : path;
    }
}
