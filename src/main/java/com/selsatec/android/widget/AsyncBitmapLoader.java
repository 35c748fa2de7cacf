/*
 * Loads bitmaps for ImageViews from three tiers: a process-wide LruCache sized in bytes, a file on
 * disk, and an HTTP download. load returns a cached bitmap at once; otherwise it records the
 * view's requested key in pendingViews and hands the work to a shared pool of three threads. The
 * worker reads or downloads the bytes, decodes them with optional power-of-two subsampling, caches
 * the bitmap and posts back to the main thread. There the callback fires only if the view's latest
 * request still has the same key. Keys combine the local path, or the url, with the requested
 * size, so each size is cached separately.
 */
package com.selsatec.android.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.util.AppLog;

/**
 * 异步图片加载器：内存中已有的图片直接返回；否则返回null，并在后台线程里
 * 从本地文件读取（本地没有时从网络下载并存入本地），加载完成后在主线程回调
 * {@link ImageCallback}。同一个ImageView只回调它最后一次请求的图片（列表行复用时不会错位）。
 */
public class AsyncBitmapLoader
{
	private static final String TAG = AsyncBitmapLoader.class.getSimpleName();

	/** 图片加载完成（或失败）时的回调，均在主线程中执行 */
	public interface ImageCallback
	{
		void imageLoad(ImageView imageView, Bitmap bitmap);

		/** 加载失败时调用，默认不做任何事 */
		default void imageLoadFaild(ImageView imageView)
		{
		}
	}

	/** 所有加载器共用的后台线程池 */
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
	/**
	 * Shared Handler on the main looper; every callback posted from a worker goes through it.
	 */
	private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
	/** 内存缓存（按字节计，最多用可用内存的1/8） */
	private static final LruCache<String, Bitmap> MEMORY_CACHE = new LruCache<String, Bitmap>(
			(int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8))
	{
		@Override
		protected int sizeOf(String key, Bitmap value)
		{
			// Entries are weighed by their pixel bytes, so the limit above is a byte budget rather
			// than an entry count.
			return value.getByteCount();
		}
	};

	/** 下载的图片保存在这个目录下 */
	private final FileCache fileCache;
	/** 每个ImageView当前请求的图片key */
	private final Map<ImageView, String> pendingViews = new WeakHashMap<ImageView, String>();

	public AsyncBitmapLoader(String saveDir)
	{
		this.fileCache = new FileCache(saveDir);
	}

	/**
	 * 按URL（或本地文件路径）加载图片，下载的文件保存在本加载器的目录中。
	 *
	 * @return 内存中已有时直接返回，否则返回null并在加载完成后回调
	 */
	public Bitmap loadBitmap(ImageView imageView, String url, ImageCallback callback)
	{
		return loadBitmap(imageView, url, null, callback);
	}

	/**
	 * 加载图片：localFullFilePath存在时读取它，否则从url下载并保存到localFullFilePath
	 * （为null时保存到本加载器的目录中）。
	 *
	 * @return 内存中已有时直接返回，否则返回null并在加载完成后回调
	 */
	public Bitmap loadBitmap(ImageView imageView, String url, String localFullFilePath, ImageCallback callback)
	{
		// Passing -1 for both sizes means decoding at full size, and the cache key then ends with
		// "#-1x-1".
		return load(imageView, url, localFullFilePath, -1, -1, callback);
	}

	/**
	 * 同步读取本地图片（内存中已有时直接返回），本地文件不存在时按url异步加载并回调。
	 *
	 * @param options       解码选项，可为null
	 * @param reqWidth      期望宽度（像素），&lt;=0表示原图
	 * @param reqHeight     期望高度（像素），&lt;=0表示原图
	 * @param forceReload   true表示不使用内存中已有的图片，重新读取文件
	 * @return 读取到的图片，本地没有时返回null
	 */
	public Bitmap loadLocalBitmap(ImageView imageView, String url, String localFullFilePath, ImageCallback callback
			, BitmapFactory.Options options, int reqWidth, int reqHeight, boolean forceReload)
	{
		String key = cacheKey(url, localFullFilePath, reqWidth, reqHeight);
		if (!forceReload)
		{
			Bitmap cached = MEMORY_CACHE.get(key);
			if (cached != null)
				return cached;
		}
		File local = localFullFilePath != null ? new File(localFullFilePath) : null;
		// A local file is read and decoded on the calling thread, so this method blocks for that
		// time.
		if (local != null && local.isFile())
		{
			// When both sizes are positive, decode sets inJustDecodeBounds and inSampleSize on the
			// options object the caller passed in.
			Bitmap b = decode(FileCache.readFile(local), options, reqWidth, reqHeight);
			if (b != null)
				MEMORY_CACHE.put(key, b);
			return b;
		}
		// The background path is used only when there is both a url and a callback; otherwise a
		// missing file simply yields null.
		if (url != null && callback != null)
			return load(imageView, url, localFullFilePath, reqWidth, reqHeight, callback);
		return null;
	}

	/**
	 * 返回图片按指定尺寸缩小后的副本的路径（副本不存在时先生成，和原图放在同一目录），
	 * 原图不存在或无法解码时返回null。
	 */
	public String getScaledFilePath(String localFullFilePath, int reqWidth, int reqHeight)
	{
		if (localFullFilePath == null)
			return null;
		File src = new File(localFullFilePath);
		if (!src.isFile())
			return null;
		// Example: photo.png at 200x200 gets the copy photo.png_200x200.jpg in the same folder.
		// The copy is reused as long as it is not older than the source.
		File scaled = new File(src.getParentFile(), src.getName() + "_" + reqWidth + "x" + reqHeight + ".jpg");
		if (scaled.isFile() && scaled.lastModified() >= src.lastModified())
			return scaled.getPath();
		Bitmap b = decode(FileCache.readFile(src), null, reqWidth, reqHeight);
		if (b == null)
			return null;
		java.io.ByteArrayOutputStream bos = new java.io.ByteArrayOutputStream();
		// The copy is always re-encoded as JPEG at quality 90, whatever the source format, so any
		// transparency is not kept.
		b.compress(Bitmap.CompressFormat.JPEG, 90, bos);
		return FileCache.writeFile(scaled, bos.toByteArray()) ? scaled.getPath() : null;
	}

	/** 公共加载逻辑：内存命中即返回，否则后台加载，完成后在主线程回调 */
	Bitmap load(final ImageView imageView, final String url, final String localFullFilePath
			, final int reqWidth, final int reqHeight, final ImageCallback callback)
	{
		if (url == null && localFullFilePath == null)
			return null;
		final String key = cacheKey(url, localFullFilePath, reqWidth, reqHeight);
		Bitmap cached = MEMORY_CACHE.get(key);
		if (cached != null)
		{
			// A cache hit clears any pending request for this view. An earlier, slower load for
			// the same view then fails the key check in the posted callback and does not replace
			// the bitmap returned here.
			synchronized (pendingViews)
			{
				pendingViews.remove(imageView);
			}
			return cached;
		}
		synchronized (pendingViews)
		{
			// This replaces any earlier key for the view, which is how results for a reused list
			// row are recognized as stale.
			pendingViews.put(imageView, key);
		}
		EXECUTOR.execute(new Runnable()
		{
			@Override
			public void run()
			{
				Bitmap b = null;
				try
				{
					b = decode(readOrDownload(url, localFullFilePath), null, reqWidth, reqHeight);
				}
				catch (OutOfMemoryError e)
				{
					AppLog.logError(TAG, "图片加载内存不足：" + key);
				}
				if (b != null)
					MEMORY_CACHE.put(key, b);
				final Bitmap result = b;
				MAIN_HANDLER.post(new Runnable()
				{
					@Override
					public void run()
					{
						synchronized (pendingViews)
						{
							// 该ImageView已在请求别的图片（列表行被复用）：不再回调
							if (imageView != null && !key.equals(pendingViews.get(imageView)))
								return;
							pendingViews.remove(imageView);
						}
						if (callback == null)
							return;
						if (result != null)
							callback.imageLoad(imageView, result);
						else
							callback.imageLoadFaild(imageView);
					}
				});
			}
		});
		return null;
	}

	/** 读取本地文件，没有时下载（并保存到本地）；在后台线程中调用 */
	private byte[] readOrDownload(String url, String localFullFilePath)
	{
		File local = localFullFilePath != null ? new File(localFullFilePath) : null;
		if (local != null && local.isFile())
			return FileCache.readFile(local);
		if (url == null)
			return null;
		if (!url.startsWith("http://") && !url.startsWith("https://"))
			return FileCache.readFile(new File(url));

		// Downloads are cached in this loader's directory under the url. A cache hit is also
		// copied to the requested local path, if one was given.
		byte[] data = fileCache.get(url);
		if (data != null)
		{
			if (local != null)
				FileCache.writeFile(local, data);
			return data;
		}
		data = download(url);
		if (data != null)
		{
			// A fresh download is written either to the requested local path or to the cache
			// directory, not to both.
			if (local != null)
				FileCache.writeFile(local, data);
			else
				fileCache.put(url, data);
		}
		return data;
	}

	private static byte[] download(String url)
	{
		HttpURLConnection conn = null;
		try
		{
			conn = (HttpURLConnection) new URL(url).openConnection();
			// The limits are 15 s to connect and 30 s to read. A timeout surfaces as an
			// IOException and yields null.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
			{
				AppLog.logWarn(TAG, "图片下载失败（HTTP " + conn.getResponseCode() + "）：" + url);
				return null;
			}
			try (InputStream in = conn.getInputStream())
			{
				return FileCache.readAll(in);
			}
		}
		catch (IOException e)
		{
			AppLog.logWarn(TAG, "图片下载失败：" + url + "，" + e.getMessage());
			return null;
		}
		finally
		{
			if (conn != null)
				conn.disconnect();
		}
	}

	/** 解码图片，给出期望尺寸时按2的幂缩小采样 */
	private static Bitmap decode(byte[] data, BitmapFactory.Options options, int reqWidth, int reqHeight)
	{
		if (data == null || data.length == 0)
			return null;
		BitmapFactory.Options opts = options != null ? options : new BitmapFactory.Options();
		if (reqWidth > 0 && reqHeight > 0)
		{
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, opts);
			int sample = 1;
			// Example: a 4000x3000 image requested at 1000x700. Halving once (2000x1500) still
			// covers the request, so sample becomes 2. Halving again (1000x750) still covers it,
			// so sample becomes 4. One more (500x375) would not, so the loop stops. inSampleSize
			// is 4 and the image decodes at 1000x750, never smaller than requested.
			while (opts.outWidth / (sample * 2) >= reqWidth && opts.outHeight / (sample * 2) >= reqHeight)
				sample *= 2;
			opts.inSampleSize = sample;
			opts.inJustDecodeBounds = false;
		}
		return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
	}

	private static String cacheKey(String url, String localFullFilePath, int reqWidth, int reqHeight)
	{
		// Example: the path /a/b.jpg at 100x100 gives "/a/b.jpg#100x100". Without a local path,
		// the url takes the path's place.
		return (localFullFilePath != null ? localFullFilePath : url) + "#" + reqWidth + "x" + reqHeight;
	}
}
