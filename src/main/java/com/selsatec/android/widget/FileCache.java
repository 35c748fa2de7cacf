/*
 * Stores byte arrays as files in one directory and reads them back. Its static helpers are also
 * used by AsyncBitmapLoader for arbitrary paths. getFile maps a key to a file name, and get and
 * put read and write that file. Each write goes to a temporary file that is then renamed into
 * place.
 */
package com.selsatec.android.widget;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.util.AppLog;

/**
 * 文件缓存：把数据（如下载的图片）按key存成缓存目录下的文件，下次直接从文件读取。
 * key可以是文件名，也可以是完整URL（此时文件名由URL的hash和最后一段组成）。
 */
public class FileCache
{
	private static final String TAG = FileCache.class.getSimpleName();

	/** 缓存目录 */
	private final File cacheDir;

	public FileCache(String cacheDirPath)
	{
		this.cacheDir = new File(cacheDirPath);
		// A failure to create the directory is only logged. Each later write tries to create it
		// again and returns false if the file cannot be written.
		if (!this.cacheDir.exists() && !this.cacheDir.mkdirs())
			AppLog.logWarn(TAG, "缓存目录创建失败：" + cacheDirPath);
	}

	/** 返回key对应的缓存文件（文件不一定存在） */
	public File getFile(String key)
	{
		String name = key;
		int slash = key.lastIndexOf('/');
		if (slash >= 0)
		{
			// URL或路径：用整串的hash区分同名文件
			String last = key.substring(slash + 1).replaceAll("[^A-Za-z0-9._-]", "_");
			name = Integer.toHexString(key.hashCode()) + "_" + last;
		}
		return new File(this.cacheDir, name);
	}

	/** 读取key对应的缓存数据，不存在或读取失败时返回null */
	public byte[] get(String key)
	{
		return readFile(getFile(key));
	}

	/** 保存key对应的数据到缓存文件 */
	public boolean put(String key, byte[] data)
	{
		return writeFile(getFile(key), data);
	}

	static byte[] readFile(File f)
	{
		if (f == null || !f.isFile())
			return null;
		try (InputStream in = new FileInputStream(f))
		{
			return readAll(in);
		}
		catch (IOException e)
		{
			AppLog.logWarn(TAG, "读取缓存文件失败：" + f + "，" + e.getMessage());
			return null;
		}
	}

	/** 先写临时文件再改名，避免别的线程读到写了一半的文件 */
	static boolean writeFile(File f, byte[] data)
	{
		File dir = f.getParentFile();
		if (dir != null && !dir.exists())
			dir.mkdirs();
		// The temporary file sits next to the target; for example, a.png is first written as
		// a.png.tmp.
		File tmp = new File(f.getPath() + ".tmp");
		try (OutputStream out = new FileOutputStream(tmp))
		{
			out.write(data);
		}
		catch (IOException e)
		{
			AppLog.logWarn(TAG, "写入缓存文件失败：" + f + "，" + e.getMessage());
			tmp.delete();
			return false;
		}
		// The method returns false when the rename does not succeed, even though the bytes were
		// written.
		return tmp.renameTo(f);
	}

	static byte[] readAll(InputStream in) throws IOException
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// The stream is read in 8 KB chunks until it ends, and the whole content is held in
		// memory.
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1)
			bos.write(buf, 0, n);
		return bos.toByteArray();
	}
}
