/*
 * Thin wrapper over AsyncBitmapLoader that caches downloads in the given directory and adapts its
 * callback to two interfaces. loadBitmap and loadImage behave the same and differ only in the
 * listener type.
 */
package com.selsatec.android.widget;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * 商城图片加载器：按URL（或本地路径）异步加载图片，下载的文件缓存在构造时给出的目录中。
 * 已加载过的图片直接返回，否则返回null，加载完成后在主线程回调。
 */
public class ImageLoader
{
	/** loadBitmap的回调 */
	public interface ImageLoadListener
	{
		void imageLoad(ImageView imageView, Bitmap bitmap);
	}

	/** loadImage的回调 */
	public interface ImageLoadCallback
	{
		void imageLoad(ImageView imageView, Bitmap bitmap);
	}

	private final AsyncBitmapLoader loader;

	public ImageLoader(String cacheDir)
	{
		this.loader = new AsyncBitmapLoader(cacheDir);
	}

	public Bitmap loadBitmap(ImageView imageView, String url, final ImageLoadListener listener)
	{
		// Only the success callback is adapted. On failure the default imageLoadFaild runs, which
		// does nothing, so the listener is never told.
		return this.loader.loadBitmap(imageView, url, (v, b) -> listener.imageLoad(v, b));
	}

	public Bitmap loadImage(ImageView imageView, String url, final ImageLoadCallback callback)
	{
		return this.loader.loadBitmap(imageView, url, (v, b) -> callback.imageLoad(v, b));
	}
}
