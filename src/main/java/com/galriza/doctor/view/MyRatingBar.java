/*
 * Horizontal five-star rating control built from ImageViews. The constructor adds the stars,
 * onMeasure records the bar's screen x and a per-star slice width, and the onTouch listener turns
 * raw touch x into a 0–5 value through changeProgress. setProgress swaps each star between the
 * normal and selected drawables and reports the value to an optional OnProgressChangeListener,
 * calling test() before progressChanged(). Touches are handled only once setOnTouchListener has
 * been called, because that is the only place onTouch is attached. changeProgress also needs a
 * measure pass first so that mleft and childViewWidth are set.
 */
package com.galriza.doctor.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galriza.doctor.R;

public class MyRatingBar extends LinearLayout {
	/**
	 * Read by init and onMeasure; setProgress indexes children 0 to 4 directly, so it assumes
	 * exactly five stars.
	 */
	private int mStarNum = 5; // 总共多少个ImageView
	private int progress; // 进度
	/**
	 * Left margin in raw pixels placed before every star except the first, so the gaps sit only
	 * between stars.
	 */
	private int mStar_padding = 12; // 星星之间的距离

	private int mOrientation = 0;

	private OnProgressChangeListener mListener;

	public MyRatingBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 0 is LinearLayout.HORIZONTAL, which lays the stars out left to right as the x ranges in
		// changeProgress expect.
		setOrientation(mOrientation);
		init();
	}

	private void init() {
		for (int i = 0; i < mStarNum; i++) {
			ImageView img = new ImageView(getContext());

			if (i != 0) {
				LayoutParams mp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				mp.setMargins(mStar_padding, 0, 0, 0);
				img.setLayoutParams(mp);
			}

			img.setImageResource(R.drawable.ratingbar_normal);
			img.setScaleType(ImageView.ScaleType.CENTER);
			addView(img, i);
		}
		invalidate();
	}

	private int childViewWidth;
	private int width;
	private int height;

	@SuppressLint("NewApi")
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		Log.d("MyRatingBar", getWidth() + "   " + getHeight());
		width = getMeasuredWidth();
		height = getMeasuredHeight();

		// The whole measured width is split evenly, margins included, rather than taking one
		// star's image width; e.g. 500 px gives a 100 px slice per star.
		childViewWidth = width / mStarNum;
		Log.d("MyRatingBar", childViewWidth + "");

		int[] location = new int[2];

		// Screen coordinates, matching event.getRawX() in onTouch, so both sides of the
		// comparisons in changeProgress share one origin.
		getLocationOnScreen(location);
		Log.d("MyRatingBar", location[0] + "   " + location[1]);

		mleft = location[0];
	}

	@Override
	public void setOnTouchListener(OnTouchListener l) {
		// the supplied listener is ignored; the bar always uses its own touch handling
		super.setOnTouchListener(onTouch);
	}

	private int mleft;

	/**
	 * Only 0 to 5 match a case; any other value neither notifies the listener nor changes a star.
	 * The listener fires on every matching call, even when the value is unchanged.
	 */
	public void setProgress(int progress) {
		switch (progress) {
		case 0:
			if (mListener != null) {
				mListener.test();
				mListener.progressChanged(0);
			}
			((ImageView) getChildAt(0)).setImageResource(R.drawable.ratingbar_normal);
			((ImageView) getChildAt(1)).setImageResource(R.drawable.ratingbar_normal);
			((ImageView) getChildAt(2)).setImageResource(R.drawable.ratingbar_normal);
			((ImageView) getChildAt(3)).setImageResource(R.drawable.ratingbar_normal);
			((ImageView) getChildAt(4)).setImageResource(R.drawable.ratingbar_normal);
			break;
		case 1:
			if (mListener != null) {
				mListener.test();
				mListener.progressChanged(1);
			}
			((ImageView) getChildAt(0)).setImageResource(R.drawable.ratingbar_selected);
			((ImageView) getChildAt(1)).setImageResource(R.drawable.ratingbar_normal);
			((ImageView) getChildAt(2)).setImageResource(R.drawable.ratingbar_normal);
			((ImageView) getChildAt(3)).setImageResource(R.drawable.ratingbar_normal);
			((ImageView) getChildAt(4)).setImageResource(R.drawable.ratingbar_normal);
			break;
		case 2:
			if (mListener != null) {
				mListener.test();
				mListener.progressChanged(2);
			}
			((ImageView) getChildAt(0)).setImageResource(R.drawable.ratingbar_selected);
			((ImageView) getChildAt(1)).setImageResource(R.drawable.ratingbar_selected);
			((ImageView) getChildAt(2)).setImageResource(R.drawable.ratingbar_normal);
			((ImageView) getChildAt(3)).setImageResource(R.drawable.ratingbar_normal);
			((ImageView) getChildAt(4)).setImageResource(R.drawable.ratingbar_normal);
			break;
		case 3:
			if (mListener != null) {
				mListener.test();
				mListener.progressChanged(3);
			}
			((ImageView) getChildAt(0)).setImageResource(R.drawable.ratingbar_selected);
			((ImageView) getChildAt(1)).setImageResource(R.drawable.ratingbar_selected);
			((ImageView) getChildAt(2)).setImageResource(R.drawable.ratingbar_selected);
			((ImageView) getChildAt(3)).setImageResource(R.drawable.ratingbar_normal);
			((ImageView) getChildAt(4)).setImageResource(R.drawable.ratingbar_normal);
			break;
		case 4:
			if (mListener != null) {
				mListener.test();
				mListener.progressChanged(4);
			}
			((ImageView) getChildAt(0)).setImageResource(R.drawable.ratingbar_selected);
			((ImageView) getChildAt(1)).setImageResource(R.drawable.ratingbar_selected);
			((ImageView) getChildAt(2)).setImageResource(R.drawable.ratingbar_selected);
			((ImageView) getChildAt(3)).setImageResource(R.drawable.ratingbar_selected);
			((ImageView) getChildAt(4)).setImageResource(R.drawable.ratingbar_normal);
			break;
		case 5:
			if (mListener != null) {
				mListener.test();
				mListener.progressChanged(5);
			}
			((ImageView) getChildAt(0)).setImageResource(R.drawable.ratingbar_selected);
			((ImageView) getChildAt(1)).setImageResource(R.drawable.ratingbar_selected);
			((ImageView) getChildAt(2)).setImageResource(R.drawable.ratingbar_selected);
			((ImageView) getChildAt(3)).setImageResource(R.drawable.ratingbar_selected);
			((ImageView) getChildAt(4)).setImageResource(R.drawable.ratingbar_selected);
			break;

		}

	}

	public OnTouchListener onTouch = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				changeProgress(event.getRawX());
				Log.d("MyRatingBar", "down-------------------" + event.getX());
				break;
			case MotionEvent.ACTION_MOVE:
				changeProgress(event.getRawX());
				Log.d("MyRatingBar", "move-------------------" + event.getX());
				break;

			}
			// Consumes every event so the ACTION_MOVE stream keeps arriving and dragging updates
			// the rating continuously.
			return true;
		}
	};

	/**
	 * Star k is chosen when x lies past the first quarter of its slice and before the slice ends.
	 * With mleft 20 and childViewWidth 100, x 150 falls in (145, 220) and gives 2. x 130 lands in
	 * star 2's first quarter, matches nothing and leaves the rating as it was. x below 45 gives 0,
	 * and x at or past 520 changes nothing. childViewWidth / 4 is integer division.
	 */
	public void changeProgress(float x) {

		if (x > mleft + childViewWidth / 4 && x < mleft + childViewWidth) {
			setProgress(1);
		} else if (x > mleft + childViewWidth + childViewWidth / 4 && x < mleft + childViewWidth * 2) {
			setProgress(2);
		} else if (x > mleft + childViewWidth * 2 + childViewWidth / 4 && x < mleft + childViewWidth * 3) {
			setProgress(3);
		} else if (x > mleft + childViewWidth * 3 + childViewWidth / 4 && x < mleft + childViewWidth * 4) {
			setProgress(4);
		} else if (x > mleft + childViewWidth * 4 + childViewWidth / 4 && x < mleft + childViewWidth * 5) {
			setProgress(5);
		} else if (x < mleft + childViewWidth / 4) {
			setProgress(0);
		}

	}

	private static final int SMALL = 1;
	private static final int MIDDLE = 2;
	private static final int LARGE = 3;

	public void setOnProgressChangeListener(OnProgressChangeListener listener) {
		mListener = listener;
	}

	public interface OnProgressChangeListener {
		public void progressChanged(int progress);

		public void test();
	}
}
