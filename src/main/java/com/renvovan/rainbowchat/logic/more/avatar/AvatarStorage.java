/*
 * Resolves the avatar directory shared with AvatarCache and opens the avatar viewer for a user.
 * Every directory getter here returns the same path. The avatar file name is known only for the
 * logged-in user.
 */
package com.renvovan.rainbowchat.logic.more.avatar;

import android.app.Activity;
import android.content.Context;

import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;

import java.io.File;
import java.util.Observer;

import app.AppContext;
import app.avatar.AvatarCache;

/**
 * 用户头像的本地存储目录及头像查看。
 * <p>
 * 头像文件与{@link AvatarCache}使用同一个缓存目录（文件名为"uid_md5.jpg"）。
 */
public class AvatarStorage
{
	/**
	 * 头像缓存目录（不存在时创建）；外部缓存不可用时使用程序内部缓存目录。
	 */
	public static String getAvatarCacheDir(Context context)
	{
		String dir = AvatarCache.getAvatarCacheDir(context);
		// When AvatarCache reports no directory, a subfolder of the app's internal cache is used
		// instead.
		if(dir == null)
			dir = context.getCacheDir().getAbsolutePath() + "/rainbowchatx_pro/img";
		File f = new File(dir);
		// The directory is created on demand so callers can write into the returned path at once.
		// The result of mkdirs is not checked.
		if(!f.exists())
			f.mkdirs();
		return dir;
	}

	/** 头像保存目录（即头像缓存目录）。 */
	public static String getAvatarSavedDir(Context context)
	{
		return getAvatarCacheDir(context);
	}

	/** 同{@link #getAvatarSavedDir(Context)}。 */
	public static String getAvatarDir(Context context)
	{
		return getAvatarSavedDir(context);
	}

	/** 列表图片的本地存储目录（与头像目录相同）。 */
	public static String getStorageDir(Context context)
	{
		return getAvatarCacheDir(context);
	}

	/**
	 * 打开头像大图查看界面。
	 *
	 * @param uid 头像所属用户
	 * @param onDeletedCallBack 头像被删除后的回调，可为null
	 */
	public static void showAvatar(Activity activity, String uid, Observer onDeletedCallBack)
	{
		AvatarCache.openAvatarViewer(activity, uid, getAvatarFileName(uid), onDeletedCallBack);
	}

	/**
	 * 取得用户当前头像文件名（本地用户时有效），取不到时返回null。
	 */
	static String getAvatarFileName(String uid)
	{
		RosterElementEntity u = AppContext.getInstance().getLocalUserInfo();
		// Any uid other than the local user's, a null uid, or no logged-in user gives null.
		return (u != null && uid != null && uid.equals(u.getUser_uid())) ? u.getUserAvatarFileName() : null;
	}
}
