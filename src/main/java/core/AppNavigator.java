/*
 * The factory methods wrap an Intent from IntentFactory, built with the app-wide context, in a
 * Page. Page.open later starts that Intent from whatever context the caller has.
 */
package core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import app.util.IntentFactory;

/**
 * H5页面通过JsBridge请求跳转到App内的页面（大厅、下注）时使用的导航入口。
 */
public class AppNavigator
{
	/** 一个可打开的App页面 */
	public static class Page
	{
		private final Intent intent;

		Page(Intent intent)
		{
			this.intent = intent;
		}

		public void open(Context context)
		{
			// The stored Intent is copied before flags are added, so the template never changes
			// and the same Page can be opened repeatedly.
			Intent i = new Intent(intent);
			// 非Activity的context启动页面时需要新任务标记
			if (!(context instanceof Activity))
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		}
	}

	/** 大厅：回到主界面（消息列表） */
	public static Page talkPage()
	{
		return new Page(IntentFactory.newMainIntent(app.AppContext.getContext()));
	}

	/** 下注：进入群组列表，从群聊中参与 */
	public static Page betPage()
	{
		return new Page(IntentFactory.newGroupsIntent(app.AppContext.getContext(), false));
	}
}
