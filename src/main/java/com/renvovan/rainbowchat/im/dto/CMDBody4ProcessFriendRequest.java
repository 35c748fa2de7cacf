/*
 * Write-only payload for answering a friend request. It records who sent the request, who is
 * answering and the answerer's nickname. It has no getters, so only serialization reads the
 * values.
 */
package com.renvovan.rainbowchat.im.dto;

import java.io.Serializable;

/**
 * “同意/拒绝好友请求”指令的内容（以JSON形式经IM通道发给服务端，键名即字段名）。
 */
public class CMDBody4ProcessFriendRequest implements Serializable
{
	private static final long serialVersionUID = 1L;

	/** 发起好友请求的用户uid */
	private String srcUserUid;
	/** 处理请求的本地用户uid */
	private String localUserUid;
	/** 处理请求的本地用户昵称 */
	private String localUserNickName;

	public void setSrcUserUid(String srcUserUid)
	{
		this.srcUserUid = srcUserUid;
	}

	public void setLocalUserUid(String localUserUid)
	{
		this.localUserUid = localUserUid;
	}

	public void setLocalUserNickName(String localUserNickName)
	{
		this.localUserNickName = localUserNickName;
	}
}
