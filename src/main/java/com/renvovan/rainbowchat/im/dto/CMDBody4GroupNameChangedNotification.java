/*
 * Read-only payload for a group-rename notice. It has no setters or constructors, so the fields
 * are filled only by deserialization and read through getters.
 */
package com.renvovan.rainbowchat.im.dto;

import java.io.Serializable;

/**
 * 服务端下发的“群名被修改”通知（JSON按字段名解析，键名即字段名）。
 */
public class CMDBody4GroupNameChangedNotification implements Serializable
{
	private static final long serialVersionUID = 1L;

	/** 群id */
	private String gid;
	/** 新群名 */
	private String nnewGroupName;
	/** 在聊天界面上显示的通知文字 */
	private String notificationContent;

	public String getGid()
	{
		return gid;
	}

	public String getNnewGroupName()
	{
		return nnewGroupName;
	}

	public String getNotificationContent()
	{
		return notificationContent;
	}

	@Override
	public String toString()
	{
		// Prints all three fields on one line, and a missing field appears as the text null.
		return "CMDBody4GroupNameChangedNotification[gid=" + gid + ", nnewGroupName=" + nnewGroupName
				+ ", notificationContent=" + notificationContent + "]";
	}
}
