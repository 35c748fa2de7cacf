/*
 * Sends one text line into a group through the same sender the group chat screen uses, passing the
 * optional callback through unchanged.
 */
package com.renvovan.rainbowchat.logic.chat_group.utils;

import android.app.Activity;

import java.util.Observer;

import app.chat.send.ChatMessageSender;

/**
 * 群聊的快捷发送：常用语界面选中一条语句后直接发到群里（与群聊界面的发送按钮走同一条发送路径）.
 */
public class GroupChatHelper
{
	/**
	 * 往群里发一条文本消息。
	 *
	 * @param callback 发送完成后的回调，可为null
	 */
	public static void sendPlainTextMessage(Activity activity, String gid, String text, Observer callback)
	{
		// The null and false arguments are fixed for this plain-text shortcut; only activity,
		// group id, text and callback vary per call.
		ChatMessageSender.sendText(activity, gid, text, null, callback, false);
	}
}
