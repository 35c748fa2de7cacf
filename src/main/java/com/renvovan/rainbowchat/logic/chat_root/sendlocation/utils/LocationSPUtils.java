/*
 * Reads and writes key-value pairs in a private SharedPreferences file of its own, so these
 * entries stay apart from other preferences.
 */
package com.renvovan.rainbowchat.logic.chat_root.sendlocation.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 位置等本地数据的SharedPreferences读写（单独的配置文件）。
 */
public class LocationSPUtils
{
	/** 配置文件名 */
	private static final String FILE_NAME = "location_sp";

	private static SharedPreferences getPrefs(Context context)
	{
		// Going through the application context means any Context passed in opens the same file.
		return context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 保存一个值，按值的类型存储（String、Integer、Boolean、Long、Float，其它类型存为字符串）。
	 */
	public static void put(Context context, String key, Object value)
	{
		// A null value removes the key. Otherwise the first matching type wins, and anything else
		// is stored as its toString(); for example, a Double 1.5 is saved as the string "1.5" and
		// must be read back with getString.
		SharedPreferences.Editor editor = getPrefs(context).edit();
		if(value == null)
			editor.remove(key);
		else if(value instanceof Integer)
			editor.putInt(key, (Integer)value);
		else if(value instanceof Boolean)
			editor.putBoolean(key, (Boolean)value);
		else if(value instanceof Long)
			editor.putLong(key, (Long)value);
		else if(value instanceof Float)
			editor.putFloat(key, (Float)value);
		else
			editor.putString(key, value.toString());
		// apply() updates the in-memory values at once and writes to disk in the background, so
		// callers get no success result.
		editor.apply();
	}

	/** 保存一个字符串。 */
	public static void putString(Context context, String key, String value)
	{
		getPrefs(context).edit().putString(key, value).apply();
	}

	/**
	 * 读取一个字符串。
	 *
	 * @return 没有保存过时返回null
	 */
	public static String getString(Context context, String key)
	{
		return getPrefs(context).getString(key, null);
	}

	/** 删除一个值。 */
	public static void remove(Context context, String key)
	{
		getPrefs(context).edit().remove(key).apply();
	}
}
