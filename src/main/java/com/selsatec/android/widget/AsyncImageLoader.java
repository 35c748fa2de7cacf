/*
 * Adapts AsyncBitmapLoader to images whose file name is chosen by the caller. The name is appended
 * to the save directory to form the local path. Results are forwarded to an ImageLoadListener,
 * which has to handle both success and failure.
 */
package com.selsatec.android.widget;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * 聊天图片加载器：图片文件保存在构造时给出的目录中（文件名由调用方给出），
 * 本地没有时从httpUrl下载，按期望尺寸缩小采样后异步回调。
 */
public class AsyncImageLoader
{
	/** 加载结果回调（主线程） */
	public interface ImageLoadListener
	{
		void imageLoad(ImageView imageView, Bitmap bitmap);

		void imageLoadFaild(ImageView imageView);
	}

	/** 图片保存目录（以"/"结尾） */
	private final String saveDir;
	private final AsyncBitmapLoader loader;

	public AsyncImageLoader(String saveDirHasSlash)
	{
		this.saveDir = saveDirHasSlash;
		this.loader = new AsyncBitmapLoader(saveDirHasSlash);
	}

	/**
	 * @return 已加载过时直接返回图片，否则返回null并在加载完成（或失败）后回调listener
	 */
	public Bitmap loadImage(ImageView imageView, String httpUrl, String fileName
			, final ImageLoadListener listener, int reqWidth, int reqHeight)
	{
		// The directory and the name are joined by plain concatenation, so saveDir must end with a
		// slash. With no file name, a download is cached under its url instead.
		String localPath = (fileName == null || fileName.isEmpty()) ? null : this.saveDir + fileName;
		return this.loader.load(imageView, httpUrl, localPath, reqWidth, reqHeight, new AsyncBitmapLoader.ImageCallback()
		{
			@Override
			public void imageLoad(ImageView v, Bitmap b)
			{
				// listener is called on the main thread without a null check, so callers must pass
				// one.
				listener.imageLoad(v, b);
			}

			@Override
			public void imageLoadFaild(ImageView v)
			{
				listener.imageLoadFaild(v);
			}
		});
	}
}
