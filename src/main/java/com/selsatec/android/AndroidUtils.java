/*
 * Builds a log tag suffix such as "[API30]" from the running API level, and checks whether the
 * device runs Android 4.4 or later.
 */
package com.selsatec.android;

import android.os.Build;

/**
 * 与系统版本相关的小工具。
 */
public class AndroidUtils
{
	/**
	 * 日志TAG的后缀：标出运行的系统API级别，便于按机型区分日志。
	 */
	public static String getTagSuffix()
	{
		return "[API" + Build.VERSION.SDK_INT + "]";
	}

	/**
	 * 是否为Android 4.4（KitKat）及以上（可使用持久化的Uri授权等）。
	 */
	public static boolean isKitKatOrLater()
	{
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}
}
