/*
 * Handles Universal Image Loader callbacks for one request and draws the result into the ImageView
 * stored on this listener, not the view passed to each callback. A finished bitmap is scaled to
 * desWidth by desHeight, made round when style equals CIRCLE, and set on that view. A failure, or
 * a cancel without reload, sets the defaultRes resource instead. A cancel with isReload set
 * requests the same URI again with this same listener and options.
 */
package com.gartenix.lib.util;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

/**
 * 一个基本的图片异步请求的Lisener
 */
@SuppressWarnings("ALL")
public class BaseImageLoadLisener implements ImageLoadingListener {
    public final static String TAG = BaseImageLoadLisener.class
            .getSimpleName();

    public static int RECT = 1;
    public static int CIRCLE = 2;

    private ImageView mImageView;
    private ImageLoader mImageLoad;
    private boolean isReload = false;
    /**
     * Target size of the scaled bitmap in pixels, 96 by 96 unless changed before loading
     * completes.
     */
    private int desWidth = 96;
    private int desHeight = 96;
    private int defaultRes;
    private int style;
    private DisplayImageOptions options;

    @Deprecated
    public BaseImageLoadLisener(ImageView mImageView, String userId,
                                boolean isReload, ImageLoader mImageLoad, DisplayImageOptions options, int style, int defaultRes) {
        this.mImageView = mImageView;
        this.isReload = isReload;
        this.options = options;
        this.mImageLoad = mImageLoad;
        this.style = style;
        this.defaultRes = defaultRes;
    }

    /**
     * Leaves the image view null, style 0 and defaultRes 0, so setmImageView must be called before
     * a callback arrives or the callbacks only log.
     */
    public BaseImageLoadLisener(ImageLoader mImageLoad, DisplayImageOptions options) {
        this.mImageLoad = mImageLoad;
        this.options = options;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
        L.d("onLoadingCancelled onStart");
        // An empty URI is only logged; loading is not stopped here.
        if (TextUtils.isEmpty(imageUri)) {
            L.e("uri is null");
        }
    }

    @Override
    public void onLoadingFailed(String imageUri, View view,
                                FailReason failReason) {
        L.d("onLoadingCancelled failed");

        if (mImageView != null) {
            L.d("onLoadingCancelled load default bitmap");
            mImageView.setImageResource(defaultRes);
        } else {
            L.e("image view is null");
        }
    }

    @Override
    public void onLoadingComplete(String imageUri, View view,
                                  Bitmap loadedImage) {
        if (mImageView == null) {
            L.e("image view is null");
        } else if (loadedImage == null) {
            L.e("bitmap is null");
        } else {
            // Scales to exactly desWidth by desHeight without filtering and without keeping the
            // aspect ratio; with the defaults a 200x300 image becomes 96x96.
            Bitmap btm = Bitmap.createScaledBitmap(loadedImage, desWidth, desHeight, false);
            Bitmap btm1 = btm;
            if (style == CIRCLE) {
                // Uses half the scaled width as the radius, 48 for the default 96-pixel width.
                btm1 = ImageUtil.toRoundBitmapWithBorder(btm, btm.getWidth() / 2, -1);
            }
            // Recycles the scaled copy only when rounding produced a separate bitmap and scaling
            // did not hand back the loader's own bitmap, which createScaledBitmap does when the
            // size already matches.
            if (btm != btm1 && btm != loadedImage) {
                btm.recycle();
            }
            mImageView.setImageBitmap(null);
            mImageView.setImageBitmap(btm1);
        }
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        L.d("onLoadingCancelled failed");
        if (isReload) {
            L.d("onLoadingCancelled reload");
            // Each later cancel repeats the request, so it keeps retrying as long as isReload
            // stays true.
            mImageLoad.loadImage(imageUri, options, this);
        } else if (mImageView != null) {
            mImageView.setImageResource(defaultRes);
        }
    }

    public ImageView getmImageView() {
        return mImageView;
    }

    public void setmImageView(ImageView mImageView) {
        this.mImageView = mImageView;
    }

    public boolean isReload() {
        return isReload;
    }

    public void setReload(boolean isReload) {
        this.isReload = isReload;
    }

    public int getDesWidth() {
        return desWidth;
    }

    public void setDesWidth(int desWidth) {
        this.desWidth = desWidth;
    }

    public int getDesHeight() {
        return desHeight;
    }

    public void setDesHeight(int desHeight) {
        this.desHeight = desHeight;
    }

    public int getDefaultRes() {
        return defaultRes;
    }

    public void setDefaultRes(int defaultRes) {
        this.defaultRes = defaultRes;
    }
}
