package com.renvovan.rainbowchat;

/**
 * 全局常量（消息/聊天类型）。
 */
public class GlobalConstants {
	/** 一对一好友聊天的聊天类型值，与 {@link Constants#ZERO} 相同 */
	public static final String CM_TYPE_CHAT = Constants.ZERO;
}
