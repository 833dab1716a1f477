/*
 * Static bitmap helpers: decode a file with BitmapFactory, save as JPEG after creating the parent
 * folders, and crop to a circle with a 2 px ring. saveBitmap returns false for a null bitmap or an
 * I/O error, and otherwise returns the result of compress.
 */
package com.gartenix.lib.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具：读取、保存、圆形头像
 */
public class ImageUtil {

    public static Bitmap createBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    public static boolean saveBitmap(Bitmap bitmap, String path) {
        return saveBitmap(bitmap, path, false);
    }

    /**
     * @param compress true 以较低质量压缩保存
     */
    public static boolean saveBitmap(Bitmap bitmap, String path, boolean compress) {
        // A null bitmap returns false before any file or folder is created.
        if (bitmap == null) return false;
        File file = new File(path);
        if (file.getParentFile() != null) file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Always JPEG, at quality 100 or, when compress is true, 60; try-with-resources closes
            // the stream.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, compress ? 60 : 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 裁成圆形，带2px边框
     *
     * @param radius 半径
     * @param borderColor 边框颜色
     */
    public static Bitmap toRoundBitmapWithBorder(Bitmap bitmap, int radius, int borderColor) {
        // The output side equals the diameter, so radius 40 gives an 80×80 bitmap.
        int size = radius * 2;
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        RectF rect = new RectF(0, 0, size, size);
        canvas.drawOval(rect, paint);
        // The oval drawn first acts as a mask: SRC_IN keeps source pixels only where the oval was
        // painted.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // A null source rect scales the whole bitmap into the square, stretching it if it is not
        // square.
        canvas.drawBitmap(bitmap, null, new Rect(0, 0, size, size), paint);
        Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
        border.setStyle(Paint.Style.STROKE);
        border.setStrokeWidth(2);
        border.setColor(borderColor);
        // Radius minus one with a 2 px stroke keeps the ring inside the bitmap: for radius 40 the
        // stroke covers 38 to 40.
        canvas.drawCircle(radius, radius, radius - 1, border);
        return output;
    }
}
