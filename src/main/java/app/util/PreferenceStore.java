/*
 * Forwards each read and write of local settings to SharedPrefsUtils without changing arguments or
 * results. This covers saved login data, the last add-friend request time, the message-tip
 * switches and the per-group switches. Callers pass a Context and, for per-conversation and
 * per-group switches, an id that selects which stored switch is read or written.
 */
package app.util;

import android.content.Context;

import com.renvovan.rainbowchat.logic.main.loginimpl.LoginInfoToSave;

/**
 * 本地配置（SharedPreferences）读写入口。
 * <p>
 * 实际存储由{@link SharedPrefsUtils}完成：所有配置都存在同一个配置文件中，
 * 键名前自动加上当前登陆用户的uid，各用户互不影响。
 * 本类为界面等调用处提供统一的方法名（如getString/putString与getStringPref/putStringPref
 * 读写的是同一个配置项，可以混用）。
 */
public class PreferenceStore
{
	// ---------------------------------------------------------------- 通用读写

	public static String getStringPref(Context context, String key, String defVal)
	{
		return SharedPrefsUtils.getStringPref(context, key, defVal);
	}

	public static void putStringPref(Context context, String key, String newVal)
	{
		SharedPrefsUtils.putStringPref(context, key, newVal);
	}

	public static long getLongPref(Context context, String key, long defVal)
	{
		return SharedPrefsUtils.getLongPref(context, key, defVal);
	}

	public static void putLongPref(Context context, String key, long newVal)
	{
		SharedPrefsUtils.putLongPref(context, key, newVal);
	}

	public static boolean getBooleanPref(Context context, String key, boolean defVal)
	{
		return SharedPrefsUtils.getBooleanPref(context, key, defVal);
	}

	public static boolean getUserBooleanPref(Context context, String key, boolean defVal)
	{
		// Calls a different SharedPrefsUtils method from getBooleanPref, and this class has no
		// matching put method for it.
		return SharedPrefsUtils.getUserBooleanPref(context, key, defVal);
	}

	public static void putBooleanPref(Context context, String key, boolean newVal)
	{
		SharedPrefsUtils.putBooleanPref(context, key, newVal);
	}

	public static void removePref(Context context, String key)
	{
		SharedPrefsUtils.removePref(context, key);
	}

	// ---------------------------------------------------------------- 登陆信息

	/**
	 * @return null表示没有保存的登陆信息
	 */
	public static LoginInfoToSave getSavedLoginInfo(Context context)
	{
		return SharedPrefsUtils.getSavedLoginInfo(context);
	}

	public static void saveLoginInfo(Context context, LoginInfoToSave l)
	{
		SharedPrefsUtils.saveLoginInfo(context, l);
	}

	public static void setAutoLogin(Context context, boolean autoLogin)
	{
		SharedPrefsUtils.setAutoLogin(context, autoLogin);
	}

	// ---------------------------------------------------------------- "添加好友"请求时间

	public static long getLastRequestTime(Context context)
	{
		return SharedPrefsUtils.getLastRequestTime(context);
	}

	public static void setLastRequestTime(Context context, long requestTime)
	{
		SharedPrefsUtils.setLastRequestTime(context, requestTime);
	}

	// ---------------------------------------------------------------- 消息提示开关

	/**
	 * App全局的消息声音提示开关（未设置时为开）。
	 */
	public static boolean isAppMessageTipEnabled(Context context)
	{
		// Takes no id, so this single switch covers the whole app.
		return SharedPrefsUtils.getAppMessageTipEnabled(context);
	}

	public static void setAppMessageTip(Context context, boolean show)
	{
		SharedPrefsUtils.setAppMessageTip(context, show);
	}

	/**
	 * 指定会话（好友uid、群id，世界频道为"-1"）的消息提示开关，未设置时为开。
	 */
	public static boolean isGroupMessageTipEnabled(Context context, String id)
	{
		// Separate from the app-wide switch read by isAppMessageTipEnabled, which takes no id.
		return SharedPrefsUtils.isGroupMessageTipEnabled(context, id);
	}

	public static void setGroupMessageTip(Context context, boolean show, String id)
	{
		// The flag comes before the id here, while the getter takes only the id.
		SharedPrefsUtils.setGroupMessageTip(context, show, id);
	}

	// ---------------------------------------------------------------- 群内显示昵称开关

	public static boolean isGroupInfoSoundNotify(Context context, String gid)
	{
		return SharedPrefsUtils.isGroupInfoSoundNotify(context, gid);
	}

	public static void setGroupInfoSoundNotify(Context context, boolean show, String gid)
	{
		// As with the message-tip setter, the flag comes before the group id.
		SharedPrefsUtils.setGroupInfoSoundNotify(context, show, gid);
	}

	/**
	 * 群聊中是否显示成员昵称（群资料界面中的“显示群成员昵称”开关，未设置时为开）。
	 */
	public static boolean isShowNickName(Context context, String gid)
	{
		// Reads the same stored switch as isGroupInfoSoundNotify, so setGroupInfoSoundNotify is
		// what changes the value returned here; no setter exists under this method's own name.
		return isGroupInfoSoundNotify(context, gid);
	}
}
