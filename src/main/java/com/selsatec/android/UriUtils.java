/*
 * Turns a Uri into a local File by one of three routes: a file path used directly, a readable path
 * from the content provider's _data column, or a copy of the content placed under the app cache
 * directory.
 */
package com.selsatec.android;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import app.util.AppLog;

import java.io.File;

/**
 * Uri与本地文件之间的转换。
 */
public class UriUtils
{
	private static final String TAG = UriUtils.class.getSimpleName();

	/**
	 * 取Uri对应的本地文件：file://直接取路径；content://先查询其真实路径（_data列），
	 * 查不到或不可读时把内容复制到应用缓存目录中再返回该副本。失败时返回null。
	 */
	public static File getFile(Context context, Uri uri)
	{
		if (uri == null)
			return null;
		if (uri.getScheme() == null || ContentResolver.SCHEME_FILE.equals(uri.getScheme()))
			return uri.getPath() == null ? null : new File(uri.getPath());

		ContentResolver resolver = context.getContentResolver();
		String displayName = null;
		Cursor cursor = null;
		try
		{
			// All columns are queried so that both the _data column and the display name can be
			// looked up.
			cursor = resolver.query(uri, null, null, null, null);
			if (cursor != null && cursor.moveToFirst())
			{
				int dataIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
				if (dataIndex >= 0)
				{
					String path = cursor.getString(dataIndex);
					// The provider's path is used only if this process can actually read it;
					// otherwise the code falls through to copying.
					if (path != null && new File(path).canRead())
						return new File(path);
				}
				int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
				// The display name is kept only to name the cached copy.
				if (nameIndex >= 0)
					displayName = cursor.getString(nameIndex);
			}
		}
		catch (Exception e)
		{
			// A failed query is logged and the code still tries to copy the content.
			AppLog.logWarn(TAG, "查询" + uri + "失败：" + e.getMessage());
		}
		finally
		{
			if (cursor != null)
				cursor.close();
		}

		// 无法直接访问时复制一份到缓存目录
		if (displayName == null || displayName.trim().length() == 0)
			displayName = uri.getLastPathSegment() != null ? uri.getLastPathSegment() : "uri_" + System.currentTimeMillis();
		// getName strips any directory parts so the copy stays inside uri_files, e.g. a display
		// name "a/b.jpg" becomes "b.jpg".
		File copy = new File(new File(context.getCacheDir(), "uri_files"), new File(displayName).getName());
		// Returns the copy only if ContentUriUtils.copy reports success, otherwise null.
		return ContentUriUtils.copy(context, uri, copy) ? copy : null;
	}
}
