/*
 * Reloads the roster screen after the friend list changes, by calling the activity's loadData from
 * the main-thread callback of the base observer.
 */
package com.renvovan.rainbowchat.logic.chat_friend.utils;

import com.selsatec.android.ObserverAdapter;
import com.selsatec.android.widget.DataLoadableActivity;

import java.util.Observable;

/**
 * 好友列表（从服务端）更新后的观察者：在主线程让好友列表界面重新读取好友列表并刷新显示.
 */
public class RosterChangeObserver extends ObserverAdapter
{
	private final DataLoadableActivity activity;

	public RosterChangeObserver(DataLoadableActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void updateInMain(Observable o, Object data)
	{
		// Skips the reload when the screen is missing or already closing, so a late notification
		// does not load data into a finishing activity.
		if (activity != null && !activity.isFinishing())
			activity.loadData();
	}
}
