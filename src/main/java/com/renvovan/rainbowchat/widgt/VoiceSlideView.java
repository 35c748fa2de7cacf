/*
 * Moves a plain view along with the finger. The touch-down point is saved in the view's own
 * coordinates, and each move shifts the view by how far the finger has travelled from that point.
 */
package com.renvovan.rainbowchat.widgt;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class VoiceSlideView extends View
{
	private int downX;
	private int downY;

	public VoiceSlideView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	/**
	 * 重写触屏事件
	 */
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		int moveX = (int)event.getX();
		int moveY = (int)event.getY();
		switch (event.getAction())
		{

			case MotionEvent.ACTION_DOWN:
				downX = moveX;
				downY = moveY;
				break;
			case MotionEvent.ACTION_MOVE:	
				// Because the view follows the finger, the down point stays under it, so each
				// delta is the step since the last move; for example, down at (10, 10) then a move
				// to (15, 12) shifts the view 5 right and 2 down.
				int dX = moveX - downX;
				int dY = moveY - downY;
				//根据移动的相对值,.重新布局
				layout(getLeft() + dX, getTop() + dY, getRight() + dX, getBottom() + dY);
				break;
			case MotionEvent.ACTION_UP:
				break;
		}
		// Every touch is consumed, so this view keeps receiving the move events of a drag.
		return true;
	}

	public VoiceSlideView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
