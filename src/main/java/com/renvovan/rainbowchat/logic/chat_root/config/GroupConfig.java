/*
 * Keeps a per-user, per-group mute flag in local SharedPreferences. The setter writes the caller's
 * value under a key built from the logged-in user's uid and the group id, and the query reads that
 * same key back. Both methods find the user through getCurrentUser, so neither does anything
 * before login.
 */
package com.renvovan.rainbowchat.logic.chat_root.config;

import app.AppContext;

import android.text.TextUtils;

import com.renvovan.rainbowchat.bean.RosterElementEntity2;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;

import app.util.SharedPrefsUtils;

/**
 * 聊天群相关的本地配置项（如群内禁言等）。
 */
public class GroupConfig {


	/**
	 * 判断是否在群里被禁言了本地方法。
	 * 注：此方法用于本地沙箱中，判断当前用户是否在指定的群里被禁止了发言的功能。
	 * 判断时，使用并依据一个本地存储（使用SharedPrefs）中的参数配置值。首先，根据当前用户ID和群id生成一个key，
	 * 然后检查SharedPrefs中是否有这个值，如果没有则说明该用户没有被禁言，否则再检查值是不是“2”，
	 * 如果是则说明禁言了，否则说明没有被禁言。
	 *
	 * @param group_id 群id
	 * @return true表示被禁言
	 */
	public static boolean isUserInGroupNoSay(String group_id) {
		RosterElementEntity re = getCurrentUser();

		if (re == null)
			return false;// 没有登陆时视为未被禁言

		String loginedUserUID = re.getUser_uid();
		// Same key format as the setter: for example, uid "u1" and group "g9" give "u1-say-g9". A
		// missing entry reads back as the empty default and counts as not muted.
		String vkey = loginedUserUID + "-say-" + group_id;
		String vateVal = SharedPrefsUtils.getStringPref(AppContext.getContext(),
				vkey, "");

		return TextUtils.isEmpty(vateVal) ? false : "2".equals(vateVal);
	}

	private static RosterElementEntity2 getCurrentUser() {
		RosterElementEntity2 re = null;
		// Any exception from the lookup is swallowed and becomes null, which both callers treat as
		// not logged in.
		try {
			re = AppContext.getInstance().getLocalUserInfo();
		} catch (Exception e) {
		}
		return re;
	}

	/**
	 * 设置当前登陆用户在指定群里的发言状态.
	 * 注：<b>本方法中使用的并非服务端真实的数据</b>，而是将让用户在本地沙箱中记忆。
	 * 记忆时，将使用本地存储的SharedPrefsUtils，并在里面存放一个key/value对，key生成方法为：
	 * 即当前用户ID+“-say-”+群id。value值使用“2”值，表示设置禁言，否则表示不禁言。

	 *
	 * @param group_id 群id
	 * @param say
	 *            2表示不允许发言，非2值表示允许发言
	 */
	public static void setUserInfoGroupSayState(String group_id, String say)
			 {
		RosterElementEntity re = getCurrentUser();

		if (re == null)
			return;// 如果没有登陆则不进行本地持久化数据操作

		String loginedUserUID = re.getUser_uid();

		// An empty value never overwrites the stored state, so the flag cannot be cleared this
		// way.
		if (TextUtils.isEmpty(say))// 空内容，则也不进行本地持久化操作
			return;

		String vkey = loginedUserUID + "-say-" + group_id;
		SharedPrefsUtils.putStringPref(AppContext.getContext(), vkey, say);
	}
}
