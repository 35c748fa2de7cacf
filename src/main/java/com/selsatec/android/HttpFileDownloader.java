/*
 * Downloads a file over HTTP with an AsyncTask. doInBackground opens the connection, checks for a
 * 2xx status and streams the body. In normal mode it writes to a ".tmp" file that is renamed once
 * complete; in append mode it writes straight onto the target. It publishes each whole percent
 * change and returns either the saved path or the Exception. onPostExecute turns that single
 * result into a call to the success or the failure callback on the UI thread. fileNameOf() gives
 * the save name when none is set.
 */
package com.selsatec.android;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import app.util.AppLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP文件下载工具。
 */
public class HttpFileDownloader
{
	private static final String TAG = HttpFileDownloader.class.getSimpleName();

	/**
	 * 从URL取保存用的文件名：优先取参数file_name，否则取路径的最后一段。
	 */
	static String fileNameOf(String fileURL)
	{
		Uri uri = Uri.parse(fileURL);
		String name = null;
		try
		{
			// getQueryParameter throws UnsupportedOperationException for non-hierarchical URIs,
			// hence the catch.
			name = uri.getQueryParameter("file_name");
		}
		catch (Exception e)
		{
			// 非层级URI没有查询参数
		}
		if (name == null || name.trim().length() == 0)
			name = uri.getLastPathSegment();
		if (name == null || name.trim().length() == 0)
			name = "download_" + System.currentTimeMillis();
		// Keeps only the last name part, so a parameter such as "a/b.apk" saves as "b.apk" inside
		// the save folder.
		return new File(name).getName();
	}

	/**
	 * 异步下载一个文件到指定目录：后台线程下载，UI线程通过 onProgressUpdate() 收到
	 * 0~100 的进度，结束时回调 onPostExecute_onSucess(文件全路径) 或
	 * onPostExecute_onException(异常)。由 execute() 启动，cancel(true) 可中止。
	 */
	public static abstract class DownloadTask extends AsyncTask<Object, Integer, Object>
	{
		protected Context context;
		/** 要下载的文件URL */
		protected String fileURL;
		/** 保存目录 */
		protected String saveDir;
		/** 保存的文件名（为null时由URL得出） */
		protected String fileName;
		/** 文件的总字节数（小于等于0时取服务端的Content-Length） */
		protected long totalLength = -1;
		/** true表示把收到的数据接在已有文件后面（断点续传，服务端按URL中的位置发送余下部分） */
		protected boolean append = false;

		public DownloadTask(Context context, String fileURL, String saveDir)
		{
			this.context = context;
			this.fileURL = fileURL;
			this.saveDir = saveDir;
		}

		/**
		 * @return 下载完成后文件的全路径
		 */
		protected File getTargetFile()
		{
			return new File(saveDir, fileName != null ? fileName : fileNameOf(fileURL));
		}

		@Override
		protected Object doInBackground(Object... params)
		{
			HttpURLConnection conn = null;
			try
			{
				if (fileURL == null)
					throw new IOException("下载地址为空");
				File target = getTargetFile();
				File dir = target.getParentFile();
				if (dir != null && !dir.exists() && !dir.mkdirs())
					throw new IOException("无法创建目录：" + dir);

				conn = (HttpURLConnection) new URL(fileURL).openConnection();
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(30000);
				int code = conn.getResponseCode();
				// Only 2xx responses count as success; any other status becomes an IOException
				// that is passed to onPostExecute_onException.
				if (code < 200 || code >= 300)
					throw new IOException("HTTP " + code + "：" + fileURL);

				// In append mode the bytes already on disk count as done, so progress starts where
				// the file ended.
				long existing = (append && target.exists()) ? target.length() : 0;
				// Without a preset total, the server length is added to what exists. For example,
				// 400 bytes on disk plus a Content-Length of 600 gives 1000. With no length at
				// all, total is -1 and no progress is published until the final 100.
				long total = totalLength > 0 ? totalLength : (conn.getContentLengthLong() > 0 ? existing + conn.getContentLengthLong() : -1);
				// 非续传时先写临时文件，完整下载后再改名，避免半截文件被当成已下载
				File out = append ? target : new File(target.getPath() + ".tmp");

				InputStream in = conn.getInputStream();
				OutputStream os = new FileOutputStream(out, append);
				try
				{
					byte[] buf = new byte[8192];
					long done = existing;
					int lastPercent = -1;
					int n;
					while ((n = in.read(buf)) != -1)
					{
						// Cancellation is checked once per read chunk, so cancel(true) stops the
						// loop at the next block.
						if (isCancelled())
							throw new IOException("下载已取消");
						os.write(buf, 0, n);
						done += n;
						if (total > 0)
						{
							// For example, done 250 of total 1000 gives 25. min() caps the value
							// at 100 when the server sends more than expected, and equal values
							// are not published again.
							int percent = (int) Math.min(100, done * 100 / total);
							if (percent != lastPercent)
							{
								lastPercent = percent;
								publishProgress(percent);
							}
						}
					}
				}
				finally
				{
					os.close();
					in.close();
				}
				if (!append)
				{
					// The old target is removed first because File.renameTo can fail when the
					// destination already exists.
					if (target.exists())
						target.delete();
					if (!out.renameTo(target))
						throw new IOException("无法保存文件：" + target);
				}
				publishProgress(100);
				return target.getAbsolutePath();
			}
			catch (Exception e)
			{
				AppLog.logWarn(TAG, "下载" + fileURL + "失败：" + e.getMessage());
				// The exception is returned rather than thrown, so that onPostExecute can tell it
				// apart from a String path and route it to the failure callback.
				return e;
			}
			finally
			{
				if (conn != null)
					conn.disconnect();
			}
		}

		@Override
		protected void onPostExecute(Object result)
		{
			// Anything that is neither a path nor an Exception is reported as a generic
			// IOException.
			if (result instanceof String)
				onPostExecute_onSucess((String) result);
			else
				onPostExecute_onException(result instanceof Exception ? (Exception) result : new IOException("下载失败"));
		}

		/** 下载成功（UI线程） */
		protected abstract void onPostExecute_onSucess(String savedFilePath);

		/** 下载失败（UI线程） */
		protected abstract void onPostExecute_onException(Exception e);
	}
}
