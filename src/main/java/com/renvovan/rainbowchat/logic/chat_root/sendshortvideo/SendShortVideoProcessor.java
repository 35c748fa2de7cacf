/*
 * Sends a recorded short video as a chat message. doSend or doSendNoDialog first check that the
 * file exists, then doSendImpl validates size and duration through beforeSend and computes the
 * file's MD5 on a background LoadingTask. When that finishes, the file is renamed from the MD5 and
 * duration, a duplicate upload is refused, and a first-frame preview is saved. doSendLogic then
 * stores the outgoing message, starts the upload, and sends the message from the upload Observer.
 * The instance fields carry the constructor arguments through this chain, and usedFor picks one of
 * three store and sender pairs.
 */
package com.renvovan.rainbowchat.logic.chat_root.sendshortvideo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;

import app.AppHolder;

import com.selsatec.android.RegionUtils;
import com.selsatec.android.InputUtils;
import com.selsatec.android.widget.LoadingTask;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.android.widget.alert.dialog.AlertDialogBuilder;
import com.renvovan.rainbowchat.Constants;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.kt.ImageChatManager;
import com.renvovan.rainbowchat.logic.chat_root.model.FileMeta;
import com.renvovan.rainbowchat.logic.chat_root.model.MessageExt;
import com.renvovan.rainbowchat.network.http.bigfile.BigFileUploadManager;

import files.FileUtil;

import app.chat3.ChatMessageDispatcher;
import app.chat3.OutgoingMessageHelper;

import app.chat.send.ChatMessageSender;
import app.chat.send.ChatMessageStore;

import app.util.AppLog;

import app.chat2.GuestMessageReceiver;
import app.chat2.TempChatMessageSender;

import text.StringUtils;

import java.io.File;
import java.util.Observable;
import java.util.Observer;

import net.x52im.mobileimsdk.server.protocal.Protocal;

/**
 * 支持通过聊天来发送短视频的处理类。
 */
public class SendShortVideoProcessor
{
	/**
	 * Log tag shared by every log call in this class, including the static helpers renameUseMD5
	 * and doSendLogic.
	 */
	private static final String TAG = SendShortVideoProcessor.class.getSimpleName();

	/**
	 * Used for toasts, dialogs and the LoadingTask; doSendLogic casts it to Activity when sending,
	 * so a context that is not an Activity fails there with ClassCastException.
	 */
	private Context context = null;
	private String toId = null;
	private String toName = null;
    /** 本次发送操作所属的聊天类型 */
    private String usedFor = "";
	/** 待发送的短视频文件的磁盘路径 */
	private String originalPath = null;
    /** 待发送的短视频的时长（单位：毫秒） */
	private long originalDuration = 0;
    /** 是否达到录制此次短视频的最大时长限制 */
	private boolean reachedMaxRecordTime = false;

	/**
     * 首帧预览图是否按聊天气泡的显示尺寸缩放（否则按0.6的比例缩放）
     */
    private boolean isScale = false;

	/**
	 * 构造方法。
	 *
	 * @param context 通常是当前的Activity，此参数主要用于LoadingTask中
	 * @param usedFor 所属的聊天类型
	 * @param toId 消息要发到哪个id上 (这通常是消息接收人的user_uid值)
	 * @param toName 消息接收方的名称
	 * @param originalPath 原始短视频的文件路径（包含文件名（包括文件扩展名））
	 * @param originalDuration 原始短视频的时长（单位：毫秒）
	 * @param reachedMaxRecordTime 是否达到录制此次短视频的最大时长限制
	 * @param isScale 首帧预览图是否按聊天气泡的显示尺寸缩放
	 */
	public SendShortVideoProcessor(Context context, String usedFor, String toId, String toName
				, String originalPath, long originalDuration, boolean reachedMaxRecordTime, boolean isScale)
	{
		// Only stores the arguments; nothing is validated here, since the path and duration are
		// checked later by doSend, doSendNoDialog and beforeSend.
		this.context = context;
        this.usedFor = usedFor;
		this.toId = toId;
		this.toName = toName;
		this.originalPath = originalPath;
		this.originalDuration = originalDuration;
		this.reachedMaxRecordTime = reachedMaxRecordTime;
		this.isScale = isScale;
	}
	
	/**
	 * 短视频聊天消息的统一拼装和发送逻辑。
	 * <p>
	 * 本方法先按聊天类型保存消息，再上传短视频文件，上传完成后发送消息。
	 *
	 * @param toId 发消息的目标id(user_uid)
	 * @param toName 消息接收方的名称
	 * @param usedFor 所属的聊天类型
	 * @param fileDiskFilePath 短视频文件所在的本地磁盘路径
	 * @param fileMd5 短视频文件的md5信息
	 */
	public static void doSendLogic(Context context, String toId, String toName, String usedFor
			, String fileDiskFilePath, String fileMd5)
	{
		// Name and length are read once, before upload, and reused inside the Observer, so the
		// sent message describes the same file as the saved one.
		File file = new File(fileDiskFilePath);
		String fileName = file.getName();
		long fileLength = file.length();
		// One fingerprint is generated per call and shared by the saved message entity and the
		// later send call.
		final String fingerPring = Protocal.genFingerPrint();
		final FileMeta fileMeta = new FileMeta(fileName, fileMd5, fileLength, fileDiskFilePath);

		// usedFor picks the store: ZERO saves through ChatMessageDispatcher, ONE through
		// GuestMessageReceiver, TWO through ChatMessageStore; any other value passes null as the
		// saved-message argument, and the Observer then sends nothing.
		SendShortVideoHelper.processShortVideoUpload(context, fileName, fileDiskFilePath, fileMd5,
				Constants.ZERO.equals(usedFor)
				? ChatMessageDispatcher.saveOutgoingMessage(context, toId, MessageExt.createChatMsgEntity_OUTGO_SHORTVIDEO(fileMeta, fingerPring))
				: Constants.ONE.equals(usedFor)
				? GuestMessageReceiver.saveMessage(context, toId, MessageExt.createChatMsgEntity_OUTGO_SHORTVIDEO(fileMeta, fingerPring))
				: Constants.TWO.equals(usedFor)
				? ChatMessageStore.saveMessage(context, toId, MessageExt.createChatMsgEntity_OUTGO_SHORTVIDEO(fileMeta, fingerPring)) : null,
				new Observer()
				{
					@Override
					public void update(Observable observable, Object o)
					{
						// 上传完成后发送短视频消息
						FileMeta uploadedMeta = new FileMeta(fileName, fileMd5, fileLength, null);
						// Same three-way usedFor choice as the store above; only the ONE branch
						// also passes toName. The meta here has a null disk path, unlike the one
						// saved before upload.
						if(Constants.ZERO.equals(usedFor))
						{
							OutgoingMessageHelper.sendShortVideo((Activity)context, toId, uploadedMeta, fingerPring, null);
						}
						else if(Constants.ONE.equals(usedFor))
						{
							TempChatMessageSender.sendShortVideo((Activity)context, toId, toName, uploadedMeta, fingerPring, null);
						}
						else if(Constants.TWO.equals(usedFor))
						{
							ChatMessageSender.sendShortVideo((Activity)context, toId, uploadedMeta, fingerPring, null);
						}
					}
				});
	}
	
	/**
	 * 尝试用短视频 MD5码来命名文件名。
	 *
	 * @param shortVideoFile 待发送的短视频文件
	 * @param fileMD5 该短视频对应的MD5码（为null时不重命名）
	 * @param videoDurationInMilliseconds 视频时长，单位：毫秒
	 * @return 重命名后的文件对象，出错时可能返回null
	 */
	public static File renameUseMD5(File shortVideoFile, String fileMD5, long videoDurationInMilliseconds)
	{
		// Stays null until the target path is built, so when constructing the name throws, the
		// outer catch returns null.
		File modifiedFile = null;
		
		if(fileMD5 != null)
		{
			try
			{
				// The new name comes from the duration and the MD5, and the file stays in its
				// current parent directory.
				String destFileName = ReceivedShortVideoHelper.constructShortVideoFileName(videoDurationInMilliseconds, fileMD5);
				try
				{
					modifiedFile = new File(shortVideoFile.getParent()+"/"+destFileName);
					// The target file is returned only when renaming succeeds. A failed rename or
					// an exception from this block falls through to the cleanup below.
					if(shortVideoFile.renameTo(modifiedFile))
						return modifiedFile;
					AppLog.logError(TAG, "【SendShortVideo】将临时文件"+shortVideoFile+"重命名失败了，上传将不能继续！");
				}
				catch (Exception e)
				{
					AppLog.logError(TAG, "【SendShortVideo】将临时文件"+shortVideoFile+"重命名失败了，上传将不能继续！");
				}
			}
			catch (Exception e)
			{
				AppLog.logError(TAG, "【SendShortVideo】重命名短视频文临时文件的逻辑中出错了，"+e.getMessage()
						+"，上传将不能继续！");
				return modifiedFile;
			}

			// 重命名失败时去掉本地中间处理的临时文件
			try
			{
				// Reached only after renaming failed. Both the source and the target are removed,
				// and null is returned.
				modifiedFile.delete();
				shortVideoFile.delete();
			}
			catch (Exception e)
			{}
		}
		
		// Null when fileMD5 is null or renaming failed.
		return null;
	}
	
	/**
	 * 发送消息前对短视频文件进行校验。
	 *
	 * @return 返回true表示校验通过，否则不能继续发送
	 */
	public boolean beforeSend()
	{
		// Checks run in the order existence, directory, size, duration; the first one that fails
		// logs, shows a message to the user and returns false. Any exception thrown by them is
		// caught below and also yields false.
		try
		{
			File originalVideoFile = new File(originalPath);
			// 要发送的文件不存在，直接不用继续了
			if (originalPath == null || !originalVideoFile.exists())
			{
				AppLog.logWarn(TAG, "【SendShortVideo】要发送的短视频文件" + originalPath +"不存在，本地发送没有继续！");
				WidgetUtils.showToast(context, "短视频文件不存在，发送已被取消！", WidgetUtils.ToastType.WARN);
				return false;
			}
			
			// 要发送的文件不是文件类型，直接不用继续了
			if (originalVideoFile.isDirectory())
			{
				AppLog.logWarn(TAG, "【SendShortVideo】要发送的"+originalPath+"不是文件，本地发送没有继续！");
				WidgetUtils.showToast(context, "不是文件，发送已被取消！", WidgetUtils.ToastType.WARN);
				return false;
			}
			
			// 要发送的短视频文件大小非法，直接不用继续了
			if (originalVideoFile.length() > 104857600L || originalVideoFile.length() <= 0)
			{
				// The limit 104857600 bytes is 100 × 1024 × 1024; an empty file (length 0) is
				// rejected too, with the same over-limit alert.
				AppLog.logWarn(TAG, "【SendShortVideo】要发送的短视频文件"+originalPath+"大小非法，"
										+"(MAX=104857600字节)，本地发送没有继续！");
				WidgetUtils.showAlert(context, "文件超限提示", "文件过大，当前允许最大发送"
						+ StringUtils.formatFileSize(1.048576E08, 0) + "的短视频，本次发送已取消！");
				return false;
			}
			// 不支持小于1秒时长的短视频的发送
			if (this.originalDuration / 1000 < 1)
			{
				// Integer division: 999 ms gives 0 and is rejected, 1000 ms gives 1 and passes, so
				// the minimum is one whole second.
				AppLog.logWarn(TAG, "【SendShortVideo】要发送的短视频文件"+originalPath +"时长太短duration="
										+this.originalDuration +"毫秒(MIN=1秒)，本地发送没有继续！");
				WidgetUtils.showToast(context, "视频时间太短，发送已被取消！", WidgetUtils.ToastType.INFO);
				return false;
			}
		}
		catch (Exception e)
		{
			AppLog.logError(TAG, "【SendShortVideo】短视频文件发送前的检查过程中出错了！");
			WidgetUtils.showToast(context, "短视频文件发送失败，请重试！", WidgetUtils.ToastType.INFO);
			return false;
		}
		
		return true;
	}

	/**
	 * 立即将短视频作为聊天消息发送。（发送过程中会有“发送”提示确认框的弹出）
	 */
	public void doSend()
	{
		// doSend and doSendNoDialog share this existence check; they differ only in the
		// confirmation dialog shown before doSendImpl.
		if(this.originalPath != null)
		{
			final File originalVideoFile = new File(this.originalPath);
			if(!originalVideoFile.exists() || originalVideoFile.isDirectory())
			{
				WidgetUtils.showAlert(context, "友情提示", "要发送的短视频不存在，请稍后再试！");
				return;
			}
			
			String msg = null;
			// The two prompts differ only in the maximum-record-time notice; both include the
			// current file size.
			if(this.reachedMaxRecordTime)
			{
				// 显示文本含义是：当前录制已达最大允许的10秒时长（视频文件大小为：【文件大小】），是否发送该短视频消息？
				msg = "当前录制已达最大允许的10秒时长（视频文件大小为：" + StringUtils.formatFileSize(originalVideoFile.length(), 2) + "），是否发送该短视频消息？";
			}
			else
			{
				// 显示文本含义是：视频文件大小为：【文件大小】，是否发送该短视频消息？
				msg = "视频文件大小为：" + StringUtils.formatFileSize(originalVideoFile.length(), 2) + "，是否发送该短视频消息？";
			}

			// Not cancelable, so the user must choose OK, which starts doSendImpl, or Cancel,
			// which deletes the recorded file at originalPath.
			new AlertDialogBuilder(context)
			.setTitle(context.getResources().getString(R.string.short_video_recording_complete_alert_title))
			.setMessage(msg)
			.setPositiveButton(context.getResources().getString(R.string.general_ok), (dialog, which) ->
			{
				// 发送短视频文件
				doSendImpl();
			})
			.setNegativeButton(context.getResources().getString(R.string.general_cancel),(dialog, which) ->
			{
				// 删除该短视频文件
				FileUtil.deleteFile(originalPath);
			}).setCancelable(false).show();
		}
		else
		{
			WidgetUtils.showAlert(context, "友情提示", "无效的参数，短视频发送没有继续！");
		}
	}

	/**
	 * 触发发送短视频消息过程的实际实现方法。
	 */
	@SuppressLint("StaticFieldLeak")
	public void doSendImpl()
	{
		// beforeSend already shows its own message on failure, so nothing more happens here when
		// it returns false.
		if(beforeSend())
		{
			// The MD5 is computed off the UI thread in doInBackground; the rest of the chain runs
			// in onPostExecuteImpl with that result.
			new LoadingTask<String, Integer, String>(context, "视频准备中，请稍候..")
			{
				@Override
				protected String doInBackground(String... params)
				{
					try
					{
						// 计算要发送的短视频文件的MD5码
						return InputUtils.getFileMD5(originalPath);
					}
					catch (Exception e)
					{
						AppLog.logWarn(TAG, e.getMessage());
					}
					// Null marks a failed MD5 and leads to the toast in the else branch of
					// onPostExecuteImpl.
					return null;
				}

				@Override
				protected void onPostExecuteImpl(Object result)
				{
					if(result != null && result instanceof String)
					{
						String filenameUsesMd5 = (String)result;
						// Built from the same duration and MD5 that renameUseMD5 uses, so it
						// matches the renamed file's name; it is the last argument given to
						// doSendLogic.
						String shortVideoFileName = ReceivedShortVideoHelper.constructShortVideoFileName(originalDuration, filenameUsesMd5);

						// When the rename itself fails, renameUseMD5 has already deleted the
						// original file, so returning here leaves nothing else to clean up.
						File shortVideoFile = renameUseMD5(new File(originalPath), filenameUsesMd5, originalDuration);
						if(shortVideoFile == null)
						{
							AppLog.logError(TAG, "【SendShortVideo】要发送的短视频重命名失败！");
							WidgetUtils.showToast(context, "短视频文件重命名失败，请检查SD卡，发送已被取消！", WidgetUtils.ToastType.INFO);
							return;
						}
						else
						{
							AppLog.logVerbose(TAG, "【SendShortVideo】要发送的短视频文件重命名完成.");
						}
						
						// 如果该短视频文件不存在
						if(!shortVideoFile.exists())
						{
							shortVideoFile.mkdirs();
						}
						String fileName = shortVideoFile.getName();
						long fileLength = shortVideoFile.length();
						String fileDiskFilePath = shortVideoFile.getAbsolutePath();

						File file = new File(fileDiskFilePath);
						// 如果要上传的文件不存在
						if (!file.exists())
						{
							file.mkdirs();
						}
						String uploadFilePath = file.getAbsolutePath();

						// 判断该文件是否正在上传，是则本次不再重复触发上传
						BigFileUploadManager fum = AppHolder.getInstance().getBigFileUploadManager();
						// Duplicate uploads are detected by the MD5 string; if no upload manager
						// is available the check is skipped and sending continues.
						if (fum != null && fum.isUploading(filenameUsesMd5))
						{
							AppLog.logVerbose(TAG, "【短视频上传】要上传的短视频：" + uploadFilePath
									+ "， 已存在相同的上传任务，本次任务没有继续！");
							WidgetUtils.showToast(context, "文件" + fileName + "已经在发送中，无需重复发送！"
									, WidgetUtils.ToastType.INFO);
							return;
						}
						
						// 生成短视频的首帧预览图
						try
						{
							// Preview generation is best effort: each failure path below only
							// logs, and sending still continues at doSendLogic.
							Bitmap firstFrameBitmap = InputUtils.getVideoFirstFrame(uploadFilePath);
							if (firstFrameBitmap != null)
							{
								Bitmap resultBitamp;
								// Chooses between the chat-bubble size computed by
								// ImageChatManager and the fixed 0.6 ratio.
								if (isScale)
								{
									// 计算当前聊天气泡内图片的显示大小
									Point targetSize = ImageChatManager.INSTANCE.computeThumbnailSize(context, firstFrameBitmap.getWidth(), firstFrameBitmap.getHeight());
									// 视频首帧缩放处理
									resultBitamp = Bitmap.createScaledBitmap(firstFrameBitmap, targetSize.x, targetSize.y, true);
								}
								else
								{
									// 按比例缩放首帧
									resultBitamp = RegionUtils.scaleBitmap(firstFrameBitmap, 0.6f, true);
								}
								if(resultBitamp != null)
								{
									// The preview file name is derived from the renamed video's
									// name and placed in the received-video preview directory.
									String shortVideoThumbName = ReceivedShortVideoHelper.constructShortVideoThumbName_localSaved(fileName);
									File tagetDiskFileDir = new File(ReceivedShortVideoHelper.getReceivedShortVideoPreviewSavedDirHasSlash() + shortVideoThumbName);
									if(!tagetDiskFileDir.exists())
									{
										// 创建空文件
										tagetDiskFileDir.createNewFile();
									}
									// 保存到磁盘文件
									if(RegionUtils.saveBitmapToFile(resultBitamp, 75, tagetDiskFileDir))
										AppLog.logInfo(TAG, "【短视频上传-首帧预览图生成】首帧保存文件成功【OK】（位置："+tagetDiskFileDir.getAbsolutePath()+"）");
								}
								else
									AppLog.logWarn(TAG, "【短视频上传-首帧预览图生成】视频" + uploadFilePath + "的首帧图片尺寸压缩失败了，结果为null，本次首帧处理提前结束！");
							}
							else
								AppLog.logWarn(TAG, "【短视频上传-首帧预览图生成】视频" + uploadFilePath + "的首帧预览图保存失败！");
						}
						catch (OutOfMemoryError e)
						{
							// OutOfMemoryError is an Error, not an Exception, so it needs its own
							// catch for the send to go on.
							AppLog.logWarn(TAG, "【短视频上传-首帧预览图生成】视频" + uploadFilePath + "的首帧图片尺寸压缩时OOM了");
						}
						catch (Exception e)
						{
							AppLog.logWarn(TAG, "【短视频上传-首帧预览图生成】视频" + uploadFilePath + "的首帧生成过程中出错了，原因："+e.getMessage());
						}
						
						SendShortVideoProcessor.doSendLogic(context, toId, toName, usedFor, uploadFilePath, shortVideoFileName);
					}
					else
					{
						// 本提示语是指：短视频的MD5码计算失败，发送已被取消！
						WidgetUtils.showToast(context, "短视频的MD5码计算失败，发送已被取消！", WidgetUtils.ToastType.WARN);
					}
				}

			}.execute();
		}
	}

	/**
	 * 立即发送短视频（没有“发送”提示确认框）。
	 */
	public void doSendNoDialog()
	{
		// Same checks as doSend, but doSendImpl starts at once, so there is no Cancel path that
		// deletes the recorded file.
		if (this.originalPath != null)
		{
			final File originalVideoFile = new File(this.originalPath);
			if (!originalVideoFile.exists() || originalVideoFile.isDirectory())
			{
				WidgetUtils.showAlert(context, "友情提示", "要发送的短视频不存在，请稍后再试！");
				return;
			}

			doSendImpl();
		}
		else
		{
			WidgetUtils.showAlert(context, "友情提示", "无效的参数，短视频发送没有继续！");
		}
	}
}
