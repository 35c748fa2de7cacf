/*
 * Group chat body: the base fields plus a sender nickname and a parent fingerprint. Both are plain
 * get/set pairs with no checks, so either may be null.
 */
package com.renvovan.rainbowchat.im.dto;

/**
 * 群聊消息体：t为群id，另带发送者在群内显示的昵称。
 */
public class MsgBody4Group extends MsgBodyRoot
{
	private static final long serialVersionUID = 1L;

	/** 发送者昵称 */
	protected String nickName;
	/** 消息指纹（群消息的原始指纹） */
	protected String parentFp;

	public String getNickName()
	{
		return nickName;
	}

	public void setNickName(String nickName)
	{
		this.nickName = nickName;
	}

	public String getParentFp()
	{
		return parentFp;
	}

	public void setParentFp(String parentFp)
	{
		this.parentFp = parentFp;
	}
}
