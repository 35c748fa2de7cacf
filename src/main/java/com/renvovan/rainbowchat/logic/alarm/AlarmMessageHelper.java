package com.renvovan.rainbowchat.logic.alarm;

import android.content.Context;

import com.renvovan.rainbowchat.logic.alarm.model.AlarmRecord;

import app.alarm.AlarmManager;

/**
 * 构造各类“提醒”记录.
 */
public class AlarmMessageHelper
{
	/**
	 * 构造一条“好友请求”提醒记录.
	 *
	 * @param uid      发起请求的用户uid
	 * @param nickName 发起请求的用户昵称
	 * @param date     请求时间（毫秒），<=0 时取当前时间
	 * @param extra    附加数据（发起人资料的JSON）
	 * @param flagNum  未读数
	 */
	public static AlarmRecord createAddFriendRequestAlarm(Context context, String uid, String nickName
			, long date, String extra, int flagNum)
	{
		AlarmRecord ar = new AlarmRecord();
		ar.setAlarmType(AlarmManager.ALARM_TYPE_FRIEND_REQUEST);
		ar.setDataId(uid);
		ar.setTitle(nickName);
		ar.setAlarmContent("请求添加你为好友");
		ar.setDate(date > 0 ? date : System.currentTimeMillis());
		ar.setExtraString(extra);
		ar.setFlagNum(String.valueOf(flagNum));
		return ar;
	}
}
