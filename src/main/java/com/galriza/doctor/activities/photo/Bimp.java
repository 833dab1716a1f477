/*
 * Decodes an image with ImageCompressUtil.getimage and saves the result into the app cache
 * directory as "upload_" plus the source file name, returning the new path. A failure to decode or
 * to save is reported as an IOException, so callers never get a path to a file that was not
 * written.
 */
package com.galriza.doctor.activities.photo;

import android.content.Context;
import android.graphics.Bitmap;

import com.galriza.doctor.utils.ImageCompressUtil;
import com.gartenix.lib.util.ImageUtil;

import java.io.File;
import java.io.IOException;

/**
 * 待上传图片的压缩
 */
public class Bimp {

    /**
     * 压缩图片到应用缓存目录
     *
     * @return 压缩后的文件路径
     */
    public static String compressImage(Context context, String path) throws IOException {
        Bitmap bitmap = ImageCompressUtil.getimage(path);
        if (bitmap == null) {
            throw new IOException("cannot read image " + path);
        }
        // Sources with the same file name map to the same target path, even if they come from
        // different folders.
        String target = new File(context.getCacheDir(), "upload_" + new File(path).getName()).getAbsolutePath();
        if (!ImageUtil.saveBitmap(bitmap, target, true)) {
            throw new IOException("cannot write image " + target);
        }
        return target;
    }
}
