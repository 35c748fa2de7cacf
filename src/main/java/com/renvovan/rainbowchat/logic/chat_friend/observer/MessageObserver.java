/*
 * Puts the total unread count into the portal screen title after each chat-message notification,
 * doing the work on the UI thread because the notification may come from elsewhere.
 */
package com.renvovan.rainbowchat.logic.chat_friend.observer;

import android.app.Activity;

import com.renvovan.rainbowchat.R;

import java.util.Observable;
import java.util.Observer;

import app.AppContext;

/**
 * 门户界面的新消息观察者：收到聊天消息后，界面标题显示会话列表的未读总数.
 */
public class MessageObserver implements Observer {
	private final Activity activity;

	public MessageObserver(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void update(Observable observable, Object data) {
		activity.runOnUiThread(() -> {
			int unread = AppContext.getChatAppManager().getDataStore().getTotalUnread();
			String title = activity.getString(R.string.portal_activity_news);
			// Example: a total of 5 gives the news title followed by "(5)"; 0 or a negative total
			// shows the plain title with no brackets.
			activity.setTitle(unread > 0 ? title + "(" + unread + ")" : title);
		});
	}
}
