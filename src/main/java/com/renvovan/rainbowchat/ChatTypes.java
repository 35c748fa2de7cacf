package com.renvovan.rainbowchat;

/**
 * 图片等消息发送时使用的聊天类型取值（与 {@link Constants} 中的usedFor取值一致）。
 */
public class ChatTypes {
	/** 一对一好友聊天 */
	public static final String FRIEND = Constants.ZERO;
	/** 临时聊天（陌生人/游客） */
	public static final String GUEST = Constants.ONE;
	/** 群聊 */
	public static final String GROUP = Constants.TWO;
}
