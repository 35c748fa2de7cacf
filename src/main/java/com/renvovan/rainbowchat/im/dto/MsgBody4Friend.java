/*
 * Adds no fields to the base message body; it only gives friend chat a type of its own.
 */
package com.renvovan.rainbowchat.im.dto;

/**
 * 好友聊天消息体。
 */
public class MsgBody4Friend extends MsgBodyRoot
{
	private static final long serialVersionUID = 1L;
}
