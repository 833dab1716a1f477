package com.galriza.doctor.view;

import android.support.v4.view.ViewPager;

/**
 * An indicator that follows the pages of a bound ViewPager.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {

	/**
	 * Bind the indicator to a ViewPager.
	 * 
	 * @param view
	 */
	public void setViewPager(ViewPager view);

	/**
	 * Bind the indicator to a ViewPager.
	 * 
	 * @param view
	 * @param initialPosition
	 */
	public void setViewPager(ViewPager view, int initialPosition);

	/**
	 * <p>
	 * Set the current page of both the ViewPager and indicator.
	 * </p>
	 * 
	 * <p>
	 * This <strong>must</strong> be used if you need to set the page before the views are drawn on screen (e.g., default start page).
	 * </p>
	 * 
	 * @param item
	 */
	public void setCurrentItem(int item);

	/**
	 * <p>
	 * Set a page change listener which will receive forwarded events.
	 * </p>
	 * 
	 * @param listener
	 */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

	/**
	 * <p>
	 * Notify the indicator that the fragment list has changed.
	 * </p>
	 */
	public void notifyDataSetChanged();

	/**
	 * Styles an indicator can take. Nothing here selects or draws them; that lies with the
	 * implementing view.
	 */
	public static enum IndicatorType {
		DEFAULT, ANIM_LINE, ANIM_CIRCLE
	}
}
