/*
 * Static helpers for converting dp to pixels, rendering a Drawable into a Bitmap and formatting a
 * file size.
 */
package graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import text.StringUtils;

/**
 * 图形相关的工具方法：dp与像素的换算、Drawable转Bitmap、文件大小的显示文本。
 */
public class BitmapUtils
{
	/**
	 * dp值换算成像素值（四舍五入）。
	 */
	public static int dpToPx(Context context, float dp)
	{
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive values half up; for example, 5 dp at
		// density 1.5 gives 7.5 + 0.5, which becomes 8. Negative results are truncated toward zero
		// instead.
		return (int)(dp * density + 0.5f);
	}

	/** 同 {@link #dpToPx(Context, float)} */
	public static int dp2px(Context context, float dp)
	{
		return dpToPx(context, dp);
	}

	/**
	 * 把Drawable画到一张同样大小的Bitmap上（BitmapDrawable直接取其Bitmap），null返回null。
	 */
	public static Bitmap drawableToBitmap(Drawable drawable)
	{
		if(drawable == null)
			return null;
		// For a BitmapDrawable, the Bitmap object the drawable holds is returned itself, so
		// drawing on the result changes that drawable's Bitmap.
		if(drawable instanceof BitmapDrawable && ((BitmapDrawable)drawable).getBitmap() != null)
			return ((BitmapDrawable)drawable).getBitmap();

		// Drawables with no intrinsic size report -1. Clamping to 1 keeps createBitmap from
		// receiving a size of zero or less, so such a drawable becomes a 1x1 bitmap.
		int w = Math.max(drawable.getIntrinsicWidth(), 1);
		int h = Math.max(drawable.getIntrinsicHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * 文件大小的显示文本，保留2位小数，例如 1536 为 "1.50KB"。
	 */
	public static String formatFileSize(long size)
	{
		// Formatting is delegated to StringUtils with 2 decimal places.
		return StringUtils.formatFileSize(size, 2);
	}
}
