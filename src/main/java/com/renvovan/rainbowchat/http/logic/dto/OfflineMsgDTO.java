/*
 * Offline message parsed from server JSON by field name. Every field can also be set, so the
 * client can adjust a parsed message or build one itself. Times are millisecond timestamps kept as
 * strings, and chat_type tells group messages ("2") apart from one-to-one ones. group_id and
 * group_name are described for group messages, and friend_user_uid for one-to-one messages.
 */
package com.renvovan.rainbowchat.http.logic.dto;

import java.io.Serializable;

/**
 * 服务端返回的离线消息（JSON按字段名解析，键名即字段名）。
 */
public class OfflineMsgDTO implements Serializable
{
	private static final long serialVersionUID = 1L;

	/** 发送者uid */
	protected String user_uid;
	/** 发送者昵称 */
	protected String nickName;
	/** 消息类型 */
	protected int msg_type;
	/** 消息内容 */
	protected String msg_content;
	/** 客户端处理后的消息内容 */
	protected String msg_content2;
	/** 消息时间（毫秒时间戳字符串） */
	protected String history_time2;
	/** 消息指纹 */
	protected String parent_fp;
	/** 聊天类型："2"为群聊，其它为单聊 */
	protected String chat_type;
	/** 群id（群聊消息） */
	protected String group_id;
	/** 群名（群聊消息） */
	protected String group_name;

	public String getUser_uid()
	{
		return user_uid;
	}

	public String getNickName()
	{
		return nickName;
	}

	public int getMsg_type()
	{
		return msg_type;
	}

	public void setMsg_type(int msg_type)
	{
		this.msg_type = msg_type;
	}

	public String getMsg_content()
	{
		return msg_content;
	}

	public String getMsg_content2()
	{
		return msg_content2;
	}

	/**
	 * msg_content2 sits beside msg_content, so the client can store a processed form while the raw
	 * content stays unchanged.
	 */
	public void setMsg_content2(String msg_content2)
	{
		this.msg_content2 = msg_content2;
	}

	/**
	 * A string such as "1497587000000"; TimeToolKit.convertTimstampToDefaultTimeZone can format
	 * it.
	 */
	public String getHistory_time2()
	{
		return history_time2;
	}

	public String getParent_fp()
	{
		return parent_fp;
	}

	/**
	 * Compared as a string, so "2" marks a group message; callers decide how to treat any other
	 * value.
	 */
	public String getChat_type()
	{
		return chat_type;
	}

	public String getGroup_id()
	{
		return group_id;
	}

	public String getGroup_name()
	{
		return group_name;
	}

	/** 会话对方uid（单聊离线消息：对方的uid，由客户端解析时填入） */
	protected String friend_user_uid;

	/**
	 * Unlike most fields, this one is documented as filled by the client, via the setter below.
	 */
	public String getFriend_user_uid()
	{
		return friend_user_uid;
	}

	public void setFriend_user_uid(String friend_user_uid)
	{
		this.friend_user_uid = friend_user_uid;
	}

	public void setUser_uid(String user_uid)
	{
		this.user_uid = user_uid;
	}

	public void setNickName(String nickName)
	{
		this.nickName = nickName;
	}

	public void setMsg_content(String msg_content)
	{
		this.msg_content = msg_content;
	}

	public void setHistory_time2(String history_time2)
	{
		this.history_time2 = history_time2;
	}

	public void setParent_fp(String parent_fp)
	{
		this.parent_fp = parent_fp;
	}

	public void setChat_type(String chat_type)
	{
		this.chat_type = chat_type;
	}

	public void setGroup_id(String group_id)
	{
		this.group_id = group_id;
	}

	public void setGroup_name(String group_name)
	{
		this.group_name = group_name;
	}
}
