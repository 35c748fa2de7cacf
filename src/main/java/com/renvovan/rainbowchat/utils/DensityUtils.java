/*
 * Converts dp sizes to pixels, rounds the corners of avatar bitmaps, and gives the current time.
 * The avatar rounding uses dip2px to turn its fixed corner radius into pixels for the current
 * screen.
 */
package com.renvovan.rainbowchat.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

/**
 * 屏幕密度换算、头像圆角处理和当前时间。
 */
public class DensityUtils
{
	/** 头像的圆角半径（dp），与聊天界面中头像的圆角一致 */
	private final static float AVATAR_CORNER_RADIUS_DP = 14.0f;

	/**
	 * dp值换算成像素值（四舍五入）。
	 */
	public static int dip2px(Context context, float dp)
	{
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel. At density 1.5, 15dp gives
		// 22.5 + 0.5 = 23.
		return (int)(dp * density + 0.5f);
	}

	/** 同 {@link #dip2px(Context, float)} */
	public static int dpToPx(Context context, float dp)
	{
		return dip2px(context, dp);
	}

	/**
	 * 把头像图片处理成圆角图片，null返回null。
	 */
	public static Bitmap toAvatarBitmap(Context context, Bitmap src)
	{
		if(src == null)
			return null;
		int w = src.getWidth(), h = src.getHeight();
		// ARGB_8888 keeps an alpha channel, so the area outside the rounded corners stays
		// transparent.
		Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// The shader paints the source pixels into the rounded rectangle. CLAMP only matters at
		// the edges, because the rectangle has exactly the bitmap's size.
		paint.setShader(new BitmapShader(src, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		// 圆角不超过短边的一半
		float radius = Math.min(dip2px(context, AVATAR_CORNER_RADIUS_DP), Math.min(w, h) / 2f);
		canvas.drawRoundRect(new RectF(0, 0, w, h), radius, radius, paint);
		return out;
	}

	/**
	 * 当前时间（毫秒时间戳），用作新消息的时间。
	 */
	public static long getNowTime()
	{
		return System.currentTimeMillis();
	}
}
