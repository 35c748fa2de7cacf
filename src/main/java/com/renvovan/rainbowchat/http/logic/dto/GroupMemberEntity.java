/*
 * Group member record from server JSON, plus two fields that exist only for the user interface.
 * selected starts false and editable starts true, so a new member is unselected and can be
 * toggled. nickname_ingroup has a getter but no setter, so only parsing fills it.
 */
package com.renvovan.rainbowchat.http.logic.dto;

import java.io.Serializable;

/**
 * 群成员实体（服务端JSON按字段名解析，键名即字段名）。
 * selected/editable为界面上选择成员时使用的状态。
 */
public class GroupMemberEntity implements Serializable
{
	private static final long serialVersionUID = 1L;

	/** 群id */
	protected String g_id;
	/** 成员uid */
	protected String user_uid;
	/** 成员昵称 */
	protected String nickname;
	/** 成员在群内的昵称 */
	protected String nickname_ingroup;
	/** 成员头像文件名 */
	protected String userAvatarFileName;
	/** 界面上是否被选中 */
	protected boolean selected = false;
	/** 界面上是否允许改变选中状态 */
	protected boolean editable = true;

	public String getG_id()
	{
		return g_id;
	}

	public void setG_id(String g_id)
	{
		this.g_id = g_id;
	}

	public String getUser_uid()
	{
		return user_uid;
	}

	public void setUser_uid(String user_uid)
	{
		this.user_uid = user_uid;
	}

	public String getNickname()
	{
		return nickname;
	}

	public void setNickname(String nickname)
	{
		this.nickname = nickname;
	}

	public String getNickname_ingroup()
	{
		return nickname_ingroup;
	}

	public String getUserAvatarFileName()
	{
		return userAvatarFileName;
	}

	public void setUserAvatarFileName(String userAvatarFileName)
	{
		this.userAvatarFileName = userAvatarFileName;
	}

	public boolean isSelected()
	{
		return selected;
	}

	/**
	 * Pure UI state; nothing in this class ties it to editable, so callers check isEditable
	 * themselves before changing it.
	 */
	public void setSelected(boolean selected)
	{
		this.selected = selected;
	}

	public boolean isEditable()
	{
		return editable;
	}

	public void setEditable(boolean editable)
	{
		this.editable = editable;
	}
}
