/*
 * Loads one user's avatar off the main thread and hands the bitmap back on the UI thread through
 * overridable hooks. Subclasses can override onImageLoaded or onAvatarLoaded to change what is
 * done with the result. A null bitmap never reaches either hook.
 */
package com.renvovan.rainbowchat.logic.more.avatar;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.avatar.AvatarCache;
import app.util.AppLog;
import executor.BackgroundExecutor;

/**
 * 用户头像的异步加载器。
 * <p>
 * 先读本地缓存文件（"uid_md5.jpg"），没有缓存或要求强制从网络加载时从服务端下载并存入缓存，
 * 加载完成后在主线程回调{@link #onImageLoaded(Bitmap)}（默认再交给{@link #onAvatarLoaded(Bitmap)}显示到ImageView）。
 */
public class AvatarLoader
{
	private static final String TAG = AvatarLoader.class.getSimpleName();

	protected Activity context;
	/** 头像所属用户 */
	protected String uid;
	/** 显示头像的控件，可为null */
	protected ImageView imageView;
	/** true表示忽略本地缓存，从网络加载 */
	private boolean forceNetworkLoad;
	private int width;
	private int height;

	/**
	 * @param forceNetworkLoad true表示忽略本地缓存，从网络加载
	 * @param width 期望宽度（px），解码时按此缩小
	 * @param height 期望高度（px）
	 */
	public AvatarLoader(Activity context, String uid, ImageView imageView, boolean forceNetworkLoad, int width, int height)
	{
		this.context = context;
		this.uid = uid;
		this.imageView = imageView;
		this.forceNetworkLoad = forceNetworkLoad;
		this.width = width;
		this.height = height;
	}

	public void setForceNetworkLoad(boolean forceNetworkLoad)
	{
		this.forceNetworkLoad = forceNetworkLoad;
	}

	/** 同{@link #setForceNetworkLoad(boolean)}。 */
	public void setForceLoad(boolean forceLoad)
	{
		setForceNetworkLoad(forceLoad);
	}

	/** 开始异步加载。 */
	public void loadAsync()
	{
		// The flag is copied before the task starts, so a later setForceNetworkLoad call does not
		// affect a load already queued.
		final boolean fromNetwork = forceNetworkLoad;
		BackgroundExecutor.execute(() -> {
			final Bitmap bm = loadBitmap(fromNetwork);
			// No callback is posted when nothing was loaded or the activity is finishing, so the
			// hooks never touch a closing screen.
			if(bm != null && context != null && !context.isFinishing())
				context.runOnUiThread(() -> onImageLoaded(bm));
		});
	}

	/** 同{@link #loadAsync()}。 */
	public void load()
	{
		loadAsync();
	}

	/** 同{@link #loadAsync()}。 */
	public void loadAvatar()
	{
		loadAsync();
	}

	/** 头像加载成功（主线程）。 */
	protected void onImageLoaded(Bitmap result)
	{
		onAvatarLoaded(result);
	}

	/** 显示加载到的头像（主线程）。 */
	protected void onAvatarLoaded(Bitmap bm)
	{
		if(imageView != null)
			imageView.setImageBitmap(bm);
	}

	/**
	 * 在后台线程读取头像：缓存文件 -> 网络。
	 */
	private Bitmap loadBitmap(boolean fromNetwork)
	{
		// AvatarStorage returns a name only for the local user, so loads for any other uid stop
		// here with null.
		String fileName = AvatarStorage.getAvatarFileName(uid);
		if(TextUtils.isEmpty(fileName))
		{
			AppLog.logVerbose(TAG, "用户" + uid + "没有头像文件名，无需加载头像。");
			return null;
		}
		File cached = new File(AvatarStorage.getAvatarCacheDir(context), AvatarCache.getAvatarCacheFileName(uid, fileName));
		// A cached file that fails to decode falls through to a fresh download instead of
		// returning null.
		if(!fromNetwork && cached.exists())
		{
			Bitmap bm = decode(cached);
			if(bm != null)
				return bm;
		}
		try
		{
			download(AvatarCache.getUserAvatarUrl(fileName), cached);
			// 只保留本次的头像缓存
			AvatarCache.deleteOtherAvatars(context, uid, cached.getName());
			return decode(cached);
		}
		catch (Exception e)
		{
			AppLog.logError(TAG, "头像下载失败：" + e.getMessage());
			// If the download fails, an older cached file is still used when one exists, even when
			// a network load was forced.
			return cached.exists() ? decode(cached) : null;
		}
	}

	/**
	 * Writes the body to a ".tmp" sibling and renames it only after the full copy, so an
	 * interrupted download never leaves a partial file under the cache name. Any status other than
	 * 200 throws before anything is written. Timeouts are 10 s to connect and 15 s to read.
	 */
	private static void download(String url, File to) throws Exception
	{
		HttpURLConnection conn = (HttpURLConnection)new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(15000);
		try
		{
			if(conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new Exception("HTTP " + conn.getResponseCode());
			File tmp = new File(to.getPath() + ".tmp");
			try(InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(tmp))
			{
				byte[] buf = new byte[8192];
				int n;
				while((n = in.read(buf)) != -1)
					out.write(buf, 0, n);
			}
			if(!tmp.renameTo(to))
				throw new Exception("无法保存头像文件" + to);
		}
		finally
		{
			conn.disconnect();
		}
	}

	/** 按期望尺寸缩小解码。 */
	private Bitmap decode(File f)
	{
		BitmapFactory.Options o = new BitmapFactory.Options();
		// The first pass only reads the image size into outWidth and outHeight, without allocating
		// pixels.
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(f.getAbsolutePath(), o);
		int sample = 1;
		// The sample size doubles while the next halving still meets the requested size in both
		// directions. For an 800x600 image and a 150x150 target, 400x300 and 200x150 qualify but
		// 100x75 does not, so the sample is 4. A width or height of 0 or less keeps sample 1.
		while(width > 0 && height > 0 && o.outWidth / (sample * 2) >= width && o.outHeight / (sample * 2) >= height)
			sample *= 2;
		// A fresh Options object is needed because the first one still has inJustDecodeBounds set.
		o = new BitmapFactory.Options();
		o.inSampleSize = sample;
		return BitmapFactory.decodeFile(f.getAbsolutePath(), o);
	}
}
