/*
 * Derives the names, local folders and download URLs used for short-video messages and their
 * preview images. A video file name carries a millisecond prefix before its first underscore, and
 * getDurationFromShortVideoFileName reads a number from that prefix. The uploaded preview name and
 * the video's URL key both come from the file's MD5, so the sender's upload names and the
 * receiver's URLs line up. The directory getters return null when the app cache dir is missing,
 * and the HasSlash variants pass that null through.
 */
package com.renvovan.rainbowchat.logic.chat_root.sendshortvideo;

import app.AppContext;

import android.content.Context;
import android.text.TextUtils;

import com.renvovan.rainbowchat.UrlConfig;

import app.util.AppLog;
import app.util.AppHelper;

import java.io.File;

import files.FileUtil;

/**
 * 接收到的视频辅助类。
 */
public class ReceivedShortVideoHelper
{
	private static String TAG = ReceivedShortVideoHelper.class.getSimpleName();

	/**
	 * 返回当开始录制时的时间戳。
	 *
	 * @param dateMillis 当开录时的时间戳
	 * @param fileNameNoExt 最终的无后缀的文件名，比如rccapturevideo_2019_09_16_190624
	 * @return 格式：{dateMillis}_rccapturevideo_2019_09_16_190624
	 */
	public static String constructShortVideoFileName(long dateMillis, String fileNameNoExt)
	{
		// 参数校验
		if(fileNameNoExt == null) 
		{
			AppLog.logError(TAG, "无效的参数：fileNameNoExt == null!");
			return null;
		}
		
		// For example (1500, "clip") gives "1500_clip". Only a null name is rejected; an empty one
		// gives "1500_".
		return String.valueOf(dateMillis)+"_"+fileNameNoExt;
	}
	
	/**
	 * 返回预览截图保存到本地时的文件名存放时的名字。
	 *
	 * @param videoFileName 原始视频文件名，格式：{dateMillis}_rccapturevideo_2019_09_16_190624
	 * @return 格式：{无后缀的videoFileName}.jpg
	 */
	public static String constructShortVideoThumbName_localSaved(String videoFileName)
	{
		// 参数校验
		if(videoFileName == null) 
		{
			AppLog.logError(TAG, "无效的参数：videoFileName == null!");
			return null;
		}

		String videoFileName_noExt = FileUtil.getNameWithoutExtension(videoFileName);
		// Whatever getNameWithoutExtension returns gets ".jpg" appended, so the local preview
		// keeps the video's millisecond prefix.
		return videoFileName_noExt+".jpg";
	}
	
	/**
	 * 返回预览截图上传到服务器时的文件名（采用md5，否则长度可能过长）。
	 *
	 * @param videoFileMd5 视频文件的MD5码
	 * @return 格式：{videoFileMd5}.jpg
	 */
	public static String constructShortVideoThumbName_toServer(String videoFileMd5)
	{
		// 参数校验
		if(videoFileMd5 == null) 
		{
			AppLog.logError(TAG, "无效的参数：videoFileMd5 == null!");
			return null;
		}
		
		// processShortVideoUpload uploads the preview under this name and
		// getShortVideoThumbDownloadURL requests the same name, so both depend on this format;
		// "ab12" becomes "ab12.jpg".
		return videoFileMd5+".jpg";
	}

	/**
	 * 直接从短视频文件名中解析出视频里拍摄的长度。
	 * 
	 * @param videoFileName
	 * @return 无法解析时返回0
	 */
	public static int getDurationFromShortVideoFileName(String videoFileName)
	{
		// Reads the text before the first underscore as a long and divides it by 1000 with
		// truncation, so "12345_clip" gives 12. A null name, no underscore or a non-numeric prefix
		// all leave the result at 0, and any parse error is swallowed.
		int duration = 0;
		
		if(videoFileName != null)
		{
			if(videoFileName.contains("_"))
			{
				String secondsStr = videoFileName.substring(0, videoFileName.indexOf("_"));
				try
				{
					long seconds = Long.parseLong(secondsStr);
					duration = (int)(seconds / 1000);
				}
				catch(Exception e)
				{}
			}
		}
		
		return duration;
	}
	
	/**
	 * 返回接收到的视频预览截图的本地保存目录。
	 * 
	 * @return 返回的目录必须存在，否则返回为null
	 */
	public static String getReceivedShortVideoPreviewSavedDir()
	{
		String saveDir = null;
		File cachedir = AppHelper.getAppCacheDir();
		// Only the cache dir is checked for existence. The subfolder is appended as text and not
		// created here, so anything writing into it has to make sure it exists.
		if (cachedir != null && cachedir.exists())
		{
			saveDir = cachedir.getAbsolutePath() + "/rainbowchatx_pro/img";
		}
		return saveDir;
	}
	
	/**
	 * 返回接收到的视频预览截图的本地保存目录(路径带最后的/分割字符)。
	 * 
	 * @return 返回的目录必须存在，否则返回为null
	 */
	public static String getReceivedShortVideoPreviewSavedDirHasSlash()
	{
		String fileDir = getReceivedShortVideoPreviewSavedDir();
		return fileDir == null?null:fileDir+"/";
	}

	/**
	 * 返回接收到的视频文件保存的本地保存目录。
	 *
	 * @return 返回的目录必须存在，否则返回为null
	 */
	public static String getReceivedShortVideoSavedDir()
	{
		String saveDir = null;
		File cachedir = AppHelper.getAppCacheDir();
		// Same rule as the preview directory, with a separate subfolder for the video files.
		if (cachedir != null && cachedir.exists())
		{
			saveDir = cachedir.getAbsolutePath() + "/rainbowchatx_pro/shortvideo";
		}
		return saveDir;
	}

	/**
	 * 返回接收到的视频文件保存的本地保存目录(路径带最后的/分割字符)。
	 *
	 * @return 返回的目录必须存在，否则返回为null
	 */
	public static String getReceivedShortVideoSavedDirHasSlash()
	{
		String fileDir = getReceivedShortVideoSavedDir();
		return fileDir == null?null:fileDir+"/";
	}


	/**
	 * 返回短视频的下载URL地址。
	 *
	 * @param context
	 * @param videoFileName 文件名，包括前缀，比如rccapturevideo_2019_09_16_190624
	 * @param md5 视频文件的MD5码
	 * @return 格式：{服务器地址}/message/{md5}，md5为空时为{服务器地址}/message/{videoFileName}；未登录时返回null
	 */
	public static String getShortVideoDownloadURL(Context context, String videoFileName, String md5) {
		String url = null;
		if(AppContext.getInstance().getLocalUserInfo() != null)
		{
			// A non-empty md5 wins, matching the name processShortVideoUpload stores the video
			// under. The file name is the fallback for a null or empty md5, and with no logged-in
			// user the result is null.
			if(!TextUtils.isEmpty(md5)) {
				url = UrlConfig.getLocaleTag() + "/message/" + md5;
			} else {
				url = UrlConfig.getLocaleTag() + "/message/" + videoFileName;
			}
		}
		return url;
	}

	/**
	 * 返回短视频的预览截图的下载URL地址。
	 *
	 * @param context
	 * @param videoFileName 文件名，包括前缀，比如rccapturevideo_2019_09_16_190624
	 * @param md5
	 * @return 格式：{服务器地址}/message/{md5}.jpg?imageView2/2/w/640/h/640（发送方上传的首帧图）；未登录时返回null
	 */
	public static String getShortVideoThumbDownloadURL(Context context, String videoFileName, String md5) {
		String url = null;
		if(AppContext.getInstance().getLocalUserInfo() != null)
		{
			// Unlike the video URL, this has no file-name fallback. The preview is always
			// requested by its MD5-based name, with a fixed query suffix appended.
			url = UrlConfig.getLocaleTag() + "/message/" + constructShortVideoThumbName_toServer(md5) + "?imageView2/2/w/640/h/640";
		}
		return url;
	}

}
