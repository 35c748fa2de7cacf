/*
 * Loads, scales and saves Bitmaps. Every method catches its failures (decoding and scaling also
 * catch OutOfMemoryError), logs a warning and returns null or false, so callers test the result
 * instead of catching exceptions.
 */
package com.selsatec.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.util.AppLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * 图片（Bitmap）的读取、缩放和保存。
 */
public class RegionUtils
{
	private static final String TAG = RegionUtils.class.getSimpleName();

	/**
	 * 解码一个图片资源，失败时返回null。
	 */
	public static Bitmap getBitmapFromResource(Context context, int resId)
	{
		try
		{
			// decodeResource can itself return null for data it cannot decode, so callers must
			// handle null either way.
			return BitmapFactory.decodeResource(context.getResources(), resId);
		}
		catch (Exception | OutOfMemoryError e)
		{
			AppLog.logWarn(TAG, "解码图片资源" + resId + "失败：" + e.getMessage());
			return null;
		}
	}

	/**
	 * 按比例缩放图片。
	 *
	 * @param bitmap 原图
	 * @param scale  缩放比例（1表示原大小）
	 * @param filter 是否使用双线性过滤（更平滑）
	 * @return 缩放后的图片，原图为null或出错时返回null
	 */
	public static Bitmap scaleBitmap(Bitmap bitmap, float scale, boolean filter)
	{
		// A null bitmap or a zero or negative scale returns null before any work is done.
		if (bitmap == null || scale <= 0)
			return null;
		try
		{
			// Each side is rounded and raised to at least 1, because createScaledBitmap rejects a
			// zero size; e.g. a 100x3 image at 0.1 becomes 10x1 (0.3 rounds to 0, then to 1).
			int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
			int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
			return Bitmap.createScaledBitmap(bitmap, w, h, filter);
		}
		catch (Exception | OutOfMemoryError e)
		{
			AppLog.logWarn(TAG, "缩放图片失败：" + e.getMessage());
			return null;
		}
	}

	/**
	 * 把图片按指定质量压缩保存到文件（按扩展名选择PNG/WEBP，其余为JPEG），已有文件被覆盖。
	 *
	 * @param bitmap  图片
	 * @param quality 压缩质量（0~100）
	 * @param file    目标文件
	 * @return 是否保存成功
	 */
	public static boolean saveBitmapToFile(Bitmap bitmap, int quality, File file)
	{
		if (bitmap == null || file == null)
			return false;
		String name = file.getName().toLowerCase(Locale.ROOT);
		// The extension test ignores case through Locale.ROOT, so "a.PNG" is saved as PNG, while
		// "a.jpg" or a name without extension becomes JPEG; PNG ignores the quality value.
		Bitmap.CompressFormat format = name.endsWith(".png") ? Bitmap.CompressFormat.PNG
				: (name.endsWith(".webp") ? Bitmap.CompressFormat.WEBP : Bitmap.CompressFormat.JPEG);
		try
		{
			File dir = file.getParentFile();
			// The result of mkdirs is not checked; if the directory cannot be made, opening the
			// stream throws and the catch below returns false.
			if (dir != null && !dir.exists())
				dir.mkdirs();
			OutputStream os = new FileOutputStream(file);
			try
			{
				return bitmap.compress(format, quality, os);
			}
			finally
			{
				// The stream is closed even when compress throws; an exception from close also
				// lands in the catch and gives false.
				os.close();
			}
		}
		catch (Exception e)
		{
			AppLog.logWarn(TAG, "保存图片到" + file + "失败：" + e.getMessage());
			return false;
		}
	}
}
