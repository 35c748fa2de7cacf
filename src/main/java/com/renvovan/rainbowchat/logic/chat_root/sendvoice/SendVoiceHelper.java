/*
 * Builds the folder, names and download URL for voice-message files, and uploads a recorded file
 * to the server. Files sit in a voice folder under the app cache dir. Their names start with the
 * recording length in milliseconds, so getDurationFromVoiceFileName can read the length back.
 * processVoiceUpload checks the file size and the logged-in user. It then passes the file name,
 * user uid, path and target URL to a background task, and that task's boolean result is routed to
 * the caller's status callback.
 */
package com.renvovan.rainbowchat.logic.chat_root.sendvoice;

import app.AppContext;

import android.app.Activity;
import android.content.Context;

import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.android.widget.LoadingTask;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.UrlConfig;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.chat_root.model.Message;
import com.renvovan.rainbowchat.network.http.FileUploader;

import app.util.LogUtils;
import app.util.AppHelper;

import java.io.File;
import java.util.HashMap;


/**
 * 语音留言工具类。 
 */
public class SendVoiceHelper {
	private static final String TAG = SendVoiceHelper.class.getSimpleName();
	
	/** 允许发送的语音消息时间长度的最小值（单位：秒） */
	public static final long MIN_DURATION_FOR_SEND = 1;
	/** 语音消息时间长度的最大值（单位：毫秒） */
	public static final long MAX_DURATION_FOR_SEND = 1 * 60 * 1000;
	/** 老语音文件的有效期（单位：毫秒） */
	public static final long MAX_TIME_FOR_OLD_VOICE_FILE = 1 * 60 * 60 * 1000;
	
	/** 临时语音文件名的前缀 */
	public static final String TEMP_VOICE_FILE_NAME_PREFIX = "temp_";
	
	/**
	 * 获取语音文件要存放的目录。
	 * <p>
	 * 要发送的语音文件保存在应用缓存目录下的<i>rainbowchatx_pro/voice</i>目录中。
	 * @return 返回null表示存储设备不可用了，否则返回可用的目录
	 */
	public static String getSendVoiceSavedDir(Context ctx)
	{
		// 先查看存储设备是否可用
		File appCacheDir = AppHelper.getAppCacheDir();
		// Null when the cache dir is unavailable or missing on disk; the voice subfolder itself is
		// neither checked nor created here.
		return (appCacheDir != null && appCacheDir.exists())
				? appCacheDir.getAbsolutePath() +"/rainbowchatx_pro/voice" : null;
	}
	
	/**
	 * 获取以"/"结尾的语音文件存放目录。
	 * @return 返回null表示存储设备不可用了，否则返回可用的语音文件目录（以"/"结尾）
	 */
	public static String getSendVoiceSavedDirHasSlash(Context ctx)
	{
		String baseDir = getSendVoiceSavedDir(ctx);
		// Passes null through unchanged rather than producing a path that starts with the text
		// "null".
		return baseDir == null?null:(baseDir + "/");
	}
	
	/**
	 * 构造语音文件的名称。
	 * <p>
	 * 命名规则：fileNameNoExt.amr。
	 * @see #constructVoiceFileName(long, String) 
	 * @param fileNameNoExt 不含扩展名的文件名称
	 * @return 含扩展名的语音文件名称（不包含保存目录，只包含文件本身的名称）
	 */
	public static String constructVoiceFileName(String fileNameNoExt)
	{
		// A null name is logged and becomes a null result instead of the text "null.amr" that
		// concatenation would give.
		if(fileNameNoExt == null)
		{
			LogUtils.logError(TAG, "\u65e0\u6548\u7684\u53c2\u6570\uff1afileNameNoExt == null!");
			return null;
		}
		
		return fileNameNoExt+".amr";
	}
	
	/**
	 * 构造语音文件的名称。
	 * <p>
	 * 命名规则：{duration}+"_"+{语音留言的二进制数据MD5值}+".amr"。
	 * @param duration 语音留言的时长
	 * @param voiceDataMD5 语音留言数据的二进制MD5值
	 * @return 含扩展名的语音文件名称（不包含保存目录，只包含文件本身的名称）
	 */
	public static String constructVoiceFileName(long duration, String voiceDataMD5)
	{
		if(voiceDataMD5 == null)
		{
			LogUtils.logError(TAG, "\u65e0\u6548\u7684\u53c2\u6570\uff1afileNameNoExt == null!");
			return null;
		}
		
		// Example: duration 3200 with hash abc gives 3200_abc.amr; renameUseMD5 passes the length
		// in milliseconds, and getDurationFromVoiceFileName reads back the text before the first
		// underscore.
		return String.valueOf(duration) + "_" + voiceDataMD5 + ".amr";
	}
	
	/**
	 * 从语音文件名中解析出语音时长（单位：秒）。
	 * <p>
	 * 文件名格式见 {@link #constructVoiceFileName(long, String)}，解析失败时返回0。
	 */
	public static int getDurationFromVoiceFileName(String fileName)
	{
		int duration = 0;
		// Only the text before the first underscore counts; a null name or one without an
		// underscore yields 0.
		if(fileName != null && fileName.contains("_"))
		{
			String durationStr = fileName.substring(0, fileName.indexOf("_"));
			try
			{
				// Example: 3200_abc.amr gives 3200 / 1000 = 3 seconds with the remainder dropped;
				// a non-numeric prefix throws here and leaves 0.
				duration = (int)(Long.parseLong(durationStr) / 1000);
			}
			catch (Exception e)
			{
				// 时长前缀无法解析时按0处理
			}
		}
		return duration;
	}
	
	/**
	 * 获取语音文件的下载URL地址。
	 * <p>
	 * URL上带有的参数为：<br>
	 *     1)终端用户的ID；<br>
	 *     2)语音文件名 <br>      
	 *     3)need_dump标识<br>
	 * @param ctx context对象
	 */
	public static String getVoiceDownloadURL(Context ctx, String filenameNoPath, boolean needDumpForHead)
	{
		// Null when no user is logged in; the file name goes into both the path and the file_name
		// parameter, and need_dump is 1 when the flag is set, else 0.
		return (AppContext.getInstance().getLocalUserInfo() != null)?(UrlConfig.getLocaleTag()+"/message/"+filenameNoPath+"?action=voice_d&user_uid="+AppContext.getInstance().getLocalUserInfo().getUser_uid()+"&file_name="+filenameNoPath+"&need_dump="+(needDumpForHead?"1":"0")):null;
	}
	
	/** 语音文件上传（到服务器端）的逻辑实现。 
	 *  
	 * @param ctx context对象
	 * @param fileNameNoExt 要上传的文件名，系统将根据此在对应目录中定位要上传的文件
	 * @param uploadToChatServer
	 *   <ul>
	 *     <li>true表示从临时语音目录上传到聊天消息语音上传地址</li>
	 *     <li>false表示从语音文件存放目录上传到另一上传地址</li>
	 *   </ul>
	 *  @param sencStatesResult 消息发送状态回调
	 */
	public static void processVoiceUpload(Context ctx, String fileNameNoExt, final Message.SendStatusSecondaryResult sencStatesResult, final boolean uploadToChatServer)
	{
		// processing() is reported before any check, so the caller sees it even when the upload is
		// refused right after.
		if(sencStatesResult != null)
			sencStatesResult.processing();
		
		if (fileNameNoExt == null) {
			LogUtils.logVerbose(TAG, "\u3010SendVoice\u3011\u8981\u4e0a\u4f20\u7684\u8bed\u97f3\u7559\u8a00\u6587\u4ef6\u540d\u5c45\u7136\u662fnull!");
			
			if(sencStatesResult != null)
				sencStatesResult.processFaild();
			
			return;
		}
		
		try
		{
			// The name is appended as given with no .amr added, so it must already be the full
			// stored file name, such as the one renameUseMD5 reports.
			File voiceFile = new File((uploadToChatServer?getSendVoiceSavedDirHasSlash(ctx)
										:getSendVoiceSavedDirHasSlash(ctx))+fileNameNoExt);
			
			// The limit is 1048576 bytes (1 MiB); a larger file gets a warning toast and
			// processFaild, and no task starts.
			try
			{
				// 看取录音文件的大小，如果太大了则不允许进行发送
				if(voiceFile.length() > 1048576L)
				{
					WidgetUtils.showToast(ctx, ctx.getString(R.string.chat_sendvoice_voice_is_so_big) , WidgetUtils.ToastType.WARN);
					
					LogUtils.logDebug(TAG, "\u3010SendVoice\u3011\u8981\u53d1\u9001\u7684\u8bed\u97f3\u7559\u8a00\u5927\u5c0f\u5927\u4e8e"+1048576L+"\u5b57\u8282\uff0c\u4e0a\u4f20\uff08\u5230\u670d\u52a1\u7aef\uff09\u6ca1\u6709\u7ee7\u7eed\uff01");
					
					if(sencStatesResult != null)
						sencStatesResult.processFaild();
					
					return;
				}
			}
		    catch(Exception e)
			{
		    	// An error during the size check is only logged; the upload still goes ahead.
		    	LogUtils.logDebug(TAG, "\u3010SendVoice\u3011\u5c1d\u8bd5\u5c06\u97f3\u7559\u8a00\u4e34\u65f6\u6587\u4ef6\u6570\u636e\u8bfb\u53d6\u51fa\u6765\u65f6\u51fa\u9519\u4e86\uff0c"+e.getMessage()+"\uff0c\u4e0a\u4f20\u5c06\u4e0d\u80fd\u7ee7\u7eed\uff01");
			}
			
			RosterElementEntity curLoginUserInfo = AppContext.getInstance().getLocalUserInfo();
			LogUtils.logVerbose(TAG, "\u3010SendVoice\u3011========================filePath="+voiceFile.getAbsolutePath());
			// Without a logged-in user no upload starts and the failed callback is made.
			if(curLoginUserInfo != null)
			{
				// ctx must be an Activity; any other Context makes this cast throw, which the
				// outer catch turns into processFaild. The execute arguments are in the order
				// doInBackground reads them: file name, user uid, absolute path, then the URL
				// chosen by uploadToChatServer.
				new VoiceUploadAsync((Activity)ctx)
				{
					@Override
					protected void afterSucess()
					{
						// Runs when the background upload returned true.
						if(sencStatesResult != null)
							sencStatesResult.processOk();
					}
					
					@Override
					protected void afterFaild()
					{
						// Runs when the background upload returned false.
						if(sencStatesResult != null)
							sencStatesResult.processFaild();
					}
				}.execute(fileNameNoExt , curLoginUserInfo.getUser_uid() ,voiceFile.getAbsolutePath(), uploadToChatServer?UrlConfig.getMsgVoiceUploadUrl():UrlConfig.getMyVoiceUploadUrl());
			}
			else
			{
				if(sencStatesResult != null)
					sencStatesResult.processFaild();
			}
		}
		catch(Exception e)
		{
			// Any exception while building the path or starting the task ends in processFaild.
			if(sencStatesResult != null)
				sencStatesResult.processFaild();
			
			LogUtils.logDebug(TAG, "\u3010SendVoice\u3011\u51fa\u9519\u4e86\u3002");
		}
	}
	
	/**
	 * 语音留言通过Http方案POST到服务器的异步任务实现。
	 */
	private static abstract class VoiceUploadAsync extends LoadingTask<Object, Integer, Boolean>
	{
		public VoiceUploadAsync(Activity context)
		{
			super(context, false);
		}

		@Override
		protected void onPostExecuteImpl(Object result)
		{
			// True calls afterSucess and false calls afterFaild; a null result calls neither, so
			// the caller is left with only the earlier processing() report.
			if(result != null)
			{
				Boolean sendResult = (Boolean)result;
				if(sendResult.booleanValue())
					afterSucess();
				else
					afterFaild();
			}
			else
			{
				// do nothing
			}
		}

		@Override
		protected Boolean doInBackground(Object... obj)
		{
			boolean sendResult = false;
			
			
			// Needs exactly four arguments; a null array, any other count or a null element yields
			// false with no request made.
			if (obj != null && obj.length == 4) {
				
				String fileName = (String)obj[0], localUserUid = (String)obj[1], filePath = (String)obj[2], serverURL = (String)obj[3];

				 // 先构造要发起http请求时同时要传输的参数
				 if (fileName != null && localUserUid != null && filePath != null && serverURL != null) {

					 // user_uid and file_name are sent as form fields along with the file, and the
					 // uploader's boolean becomes the task result.
					 HashMap<String, String> params = new HashMap<String, String>();
					 params.put("user_uid", localUserUid);
					params.put("file_name", fileName);

					// 上传语音到服务端
					 sendResult = FileUploader.uploadFile(filePath, fileName, serverURL, params);
				 } else {
					 LogUtils.logDebug(VoiceUploadAsync.class.getSimpleName(), "\u65e0\u6548\u7684\u53c2\u6570\uff1afileName="+fileName+", localUserUid="+localUserUid+", filePath="+filePath+", serverURL="+serverURL);
				 }
			} else {
				LogUtils.logDebug(VoiceUploadAsync.class.getSimpleName(), "\u65e0\u6548\u7684\u53c2\u6570\u4e2a\u6570\uff1a"+(obj!=null?obj.length:0));
			}
			
			return sendResult;
		}

		/**
		 * processVoiceUpload's anonymous subclass forwards both of these to the status callback.
		 */
		protected abstract void afterSucess();
		
		protected abstract void afterFaild();
	}
}
