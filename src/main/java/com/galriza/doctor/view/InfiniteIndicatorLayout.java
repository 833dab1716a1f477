/*
 * A frame layout with a ViewPager over a row of dot TextViews, one dot per slider added; the pager
 * adapter reads straight from mSliders, and the page listener recolors the dots. Auto-scroll posts
 * mScroll on a main-looper Handler every INTERVAL, moving one page forward and wrapping from the
 * last page to the first. Detaching cancels the pending post, and reattaching restarts it if
 * startAutoScroll has been called; mAutoScroll is never reset in this class.
 */
package com.galriza.doctor.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galriza.doctor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 循环轮播：ViewPager + 页码指示点，自动翻页
 */
public class InfiniteIndicatorLayout extends FrameLayout {
    /**
     * The only value; setIndicatorPosition moves the dots to bottom-right whatever value is
     * passed.
     */
    public enum IndicatorPosition { Right_Bottom }

    /**
     * Milliseconds between page advances, and also the delay before the first advance.
     */
    private static final long INTERVAL = 3000;
    private final List<BaseSliderView> mSliders = new ArrayList<>();
    private final ViewPager mPager;
    private final LinearLayout mIndicator;
    /**
     * Bound to the main looper, so mScroll changes the pager on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mAutoScroll;
    private final Runnable mScroll = new Runnable() {
        @Override
        public void run() {
            if (!mSliders.isEmpty()) {
                // The page index wraps with modulo: with 3 sliders on page 2, (2+1)%3 = 0 scrolls
                // back to the first page. With no sliders it skips the move but still reposts
                // itself.
                mPager.setCurrentItem((mPager.getCurrentItem() + 1) % mSliders.size(), true);
            }
            mHandler.postDelayed(this, INTERVAL);
        }
    };

    public InfiniteIndicatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPager = new ViewPager(context);
        // Android needs a view id to save and restore the pager's state.
        mPager.setId(R.id.view_pager);
        addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mIndicator = new LinearLayout(context);
        addView(mIndicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        mPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mSliders.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as its key, so identity comparison
                // is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View view = mSliders.get(position).getView();
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndicator(position);
            }
        });
    }

    public void addSlider(BaseSliderView slider) {
        mSliders.add(slider);
        TextView dot = new TextView(getContext());
        dot.setText("●");
        mIndicator.addView(dot);
        // The adapter is notified before the dots are recolored, so the new dot is included; the
        // first slider added lights dot 0.
        mPager.getAdapter().notifyDataSetChanged();
        showIndicator(mPager.getCurrentItem());
    }

    public void setIndicatorPosition(IndicatorPosition position) {
        ((LayoutParams) mIndicator.getLayoutParams()).gravity = Gravity.BOTTOM | Gravity.RIGHT;
        mIndicator.requestLayout();
    }

    public void startAutoScroll() {
        mAutoScroll = true;
        // Removing the pending post first stops repeated calls from stacking timers, which would
        // speed up scrolling.
        mHandler.removeCallbacks(mScroll);
        mHandler.postDelayed(mScroll, INTERVAL);
    }

    /** 离开窗口时停止自动翻页，回到窗口时继续 */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mAutoScroll) {
            startAutoScroll();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the timer while the view is off screen.
        mHandler.removeCallbacks(mScroll);
    }

    private void showIndicator(int current) {
        for (int i = 0; i < mIndicator.getChildCount(); i++) {
            ((TextView) mIndicator.getChildAt(i)).setTextColor(i == current ? 0xffffffff : 0x80ffffff);
        }
    }
}
