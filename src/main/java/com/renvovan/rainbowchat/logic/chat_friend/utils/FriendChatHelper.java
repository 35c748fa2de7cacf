/*
 * Sends one text line to a friend by handing it to the same outgoing-message path the chat screen
 * uses, passing the optional callback through unchanged.
 */
package com.renvovan.rainbowchat.logic.chat_friend.utils;

import android.app.Activity;

import java.util.Observer;

import app.chat3.OutgoingMessageHelper;

/**
 * 好友聊天的快捷发送：常用语界面选中一条语句后直接发给好友（与聊天界面的发送按钮走同一条发送路径）.
 */
public class FriendChatHelper
{
	/**
	 * 给好友发一条文本消息。
	 *
	 * @param callback 发送完成后的回调，可为null
	 */
	public static void sendPlainTextMessage(Activity activity, String friendUid, String text, Observer callback)
	{
		// The null argument and the trailing Boolean.FALSE are fixed for this plain-text shortcut;
		// only activity, friend uid, text and callback vary per call.
		OutgoingMessageHelper.sendTextOrApplet(activity, friendUid, text, null, callback, Boolean.FALSE);
	}
}
