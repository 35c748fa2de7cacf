/*
 * Draws count dot bitmaps in a row centred horizontally near the bottom edge. The dot at index
 * uses the selected image and the others use the unselected one. Dot size is read from the
 * unselected bitmap into static fields, so all instances share it. setCount and setIndex trigger a
 * redraw; setSpace does not.
 */
package com.renvovan.mall.logic.shop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.renvovan.rainbowchat.R;
import graphics.BitmapUtils;

/**
 * 一个指示器的小圆点列表（通常用于表达当前图片列表中选中第几张图片的指示）。
 */
public class IndicationDotList extends View {
	private static int dotWidth = 0;
	private static int dotHeight = 0;

	private int count = 0;
	private int space = 16;
	private int index = 0;

	private Bitmap unselectedDot = BitmapUtils.drawableToBitmap(getResources().getDrawable(R.drawable.chatting_morefunc_pager_indicator_unselected_icon));
	private Bitmap selectedDot = BitmapUtils.drawableToBitmap(getResources().getDrawable(R.drawable.chatting_morefunc_pager_indicator_selected_icon));

	public IndicationDotList(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		dotWidth = unselectedDot.getWidth();
		dotHeight = unselectedDot.getHeight();
	}

	@Override
	public void draw(Canvas canvas) {
		// Left offset that centres the row. With width 300, dot width 10, count 3 and space 16:
		// (300-30-32)/2 = 119, so dots start at x 119, 145 and 171. With count 0 the loop draws
		// nothing.
		int pdx = (this.getWidth() - (IndicationDotList.dotWidth * count) - (this.space * (count - 1))) / 2;
		// The dot's top sits 12 px plus half a dot height above the bottom edge; for example,
		// height 50 and dot height 10 give y = 33.
		int pdy = this.getHeight() - 12 - (IndicationDotList.dotHeight / 2);

		Paint p = new Paint();

		for (int i = 0; i < count; i++) {
			if (i == this.index)
				canvas.drawBitmap(this.selectedDot, pdx + (i * IndicationDotList.dotWidth) + (i * space), pdy, p);
			else
				canvas.drawBitmap(this.unselectedDot, pdx + (i * IndicationDotList.dotWidth) + (i * space), pdy, p);
		}
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
		invalidate();
	}

	/**
	 * index is not range-checked; a value outside 0..count-1 leaves every dot unselected.
	 */
	public void setIndex(int index) {
		this.index = index;
		invalidate();
	}

	/**
	 * There is no invalidate here, so the new spacing appears only at the next redraw.
	 */
	public void setSpace(int space) {
		this.space = space;
	}
}
