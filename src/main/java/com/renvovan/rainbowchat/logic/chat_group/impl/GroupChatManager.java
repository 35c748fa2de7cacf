/*
 * Process-wide registry that hands out one Observable per group id. A screen that sent a message
 * into a group can use it to tell every screen watching that group to refresh. Screens fetch the
 * object by gid and register observers on it; a sender then calls notifyChanged on the same
 * object.
 */
package com.renvovan.rainbowchat.logic.chat_group.impl;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;

/**
 * 各群聊天内容的变动通知：别的界面往某个群里发了消息后，通过它告诉关注该群的界面刷新.
 */
public class GroupChatManager
{
	private static final GroupChatManager INSTANCE = new GroupChatManager();

	private final Map<String, GroupChatting> chattings = new HashMap<>();

	public static GroupChatManager getInstance()
	{
		return INSTANCE;
	}

	/** 指定群的聊天内容通知对象（没有时新建）. */
	public synchronized GroupChatting getChatting(String gid)
	{
		// Synchronized lookup-or-create: two threads asking for the same new gid still get one
		// shared object, so observers and notifiers always meet on it.
		GroupChatting c = chattings.get(gid);
		if (c == null)
			chattings.put(gid, c = new GroupChatting());
		return c;
	}

	/** 一个群的聊天内容：观察者在内容变动时收到通知. */
	public static class GroupChatting extends Observable
	{
		public void notifyChanged()
		{
			// java.util.Observable ignores notifyObservers unless setChanged was called first;
			// without this line no observer would ever be told.
			setChanged();
			notifyObservers();
		}
	}
}
