/*
 * Shared base for chat message bodies. It carries type, sender, recipient and content as plain
 * get/set fields, which subclasses can also reach directly because they are protected.
 */
package com.renvovan.rainbowchat.im.dto;

import java.io.Serializable;

/**
 * 聊天消息体的基类（以JSON形式在IM通道中传输，键名即字段名）。
 */
public class MsgBodyRoot implements Serializable
{
	private static final long serialVersionUID = 1L;

	/** 消息类型，见{@link MsgType} */
	protected int ty = MsgType.TYPE_TEXT;
	/** 发送者uid（from） */
	protected String f;
	/** 接收者uid或群id（to） */
	protected String t;
	/** 消息内容 */
	protected String m;

	public int getTy()
	{
		return ty;
	}

	public void setTy(int ty)
	{
		this.ty = ty;
	}

	public String getF()
	{
		return f;
	}

	public void setF(String f)
	{
		this.f = f;
	}

	public String getT()
	{
		return t;
	}

	public void setT(String t)
	{
		this.t = t;
	}

	public String getM()
	{
		return m;
	}

	public void setM(String m)
	{
		this.m = m;
	}
}
