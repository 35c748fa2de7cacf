/*
 * Observer that, when notified with a peer UID string, opens the friend chat screen for that UID
 * through IntentFactory, passing true and the current time in milliseconds.
 */
package app.chat3;

import android.app.Activity;

import com.selsatec.android.ObserverAdapter;

import app.util.IntentFactory;

import java.util.Observable;

/**
 * 开启聊天Activity的Observer实现类。
 * 收到的数据为对方的UID，据此开启与该人员的聊天activity界面。
 */
public class ChatActivityStarter extends ObserverAdapter
{
	private Activity activity = null;
	
	public ChatActivityStarter(Activity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void updateInMain(Observable o, Object data)
	{
		String A_UID =(String)data;

		// Without a host activity the notification is dropped and nothing is started.
		if (activity != null) {
			activity.startActivity(IntentFactory.newFriendChattingWithCallIntent(activity
					, A_UID, true, System.currentTimeMillis()));
		}

	}
}
