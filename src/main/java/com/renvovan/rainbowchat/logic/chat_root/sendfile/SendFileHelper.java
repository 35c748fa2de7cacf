/*
 * Picks an icon for a file by its extension and turns a file-chooser or document-picker result
 * into a send. A path from the chooser goes straight to SendFileProcessor. A Uri-picked file is
 * first checked for name and size, then copied on a background task into the received-file
 * directory, and the copy's path is sent instead. Uploads go through CosUploader: each callback
 * writes the upload state into the chat Message and notifies either the BigFileUploadManager's
 * observer or the caller's completion observer. An abstract UploadListener subclass keeps the
 * Message and shares the observer-notify step with those callbacks.
 */
package com.renvovan.rainbowchat.logic.chat_root.sendfile;

import app.AppContext;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.selsatec.android.AndroidUtils;
import com.selsatec.android.ContentUriUtils;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.android.widget.ProgressAsyncTask;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.chat_root.model.Message;
import com.renvovan.rainbowchat.network.http.bigfile.UploadListener;

import app.util.AppLog;
import app.widget.CosUploader;

import files.FileUtil;
import text.StringUtils;

import filechooser.FileChooserBuilder;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Observer;

/**
 * 文件发送的帮助类。
 */
public class SendFileHelper
{
    /**
     * The tag suffix from AndroidUtils is appended so that log lines from this class can be
     * filtered together.
     */
    public static final String TAG = SendFileHelper.class.getSimpleName()+AndroidUtils.getTagSuffix();

    /**
     * 通过文件后缀获得对应文件类型的文件图标。
     *
     * @param fileNameWithExt 文件全名（文件名+后缀）
     * @return 对应文件类型的文件图标DrawableId
     */
    public static int getFileIconDrawableId(String fileNameWithExt)
    {
        // If there is no extension, or the extension is not listed below, the unknown-type icon is
        // kept.
        int ico = R.drawable.file_type_unknow;

        String extension = FileUtil.getExtension(fileNameWithExt);
        if (extension != null)
        {
            // The extension is lowercased so that case does not matter. Example: "Report.DOCX"
            // gives "docx", which gives the word icon.
            extension = extension.toLowerCase();
            if("xls".equals(extension) || "xlsx".equals(extension))
            {
                ico = R.drawable.file_type_excel;
            }
            else if("gif".equals(extension))
            {
                ico = R.drawable.file_type_gif;
            }
            else if("html".equals(extension) || "htm".equals(extension))
            {
                ico = R.drawable.file_type_html;
            }
            else if("jpg".equals(extension) || "jpeg".equals(extension))
            {
                ico = R.drawable.file_type_jpg;
            }
            else if("mp4".equals(extension))
            {
                ico = R.drawable.file_type_mp4;
            }
            else if("pdf".equals(extension))
            {
                ico = R.drawable.file_type_pdf;
            }
            else if("png".equals(extension))
            {
                ico = R.drawable.file_type_png;
            }
            else if("ppt".equals(extension) || "pptx".equals(extension))
            {
                ico = R.drawable.file_type_ppt;
            }
            else if("rar".equals(extension))
            {
                ico = R.drawable.file_type_rar;
            }
            else if("txt".equals(extension))
            {
                ico = R.drawable.file_type_txt;
            }
            else if("apk".equals(extension))
            {
                ico = R.drawable.file_type_apk;
            }
            else if("doc".equals(extension) || "docx".equals(extension))
            {
                ico = R.drawable.file_type_word;
            }
            else if("zip".equals(extension) || "7z".equals(extension) || "gz".equals(extension) || "tar".equals(extension))
            {
                ico = R.drawable.file_type_zip;
            }
        }

        return ico;
    }

	/**
	 * 供外部Activity在 onActivityResult()中调用的方法，用于接收文件选择结果并继续文件发送流程。
	 * <p>
	 * 文件选择器返回的是文件路径列表；从Uri选中的文件会先复制到本app的文件保存目录，再进行发送。
	 *
	 * @param parentActivity 调用本方法的调用者Activity（以在弹出提示框等功能中使用）
	 * @param requestCode onActivityResult(...)方法的requestCode参数
	 * @param resultCode onActivityResult(...)方法的resultCode参数
	 * @param data onActivityResult(...)方法的Intent参数
	 * @param usedFor 使用场景标识
	 * @param toId 对方id
	 * @param toName 对方名称
	 */
	public static void onParantActivityResult(Activity parentActivity, int requestCode, int resultCode, Intent data
			, String usedFor
			, String toId, String toName)
	{
		// Any other result code, including a cancelled chooser, only writes verbose logs.
		if (resultCode == Activity.RESULT_OK)
		{
			// 文件选择器返回的文件路径
			if(data == null || (!"1".equals(data.getStringExtra("used")) && data.getData() == null))
			{
				// A result with neither a Uri nor the "used" extra set to "1" is treated as a path
				// list from the file chooser. A null Intent ends here with only an error log.
				if (data != null)
				{
					//取得选中文件列表（当前只能为单选，因此只取第一个路径）
					List<String> results = data.getStringArrayListExtra("paths");
					// Only the first path is used. A missing or empty list falls through silently,
					// with no log and no alert.
					if(results!=null && results.size()>0)
					{
						String filePath = results.get(0);
						AppLog.logInfo(TAG, "【文件选择】选中了发送的文件" + filePath);
						// SendFileProcessor does its own existence and size checks before anything
						// is sent.
						new SendFileProcessor(parentActivity, usedFor
								, toId, toName
								, filePath).doSend();
					}
				}
				else
				{
					AppLog.logError(TAG, "没有选中有效的文件路径，发送没有继续！");
				}
			}
			// 通过Uri选中的文件：先复制到本app的文件保存目录后再发送
			else if(data != null && data.getData() != null)
			{
				Uri fileUri = null;
				// From KitKat on, read/write access to the Uri is persisted. The Intent flags are
				// masked to those two bits, the only ones takePersistableUriPermission accepts.
				if (AndroidUtils.isKitKatOrLater()) {
					fileUri = data.getData();
					int takeFlags = data.getFlags();
					takeFlags &= (Intent.FLAG_GRANT_READ_URI_PERMISSION
							| Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					parentActivity.getContentResolver().takePersistableUriPermission(fileUri, takeFlags);
				} else {
					fileUri = data.getData();
				}

				// Name, type, size and modification time come from the content resolver. Without
				// them there is nothing to copy, so the flow stops here.
				ContentUriUtils.FileInfo fileInfo = ContentUriUtils.getFileInfoFromUri(parentActivity, fileUri);
				if (fileInfo != null) {
					AppLog.logInfo(TAG, "通过Uri获取到了文件信息了，name=" + fileInfo.getName() + "、type="
							+ fileInfo.getType() + "、size=" + fileInfo.getSize()
							+ "、lastModified=" + fileInfo.getLastModified());
					// Both an invalid name and a zero size lead to the same generic alert below.
					if (!StringUtils.isInvalidName(fileInfo.getName(), true) && fileInfo.getSize() > 0) {
						// This is the same 314572800-byte ceiling that
						// SendFileProcessor.beforeSend applies to local paths.
						if (fileInfo.getSize() > 314572800L || fileInfo.getSize() <= 0) {
							AppLog.logError(TAG, "【SendFile】要发送的文件[" + fileUri + "]大小非法，(MAX=314572800字节)，本地发送没有继续！");
							WidgetUtils.showAlert(parentActivity
									, "文件超限提示"
									, "Uri指向的文件过大，当前允许最大发送" + StringUtils.formatFileSize(3.145728E08, 0) + "，本次发送已取消！");
						} else {
							try {
								// The copy runs off the UI thread, and ProgressAsyncTask shows the
								// waiting text while it runs. The Uri is passed in as params[0].
								new ProgressAsyncTask<Uri, Integer, String>(parentActivity, "文件读取中，请稍候..") {
									@Override
									protected String doInBackground(Uri... params)
									{
										try {
											String saveDir = ReceivedFileHelper.getReceivedFileSavedDirHasSlash();
											// The destination is the received-file directory plus
											// the name reported for the Uri.
											String copyToPath = saveDir + fileInfo.getName();
											File copyToFile = new File(copyToPath);
											// The copy is refused when the name resolves outside
											// the save directory. Example: a name of "../x"
											// canonicalises to the directory's parent, so null is
											// returned and nothing is written.
											if (saveDir != null && !isInsideDir(new File(saveDir), copyToFile)) {
												AppLog.logError(TAG, "Uri文件[" + params[0] + "]的文件名不在保存目录内，发送没有继续！");
												return null;
											}
											// An existing file is reused when it is a regular file
											// with exactly the reported size. The modification
											// times are only logged, never compared. Example: a
											// 1024-byte Uri and an existing 1024-byte file with
											// the same name skip the copy.
											boolean needCopy = !(copyToFile.isFile() && copyToFile.exists() && fileInfo.getSize() == copyToFile.length());

											AppLog.logInfo(TAG, "Uri文件[" + params[0] + "]的是否已存在于私有目录？【" + !needCopy + "】，"
													+ "fileInfo.getSize()=" + fileInfo.getSize() + "/copyToFile.length()=" + copyToFile.length()
													+ "、fileInfo.getLastModified()=" + fileInfo.getLastModified() + "/copyToFile.lastModified()=" + copyToFile.lastModified());

											if (needCopy) {
												AppLog.logInfo(TAG, "Uri文件[" + params[0] + "]需要复制，复制马上开始。。。。");
												long currentTimeMillis = System.currentTimeMillis();
												// A false result means the copy failed. The null
												// returned then makes the post-execute step show a
												// warning toast.
												boolean copyFileRet = ContentUriUtils.copyUriToFile(params[0], copyToFile);
												if (copyFileRet) {
													AppLog.logInfo(TAG, "Uri文件[" + params[0] + "]复制到私有目录完成【成功】，总耗时" + (System.currentTimeMillis() - currentTimeMillis) + "毫秒，复制后的位置是：" + copyToPath);
													return copyToPath;
												} else {
													AppLog.logInfo(TAG, "Uri文件[" + params[0] + "]复制到私有目录完成【失败】!");
													return null;
												}
											} else {
												// 私有目录中已有同样大小的文件，无需复制
												AppLog.logInfo(TAG, "Uri文件[" + params[0] + "]无需复制，直接进入发送流程！");
												return copyToPath;
											}
										} catch (Exception e) {
											AppLog.logError(TAG, e.getMessage());
										}
										// This is reached only after an exception. Returning null
										// sends the post-execute step into its failure toast.
										return null;
									}

									@Override
									protected void onPostExecuteImpl(Object o) {
										// Only a String path counts as success. A null result
										// cancels the send with a toast.
										if (parentActivity != null) {
											if (o != null && o instanceof String) {
												String copyToPath = (String) o;

												new SendFileProcessor(parentActivity, usedFor
														, toId, toName
														, copyToPath).doSend();
											} else {
												AppLog.logError(TAG, "文件复制完成，但完成后的copyToPath==null，有可能是复制失败了！");
												WidgetUtils.showToast(context, "Uri文件数据读取失败，发送已被取消！", WidgetUtils.ToastType.WARN);
											}
										}
									}
								}.execute(fileUri);
							} catch (Exception e) {
								// This catches failures while creating or starting the task, not
								// failures inside doInBackground, which are handled there.
								AppLog.logError(TAG, e.getMessage());
								WidgetUtils.showAlert(parentActivity, parentActivity.getResources().getString(R.string.general_error)
										, "Uri文件数据准备时出现异常，本次发送已取消！");
							}
						}
					} else {
						WidgetUtils.showAlert(parentActivity, parentActivity.getResources().getString(R.string.general_error)
								, "无效的文件名或大小，本次发送未能继续！");
					}
				} else {
					AppLog.logError(TAG, "通过Uri获取到的Uri信息为null，发送没有继续！");
				}
			}
		}
		else
		{
			// The request code is only logged here and is never checked in either branch.
			AppLog.logVerbose(TAG, "【SendFile】requestCode = "+requestCode);
			AppLog.logVerbose(TAG, "【SendFile】resultCode = "+resultCode);
			AppLog.logVerbose(TAG, "【SendFile】data = "+data);
		}
	}

	/**
	 * Both paths are canonicalised, so "." and ".." segments and symlinks are resolved before
	 * comparing. A trailing separator is added so that a sibling such as ".../files/x" is not
	 * accepted as inside ".../file". An IOException from getCanonicalPath reaches the caller's
	 * catch, which returns null.
	 */
	private static boolean isInsideDir(File dir, File file) throws IOException
	{
		String dirPath = dir.getCanonicalPath();
		if (!dirPath.endsWith(File.separator))
			dirPath = dirPath + File.separator;
		return file.getCanonicalPath().startsWith(dirPath);
	}

	/**
	 * 启动文件选择器。
	 *
	 * @param current_activity 调用Activity对象
	 */
	public static void openFileChooser(Activity current_activity)
	{
		//启动文件选择器
		new FileChooserBuilder()
				.setActivity(current_activity)              /** 必须参数，传入Activity对象*/
				.setRequestCode(1004)
				/**
				 * 多文件选择，false单选
				 */
				.setMultiSelect(false)
				/**
				 * 选择文件起始定位
				 */
				.setStartPath(ReceivedFileHelper.getReceivedFileSavedDir())
				.show();
	}

	/**
	 * 已登录时上传文件，并根据上传状态更新消息的发送状态，上传成功后通知观察者。
	 */
	public static void processBigFileUpload(Context context, String fileName, String filePath,
											String fileMd5File, Message message, Observer observerForFileUploadProcessOK)
	{
		// The listener is built first so that uploadFail can reuse its onError. Its success hook
		// forwards to the caller's observer.
		BigFileUploadTaskListenerForChat uploadListener = new BigFileUploadTaskListenerForChat(context, message)
		{
			@Override
			protected void notificateFileUploadedSucessObserver()
			{
				if(observerForFileUploadProcessOK != null)
					observerForFileUploadProcessOK.update(null, null);
			}
		};

		// When logged out, nothing is uploaded, the message status is left unchanged and no
		// observer is called.
		if(AppContext.getInstance().getLocalUserInfo() != null)
		{
			// The upload is keyed by fileMd5File, the same value used as the server-side name in
			// download addresses.
			CosUploader.upload(context, fileMd5File, new File(filePath), new CosUploader.UploadCallback() {
				@Override
				public void uploadSuc() {
					// Success is marked as processOk at 100%, and then the caller's observer runs.
					// From SendFileProcessor, that observer sends the file message.
					message.setSendStatusSecondary(Message.SendStatusSecondary.processOk);
					message.setSendStatusSecondaryProgress(100);
					if(observerForFileUploadProcessOK != null)
						observerForFileUploadProcessOK.update(null, null);
				}

				@Override
				public void uploadFail() {
					message.setSendStatusSecondary(Message.SendStatusSecondary.processFaild);
					// The failure goes through the listener's onError, which also sets the primary
					// send status to failed and notifies the manager's observer. The -1 values are
					// given because uploadFail reports no error code or chunk data.
					uploadListener.onError(fileName, fileMd5File, filePath, -1, -1, -1);
				}

				@Override
				public void uploadProgress(long progress, long total, int percent) {
					// Each progress tick stores the percent on the message and notifies the
					// manager's observer with the same three-element array that the listener
					// builds.
					message.setSendStatusSecondary(Message.SendStatusSecondary.processing);
					message.setSendStatusSecondaryProgress(percent);
					// 状态更新提示
					Observer ob = AppContext.getInstance().getBigFileUploadManager().getObserver();
					if(ob != null)
						ob.update(null, new Object[] {fileName, fileMd5File, filePath});
				}
			});
		}
	}

	/**
	 * 大文件上传的状态回调。
	 * <p>
	 * 根据上传中的不同状态及进度，更新消息的发送状态并通知观察者。
	 */
	private static abstract class BigFileUploadTaskListenerForChat implements UploadListener
	{
		/**
		 * The Message given here is the entity shown in the chat list. Every status change made by
		 * this listener is written straight onto it.
		 */
		private Context context = null;
		private Message entityInChatListView = null;

		public BigFileUploadTaskListenerForChat(Context context, Message entityInChatListView)
		{
			this.context = context;
			this.entityInChatListView = entityInChatListView;
		}

		@Override
		public void onUploading(final String fileName
				, final String fileMd5File, final String remoteFile
				, final int percent
				, int chunk, int chunks)
		{
			// chunk is logged as chunk-1, which matches the other callbacks.
			AppLog.logError(TAG
					, "【大文件上传-onUploading-["+(chunk-1)+"/"+chunks+"]-%"+percent+"】"+fileName+",上传进度："+percent);

			// 更新消息的上传进度
			entityInChatListView.setSendStatusSecondary(Message.SendStatusSecondary.processing);
			entityInChatListView.setSendStatusSecondaryProgress(percent);

			// 状态更新提示
			notificateStatusChangedObserver(fileName, fileMd5File, remoteFile);
		}

		@Override
		public void onError(final String fileName
				, final String fileMd5File, final String remoteFile, final int errCode
				, int chunk, int chunks)
		{
			AppLog.logError(TAG
					, "【大文件上传-onError】errorCode="+errCode+",file="+fileName+", chunk/chunks="+(chunk-1)+"/"+chunks);
			// 更新消息状态
			entityInChatListView.setSendStatusSecondary(Message.SendStatusSecondary.processFaild);
			// Unlike progress, an error changes both the secondary upload status and the message's
			// primary send status.
			entityInChatListView.setSendStatus(Message.SendStatus.sendFaild);

			// 状态更新提示
			notificateStatusChangedObserver(fileName, fileMd5File, remoteFile);
		}

		@Override
		public void onPause(String fileName
				, String fileMd5File, String remoteFile
				, int chunk, int chunks)
		{
			// Pausing only logs. The message status and observers are left untouched.
			AppLog.logError(TAG
					, "【大文件上传-onPause】"+fileName+", chunk/chunks="+(chunk-1)+"/"+chunks);
		}

		@Override
		public void onUploadSuccess(final String fileName
				, final String fileMd5File, final String remoteFile
				, int chunk, int chunks)
		{
			AppLog.logError(TAG
					, "【大文件上传-onUploadSuccess】"+fileName+", chunk/chunks="+(chunk-1)+"/"+chunks);
			// The order matters: status observers see processOk at 100% before the completion hook
			// runs.
			entityInChatListView.setSendStatusSecondary(Message.SendStatusSecondary.processOk);
			entityInChatListView.setSendStatusSecondaryProgress(100);

            // 状态更新提示
            notificateStatusChangedObserver(fileName, fileMd5File, remoteFile);

            // 文件上传成功的监听处
            notificateFileUploadedSucessObserver();

            AppLog.logDebug(TAG, "TODO 【大文件上传成功了，该向对方发送文件消息了！！！！！！】");
		}

		/**
		 * 状态更新提示
		 */
		private void notificateStatusChangedObserver(final String fileName
				, final String fileMd5File, final String remoteFile)
		{
			// The observer comes from BigFileUploadManager and may be null. When present, it
			// receives {fileName, fileMd5File, remoteFile}.
			Observer ob = AppContext.getInstance().getBigFileUploadManager().getObserver();
			if(ob != null)
				ob.update(null, new Object[] {fileName, fileMd5File, remoteFile});
		}
		/**
		 * 文件上传成功后的监听处（自己继承时做独有的收尾工作）。
		 */
		protected abstract void notificateFileUploadedSucessObserver();
	}
}
