package com.renvovan.rainbowchat.network.http.async;

import android.content.Context;

import com.renvovan.rainbowchat.bean.RosterElementEntity2;
import com.renvovan.rainbowchat.network.http.RainbowHttpApi;
import com.selsatec.framework.dto.DataFromServer;

import app.AppContext;
import app.util.AppLog;

/**
 * 提醒（好友请求等）相关的HTTP请求。
 */
public class AlarmRequests
{
	/**
	 * 查询发给本地用户的加好友请求（须在后台线程调用），返回的是好友请求人的用户信息列表json。
	 * 本地用户不存在（未登录）时不发请求，返回失败结果。
	 */
	public static DataFromServer queryAddFriendRequests(Context context)
	{
		RosterElementEntity2 localUser = AppContext.getInstance().getLocalUserInfo();
		if (localUser == null)
		{
			AppLog.logWarn("AlarmRequests", "本地用户信息为空，无法查询好友请求");
			return DataFromServer.createDefaultFailed();
		}
		return RainbowHttpApi.queryTopChatList(localUser.getUser_uid());
	}
}
