/*
 * Image-message helper: it resolves the local image folder under the app cache directory, builds
 * download URLs and uploads a file. An upload starts in the folder-based processImageUpload, which
 * builds the full path and wraps the caller's callback to add an optional failure toast. It then
 * hands off to the path-based overload, which checks the file and passes it to the uploader.
 * Callbacks start with processing(), followed by processOk or processFaild.
 */
package com.renvovan.rainbowchat.logic.chat_root.sendimg;

import android.content.Context;

import com.renvovan.rainbowchat.UrlConfig;
import com.renvovan.rainbowchat.logic.chat_root.model.Message;
import com.selsatec.android.widget.WidgetUtils;

import java.io.File;

import app.AppContext;
import app.util.AppHelper;
import app.util.AppLog;
import app.widget.CosUploader;

/**
 * 图片消息工具类：图片的本地存放目录、下载地址的构造以及图片上传。
 */
public class SendImageHelper {
	private static final String TAG = SendImageHelper.class.getSimpleName();

	/**
	 * 获取要发送（及已接收）的图片存放目录。
	 * <p>
	 * 图片保存在应用缓存目录下的<i>rainbowchatx_pro/image</i>目录中。
	 * @return 返回null表示存储设备不可用了，否则返回可用的目录
	 */
	public static String getSendPicSavedDir(Context ctx)
	{
		File appCacheDir = AppHelper.getAppCacheDir();
		// Returns null when the cache root is unavailable; callers must treat null as storage that
		// cannot be used.
		if(appCacheDir == null || !appCacheDir.exists())
			return null;
		File dir = new File(appCacheDir, "rainbowchatx_pro/image");
		// 目录不存在时先建好，方便调用者直接往里写文件
		if(!dir.exists())
			dir.mkdirs();
		// The returned path has no trailing slash.
		return dir.getAbsolutePath();
	}

	/**
	 * 获取以"/"结尾的图片存放目录。
	 * @return 返回null表示存储设备不可用了，否则返回可用的目录（以"/"结尾）
	 */
	public static String getSendPicSavedDirHasSlash(Context ctx)
	{
		String dir = getSendPicSavedDir(ctx);
		// Example: ".../rainbowchatx_pro/image" becomes ".../rainbowchatx_pro/image/", so a file
		// name can be appended directly.
		return dir == null ? null : (dir + "/");
	}

	/**
	 * 获取图片文件的下载URL地址（与语音、位置预览图的下载地址同一形式）。
	 * <p>
	 * URL上带有的参数为：终端用户的ID、图片文件名和need_dump标识。
	 * @return 没有登录用户时返回null
	 */
	public static String getImageDownloadURL(Context ctx, String fileNameNoPath, boolean needDump)
	{
		if(AppContext.getInstance().getLocalUserInfo() == null)
			return null;
		// Example: file "a.jpg", uid "u1" and needDump true give the locale tag plus
		// "/message/a.jpg?action=image_d&user_uid=u1&file_name=a.jpg&need_dump=1"; the file name
		// appears both in the path and as a parameter.
		return UrlConfig.getLocaleTag() + "/message/" + fileNameNoPath
				+ "?action=image_d&user_uid=" + AppContext.getInstance().getLocalUserInfo().getUser_uid()
				+ "&file_name=" + fileNameNoPath + "&need_dump=" + (needDump ? "1" : "0");
	}

	/**
	 * 获取聊天列表中图片的下载地址。
	 *
	 * @param fileName 图片文件名（上传时的文件名）
	 * @param original true表示原图，false表示缩略图
	 */
	public static String getListImageDownloadURL(String fileName, boolean original)
	{
		if(fileName == null)
			return null;
		// Original images use the plain /message/ path, while thumbnails come from
		// AppHelper.getImageThumbUrl.
		return original ? (UrlConfig.getLocaleTag() + "/message/" + fileName) : AppHelper.getImageThumbUrl(fileName);
	}

	/**
	 * 上传图片存放目录（{@link #getSendPicSavedDirHasSlash(Context)}）中的一张图片。
	 *
	 * @param ctx 必须是Activity，上传结果在其UI线程中回调
	 * @param fileName 图片文件名，也是上传后的文件名
	 * @param sendStatesResult 上传状态回调
	 * @param toastOnFaild 上传失败时是否提示用户
	 */
	public static void processImageUpload(final Context ctx, String fileName
			, final Message.SendStatusSecondaryResult sendStatesResult, final boolean toastOnFaild)
	{
		String dir = getSendPicSavedDirHasSlash(ctx);
		// When the folder is unavailable, the path passed on is null; the overload then reports
		// failure, which shows the toast if toastOnFaild is set.
		processImageUpload(ctx, fileName, dir == null ? null : (dir + fileName), new Message.SendStatusSecondaryResult() {
			@Override
			public void processing() {
				if(sendStatesResult != null)
					sendStatesResult.processing();
			}

			@Override
			public void processOk() {
				if(sendStatesResult != null)
					sendStatesResult.processOk();
			}

			@Override
			public void processFaild() {
				// The toast is shown before the caller's failure callback runs.
				if(toastOnFaild)
					WidgetUtils.showToast(ctx, "图片上传失败,请重试");
				if(sendStatesResult != null)
					sendStatesResult.processFaild();
			}
		});
	}

	/**
	 * 把本地图片上传到文件存储（COS），上传后的文件名为fileName。
	 *
	 * @param ctx 必须是Activity，上传结果在其UI线程中回调
	 * @param fileName 上传后的文件名
	 * @param localFilePath 本地图片的完整路径
	 * @param sendStatesResult 上传状态回调
	 */
	public static void processImageUpload(Context ctx, String fileName, String localFilePath
			, final Message.SendStatusSecondaryResult sendStatesResult)
	{
		// processing() fires before any check, so even an immediate failure is reported as
		// processing followed by processFaild.
		if(sendStatesResult != null)
			sendStatesResult.processing();

		File imageFile = (localFilePath == null ? null : new File(localFilePath));
		// A null name, a null path or a file missing from disk all end here without calling the
		// uploader.
		if(fileName == null || imageFile == null || !imageFile.exists())
		{
			AppLog.logDebug(TAG, "【SendImage】要上传的图片不存在：fileName=" + fileName + ", path=" + localFilePath);
			if(sendStatesResult != null)
				sendStatesResult.processFaild();
			return;
		}

		AppLog.logVerbose(TAG, "【SendImage】开始上传图片：" + imageFile.getAbsolutePath());
		CosUploader.upload(ctx, fileName, imageFile, new CosUploader.UploadCallback() {
			// Progress is ignored; only the final success or failure is forwarded to the callback.
			@Override
			public void uploadProgress(long complete, long target, int progress) {
			}

			@Override
			public void uploadSuc() {
				if(sendStatesResult != null)
					sendStatesResult.processOk();
			}

			@Override
			public void uploadFail() {
				if(sendStatesResult != null)
					sendStatesResult.processFaild();
			}
		});
	}
}
