/*
 * Drives one resumable download at a time around an HttpFileDownloadHelper.DownloadTask, keeping
 * the file's MD5, name, directory and length so a paused or failed download can be restarted.
 * startTask cancels any current task, stores those fields, builds the URL from the file name, MD5
 * and the bytes already held, and then either runs the task or completes it at once when nothing
 * is left. The task's callbacks set fileStatus and pass each event to a single DownloadListener.
 * pauseTask keeps the stored fields, so resuming means calling startTask again with the length
 * already on disk.
 */
package com.renvovan.rainbowchat.network.http.bigfile;

import android.content.Context;

import com.selsatec.android.HttpFileDownloadHelper;
import com.renvovan.rainbowchat.logic.chat_root.sendfile.ReceivedFileHelper;

import app.util.AppLog;

/**
 * 大文件下载管理器，支持暂停/继续以及下载状态保持的功能。
 */
public class BigFileDownloadManager
{
	// 本类的tag
	private final static String TAG = BigFileDownloadManager.class.getSimpleName();
	
	// 调用此管理器的Context
	private Context context = null;

	// 以下几个对象保存着用以断点重连所需要的关键信息(或称"标识")
	private String fileName;
	private String fileDir;
	private String fileMd5;
	private long fileLen;
	
	/**
	 * 文件下载后状态。
	 */
	public enum FileStatus{
		FILE_COMPLETE,			// 已经下完了
		FILE_DOWNLOADING,		// 正在下载中
		FILE_DOWNLOAD_PAUSE,	// 下载被暂停
		FILE_NOT_COMPLETE		// 在外部没能获取到下载后的状态，暂时标记为"未完成"
	}
	/**
	 * Null until a task is started or cancelled, and again after reset(); isDownloading and
	 * isPaused compare against it.
	 */
	private FileStatus fileStatus = null;
	
	/**
	 * Set by startTask and cleared by pauseTask or a successful cancelTask; it stays set after a
	 * download succeeds.
	 */
	private HttpFileDownloadHelper.DownloadTask asyncTask;

	/**
	 * 构造方法。
	 *
	 * @param context 上下文句柄
     */
	public BigFileDownloadManager(Context context) {this.context = context;}


	/**
	 * 停止当前下载任务。
	 *
	 * @param isNotifyListener 是否需要通知外部的监听器
     */
	public void cancelTask(boolean isNotifyListener)
	{
		AppLog.logVerbose(TAG, "[大文件下载管理器] cancelTask()已被调用。。");
		// Captured before reset() clears fileMd5, so onCancel still reports the file that was
		// being cancelled.
		final String cancelledFileMd5 = this.fileMd5;
		logStatus();
		
		if(asyncTask != null)
		{
			try
			{
				asyncTask.cancel(true);
				// Fields are cleared only when a task exists; after a pause asyncTask is already
				// null, so the stored file details outlive a later cancel.
				reset();
				AppLog.logInfo(TAG, "[大文件下载管理器] cancelTask()成功【OK】");
			}
			catch (Exception e)
			{
				AppLog.logError(TAG, "[大文件下载管理器] cancelTask()时发生了异常【NO】");
			}
		}
		
		// 标识为下载未完成
		this.fileStatus = FileStatus.FILE_NOT_COMPLETE;
		
		// By now fileStatus is FILE_NOT_COMPLETE, not the null left by reset(); startTask calls
		// this with true, so starting a new download fires onCancel first.
		if(isNotifyListener)
		{
			if(this.listener != null)
				this.listener.onCancel(cancelledFileMd5);
		}
	}
	
	/**
	 * Clears every field, including the task and its status. cancelTask() calls this and
	 * pauseTask() does not, so a paused download keeps the file details it needs to resume.
	 */
	public void reset()
	{
		this.asyncTask = null;
		
		this.fileName = null;
		this.fileDir = null;
		this.fileMd5 = null;
		this.fileLen = 0;
		this.fileStatus = null;
	}

	public String getFileName() {
		return this.fileName;
	}
	
	public FileStatus getFileStatus()
	{
		return this.fileStatus;
	}
	
	/**
	 * 
	 * @param fileMd5
	 * @return true表示传入的fileMd5码对应的文件正是本下载管理器当前正在下载或最后下载的文件.
	 * TODO 此方法调用本管理器前必须确保 {@link #startTask(String, long, String, String, long)}
	 * 方法已被启动否则永远返回false!
	 */
	public boolean isSameFile(String fileMd5)
	{
		// Case-insensitive match; false when either MD5 is null, for example after reset().
		return this.fileMd5 != null
				&& fileMd5 != null
				&& this.fileMd5.toLowerCase().equals(fileMd5.toLowerCase());
	}

	/**
	 * @return 是否正在下载中。
	 */
	public boolean isDownloading()
	{
		return this.fileStatus == FileStatus.FILE_DOWNLOADING;
	}

	/**
	 * @return 是否正在下载已被暂停。
	 */
	public boolean isPaused()
	{
		return this.fileStatus == FileStatus.FILE_DOWNLOAD_PAUSE;
	}

	/**
	 * 暂停当前下载任务。
	 */
	public void pauseTask()
	{
		AppLog.logVerbose(TAG, "[大文件下载管理器] pauseTask()已被调用。。");
		logStatus();
		
		// 终止 当前执行的异步任务
		if(asyncTask != null)
		{
			try
			{
				asyncTask.cancel(true);				
				asyncTask = null;// 暂停时不调用reset()，以保留继续下载所需的信息
				AppLog.logInfo(TAG, "[大文件下载管理器] pauseTask()成功【OK】");
			}
			catch (Exception e)
			{
				AppLog.logError(TAG, "[大文件下载管理器] pauseTask()时发生了异常【NO】");
			}
		}
		
		// 标识为下载已暂停
		this.fileStatus = FileStatus.FILE_DOWNLOAD_PAUSE;
		
		// Unlike cancelTask, the listener is told of a pause whenever one is set, using the MD5
		// that is still stored.
		if(this.listener != null)
			this.listener.onPause(this.fileMd5);
	}
	
	/**
	 * 调试时使用的log--状态输出 
	 */
	public void logStatus()
	{
		// Reads the fields without changing them; called at each state change to trace the
		// manager.
		AppLog.logError(TAG, "[大文件下载管理器] [fileStatus=" 
	+ this.fileStatus + ", isDownloading?" + isDownloading()
	+ "]fileName=" + this.fileName + ", fileDir=" 
	+ this.fileDir + ", fileMd5=" 
	+ this.fileMd5 + ", fileLen=" + this.fileLen);
	}

    /**
     * AsyncTask回调的简单封装
     */
	public abstract static class DownloadListener
	{
		/**
		 * Each callback gets the manager's fileMd5 as read at the moment the callback fires.
		 */
		protected abstract void onCancel(String fileMd5);
		protected abstract void onPause(String fileMd5);
		protected abstract void onPreExecute(String fileMd5);
		protected abstract void onProgressUpdate(String fileMd5, Integer... values);
		protected abstract void onPostExecute_onSucess(String fileMd5, String result);
		protected abstract void onPostExecute_onException(String fileMd5, Exception e);
	}

	private DownloadListener listener = null;

	public void setListener(DownloadListener listener) {
		this.listener = listener;
	}

	/**
	 * 开始下载指定文件。
	 */
	public void startTask(String fileMd5, long currentLength, final String fileDir, final String fileName, final long fileLength)
	{
		// 有正在执行的任务的时候，先取消掉
		this.cancelTask(true);
		
		// Alias for the outer manager used by the anonymous task; callbacks read its fields when
		// they run, not when the task was built.
		final BigFileDownloadManager tempThis = this;
		
		// 保存这几个最核心的关键信息，以便于后面继续下载时用
		this.fileMd5 = fileMd5;
		this.fileDir = fileDir;
		this.fileName = fileName;
		this.fileLen = fileLength;
		
		// 真实资源URL地址
		final String realFileURL = ReceivedFileHelper.getBigFileDownloadURL(context, fileName, fileMd5, currentLength);
		AppLog.logVerbose(TAG, "[大文件下载管理器]马上开始从"+realFileURL+"下载文件数据了。。。。。。。。。");
		logStatus();
		
		// 实例化一个异步任务，并开始文件真正的下载 
    	asyncTask = new HttpFileDownloadHelper.DownloadTask(context, realFileURL, fileDir, fileName, fileLength)
    	{
    		// Last progress value passed on; starts at -1 so the first real value is never
    		// filtered out.
    		private int lastProgress = -1;
    		
			@Override
			protected void onException(Exception e)
			{
				AppLog.logDebug(TAG, "[大文件下载管理器] onPostExecute_onException -------------");
				// An exception is turned into a pause: pauseTask keeps the file fields, sets
				// FILE_DOWNLOAD_PAUSE and fires onPause before onPostExecute_onException.
				tempThis.logStatus();
				
				// 这事发生了异常就暂时恒定为暂停吧
				tempThis.pauseTask();
				
				if(tempThis.listener != null)
					tempThis.listener.onPostExecute_onException(tempThis.fileMd5,  e);
			}
			
			@Override
			protected void onSuccess(String result)
			{
				AppLog.logInfo(TAG, "[大文件下载管理器] onPostExecute_onSucess("+result+") -------------");
				tempThis.logStatus();
				
				// After success only the status changes; asyncTask and the file fields are left in
				// place.
				tempThis.fileStatus = FileStatus.FILE_COMPLETE;
				
				if(tempThis.listener != null)
					tempThis.listener.onPostExecute_onSucess(tempThis.fileMd5, result);
			}
			
			@Override
		    protected void onProgressUpdate(Integer... progress)
			{
				// Repeated values are dropped: updates 5, 5, 6 reach the listener as 5 and 6.
				if(progress[0] != lastProgress)
				{
					AppLog.logVerbose(TAG, "[大文件下载管理器] onProgressUpdate("+progress[0]+") -------------");
					
					if(tempThis.listener != null)
						tempThis.listener.onProgressUpdate(tempThis.fileMd5, progress);
					
					lastProgress = progress[0];
				}
		    }

	        protected void onPreExecute()
	        {
	        	AppLog.logVerbose(TAG, "[大文件下载管理器] onPreExecute -------------");
	        	tempThis.logStatus();
	        	
	        	// Reset here so the first update of a restarted task always passes the filter.
	        	lastProgress = -1;
	        	tempThis.fileStatus = FileStatus.FILE_DOWNLOADING;
				if(tempThis.listener != null)
					tempThis.listener.onPreExecute(tempThis.fileMd5);
	        }
    	};
    	
    	// When the length already held equals the full length, completeDirectly() is used and no
    	// network request is made.
    	if(currentLength == fileLength)
    	{
    		AppLog.logInfo(TAG, "[大文件下载管理器] 文件"+fileName+"已经下载完成了，本次任务不需要真的从网络下载！(_currentLength="+currentLength+", _fileLength="+fileLength+")");
    		asyncTask.completeDirectly();
    	}
    	else
    	{
    		asyncTask.execute();
    	}
	}
}
