/*
 * Base for one carousel page: chained setters that return this record the image URL, scale type
 * and click listener, a per-page Bundle carries caller data, and subclasses turn these fields into
 * a View in getView.
 */
package com.galriza.doctor.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

/**
 * 轮播图的一页：图片地址、缩放方式、点击回调和附带数据
 */
public abstract class BaseSliderView {
    /**
     * Fit is the only scale type and also the default.
     */
    public enum ScaleType { Fit }

    public interface OnSliderClickListener {
        void onSliderClick(BaseSliderView slider);
    }

    protected final Context mContext;
    /**
     * Created once per page and returned as the same instance by getBundle, so callers store
     * values by putting into it directly.
     */
    private final Bundle mBundle = new Bundle();
    protected String mUrl;
    protected ScaleType mScaleType = ScaleType.Fit;
    protected OnSliderClickListener mOnSliderClickListener;

    protected BaseSliderView(Context context) {
        mContext = context;
    }

    /**
     * The setters return BaseSliderView, so a chain started on a subclass ends typed as the base
     * class.
     */
    public BaseSliderView image(String url) {
        mUrl = url;
        return this;
    }

    public BaseSliderView setScaleType(ScaleType type) {
        mScaleType = type;
        return this;
    }

    public BaseSliderView setOnSliderClickListener(OnSliderClickListener listener) {
        mOnSliderClickListener = listener;
        return this;
    }

    public Bundle getBundle() {
        return mBundle;
    }

    /** 这一页的视图 */
    public abstract View getView();
}
