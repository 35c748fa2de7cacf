/*
 * Reads and writes local settings such as saved login info, the message tone, app-wide config
 * values and the user's common chat phrases. Most methods delegate to SharedPrefsUtils. The ones
 * that use a key of their own go through getPrefs or putStringPref/getStringPref, so a value must
 * be read back the same way it was written.
 */
package com.renvovan.rainbowchat.utils;

import android.content.Context;

import com.renvovan.rainbowchat.logic.main.loginimpl.LoginInfoToSave;

import app.util.SharedPrefsUtils;

/**
 * 本地设置（SharedPreferences）的读写：登录信息、消息提示音、启动时下发的配置网址、聊天常用语等。
 * <p>
 * 与{@link SharedPrefsUtils}使用同一个配置文件。
 */
public class LanguageStore
{
	/** 已保存的登录信息（与登录成功时保存的是同一配置项） */
	private static final String KEY_LOGIN_INFO = "__app_l_n__";
	/** 实名认证状态（按用户保存） */
	private static final String KEY_REAL_NAME_STATE = "__real_name_state__";
	/** 聊天常用语（json数组字符串，按用户保存） */
	private static final String KEY_COMMON_LANGUAGES = "__common_languages__";

	/**
	 * 读取已保存的登录信息。
	 *
	 * @return null表示没有保存过登录信息
	 */
	public static LoginInfoToSave getSavedLoginInfo(Context context)
	{
		// With no saved entry this returns null instead of parsing. Otherwise the JSON is handed
		// to LoginInfoToSave.fromJSON.
		String v = SharedPrefsUtils.getPrefs(context, true).getString(KEY_LOGIN_INFO, null);
		return v != null ? LoginInfoToSave.fromJSON(v) : null;
	}

	/** 设置已保存登录信息的自动登录开关。 */
	public static void setAutoLogin(Context context, boolean autoLogin)
	{
		SharedPrefsUtils.setAutoLogin(context, autoLogin);
	}

	/**
	 * 设置登录状态：退出登录后（false）下次启动不再自动登录。
	 */
	public static void setLoggedIn(Context context, boolean loggedIn)
	{
		// Only the auto-login flag changes. Passing false after logout stops the next launch from
		// logging in by itself.
		setAutoLogin(context, loggedIn);
	}

	/**
	 * 保存一个设置值（不区分用户：登录前下发的配置登录后也要能读到）。
	 */
	public static void putString(Context context, String key, String value)
	{
		// commit writes the value before returning, which blocks the calling thread; apply would
		// not.
		SharedPrefsUtils.getPrefs(context, true).edit().putString(key, value).commit();
	}

	/** 读取{@link #putString(Context, String, String)}保存的设置值。 */
	public static String getString(Context context, String key, String defVal)
	{
		// Reads through getPrefs(false), while putString writes through getPrefs(true).
		return SharedPrefsUtils.getPrefs(context, false).getString(key, defVal);
	}

	/** 新消息提示音是否打开（默认打开）。 */
	public static boolean isMsgToneOpen(Context context)
	{
		return SharedPrefsUtils.getAppMessageTipEnabled(context);
	}

	/** 打开或关闭新消息提示音。 */
	public static void setMsgToneOpen(Context context, boolean open)
	{
		SharedPrefsUtils.setAppMessageTip(context, open);
	}

	/** 保存当前用户的实名认证状态（"1"表示已认证）。 */
	public static void setRealNameState(Context context, String state)
	{
		// Written through putStringPref rather than putString. Read it back through the matching
		// SharedPrefsUtils getter.
		SharedPrefsUtils.putStringPref(context, KEY_REAL_NAME_STATE, state);
	}

	/** 读取当前用户的聊天常用语（json数组字符串）。 */
	public static String getCommonLanguages(Context context, String defVal)
	{
		// defVal is returned when nothing has been saved.
		return SharedPrefsUtils.getStringPref(context, KEY_COMMON_LANGUAGES, defVal);
	}

	/** 保存当前用户的聊天常用语（json数组字符串）。 */
	public static void saveCommonLanguages(Context context, String languagesJson)
	{
		SharedPrefsUtils.putStringPref(context, KEY_COMMON_LANGUAGES, languagesJson);
	}
}
