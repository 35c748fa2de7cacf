/*
 * Keeps the conversation-list title showing the total unread count. setupTitleBar draws the title
 * once and registers an observer on the alarm list, and each change notification redraws the title
 * on the UI thread until the activity finishes.
 */
package app.titlebar;

import com.renvovan.rainbowchat.ChatAppManager;
import com.renvovan.rainbowchat.R;
import com.selsatec.android.widget.ActivityRoot;

import java.util.Observable;
import java.util.Observer;

import app.AppContext;
import app.alarm.AlarmManager;

/**
 * “消息”（会话列表）界面的标题栏：标题显示“消息”及全部会话的未读总数，会话列表变化时随之刷新。
 */
public class AlarmsTitleWrapper
{
	private ActivityRoot activity = null;

	/** 会话列表变化时刷新标题（界面结束后自动注销） */
	private final Observer alarmsObserver = new Observer() {
		@Override
		public void update(Observable o, Object arg) {
			// The observer removes itself the first time it fires after the activity starts
			// finishing, so a closed screen stops receiving updates.
			if (activity.isFinishing()) {
				o.deleteObserver(this);
				return;
			}
			activity.runOnUiThread(() -> refreshTitle());
		}
	};

	public AlarmsTitleWrapper(ActivityRoot activity)
	{
		this.activity = activity;
	}

	/** 设置标题并开始跟踪未读总数 */
	public void setupTitleBar()
	{
		refreshTitle();
		AlarmManager alarms = dataStore();
		if (alarms != null)
			alarms.getAlarmList().addDataObserver(alarmsObserver);
	}

	private void refreshTitle()
	{
		String title = activity.getString(R.string.portal_activity_news);
		AlarmManager alarms = dataStore();
		int unread = alarms == null ? 0 : alarms.getTotalUnread();
		if (unread > 0)
			title = title + "(" + (unread > 99 ? "99+" : String.valueOf(unread)) + ")";
		activity.getCustomeTitleBar().getTitleView().setText(title);
	}

	private static AlarmManager dataStore()
	{
		ChatAppManager manager = AppContext.getChatAppManager();
		return manager == null ? null : manager.getDataStore();
	}
}
