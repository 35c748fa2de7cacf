/*
 * Wraps the system clipboard and opening a web address in the system browser.
 */
package com.selsatec.android;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.util.AppLog;

/**
 * 剪贴板、系统浏览器等系统功能的调用。
 */
public class SystemUtils
{
	private static final String TAG = SystemUtils.class.getSimpleName();

	/**
	 * 复制文本到系统剪贴板。
	 */
	public static void copyToClipboard(Context context, String text)
	{
		// getSystemService may return null; the copy then silently does nothing, and a null text
		// is copied as an empty string.
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		if (cm != null)
			cm.setPrimaryClip(ClipData.newPlainText("text", text == null ? "" : text));
	}

	/**
	 * 用系统浏览器打开网址，没有可用的浏览器时返回false。
	 */
	public static boolean openUrl(Context context, String url)
	{
		// A null or blank address returns false without starting anything.
		if (url == null || url.trim().length() == 0)
			return false;
		try
		{
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.trim()));
			// Starting an activity from a context that is not an Activity requires
			// FLAG_ACTIVITY_NEW_TASK, otherwise startActivity throws.
			if (!(context instanceof android.app.Activity))
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// When no app can handle the address, startActivity throws and the catch returns
			// false.
			context.startActivity(intent);
			return true;
		}
		catch (Exception e)
		{
			AppLog.logWarn(TAG, "无法用浏览器打开" + url + "：" + e.getMessage());
			return false;
		}
	}
}
