/*
 * Draws a downward-pointing arrow that fills the drawable bounds, with a straight shaft and a head
 * whose sides slope at 45 degrees. The path is rebuilt only when the bounds size changes, and is
 * otherwise reused on each draw with the paint inherited from BaseShapeDrawable.
 */
package ui.shape;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;

import androidx.annotation.NonNull;

import drawable.BaseShapeDrawable;

/**
 * 向下的箭头
 */
public class ArrowDrawable extends BaseShapeDrawable {

	/**
	 * Starting at 0 forces the path to be built on the first draw, except for 0x0 bounds, which
	 * draw the empty path.
	 */
	private int cachedWidth = 0;
	private int cachedHeight = 0;

	private final Path path = new Path();

	@Override
	public void draw(@NonNull Canvas canvas) {
		Rect bounds = getBounds();
		int vWidth = bounds.width(); // 视图的宽
		int vHeight = bounds.height(); // 视图的高
		if (cachedWidth != vWidth || cachedHeight != vHeight) {
			// The shaft width is 30/225 of the view width in integer math, so a width of 225 gives
			// 30 and a width of 100 gives 13.
			int vRectHeight = vWidth * 30 / 225; // 正方形边长
			path.reset(); // 绘制斜边
			// 0.70710678 is 1/√2. With a shaft width of 30, the head's inner corner sits about
			// 21.2 px in from the side, and the shaft meets the head about 42.4 plus 15 px above
			// the tip.
			float vRectWidth = vRectHeight * 0.70710678f;
			float mHeight = vRectHeight / 0.70710678f;
			path.moveTo(vWidth / 2f, vHeight); // 下中
			path.lineTo(0, vHeight / 2f); // 左中
			path.lineTo(vRectWidth, vHeight / 2f - vRectWidth); // 左斜点
			path.lineTo(vWidth / 2f - vRectHeight / 2f, vHeight - mHeight - vRectHeight / 2f); // 左正方形下角
			path.lineTo(vWidth / 2f - vRectHeight / 2f, 0); // 左正方形上角
			path.lineTo(vWidth / 2f + vRectHeight / 2f, 0); // 正方形上角
			path.lineTo(vWidth / 2f + vRectHeight / 2f, vHeight - mHeight - vRectHeight / 2f); // 右正方形角
			path.lineTo(vWidth - vRectWidth, vHeight / 2f - vRectWidth); // 右斜点
			path.lineTo(vWidth, vHeight / 2f); // 右中
			path.close();
			cachedWidth = vWidth;
			cachedHeight = vHeight;
		}
		canvas.drawPath(path, paint);
	}
}
