package com.renvovan.rainbowchat.widgt;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager that swaps the X and Y axes of input MotionEvents.
 */
public class MyVerticalViewPager extends ViewPager {

	public MyVerticalViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);

		setPageTransformer(false, new DefaultTransformer());
	}

	/**
	 * Swaps the X and Y coordinates of your touch event.
	 */
	private MotionEvent swapAxes(MotionEvent ev) {
		// Scaling keeps the point proportional, so a vertical drag reads as a horizontal one.
		float width = getWidth();
		float height = getHeight();

		float swappedX = (ev.getY() / height) * width;
		float swappedY = (ev.getX() / width) * height;

		ev.setLocation(swappedX, swappedY);

		return ev;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean intercepted = super.onInterceptTouchEvent(swapAxes(ev));
		// Swapping twice restores the original coordinates, as ev was changed in place.
		swapAxes(ev); // return touch coordinates to original reference frame for any child views
		return intercepted;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return super.onTouchEvent(swapAxes(ev));
	}
}
