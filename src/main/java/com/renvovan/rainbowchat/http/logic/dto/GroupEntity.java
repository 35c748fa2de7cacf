/*
 * Group record parsed from server JSON by field name. It also has one local-only field,
 * groupImageUpdateTimestamp, which is transient, so both Java serialization and Gson's default
 * settings skip it. isWorldChat recognises the pseudo-group "-1". myselfIsInGroup reads the "1"
 * flag. update refreshes this object in place from a newer copy.
 */
package com.renvovan.rainbowchat.http.logic.dto;

import java.io.Serializable;

/**
 * 群信息实体（服务端JSON按字段名解析，键名即字段名）。
 */
public class GroupEntity implements Serializable
{
	private static final long serialVersionUID = 1L;

	/** 世界频道的群id */
	public static final String WORLD_CHAT_GID = "-1";

	/** 群id */
	protected String g_id;
	/** 群名 */
	protected String g_name;
	/** 群主uid */
	protected String g_owner_user_uid;
	/** 群主昵称 */
	protected String g_owner_name;
	/** 群成员数 */
	protected String g_member_count;
	/** 群公告 */
	protected String g_notice;
	/** 群公告最近修改时间 */
	protected String g_notice_updatetime;
	/** 群公告最近修改者uid */
	protected String g_notice_updateuid;
	/** 群公告最近修改者昵称 */
	protected String g_notice_updatenick;
	/** 创建时间 */
	protected String create_time;
	/** 我在本群的昵称 */
	protected String nickname_ingroup;
	/** 查询群信息时：我是否在本群内（"1"是） */
	protected String myself_in_group;
	/** 群头像的本地更新时间戳（只在本地使用，不参与JSON） */
	protected transient long groupImageUpdateTimestamp = 0;

	/**
	 * 是否为世界频道（群id为"-1"）。
	 */
	public static boolean isWorldChat(String gid)
	{
		// Static and null-tolerant: a null gid gives false, because the comparison is done on the
		// constant.
		return WORLD_CHAT_GID.equals(gid);
	}

	/**
	 * 我是否在本群内。
	 */
	public boolean myselfIsInGroup()
	{
		// Only the exact string "1" counts; null, "0" or any other value gives false.
		return "1".equals(myself_in_group);
	}

	/**
	 * 用另一个群对象（通常是服务端最新的）的信息更新本对象（群id不变）。
	 */
	public void update(GroupEntity g)
	{
		// A null source leaves the object unchanged.
		if (g == null)
			return;
		// g_id is not copied, so the object keeps its identity. groupImageUpdateTimestamp is not
		// copied either, so a locally recorded avatar update survives a refresh.
		this.g_name = g.g_name;
		this.g_owner_user_uid = g.g_owner_user_uid;
		this.g_owner_name = g.g_owner_name;
		this.g_member_count = g.g_member_count;
		this.g_notice = g.g_notice;
		this.g_notice_updatetime = g.g_notice_updatetime;
		this.g_notice_updateuid = g.g_notice_updateuid;
		this.g_notice_updatenick = g.g_notice_updatenick;
		this.create_time = g.create_time;
		this.nickname_ingroup = g.nickname_ingroup;
		this.myself_in_group = g.myself_in_group;
	}

	public String getG_id()
	{
		return g_id;
	}

	public void setG_id(String g_id)
	{
		this.g_id = g_id;
	}

	public String getG_name()
	{
		return g_name;
	}

	public void setG_name(String g_name)
	{
		this.g_name = g_name;
	}

	public String getG_owner_user_uid()
	{
		return g_owner_user_uid;
	}

	public void setG_owner_user_uid(String g_owner_user_uid)
	{
		this.g_owner_user_uid = g_owner_user_uid;
	}

	public String getG_owner_name()
	{
		return g_owner_name;
	}

	public void setG_owner_name(String g_owner_name)
	{
		this.g_owner_name = g_owner_name;
	}

	public String getG_member_count()
	{
		return g_member_count;
	}

	public void setG_member_count(String g_member_count)
	{
		this.g_member_count = g_member_count;
	}

	public String getG_notice()
	{
		return g_notice;
	}

	public void setG_notice(String g_notice)
	{
		this.g_notice = g_notice;
	}

	public String getG_notice_updatetime()
	{
		return g_notice_updatetime;
	}

	public void setG_notice_updatetime(String g_notice_updatetime)
	{
		this.g_notice_updatetime = g_notice_updatetime;
	}

	public String getG_notice_updateuid()
	{
		return g_notice_updateuid;
	}

	public void setG_notice_updateuid(String g_notice_updateuid)
	{
		this.g_notice_updateuid = g_notice_updateuid;
	}

	public String getG_notice_updatenick()
	{
		return g_notice_updatenick;
	}

	public void setG_notice_updatenick(String g_notice_updatenick)
	{
		this.g_notice_updatenick = g_notice_updatenick;
	}

	public String getCreate_time()
	{
		return create_time;
	}

	public String getNickname_ingroup()
	{
		return nickname_ingroup;
	}

	public void setNickname_ingroup(String nickname_ingroup)
	{
		this.nickname_ingroup = nickname_ingroup;
	}

	/**
	 * Defaults to 0 and is never filled from JSON; only code that calls the setter changes it.
	 */
	public long getGroupImageUpdateTimestamp()
	{
		return groupImageUpdateTimestamp;
	}

	public void setGroupImageUpdateTimestamp(long groupImageUpdateTimestamp)
	{
		this.groupImageUpdateTimestamp = groupImageUpdateTimestamp;
	}
}
