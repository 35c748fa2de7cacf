/*
 * Refreshes the friends tab label of the portal screen whenever the observed friends data signals
 * a change. Each update moves to the UI thread and finds the label view of the tab at index 1. It
 * then reads the current online count from the friends list provider and writes it in brackets
 * after the tab text, so the tab shows the count as of the latest notification.
 */
package com.renvovan.rainbowchat.logic.chat_friend.observer;

import android.app.TabActivity;
import android.widget.TextView;

import com.renvovan.rainbowchat.R;

import java.util.Observable;
import java.util.Observer;

import app.AppContext;

/**
 * 门户界面的好友观察者：好友数据有变化时，好友tab的标签显示在线好友数.
 */
public class FriendsObserver implements Observer {
	/** 好友tab的位置（门户界面按 消息、好友、群聊、更多 的顺序加tab）. */
	private static final int FRIENDS_TAB = 1;
	private final TabActivity activity;

	public FriendsObserver(TabActivity activity) {
		this.activity = activity;
	}

	@Override
	public void update(Observable observable, Object data) {
		// Observable notifications can arrive on any thread, while Android views may only be
		// changed on the UI thread.
		activity.runOnUiThread(() -> {
			TextView label = activity.getTabHost().getTabWidget().getChildTabViewAt(FRIENDS_TAB)
					.findViewById(R.id.main_portal_tab_item_textView);
			int online = AppContext.getChatAppManager().getFriendsListProvider().getOnlineCount();
			// Example: with three friends online the tab text is followed by "(3)"; a zero count
			// still shows "(0)".
			label.setText(activity.getString(R.string.portal_activity_partner) + "(" + online + ")");
		});
	}
}
