/*
 * Plain data holder for one notification entry, with no logic beyond getters, setters and
 * toString. The type code in alarmType decides how dataId is read: a user uid for request and chat
 * entries, or a group id for group chat. Instances serve both as stored history rows and as
 * entries in friend-request lists. In those lists extraString carries request data that is not
 * written to storage, while extraString1 is the stored extra column.
 */
package com.renvovan.rainbowchat.logic.alarm.model;

/**
 * 一条“通知/提醒”记录（旧版 alarms_history 表中的一行，也用于好友验证请求列表）.
 */
public class AlarmRecord
{
	/** 提醒类型（1 好友请求，4 好友聊天，8 陌生人聊天，9 群聊） */
	private int alarmType;
	/** 提醒对象的id（好友/陌生人uid或群id） */
	private String dataId;
	/**
	 * title and alarmContent are free text shown for the entry; nothing here checks them for null
	 * or length.
	 */
	private String title;
	private String alarmContent;
	/** 时间（毫秒时间戳） */
	private long date;
	/** 未读数（文本形式） */
	private String flagNum;
	/** 附加数据（如好友请求中发起人资料的JSON），不存库 */
	private String extraString;
	/** 附加数据（存库的 extra_string1 列） */
	private String extraString1;
	/** 是否永远置顶 */
	private boolean alwaysTop;

	public int getAlarmType() { return alarmType; }
	public void setAlarmType(int alarmType) { this.alarmType = alarmType; }

	public String getDataId() { return dataId; }
	public void setDataId(String dataId) { this.dataId = dataId; }

	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }

	public String getAlarmContent() { return alarmContent; }
	public void setAlarmContent(String alarmContent) { this.alarmContent = alarmContent; }

	public long getDate() { return date; }
	public void setDate(long date) { this.date = date; }

	public String getFlagNum() { return flagNum; }
	public void setFlagNum(String flagNum) { this.flagNum = flagNum; }

	public String getExtraString() { return extraString; }
	public void setExtraString(String extraString) { this.extraString = extraString; }

	public String getExtraString1() { return extraString1; }
	public void setExtraString1(String extraString1) { this.extraString1 = extraString1; }

	public boolean isAlwaysTop() { return alwaysTop; }
	public void setAlwaysTop(boolean alwaysTop) { this.alwaysTop = alwaysTop; }

	@Override
	public String toString()
	{
		// The text includes every field except extraString, so request data held there, such as a
		// JSON profile, does not show up in output built from this string.
		return "AlarmRecord[alarmType=" + alarmType + ", dataId=" + dataId + ", title=" + title
				+ ", alarmContent=" + alarmContent + ", date=" + date + ", flagNum=" + flagNum
				+ ", extraString1=" + extraString1 + ", alwaysTop=" + alwaysTop + "]";
	}
}
