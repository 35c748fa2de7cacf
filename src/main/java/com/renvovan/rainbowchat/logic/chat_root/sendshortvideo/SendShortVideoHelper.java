/*
 * Uploads a short video and its first-frame preview for an outgoing chat message, and mirrors the
 * video upload's progress on that message. processShortVideoUpload first tries the preview, which
 * needs a local copy and a logged-in user. It then starts the video upload under the file's MD5 in
 * every case. Status is written onto the Message first and then announced through the shared
 * observer held by the big-file upload manager. A separate caller-supplied observer hears only
 * about video success.
 */
package com.renvovan.rainbowchat.logic.chat_root.sendshortvideo;

import app.AppContext;

import android.content.Context;

import com.selsatec.android.widget.WidgetUtils;
import com.renvovan.rainbowchat.logic.chat_root.model.Message;
import com.renvovan.rainbowchat.network.http.bigfile.UploadListener;

import app.util.AppLog;

import java.io.File;
import java.util.Observer;

import app.widget.CosUploader;

/**
 * 短视频发送辅助类。
 * 
 * 发送状态取值：2 上传中，3 已上传，4 上传失败。
 * */
public class SendShortVideoHelper {
	public static final String TAG = SendShortVideoHelper.class.getSimpleName();

	private static Context curContext = null;

    /**
     * 状态改变后，触发观察者对象的调用.
     */
    protected static void notificateStatusChangedObserver(String localFile, String remoteFile, String uploadString)
	{
		// The observer receives a null Observable and a three-string array in the order given.
		// When no observer is registered, the change is dropped without notice.
		Observer observer = AppContext.getInstance().getBigFileUploadManager().getObserver();
		if(observer != null)
		{
			Object[] argObjs = new Object[]{localFile, remoteFile, uploadString};
			observer.update(null, argObjs);
		}
	}


    /**
     * Binds one message to UploadListener callbacks. Progress sets processing with the percentage,
     * an error fails both the secondary status and the whole send, and pause only logs. Subclasses
     * supply notificateFileUploaedSucessObserver for the success case.
     */
    private abstract static class ShortVideoUploadTaskListenerForChat implements UploadListener
	{
    	protected Context context = null;
    	protected Message entityInChatListView = null;
    	
    	public ShortVideoUploadTaskListenerForChat(Context context, Message entityInChatListView)
    	{
    		this.context = context;
    		this.entityInChatListView = entityInChatListView;
		}
    	
		@Override
		public void onUploadSuccess(String localFile, String remoteFile,
				String uploadString, int chunk, int chunks)
		{
			AppLog.logInfo(TAG, "【短视频上传-onUploadSuccess】"+localFile+", chunk/chunks="+(chunk-1)+"/"+chunks);
			
			// Success sets progress to 100 but leaves the secondary status as it was. The generic
			// notification goes out before the subclass hook runs.
			this.entityInChatListView.setSendStatusSecondaryProgress(100);
			notificateStatusChangedObserver(localFile, remoteFile, uploadString);

			notificateFileUploaedSucessObserver();
		}

		protected abstract void notificateFileUploaedSucessObserver();

		@Override
		public void onUploading(String localFile, String remoteFile, String uploadString, int progres, int chunk, int chunks)
		{
			AppLog.logVerbose(TAG, "【短视频上传-onUploading-["+(chunk-1)+"/"+chunks+"]-%"+progres+"】"+localFile+",上传进度："+progres);

			// 更新上传状态：上传中
			this.entityInChatListView.setSendStatusSecondary(Message.SendStatusSecondary.processing);
			this.entityInChatListView.setSendStatusSecondaryProgress(progres);
			notificateStatusChangedObserver(localFile, remoteFile, uploadString);

		}

		@Override
		public void onError(String localFile, String remoteFile, String uploadString, int errorCode, int chunk, int chunks)
		{
			AppLog.logError(TAG, "【短视频上传-onError】errorCode="+errorCode+",file="+localFile+", chunk/chunks="+(chunk-1)+"/"+chunks);
			
			// 更新上传状态：上传失败、发送失败
			this.entityInChatListView.setSendStatusSecondary(Message.SendStatusSecondary.processFaild);
			// A failed upload also marks the message as a whole sendFaild, not only its
			// attachment.
			this.entityInChatListView.setSendStatus(Message.SendStatus.sendFaild);
			
			notificateStatusChangedObserver(localFile, remoteFile, uploadString);
		}

		@Override
		public void onPause(String localFile, String remoteFile, String uploadString, int chunk, int chunks)
		{
			AppLog.logInfo(TAG, "【短视频上传-onPause】"+localFile+", chunk/chunks="+(chunk-1)+"/"+chunks);
		}
    }

	public static void processShortVideoUpload(Context appContext, String shortVideoFileName, String localShortVideoPath, String fileMd5, Message cme, Observer observerForFileUploadProcessOK) {
		curContext = appContext;
		try {
			// 上传首帧预览图
			String thumbImgNameWillSaveToServer = ReceivedShortVideoHelper.constructShortVideoThumbName_toServer(fileMd5);
			String thumbImgNameWillSaveToLocal = ReceivedShortVideoHelper.constructShortVideoThumbName_localSaved(shortVideoFileName);
			String thumbImgSavedImgDir = ReceivedShortVideoHelper.getReceivedShortVideoPreviewSavedDirHasSlash();

			File uploadImg = new File(thumbImgSavedImgDir + thumbImgNameWillSaveToLocal);
			// The thumbnail is uploaded only when it was saved locally.
			if (uploadImg.exists()) {
				AppLog.logInfo(TAG, "【短视频上传-上传首帧预览图】首帧预览图已存在，马上进入上传逻辑....（文件位置：" + uploadImg.getAbsolutePath() + "）");
				if (AppContext.getInstance().getLocalUserInfo() != null) {
					// Preview success and failure both only notify the shared observer. Neither
					// touches cme, so a failed preview does not fail the message.
					CosUploader.upload(appContext, thumbImgNameWillSaveToServer, uploadImg, new CosUploader.UploadCallback() {
						@Override
						public void uploadSuc() {
							AppLog.logInfo(TAG, "【短视频上传-上传首帧预览图】首帧预览图上传完成");
							notificateStatusChangedObserver(shortVideoFileName, fileMd5, localShortVideoPath);

						}

						@Override
						public void uploadFail() {
							AppLog.logError(TAG, "【短视频上传-上传首帧预览图】首帧预览图上传失败【NO】!");
							notificateStatusChangedObserver(shortVideoFileName, fileMd5, localShortVideoPath);

						}

						@Override
						public void uploadProgress(long complete, long target, int percent) {
							// The video upload alone drives the message's status and progress.
						}
					});
				} else {
					AppLog.logError(TAG, "【短视频上传-上传首帧预览图】localUser==null，本次上传没有继续【NO】!");
				}
			} else {
				AppLog.logError(TAG, "【短视频上传-上传首帧预览图】首帧预览图文件不存，本次上传没有继续【NO】!");
			}
		} catch (Exception e) {
			// Any exception from the preview step is caught here so it cannot stop the video
			// upload below.
			AppLog.logError(TAG, "【短视频上传-处理首帧预览图】上传首帧逻辑时出错了【NO】，原因：" + e.getMessage());
		}

		AppLog.logVerbose("cos_upload", "重命名的短视频上传cos的名字：" + fileMd5);
		// The video upload runs whatever happened to the thumbnail. Only its callbacks write the
		// secondary status on cme.
		File uploadVideo = new File(localShortVideoPath);
		// The video is stored under fileMd5, the same key getShortVideoDownloadURL uses when an
		// MD5 is present. Unlike the preview, this upload has no logged-in check.
		CosUploader.upload(appContext, fileMd5, uploadVideo, new CosUploader.UploadCallback() {
			@Override
			public void uploadSuc() {
				// Success marks the message processOk at 100 and tells only
				// observerForFileUploadProcessOK, with null arguments. The shared status observer
				// is not called on this path.
				cme.setSendStatusSecondary(Message.SendStatusSecondary.processOk);
				cme.setSendStatusSecondaryProgress(100);
				if(observerForFileUploadProcessOK != null){
					observerForFileUploadProcessOK.update(null, null);
				}


			}

			@Override
			public void uploadFail() {
				// Status is set before the notification so observers already see the failed state,
				// and the user is alerted afterwards.
				cme.setSendStatusSecondary(Message.SendStatusSecondary.processFaild);
				cme.setSendStatus(Message.SendStatus.sendFaild);
				notificateStatusChangedObserver(shortVideoFileName, fileMd5, localShortVideoPath);

				WidgetUtils.showAlert(appContext,"提示", "短视频上传失败，请重启APP后再试！");
			}

			@Override
			public void uploadProgress(long complete, long target, int percent) {
				// Each progress callback sets processing again and stores the percent, and a
				// shared-observer update follows every call.
				cme.setSendStatusSecondary(Message.SendStatusSecondary.processing);
				cme.setSendStatusSecondaryProgress(percent);

				notificateStatusChangedObserver(shortVideoFileName, fileMd5, localShortVideoPath);
			}
		});
	}
}
