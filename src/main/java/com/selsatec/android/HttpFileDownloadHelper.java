/*
 * Adds resumable downloads on top of HttpFileDownloader.DownloadTask. The constructor turns on
 * append mode and fixes the file name and total length. The two final callbacks pass results on to
 * onSuccess and onException, so subclasses implement those instead.
 */
package com.selsatec.android;

import android.content.Context;

import java.io.File;

/**
 * 大文件（可断点续传）下载。
 */
public class HttpFileDownloadHelper
{
	/**
	 * 把文件下载到 fileDir/fileName：已有的部分保留，收到的数据接在后面
	 * （URL须让服务端从已有长度处开始发送），进度按 fileLength 计算。
	 */
	public static abstract class DownloadTask extends HttpFileDownloader.DownloadTask
	{
		public DownloadTask(Context context, String fileURL, String fileDir, String fileName, long fileLength)
		{
			super(context, fileURL, fileDir);
			this.fileName = fileName;
			this.totalLength = fileLength;
			// With append on, an existing file is kept, and its length counts as already
			// downloaded when computing progress.
			this.append = true;
		}

		/**
		 * 文件已完整存在于本地时，不经网络直接按成功完成处理。
		 */
		public void completeDirectly()
		{
			// Runs on the calling thread without execute(), and reports the full path of fileName
			// inside saveDir as if a download had finished.
			onPostExecute_onSucess(new File(saveDir, fileName).getAbsolutePath());
		}

		@Override
		protected final void onPostExecute_onSucess(String savedFilePath)
		{
			onSuccess(savedFilePath);
		}

		@Override
		protected final void onPostExecute_onException(Exception e)
		{
			onException(e);
		}

		/** 下载完成（UI线程） */
		protected abstract void onSuccess(String savedFilePath);

		/** 下载出错（UI线程） */
		protected abstract void onException(Exception e);
	}
}
