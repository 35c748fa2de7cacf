/*
 * Shows one file's icon, name and size, and drives a single button that opens, downloads, pauses
 * or resumes that file. The parameters read from the launching Intent are validated before any UI
 * state is built. The button's action depends on two things: whether the local copy has exactly
 * the expected length, and whether the shared download manager's current task has this file's md5.
 * A listener created in initObservers is attached to the manager in onResume and removed in
 * onPause. Its callbacks refresh the button, progress bar, size text and hint only when the
 * manager's current file is this one.
 */
package com.renvovan.rainbowchat.logic.chat_root.sendfile;

import app.AppContext;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selsatec.android.FileOpener;
import com.selsatec.android.widget.DataLoadableActivity;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.android.widget.alert.dialog.AlertDialogBuilder;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.ClickFilter;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.network.http.bigfile.BigFileDownloadManager;

import files.FileUtil;

import text.StringUtils;

import app.util.AppLog;
import app.util.IntentFactory;

import java.io.File;
import java.util.ArrayList;

/**
 * 文件查看器Activity实现类。
 */
public class BigFileViewerActivity extends DataLoadableActivity {
	static final String TAG = BigFileViewerActivity.class.getSimpleName();

	/** 当前文件的名称(示例：微信(1.2.1).apk) */
	private String fileName;
	/** 当前文件的本地目录路径 */
	private String fileDir;
	/** 当前文件的md5 */
	String fileMd5;
	/** 当前文件的大小 */
	private long fileLength;
	
	/**
	 * When false, the button only ever calls doOpen, and the initial UI shows the "open" state
	 * whatever is on disk.
	 */
	boolean canDownload = false;

	/**
	 * 文件的类别图标 
	 * @param fileName
	 * @return
	 */
	public static int getFileIconDrawableId(String fileName)
	{
		// Matching is case-insensitive, so "Report.XLSX" becomes "xlsx" and gets the Excel icon. A
		// null or unlisted extension falls through to the unknown icon.
		String fileEndString = FileUtil.getFileExtension(fileName);
		if(fileEndString != null)
		{
			fileEndString = fileEndString.toLowerCase();
			if("xls".equals(fileEndString) || "xlsx".equals(fileEndString))
				return R.drawable.file_type_excel_big;
			else if("gif".equals(fileEndString))
				return R.drawable.file_type_gif_big;
			else if("html".equals(fileEndString) || "htm".equals(fileEndString))
				return R.drawable.file_type_html_big;
			else if("jpg".equals(fileEndString) || "jpeg".equals(fileEndString))
				return R.drawable.file_type_jpg_big;
			else if("mp4".equals(fileEndString))
				return R.drawable.file_type_mp4_big;
			else if("pdf".equals(fileEndString))
				return R.drawable.file_type_pdf_big;
			else if("png".equals(fileEndString))
				return R.drawable.file_type_png_big;
			else if("ppt".equals(fileEndString) || "pptx".equals(fileEndString))
				return R.drawable.file_type_ppt_big;
			else if("rar".equals(fileEndString))
				return R.drawable.file_type_rar_big;
			else if("txt".equals(fileEndString))
				return R.drawable.file_type_txt_big;
			else if("apk".equals(fileEndString))
				return R.drawable.file_type_apk_big;
			else if("doc".equals(fileEndString) || "docx".equals(fileEndString))
				return R.drawable.file_type_word_big;
			else if("zip".equals(fileEndString) || "7z".equals(fileEndString) 
					|| "gz".equals(fileEndString) || "tar".equals(fileEndString))
				return R.drawable.file_type_zip_big;
		}

		return R.drawable.file_type_unknow_big;
	}
	
	
	///////////////////////////////////////////////////////////// 控件变量定义和初始化 BEGIN /////////////////////////////////////////
	private ImageView mViewFileIcon = null;
	private TextView mViewFileName = null;
	private TextView mViewFileSize = null;
	private ProgressBar mDownloadProgress = null;
	private Button mBtnOpr = null;
	private TextView mViewHint = null;
	
	private BigFileDownloadManager.DownloadListener downloadObserver = null;
	
	private void showHint(String content)
	{
		// Blank content hides the hint view, but the text is still set, so passing null also
		// clears the old message.
		if(!StringUtils.isBlank(content, true))
			mViewHint.setVisibility(View.VISIBLE);
		else
			mViewHint.setVisibility(View.GONE);
		
		mViewHint.setText(content);
	}


	/**
	 * 检查传进来的各个参数是否完备而有效。
	 * @return
	 */
	private boolean checkInitParams()
	{
		// Only the name, the directory and a positive length are required. The md5 is logged but
		// not checked.
		if(StringUtils.isEmpty(this.fileName)
				|| StringUtils.isEmpty(this.fileDir)
				|| this.fileLength <= 0)
		{
			WidgetUtils.showAlert(this, "提示", "无效的文件信息参数！");
			AppLog.logError(BigFileViewerActivity.TAG, "【文件查看】fileName="+this.fileName+", fileDir="+fileDir+", fileMd5="+fileMd5+", fileLen="+fileLength);
			return false;
		}
		return true;
	}

	/**
	 * 完成界面数据初始化.
	 * <p>
	 * 注意：该 方法中的初始化，必须在本 Activity中各成员变量初始化完成并且可用后进行.
	 */
	@Override
	protected void initViews(Bundle savedInstanceState) {
		customeTitleBarResId = R.id.big_file_viewer_activity_titleBar;
		
		setContentView(R.layout.big_file_viewer_activity);
		
		mViewFileIcon = (ImageView)findViewById(R.id.big_file_viewer_activity_fileiconView);
		mViewFileName = (TextView)findViewById(R.id.big_file_viewer_activity_filenameView);
		mViewFileSize = (TextView)findViewById(R.id.big_file_viewer_activity_filesizeView);
		mDownloadProgress = (ProgressBar)findViewById(R.id.big_file_viewer_activity_downloadbar);
		mBtnOpr = (Button)findViewById(R.id.big_file_viewer_activity_oprBtn);
		mViewHint = ((TextView)findViewById(R.id.big_file_viewer_activity_hintView));

		// Both views stay hidden until initFileStatusForUI or a download callback decides the
		// state.
		mDownloadProgress.setVisibility(View.GONE);
		mViewHint.setVisibility(View.GONE);
		
		setTitle("文件信息");

		// Invalid parameters close the screen before any observer or status UI is set up. This
		// also keeps the percentage math below from dividing by a zero length.
		if(!checkInitParams()) {
			this.finish();
			return;
		}

		mViewFileIcon.setImageDrawable(getResources().getDrawable(getFileIconDrawableId(this.fileName)));
		mViewFileName.setText(this.fileName);

		// The observer is only created here. It starts receiving events once onResume hands it to
		// the manager.
		initObservers();

		initFileStatusForUI();
	}

	/**
	 * 完成控件及界面数据初始化.
	 * <p>
	 * 注意：该 方法中的初始化，必须在本 Activity中各成员变量初始化完成并且可用后进行.
	 */
	@Override
	protected void initListeners() {
		mBtnOpr.setOnClickListener(new View.OnClickListener() {
			@Override
			@ClickFilter
			public void onClick(View v) {
				if(canDownload) {
					BigFileDownloadManager mgr = AppContext.getInstance().getDownloadManager();
					// For the manager's current task, the manager's own status picks the action
					// unless the file on disk is already complete.
					if (mgr.isSameFile(BigFileViewerActivity.this.fileMd5)) {
						if (isLocalFileCompelte()) {
							AppLog.logVerbose(TAG, "【文件查看-当前任务】[isFileCompelte=true]initListeners调用中。。");

							doOpen();
						} else {
							AppLog.logVerbose(TAG, "【文件查看-当前任务】[isFileCompelte=false]initListeners调用中。。（bfdm.getFileStatus()=" + mgr.getFileStatus() + ")");

							// 当前文件的状态
							BigFileDownloadManager.FileStatus downloadFileStatus = mgr.getFileStatus();
							// FILE_COMPLETE opens the file. FILE_NOT_COMPLETE and
							// FILE_DOWNLOAD_PAUSE both start a download, which resumes from the
							// current local length. FILE_DOWNLOADING pauses.
							switch (downloadFileStatus) {
								case FILE_COMPLETE:
									doOpen();
									break;
								case FILE_NOT_COMPLETE:
									doDownload();
									break;
								case FILE_DOWNLOADING:
									doPause();
									break;
								case FILE_DOWNLOAD_PAUSE:
									doDownload();
									break;
							}
							// The status is read again after the action, because doDownload or
							// doPause may already have changed it.
							refreshUI(mgr.getFileStatus());
						}
					} else {
						// 当前文件不是正在下载的文件

						if (isLocalFileCompelte()) {
							AppLog.logVerbose(TAG, "【文件查看-非当前任务】initListeners调用中，用户可以直接打开文件，因为文件已就绪。");

							doOpen();
						} else {
							AppLog.logVerbose(TAG, "【文件查看-非当前任务】initListeners调用中，用户应是点击 doDownload()了");

							doDownload();
						}
					}
				} else {
					// 不允许下载时直接打开文件
					doOpen();
				}
			}
		});
	}
	/////////////////////////////////////////////////////////////// 控件变量定义和初始化 END //////////////////////////////////////////////


	
	/**
	 * 根据是否当前正在下载的文件来设置不同的UI状态初始化.
	 */
	private void initFileStatusForUI() {
		if(canDownload) {
			File lf = getLocalFilePath();
			if (isLocalFileCompelte()) {
				refreshUI(BigFileDownloadManager.FileStatus.FILE_COMPLETE);
			} else {
				AppLog.logInfo(TAG, lf.getAbsolutePath() + " 未下载完成。。。");

				BigFileDownloadManager mgr = AppContext.getInstance().getDownloadManager();

				// 当前正在下载的文件就是本文件
				if (mgr.isSameFile(this.fileMd5)) {
					refreshUI(mgr.getFileStatus());

					// The progress bar is shown for both downloading and paused states, so a
					// paused task still shows how far it got.
					if (mgr.isDownloading() || mgr.isPaused())
						showDownloadPregress(true);
				}
				// 当前正在下载的文件不是本文件
				else {
					refreshUI(BigFileDownloadManager.FileStatus.FILE_NOT_COMPLETE);

					// A partial file left on disk from an earlier task still shows its fraction,
					// even though the manager is busy with something else.
					if (getLocalFileCurrentLength() > 0)
						showDownloadPregress(true);
				}
			}
		} else {
			refreshUI(BigFileDownloadManager.FileStatus.FILE_COMPLETE);
		}
	}

	/**
	 * 获得本地文件的当前大小。
	 * @return
	 */
	private long getLocalFileCurrentLength()
	{
		File lf = getLocalFilePath();
		return lf.length();
	}
	
	/**
	 * 当前文件是否已经全部下载完成了。
	 * @return true表示是，否则不是
	 */
	final boolean isLocalFileCompelte()
	{
		File lf = getLocalFilePath();
		// Completion requires an exact length match. A local file larger than fileLength counts as
		// incomplete, and doDownloadImpl then refuses to continue it.
		return lf.exists() && lf.length() == this.fileLength;
	}

	/**
	 * 本地文件绝对路径。
	 *
	 * @return
	 */
	private File getLocalFilePath()
	{
		// Built from the directory, the platform separator and the name, for example "dl" + "/" +
		// "a.apk".
		return new File(this.fileDir+File.separator+this.fileName);
	}

	/**
	 * 根据指定的文件状态，刷新本页UI。
	 *
	 * @param fileStatus 指定的文件状态
	 */
	final void refreshUI(BigFileDownloadManager.FileStatus fileStatus)
	{
		// 当前文件的状态
		switch(fileStatus) {
			// Complete shows "open" and hides the bar. Not downloaded shows "download".
			// Downloading shows "pause" with the bar. Paused shows "continue" with the bar.
			case FILE_COMPLETE: // 文件下载完整
				mBtnOpr.setText("打开文件");
				mBtnOpr.setBackgroundResource(R.drawable.common_btn_lightgreen_2019);
				mDownloadProgress.setVisibility(View.GONE);
				break;
			case FILE_NOT_COMPLETE: // 文件未下载
				mBtnOpr.setText("下载文件");
				mBtnOpr.setBackgroundResource(R.drawable.common_btn_lightblue_2019);
				mDownloadProgress.setVisibility(View.GONE);
				break;
			case FILE_DOWNLOADING: // 文件下载中
				mBtnOpr.setText("暂停下载");
				mBtnOpr.setBackgroundResource(R.drawable.common_btn_lightred_2019);
				mDownloadProgress.setVisibility(View.VISIBLE);
				break;
			case FILE_DOWNLOAD_PAUSE: // 文件暂停下载中
				mBtnOpr.setText("点击继续下载");
				mBtnOpr.setBackgroundResource(R.drawable.common_btn_lightblue_2019);
				mDownloadProgress.setVisibility(View.VISIBLE);
				break;
		}

		// The size text is refreshed on every state change, so it always reflects the current
		// local length.
		showLocalFileSize();
	}


	/**
	 * 显示文件本地大小。
	 *
	 * 本文件的大小有两部分组成：
	 * 1）当文件未下载完成时，显示为：当前已下载文件大小/整个文件大小（示例：465/14.8KB）
	 * 2）当文件下载完成时，显示整个文件大小（示例：57.0M）
	 */
	private void showLocalFileSize() {
		long currentLength = getLocalFileCurrentLength();

		// 文件还没下载完（已下载大小有大于0字节
		if(currentLength > 0 && currentLength != fileLength) {
			mViewFileSize.setText(StringUtils.formatFileSize(currentLength, 2)
									+ "/" + StringUtils.formatFileSize(fileLength, 2));
		} else {
			mViewFileSize.setText(StringUtils.formatFileSize(fileLength, 2));
		}
	}
	
	private void showDownloadPregress(boolean showPregree)
	{
		mDownloadProgress.setVisibility(showPregree?View.VISIBLE:View.GONE);

		if(showPregree)
		{
			// 取得本地文件的当前大小
			long currentLength = getLocalFileCurrentLength();

			// The multiplication happens in long before the cast and is capped at 100. For
			// example, 3,000 of 12,000 bytes gives 300,000 / 12,000 = 25.
			int progress = (int)(currentLength>=this.fileLength?100:(currentLength * 100 / this.fileLength));
			mDownloadProgress.setProgress(progress);
		}
	}

	/**
	 * 初始化本Activity的所有观察者.
	 */
	private void initObservers() {
		// The manager reference is captured once, when the observer is created. Each callback
		// compares the manager's current file with this screen's md5 rather than using the
		// newFileMd5 argument.
		this.downloadObserver = new BigFileDownloadManager.DownloadListener() {
			private BigFileDownloadManager bfdm = AppContext.getInstance().getDownloadManager();

			private void _refreshUI() {
				// 为本文件对象才需要对UI进行刷新
				if(bfdm.isSameFile(fileMd5)) {
					BigFileViewerActivity.this.refreshUI(bfdm.getFileStatus());
				}
			}

			@Override
			protected void onCancel(String newFileMd5) {
				// 为本文件对象才需要对UI进行刷新
				if(bfdm.isSameFile(fileMd5)) {
					AppLog.logVerbose(TAG, "[观察者实现类中-当前任务] onCancel被调用了！");

					_refreshUI();
				} else {
					AppLog.logVerbose(TAG, "[观察者实现类中-非当前任务] onCancel被调用了！");
				}

			}

			@Override
			protected void onPause(String newFileMd5) {
				// 为本文件对象才需要对UI进行刷新
				if(bfdm.isSameFile(fileMd5)) {
					AppLog.logVerbose(TAG, "[观察者实现类中-当前任务] onPause被调用了！");

					_refreshUI();
				} else {
					AppLog.logVerbose(TAG, "[观察者实现类中-非当前任务] onPause被调用了！");
				}
			}

			@Override
			protected void onPostExecute_onException(String newFileMd5, Exception exception) {
				// 为本文件对象才需要对UI进行刷新
				if(bfdm.isSameFile(fileMd5)) {
					AppLog.logVerbose(TAG, "[观察者实现类中-当前任务] onPostExecute_onException被调用了！");

					_refreshUI();

					// 提示文件下载无法继续
					showHint("文件下载无法继续，请检查您的网络.");
					AppLog.logVerbose(TAG, "【文件查看】文件下载停止了，原因是：" + exception.getMessage());
				} else {
					AppLog.logVerbose(TAG, "[观察者实现类中-非当前任务] onPostExecute_onException被调用了！");
				}
			}

			@Override
			protected void onPostExecute_onSucess(String newFileMd5, String savePath) {
				// 为本文件对象才需要对UI进行刷新
				if(bfdm.isSameFile(fileMd5)) {
					AppLog.logVerbose(TAG, "[观察者实现类中-当前任务] onPostExecute_onSucess被调用了！");

					_refreshUI();
				} else {
					AppLog.logVerbose(TAG, "[观察者实现类中-非当前任务] onPostExecute_onSucess被调用了！");
				}
			}

			@Override
			protected void onPreExecute(String newFileMd5) {
				// 为本文件对象才需要对UI进行刷新
				if(bfdm.isSameFile(fileMd5)) {
					AppLog.logVerbose(TAG, "[观察者实现类中-当前任务] onPreExecute被调用了！");

					// At task start the bar is shown and any earlier error hint is cleared, so a
					// retry starts with a clean screen.
					_refreshUI();

					// 打开文件下载进度显示
					showDownloadPregress(true);

					// 清空之前的下载提示
					showHint(null);
				} else {
					AppLog.logVerbose(TAG, "[观察者实现类中-非当前任务] onPreExecute被调用了！");
				}
			}

			@Override
			protected void onProgressUpdate(String newFileMd5, Integer... values) {
				// 为本文件对象才需要对UI进行刷新
				if(bfdm.isSameFile(fileMd5)) {
					_refreshUI();

					// The bar takes the first progress value directly. The size text is then
					// redrawn from the bytes on disk.
					mDownloadProgress.setProgress(values[0].intValue());

					showLocalFileSize();
				}
			}
		};
	}

	/**
	 * 文件打开操作.
	 *
	 * <p>
	 * 注意：本操作将完全交给系统方法，文件类型由系统自己判断。
	 */
	final void doOpen()
	{
		File lf = getLocalFilePath();
		if(lf.exists())
		{
			// An alert is shown when FileOpener reports failure, and its text says no app was
			// found.
			if(!FileOpener.openFile(BigFileViewerActivity.this, lf.getAbsolutePath()))
            {
                WidgetUtils.showAlert(BigFileViewerActivity.this, "友情提示", "没有找到可以打开此文件的程序，请安装相关程序后再试！");
            }
		}
		else
		{
			WidgetUtils.showAlert(this, "友情提示", "文件不存在，请稍后再试！");
		}
	}
	
	final void doDownload()
	{
		BigFileDownloadManager bfdm = AppContext.getInstance().getDownloadManager();
		
		AppLog.logVerbose(TAG, "【文件查看】[doDownload] bfdm="+bfdm+", bfdm.fileStatus="+bfdm.getFileStatus());
		bfdm.logStatus();
		// 当前本地存在下载中任务，那么就给出提示，询问用户是否需要强行停止当前下载并去下载新文件
		if(!bfdm.isSameFile(this.fileMd5) && bfdm.isDownloading())
		{
			AppLog.logVerbose(TAG, "【文件查看】下载管理器中存在未完成的下载任务。。。");
			
			new AlertDialogBuilder(this)
			.setTitle(R.string.general_prompt)
			.setMessage("\""+bfdm.getFileName()+"\"正在后台下载中，开始新的下载前需先停止该文件的下载，确认要这样做吗？")
			.setPositiveButton(R.string.general_yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Cancelling with true comes before the new start, so the manager runs a
					// single task. The "no" button simply leaves the current download running.
					bfdm.cancelTask(true);	
					
					doDownloadImpl(bfdm);
				}
			}).setNegativeButton(R.string.general_no, null).show();
		}	
		else
		{
			doDownloadImpl(bfdm);
		}
	}
	
	private void doDownloadImpl(BigFileDownloadManager bfdm)
	{
		// The parameters are checked again because this method is reached from button clicks and
		// from the dialog.
		if(checkInitParams() && bfdm != null)
		{
			long currentLength = this.getLocalFileCurrentLength();
			
			// The resume offset is the local length. For example, 4,096 bytes on disk restarts the
			// download at 4,096, while a missing file starts at 0.
			if(currentLength <= 0)
				currentLength = 0;// 0 表示从头开始下载
			// 文件大小异常了
			else if(currentLength > this.fileLength)
			{
				showHint("下载无法完成，原因是：文件大小异常.");
				AppLog.logError(TAG, "【文件查看】文下载无法完成，原因是：currentLength=" + currentLength + " > fileLength=" + this.fileLength);
				return;
			}
			
			// fileMd5 identifies the task, which is what the isSameFile checks in this screen
			// later compare against.
			bfdm.startTask(fileMd5, currentLength, fileDir, fileName, this.fileLength);
		}
	}

	final void doPause()
	{
		BigFileDownloadManager bfdm = AppContext.getInstance().getDownloadManager();
		// After the pause, the button is redrawn from the manager's status.
		bfdm.pauseTask();
		refreshUI(bfdm.getFileStatus());
	}


	//////////////////////////////////////////////////////////////////// BigFileViewerActivity生命周期回调事件 //////////////////////////////////////////////////////////////////////////////
	@Override
	protected void onPause() {
		super.onPause();
		// Passing null to setListener here, and the observer in onResume, limits UI updates from
		// the manager to while this screen is in the foreground.
		AppContext.getInstance().getDownloadManager().setListener(null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppContext.getInstance().getDownloadManager().setListener(this.downloadObserver);
	}


	/**
	 * 本ProviderActivity不需要装载服务端数据，所以本方法不实现！
	 */
	@Override
	protected DataFromServer queryData(String... otherParam) {
		// Nothing is loaded from the server for this screen.
		return null;
	}

	/**
	 * 本ProviderActivity不需要装载服务端数据，所以本方法不实现！
	 */
	@Override
	protected void refreshToView(Object success) {
	}

	//////////////////////////////////////////////////////////////////// BigFileViewerActivity生命周期回调事件 //////////////////////////////////////////////////////////////////////////////

	/**
	 * 解析来自父Activity的启动参数【如果有的话】并初始化到field里.
	 */
	@Override
	protected void initDataFromIntent() {
		// The extras list is positional: name, directory, md5, length and canDownload. The casts
		// depend on that exact order and those types.
		ArrayList<Object> extras = IntentFactory.getBigFileExtras(getIntent());
		this.fileName = (String)extras.get(0);
		this.fileDir = (String)extras.get(1);
		this.fileMd5 = (String)extras.get(2);
		this.fileLength = (long)extras.get(3);
		this.canDownload = (boolean)extras.get(4);

		AppLog.logError(TAG, "【文件查看】Intent传进来的参数：fileName="+this.fileName+", fileDir="+fileDir+", fileMd5="+fileMd5+", fileLen="+fileLength);

		// 文件长度为负时按0处理
		if(this.fileLength < 0) {
			this.fileLength = 0;
		}
	}
}
