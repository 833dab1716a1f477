package com.galriza.doctor.view;

/**
 * Wheel scrolled listener interface.
 * <p>
 * The onScrollingStarted() method is called when the wheel starts its auto scrolling.
 * <p>
 * The onScrollingFinished() method is called when the wheel ends its auto scrolling
 *
 */
public interface OnWheelScrollListener {

	/**
	 * Callback method to be invoked when scrolling started.
	 * 
	 */
	void onScrollingStarted(WheelView wheel);

	/**
	 * Callback method to be invoked when scrolling ended.
	 * 
	 */
	void onScrollingFinished(WheelView wheel);
}
