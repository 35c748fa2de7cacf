/*
 * Reads file details and content through a ContentResolver for content Uris, such as those from
 * the system file picker. getFileInfoFromUri() queries the first row for name, size and
 * last-modified time, and gets the MIME type from the resolver. It also saves the application
 * context in a static field. copyUriToFile() uses that saved context, so it only works after at
 * least one successful call to getFileInfoFromUri().
 */
package com.selsatec.android;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.OpenableColumns;

import app.util.AppLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 通过content Uri（如系统文件选择器返回的Uri）读取文件信息和内容。
 */
public class ContentUriUtils
{
	private static final String TAG = ContentUriUtils.class.getSimpleName();

	/** 最近一次查询时记下的应用上下文，复制文件内容时使用 */
	private static Context appContext = null;

	/**
	 * Uri所指文件的基本信息。
	 */
	public static class FileInfo
	{
		private final String name;
		private final String type;
		private final long size;
		private final long lastModified;

		public FileInfo(String name, String type, long size, long lastModified)
		{
			this.name = name;
			this.type = type;
			this.size = size;
			this.lastModified = lastModified;
		}

		public String getName()
		{
			return name;
		}

		public String getType()
		{
			return type;
		}

		public long getSize()
		{
			return size;
		}

		public long getLastModified()
		{
			return lastModified;
		}
	}

	/**
	 * 查询Uri所指文件的名称、MIME类型、大小和最后修改时间，查询不到时返回null。
	 */
	public static FileInfo getFileInfoFromUri(Context context, Uri uri)
	{
		if (context == null || uri == null)
			return null;
		// Saved before the query, so copyUriToFile() works after this call even if the query
		// itself fails.
		appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		Cursor cursor = null;
		try
		{
			cursor = context.getContentResolver().query(uri, null, null, null, null);
			if (cursor == null || !cursor.moveToFirst())
				return null;
			int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
			int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
			int modifiedIndex = cursor.getColumnIndex(DocumentsContract.Document.COLUMN_LAST_MODIFIED);
			// Providers may leave out DISPLAY_NAME; the last path segment of the Uri is then used
			// as the name.
			String name = nameIndex >= 0 ? cursor.getString(nameIndex) : uri.getLastPathSegment();
			// A size of -1 means unknown (no SIZE column, or a null value); lastModified uses 0
			// for the same case.
			long size = (sizeIndex >= 0 && !cursor.isNull(sizeIndex)) ? cursor.getLong(sizeIndex) : -1;
			long lastModified = (modifiedIndex >= 0 && !cursor.isNull(modifiedIndex)) ? cursor.getLong(modifiedIndex) : 0;
			return new FileInfo(name, context.getContentResolver().getType(uri), size, lastModified);
		}
		catch (Exception e)
		{
			AppLog.logError(TAG, "读取" + uri + "的文件信息失败：" + e.getMessage());
			return null;
		}
		finally
		{
			if (cursor != null)
				cursor.close();
		}
	}

	/**
	 * 把Uri所指的内容复制到指定文件（覆盖已有文件）。须先调用过 getFileInfoFromUri()。
	 *
	 * @return 是否复制成功
	 */
	public static boolean copyUriToFile(Uri uri, File toFile)
	{
		// Returns false when getFileInfoFromUri() has never been called, because appContext is
		// still null.
		return copy(appContext, uri, toFile);
	}

	/**
	 * 把content://等Uri的内容复制到指定文件，失败时删除不完整的文件并返回false。
	 */
	static boolean copy(Context appContext, Uri uri, File toFile)
	{
		if (appContext == null || uri == null || toFile == null)
			return false;
		try
		{
			File dir = toFile.getParentFile();
			if (dir != null && !dir.exists())
				dir.mkdirs();
			InputStream in = appContext.getContentResolver().openInputStream(uri);
			if (in == null)
				return false;
			// If the FileOutputStream constructor throws, os stays null and the finally block
			// closes the input stream before the exception reaches the outer catch.
			OutputStream os = null;
			try
			{
				os = new FileOutputStream(toFile);
			}
			finally
			{
				if (os == null)
					in.close();
			}
			try
			{
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1)
					os.write(buf, 0, n);
			}
			finally
			{
				os.close();
				in.close();
			}
			return true;
		}
		catch (Exception e)
		{
			AppLog.logError(TAG, "复制" + uri + "到" + toFile + "失败：" + e.getMessage());
			// Deletes a partly written file so a failed copy never leaves a truncated file behind.
			toFile.delete();
			return false;
		}
	}
}
