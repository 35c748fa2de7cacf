/*
 * Adds one read-only field, the inviter's nickname, to the inherited group record; it is filled by
 * deserialization along with the group fields.
 */
package com.renvovan.rainbowchat.im.dto;

import com.renvovan.rainbowchat.http.logic.dto.GroupEntity;

/**
 * “我被邀请加入群聊”通知：群信息加上邀请人的昵称（JSON按字段名解析，键名即字段名）。
 */
public class CMDBody4MyselfBeInvitedGroupResponse extends GroupEntity
{
	private static final long serialVersionUID = 1L;

	/** 邀请人的昵称 */
	protected String initveBeNickName;

	public String getInitveBeNickName()
	{
		return initveBeNickName;
	}
}
