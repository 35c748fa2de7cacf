/*
 * Builds the local folder for personal voice files and the HTTP address they are downloaded from.
 * The download folder is the same as the playback folder.
 */
package voice;

import android.content.Context;

import com.renvovan.rainbowchat.UrlConfig;

import java.io.File;

import app.util.AppHelper;

/**
 * 个人语音文件的本地目录与下载地址。
 * 个人语音下载后保存在应用缓存目录下的<i>rainbowchatx_pro/pvoice</i>目录中，文件名与服务端一致。
 */
public class VoiceFileHelper
{
	/**
	 * 以"/"结尾的个人语音本地目录（不存在时创建）；存储不可用时退回应用私有缓存目录。
	 */
	public static String getLocalDir(Context context)
	{
		// The shared app cache directory is used when it exists; when it is null or missing, the
		// context's private cache directory is used instead.
		File base = AppHelper.getAppCacheDir();
		if (base == null || !base.exists())
			base = context.getCacheDir();
		File dir = new File(base, "rainbowchatx_pro/pvoice");
		if (!dir.exists())
			dir.mkdirs();
		return dir.getAbsolutePath() + "/";
	}

	/** 下载保存目录：与本地播放时查找的目录相同，下载后即可直接播放 */
	public static String getDownloadDir(Context context)
	{
		return getLocalDir(context);
	}

	/** 个人语音文件的下载地址 */
	public static String getDownloadUrl(Context context, String fileName)
	{
		// The file name is appended as given, after the binary download base and action=pvoice_d.
		return UrlConfig.getBinaryDownloadUrl() + "?action=pvoice_d&file_name=" + fileName;
	}
}
