package com.renvovan.rainbowchat.im.dto;

/**
 * 临时聊天（陌生人）消息体：另带发送者昵称，以便对方显示。
 */
public class MsgBody4Guest extends MsgBodyRoot
{
	private static final long serialVersionUID = 1L;

	/** 发送者昵称 */
	protected String nickName;

	public String getNickName()
	{
		return nickName;
	}

	/**
	 * 构造临时聊天消息体。
	 *
	 * @param ty 消息类型
	 * @param f 发送者uid
	 * @param nickName 发送者昵称
	 * @param t 接收者uid
	 * @param m 消息内容
	 */
	public static MsgBody4Guest constructGuestChatMsgBody(int ty, String f, String nickName, String t, String m)
	{
		MsgBody4Guest body = new MsgBody4Guest();
		body.setTy(ty);
		body.setF(f);
		body.nickName = nickName;
		body.setT(t);
		body.setM(m);
		return body;
	}
}
