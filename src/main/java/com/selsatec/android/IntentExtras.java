/*
 * Builds and reads Intents whose extras are stored by numeric slot under keys made by key(index),
 * so each builder and its matching parser must agree on what every slot holds. The image-viewer
 * intents all go through the private buildIntent, which fills all 14 slots, and parseExtras reads
 * them back into a list whose index equals the slot, with fixed types per slot. The short-video
 * intent uses its own six-slot layout under the same key scheme and is read only by
 * parseShortVideoPlayerIntent. Target screens are named by class-name strings.
 */
package com.selsatec.android;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

/**
 * 按位置存取Intent参数的工具类：图片查看、头像查看、短视频播放等界面的Intent构造与解析。
 * <p>
 * 通用图片查看类界面的参数共有14个位置（见 {@link #parseExtras(Intent)}）：
 * 0为来源类型（int），1为图片地址，2和3为图片宽高（int，未知时为-1），4~9为附加字符串参数，
 * 10为目标界面的类名，11~13为附加字符串参数（图片查看时为聊天对象uid、群id和消息指纹）。
 */
public class IntentExtras
{
	private final static String EXTRA_PREFIX = "__intent_extra_";

	/** 图片查看界面 */
	private final static String IMAGE_VIEW_ACTIVITY = "com.selsatec.android.widget.ImageViewActivity2";
	/** 短视频播放界面 */
	private final static String SHORT_VIDEO_PLAYER_ACTIVITY = "com.selsatec.android.shortvideo.ShortVideoPlayerActivity";

	/** 来源类型：聊天消息中的图片 */
	private final static int SOURCE_TYPE_CHAT_PICTURE = 1;
	/** 来源类型：用户头像 */
	private final static int SOURCE_TYPE_AVATAR = 2;
	/** 短视频播放的进入方式：从聊天消息中播放 */
	private final static int ENTRY_TYPE_CHAT_VIDEO = 0;

	/**
	 * Turns a slot number into an extra key, e.g. index 3 gives "__intent_extra_3__".
	 */
	private static String key(int index)
	{
		return EXTRA_PREFIX + index + "__";
	}

	/**
	 * 构造通用图片查看类界面的Intent，各参数按位置存放（见类说明）。
	 */
	public static Intent buildIntent(Context context, int type, String imageUrl, Class<?> targetActivity
			, int imageWidth, int imageHeight
			, String extra4, String extra5, String extra6, String extra7, String extra8, String extra9
			, String extra11, String extra12, String extra13)
	{
		// Converts the Class to its name and delegates, so both overloads produce identical
		// extras.
		return buildIntent(context, type, imageUrl, targetActivity.getName(), imageWidth, imageHeight
				, extra4, extra5, extra6, extra7, extra8, extra9, extra11, extra12, extra13);
	}

	private static Intent buildIntent(Context context, int type, String imageUrl, String targetActivityClassName
			, int imageWidth, int imageHeight
			, String extra4, String extra5, String extra6, String extra7, String extra8, String extra9
			, String extra11, String extra12, String extra13)
	{
		Intent intent = new Intent();
		// The component is resolved in the package of the given context, so the named activity
		// must be declared there.
		intent.setClassName(context, targetActivityClassName);
		intent.putExtra(key(0), type);
		intent.putExtra(key(1), imageUrl);
		// Width and height are stored as int so parseExtras can read them with getIntExtra; a
		// value of another type would read back as the default -1.
		intent.putExtra(key(2), imageWidth);
		intent.putExtra(key(3), imageHeight);
		intent.putExtra(key(4), extra4);
		intent.putExtra(key(5), extra5);
		intent.putExtra(key(6), extra6);
		intent.putExtra(key(7), extra7);
		intent.putExtra(key(8), extra8);
		intent.putExtra(key(9), extra9);
		// Slot 10 repeats the component class name so the receiving screen can read it from the
		// extras too.
		intent.putExtra(key(10), targetActivityClassName);
		intent.putExtra(key(11), extra11);
		intent.putExtra(key(12), extra12);
		intent.putExtra(key(13), extra13);
		return intent;
	}

	/**
	 * 解析 {@link #buildIntent} 构造的Intent，按位置返回14个参数：
	 * 0、2、3为Integer（缺省时0为0，2和3为-1），其余为String（缺省为null）。
	 */
	public static ArrayList<Object> parseExtras(Intent intent)
	{
		ArrayList<Object> ret = new ArrayList<Object>(14);
		// The order of the add calls defines the list index; slots 0, 2 and 3 come back as boxed
		// Integer.
		ret.add(intent.getIntExtra(key(0), 0));
		ret.add(intent.getStringExtra(key(1)));
		ret.add(intent.getIntExtra(key(2), -1));
		ret.add(intent.getIntExtra(key(3), -1));
		// Slots 4 to 13 are all read as strings, including slot 10 (the class name); any slot
		// never written comes back null.
		for(int i = 4; i <= 13; i++)
			ret.add(intent.getStringExtra(key(i)));
		return ret;
	}

	/**
	 * 查看聊天消息中的图片。
	 *
	 * @param imagePath 图片的本地路径或网络地址
	 * @param friendUid 单聊对象的uid（群聊时可为null）
	 * @param gid 群id（单聊时可为null）
	 * @param fingerPrint 该图片消息的指纹
	 */
	public static Intent createPictureViewIntent(Context context, String imagePath, String friendUid, String gid, String fingerPrint)
	{
		// A chat picture has unknown size (-1, -1), leaves slots 4 to 9 empty and puts the chat
		// ids in slots 11 to 13.
		return buildIntent(context, SOURCE_TYPE_CHAT_PICTURE, imagePath, IMAGE_VIEW_ACTIVITY, -1, -1
				, null, null, null, null, null, null, friendUid, gid, fingerPrint);
	}

	/**
	 * 查看用户头像大图。
	 *
	 * @param avatarUrl 头像的网络地址，null表示没有头像
	 * @param cacheDir 头像的本地缓存目录
	 * @param avatarFileName 头像文件名（也用作本地缓存的文件名）
	 */
	public static Intent createAvatarViewIntent(Context context, String avatarUrl, String cacheDir, String avatarFileName
			, String extra7, String extra8, String extra9)
	{
		// An avatar puts the cache directory in slot 4, the file name in slot 5, leaves slot 6
		// null, passes the caller's extras through in slots 7 to 9 and leaves 11 to 13 null.
		return buildIntent(context, SOURCE_TYPE_AVATAR, avatarUrl, IMAGE_VIEW_ACTIVITY, -1, -1
				, cacheDir, avatarFileName, null, extra7, extra8, extra9, null, null, null);
	}

	/**
	 * 播放聊天消息中的短视频。
	 *
	 * @param fileMd5 短视频文件的md5（用于定位本地缓存或下载）
	 * @param fileName 短视频文件名，可为null
	 * @param friendUid 单聊对象的uid（群聊时可为null）
	 * @param gid 群id（单聊时可为null）
	 * @param fingerPrint 该短视频消息的指纹，可为null
	 */
	public static Intent getVideoPlayIntent(Context context, String fileMd5, String fileName, String friendUid, String gid, String fingerPrint)
	{
		// Uses the same keys but a different layout: slot 2 holds the file name as a String, so
		// parseExtras must not be used on this intent, as its int reads of slots 2 and 3 would
		// return -1.
		Intent intent = new Intent();
		intent.setClassName(context, SHORT_VIDEO_PLAYER_ACTIVITY);
		intent.putExtra(key(0), ENTRY_TYPE_CHAT_VIDEO);
		intent.putExtra(key(1), fileMd5);
		intent.putExtra(key(2), fileName);
		intent.putExtra(key(3), friendUid);
		intent.putExtra(key(4), gid);
		intent.putExtra(key(5), fingerPrint);
		return intent;
	}

	/**
	 * 解析 {@link #getVideoPlayIntent} 构造的Intent，按位置返回：
	 * 0为进入方式（Integer），1为文件md5，2为文件名，3为好友uid，4为群id，5为消息指纹。
	 */
	public static ArrayList<Object> parseShortVideoPlayerIntent(Intent intent)
	{
		ArrayList<Object> ret = new ArrayList<Object>(6);
		// A missing slot 0 defaults to ENTRY_TYPE_CHAT_VIDEO (0); slots 1 to 5 are strings, null
		// when absent.
		ret.add(intent.getIntExtra(key(0), ENTRY_TYPE_CHAT_VIDEO));
		for(int i = 1; i <= 5; i++)
			ret.add(intent.getStringExtra(key(i)));
		return ret;
	}
}
