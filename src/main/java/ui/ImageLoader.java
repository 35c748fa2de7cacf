/*
 * Shows images in an ImageView with optional rounded corners and a border. loadImage loads a
 * resource through Glide with center-crop and rounding. setRoundedBitmap wraps an existing bitmap
 * in a RoundedBitmapDrawable. setRoundedResource decodes a resource and takes the bitmap path,
 * falling back to Glide when decoding yields null. The border is a stroked rounded background with
 * padding equal to its width, so the image sits inside it.
 */
package ui;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

/**
 * 圆角图片显示工具（登录、注册界面的Logo等）。
 */
public class ImageLoader
{
	/**
	 * 把资源图片以圆角方式显示到ImageView中。
	 *
	 * @param radiusPx 圆角半径（像素），0表示不做圆角
	 * @param borderWidth 边框宽度（像素），0表示无边框
	 * @param borderColor 边框颜色（颜色值）
	 */
	public static void loadImage(Context context, int resId, ImageView imageView, int radiusPx, int borderWidth, int borderColor)
	{
		if (imageView == null)
			return;
		// CenterCrop runs before RoundedCorners so the corners are cut from the cropped image;
		// with a radius of 0 or less, only center-crop is applied.
		RequestOptions options = radiusPx > 0
				? new RequestOptions().transform(new CenterCrop(), new RoundedCorners(radiusPx))
				: new RequestOptions().centerCrop();
		if (borderWidth > 0)
		{
			// 边框：用带描边的圆角背景，内容留出边框宽度的内边距
			GradientDrawable border = new GradientDrawable();
			// The border radius matches the image's, so the stroke follows the corners.
			border.setCornerRadius(radiusPx);
			border.setStroke(borderWidth, borderColor);
			imageView.setBackground(border);
			// Padding equal to the stroke width keeps the image from covering the border; this
			// replaces any padding the view had.
			imageView.setPadding(borderWidth, borderWidth, borderWidth, borderWidth);
		}
		Glide.with(context).load(resId).apply(options).into(imageView);
	}

	/** 同 {@link #loadImage}（注册界面使用） */
	public static void showImage(Context context, int resId, ImageView imageView, int radiusPx, int borderWidth, int borderColor)
	{
		loadImage(context, resId, imageView, radiusPx, borderWidth, borderColor);
	}

	/**
	 * 把已加载的位图以圆角方式显示到ImageView中（头像、聊天图片等）。
	 *
	 * @param radiusPx 圆角半径（像素），0表示不做圆角
	 * @param borderWidth 边框宽度（像素），0表示无边框
	 * @param borderColor 边框颜色（颜色值）
	 */
	public static void setRoundedBitmap(Context context, android.graphics.Bitmap bitmap, ImageView imageView, int radiusPx, int borderWidth, int borderColor)
	{
		if (imageView == null || bitmap == null)
			return;
		androidx.core.graphics.drawable.RoundedBitmapDrawable d =
				androidx.core.graphics.drawable.RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
		// RoundedBitmapDrawable rounds its own drawing, so no Glide transform is needed here;
		// anti-aliasing smooths the curved edges.
		d.setCornerRadius(radiusPx);
		d.setAntiAlias(true);
		setBorder(imageView, radiusPx, borderWidth, borderColor);
		imageView.setImageDrawable(d);
	}

	/** 把资源图片以圆角方式显示到ImageView中（加载失败、无网络时的默认图）。 */
	public static void setRoundedResource(Context context, int resId, ImageView imageView, int radiusPx, int borderWidth, int borderColor)
	{
		if (imageView == null)
			return;
		// decodeResource returns null when the resource cannot be decoded as a bitmap, and such
		// resources go to Glide instead.
		android.graphics.Bitmap bitmap = android.graphics.BitmapFactory.decodeResource(context.getResources(), resId);
		if (bitmap != null)
			setRoundedBitmap(context, bitmap, imageView, radiusPx, borderWidth, borderColor);
		else
			loadImage(context, resId, imageView, radiusPx, borderWidth, borderColor);
	}

	/**
	 * 同 {@link #setRoundedBitmap}，但边框颜色是颜色资源id（如 R.color.white）。
	 */
	public static void setRoundedBitmapBorder(Context context, android.graphics.Bitmap bitmap, ImageView imageView, int radiusPx, int borderWidth, int borderColorResId)
	{
		// The colour resource id is first resolved to its colour value, e.g. R.color.white to an
		// ARGB int.
		setRoundedBitmap(context, bitmap, imageView, radiusPx, borderWidth,
				androidx.core.content.ContextCompat.getColor(context, borderColorResId));
	}

	/** 边框：用带描边的圆角背景，内容留出边框宽度的内边距 */
	private static void setBorder(ImageView imageView, int radiusPx, int borderWidth, int borderColor)
	{
		// A width of zero or less leaves the view's background and padding untouched.
		if (borderWidth <= 0)
			return;
		GradientDrawable border = new GradientDrawable();
		border.setCornerRadius(radiusPx);
		border.setStroke(borderWidth, borderColor);
		imageView.setBackground(border);
		imageView.setPadding(borderWidth, borderWidth, borderWidth, borderWidth);
	}
}
