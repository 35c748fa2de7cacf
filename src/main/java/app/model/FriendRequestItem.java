/*
 * Immutable row for the friend request list; every field is set once in the constructor and
 * exposed through getters.
 */
package app.model;

import com.renvovan.rainbowchat.bean.RosterElementEntity2;
import com.renvovan.rainbowchat.http.logic.dto.TimeToolKit;

/**
 * 好友请求列表的一行：请求附言、请求时间、是否未读以及请求人信息。
 */
public class FriendRequestItem
{
	/** 请求附言（无附言时为默认提示文字） */
	private final String content;
	/** 请求时间（毫秒时间戳），0表示未知 */
	private final long reqTime;
	/** 是否为上次查看之后新来的请求 */
	private final boolean unread;
	/** 请求人 */
	private final RosterElementEntity2 entity;

	public FriendRequestItem(String content, long reqTime, boolean unread, RosterElementEntity2 entity)
	{
		this.content = content;
		this.reqTime = reqTime;
		this.unread = unread;
		this.entity = entity;
	}

	public String getContent()
	{
		return content;
	}

	/** 显示用的日期文本：按与当前时间的远近自动选择格式，时间未知时为空 */
	public String getDateText()
	{
		// A zero or negative timestamp yields an empty string instead of a formatted epoch date.
		// Positive values go through TimeToolKit with its two flags fixed at true and false.
		if (reqTime <= 0)
			return "";
		return TimeToolKit.getTimeStringAutoShort(TimeToolKit.getDateTime(reqTime), true, false);
	}

	public boolean isUnread()
	{
		return unread;
	}

	public RosterElementEntity2 getEntity()
	{
		return entity;
	}
}
