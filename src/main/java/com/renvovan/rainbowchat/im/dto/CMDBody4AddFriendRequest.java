/*
 * Write-only payload for an add-friend command. Callers fill the requester uid, the target uid and
 * a note through setters, and nothing here reads the values back.
 */
package com.renvovan.rainbowchat.im.dto;

import java.io.Serializable;

/**
 * “加好友请求”指令的内容（以JSON形式经IM通道发给服务端，键名即字段名）。
 */
public class CMDBody4AddFriendRequest implements Serializable
{
	/**
	 * Fixed at 1 for Java serialization; changing it makes previously serialized instances
	 * unreadable.
	 */
	private static final long serialVersionUID = 1L;

	/** 发起请求的本地用户uid */
	private String localUserUid;
	/** 要加为好友的用户uid */
	private String friendUserUid;
	/** 附言 */
	private String desc;

	public void setLocalUserUid(String localUserUid)
	{
		this.localUserUid = localUserUid;
	}

	public void setFriendUserUid(String friendUserUid)
	{
		this.friendUserUid = friendUserUid;
	}

	public void setDesc(String desc)
	{
		this.desc = desc;
	}
}
