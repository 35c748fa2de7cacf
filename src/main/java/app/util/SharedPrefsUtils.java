package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.AppContext;

import com.renvovan.rainbowchat.ChatAppManager;
import com.renvovan.rainbowchat.ServerUrls;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.main.loginimpl.LoginInfoToSave;

import java.util.Map;

/**
 * SharedPreferences操作助手。
 */
public class SharedPrefsUtils
{
	private static final String LOG_TAG = "q";

	/**
	 * 读取上次请求"添加好友"功能时保存的时间戳。
	 * 
	 * @param context
	 * @return
	 * @see #setLastRequestTime(Context, long)
	 */
	public static long getLastRequestTime(Context context) {
        // Stored per user through getLongPref's uid prefix. Returns 0 when this user never set it.
        return getLongPref(context, "__l_f_r_t__", 0);
	}
	
	/**
	 * 获取当前保存的登录用户身份信息."__app_l_n__"配置项.
	 * 
	 * @param context
	 * @return null表示没有保存的登录信息
	 * @see #saveLoginInfo(Context, LoginInfoToSave)
	 */
	public static LoginInfoToSave getSavedLoginInfo(Context context)
	{
		// This key is read without the user prefix, so one saved login is shared by every account
		// on the device. Returns null when nothing is stored.
		String v = getPrefs(context, true).getString("__app_l_n__", null);
		LoginInfoToSave loginInfoToSave = v != null ? LoginInfoToSave.fromJSON(v):null;
		return loginInfoToSave;
	}

	/**
	 * 获取APP中保存的资源（图片、视频、音频等）基础URL.
	 * 
	 * @param context
	 * @return
	 */
	public static String getResourceBaseUrl(Context context) {
		// Uses the default preferences file, not the "__sharedpreferences__" file, and adds no
		// user prefix. Falls back to ServerUrls.ossUrl when the value was never set.
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		String resourceUrl = settings.getString("resourceBaseUrl", ServerUrls.ossUrl);
		return resourceUrl;
	}

	/**
	 * 是否为测试环境的配置.
	 *
	 * @param context
	 * @return true表示是测试环境，否则表示是正常的线上环境
	 */
	public static boolean isTestEnvironment(Context context)
	{
		// Device-wide value in the default preferences file. Returns false when it is unset.
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		return settings.getBoolean("isTestEnvironment", false);
	}

    /**
     * Per-user switch that every SoundPlayer method checks. It is on when never set.
     */
    public static boolean getAppMessageTipEnabled(Context context)
    {
        return getUserBooleanPref(context, "__app_m_t__", true);
    }

    /**
     * 读取一个boolean值
     * @param context Context
     * @param sPKey
     * @param defVal 未找到返回此
     * @return
     */
    public static boolean getBooleanPref(Context context, String sPKey, boolean defVal)
    {
        SharedPreferences sharedPreferences = getPrefs(context, true);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Same lookup as getUserBooleanPref: the key is prefixed with the current user's uid.
        boolean b = sharedPreferences.getBoolean(getUserPrefix() + sPKey, defVal);
        return b;
    }

    /**
     * 取得SharedPreferences实例
     *
     * @param context Context
     * @param forRead 该参数目前未使用
     * @return
     */
    public static SharedPreferences getPrefs(Context context, boolean forRead)
    {
    	// Both arguments are ignored. This always returns the application context's private
    	// "__sharedpreferences__" file.
    	return AppContext.getContext().getSharedPreferences("__sharedpreferences__", Context.MODE_PRIVATE);
    }

    /**
     * 读取当前用户的一个boolean值.
     *
     * @param context
     * @param sPKey
     * @param defVal 未找到返回此
     * @return
     */
    public static boolean getUserBooleanPref(Context context, String sPKey, boolean defVal)
    {
        SharedPreferences prefs = getPrefs(context, false);
        return prefs.getBoolean(getUserPrefix() + sPKey, defVal);
    }

    /**
     * 取得SharedPreferences中key的前缀，避免各用户之间冲突.
     * 注：无法获取用户账户的时候，返回一个""。
     *
     * @return
     */
    private static String getUserPrefix()
    {
        // The prefix is read at each call. A value stored as "k" by user "u1" lives under "u1k".
        // With no manager or no current user, the bare key is used, which is a separate entry from
        // any logged-in user's.
        ChatAppManager chatAppManager = AppContext.getChatAppManager();
        if(chatAppManager == null)
            return "";

        RosterElementEntity currentRosterElement = chatAppManager.getCurrentRosterElement();
        return currentRosterElement != null ? currentRosterElement.getUser_uid(): "";
    }

    public static boolean isGroupMessageTipEnabled(Context context, String sGroupFp) {
        // The full key is uid + "__g_m_t__" + group id. It must be built the same way as in
        // setGroupMessageTip.
        return getUserBooleanPref(context, "__g_m_t__" + sGroupFp, true);
    }

    public static boolean isGroupInfoSoundNotify(Context context, String groupId) {
        // The full key must match the one built in setGroupInfoSoundNotify. The default is on.
        return getUserBooleanPref(context, "__g_i_s_n__" + groupId, true);
    }

    /**
     * 移除对应key的value保存.
     *
     * @param context
     * @param sPKey
     */
    public static void removePref(Context context, String sPKey)
    {
        SharedPreferences prefs = getPrefs(context, true);
        SharedPreferences.Editor editor = prefs.edit();
        // Removes only the current user's entry. The same key under another uid stays.
        editor.remove(getUserPrefix() + sPKey);
        editor.commit();
    }

    /**
     * 清除所有群相关的缓存数据（群成员数据、禁言、置顶消息列表）.
     */
    public static void clearGroupCache()
    {
    	// Keys are matched as raw substrings, uid prefix included, so these group entries are
    	// removed for every user at once.
    	SharedPreferences mPref =  AppContext.getContext().getSharedPreferences("__sharedpreferences__", Context.MODE_PRIVATE);
    	SharedPreferences.Editor saveStg=mPref.edit();
        Map<String, ?> map = mPref.getAll();
        for (Map.Entry<String, ?> entry : map.entrySet()) {
            String key = entry.getKey();
            if (key.contains("group_user_data_json_") || key.contains("group_forbid_") || key.contains("group_top_msg_list_")) {
                saveStg.remove(key);
            }
        }
        saveStg.commit();
    }

	/**
	 * 保存用户的身份信息（注意：本方法只是把目前这个对象保存到SharedPreferences中而已）。
	 *
	 * @param context
	 * @param l 为null时保存空值
	 * @see #getSavedLoginInfo(Context)
	 */
	public static void saveLoginInfo(Context context, LoginInfoToSave l)
	{
		SharedPreferences prefs = getPrefs(context, true);
		SharedPreferences.Editor editor = prefs.edit();
		// In SharedPreferences, putString with a null value removes the key, so a later
		// getSavedLoginInfo returns null.
		editor.putString("__app_l_n__", l == null?null:LoginInfoToSave.toJSON(l));
		// commit writes to disk synchronously on the calling thread.
		editor.commit();
	}

	/**
	 * 读取一个long值.
	 * 
	 * @param context
	 * @param sPKey
	 * @param defVal 未找到返回此
	 * @return
	 * @see #putLongPref(Context, String, long)
	 */
	public static long getLongPref(Context context, String sPKey, long defVal)
	{
		SharedPreferences prefs = getPrefs(context, false);
		return prefs.getLong(getUserPrefix() + sPKey, defVal);
	}

	/**
	 * 读取一个String值.
	 * 
	 * @param context
	 * @param sPKey
	 * @param defVal 未找到返回此
	 * @return
	 * @see #putStringPref(Context, String, String)
	 */
	public static String getStringPref(Context context, String sPKey, String defVal)
	{
		SharedPreferences prefs = getPrefs(context, false);
		return prefs.getString(getUserPrefix()+sPKey, defVal);
	}


	/**
	 * 保存一个long值.
	 * 
	 * @param context
	 * @param sPKey
	 * @param newVal 值
	 * @see #getLongPref(Context, String, long)
	 */
	public static void putLongPref(Context context, String sPKey, long newVal)
	{
		SharedPreferences prefs = getPrefs(context, true);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(getUserPrefix()+sPKey, newVal);
		editor.commit();
	}
	
	/**
	 * 保存一个String值.
	 * 
	 * @param context
	 * @param sPKey
	 * @param newVal 值
	 * @see #getStringPref(Context, String, String)
	 */
	public static void putStringPref(Context context, String sPKey, String newVal)
	{
		SharedPreferences prefs = getPrefs(context, true);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(getUserPrefix()+sPKey, newVal);
		editor.commit();
	}

    /**
     * 保存一个boolean值.
     *
     * @param context
     * @param sPKey
     * @param newVal 值
     * @see #getUserBooleanPref(Context, String, boolean)
     */
    public static void putBooleanPref(Context context, String sPKey, boolean newVal)
    {
        SharedPreferences prefs = getPrefs(context, true);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(getUserPrefix()+sPKey, newVal);
        editor.commit();
    }

	/**
	 * 设置App声音提示开关
	 *
	 * @param context
	 * @param show
	 * @see #getAppMessageTipEnabled(Context)
	 */
	public static void setAppMessageTip(Context context, boolean show)
	{
        putBooleanPref(context, "__app_m_t__", show);
	}

	/**
	 * 设置已保存登录信息中的AutoLogin开关并重新保存。
	 * 
	 * @param context
	 * @param autoLogin 为AutoLogin开关设置的新值
	 */
	public static void setAutoLogin(Context context, boolean autoLogin)
	{
		try
		{
			// When nothing is saved, ife stays null and the save below writes null again, so no
			// login entry is created. Failures are only logged and are not reported to the caller.
			LoginInfoToSave ife = getSavedLoginInfo(context);
			if(ife != null)
			{
				ife.setAutoLogin(autoLogin);
			}
			saveLoginInfo(context, ife);
		}
		catch (Exception e)
		{
            LogUtils.logError(LOG_TAG,e.getMessage());
		}
	}

	/**
	 * 设置指定群的消息提示开关.
	 * 
	 * @param context
	 * @param show
	 * @param sGroupFp 群id
	 */
	public static void setGroupMessageTip(Context context, boolean show, String sGroupFp)
	{
		// Writes the same per-user key that isGroupMessageTipEnabled reads.
		putBooleanPref(context, "__g_m_t__" + sGroupFp, show);
	}

    /**
     * 设置指定群的声音提示开关.
     * 
     * @param context
     * @param show
     * @param groupId 群id
     */
    public static void setGroupInfoSoundNotify(Context context, boolean show, String groupId)
    {
    	putBooleanPref(context, "__g_i_s_n__" + groupId, show);
    	LogUtils.logVerbose(LOG_TAG, "............. "+"正在设置 "+"__g_i_s_n__" + groupId+"的值："+show);
    }
    
    /**
     * 保存上次请求"添加好友"功能时的时间戳.
     * 
     * @param context
     * @param requestTime
     * @see #getLastRequestTime(Context)
     */
    public static void setLastRequestTime(Context context, long requestTime)
    {
        // Per-user key, read back by getLastRequestTime.
        putLongPref(context, "__l_f_r_t__", requestTime);
        LogUtils.logVerbose(LOG_TAG, "............. "+"正在设置 "+"__l_f_r_t__"+"的值："+requestTime);
    }

    /**
     * 设置APP中保存的资源（图片、视频、音频等）基础URL.
     *
     * @param context
     * @param resourceBaseUrl
     */
    public static void setResourceBaseUrl(Context context, String resourceBaseUrl) {
        // apply updates the in-memory value at once, so getResourceBaseUrl sees it right away. The
        // disk write happens later.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("resourceBaseUrl", resourceBaseUrl).apply();
    }
}
