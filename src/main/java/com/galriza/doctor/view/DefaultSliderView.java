/*
 * Builds the page as a single ImageView: Fit stretches the picture with FIT_XY, Universal Image
 * Loader fetches mUrl into it, and a tap passes this page to the listener.
 */
package com.galriza.doctor.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 只有一张图片的轮播页，点击时回调 OnSliderClickListener
 */
public class DefaultSliderView extends BaseSliderView {

    public DefaultSliderView(Context context) {
        super(context);
    }

    @Override
    public View getView() {
        // Each call creates a new ImageView from the URL and scale type as they are now, so set
        // them before calling getView.
        ImageView image = new ImageView(mContext);
        if (mScaleType == ScaleType.Fit) image.setScaleType(ImageView.ScaleType.FIT_XY);
        image.setContentDescription(mUrl);
        // ImageLoader must already be initialised with a configuration, otherwise displayImage
        // throws IllegalStateException.
        ImageLoader.getInstance().displayImage(mUrl, image);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, so one set after getView still receives
                // clicks; with none set the tap is ignored.
                if (mOnSliderClickListener != null) {
                    mOnSliderClickListener.onSliderClick(DefaultSliderView.this);
                }
            }
        });
        return image;
    }
}
