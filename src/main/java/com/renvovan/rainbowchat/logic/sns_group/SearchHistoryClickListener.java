/*
 * Opens the message-history search for the shown group when its button is tapped, unless the tap
 * falls within the shared click interval. onClick builds a JoinPoint from the static part prepared
 * once at class load. onClickFiltered checks the gap, and onClickBody then calls
 * ChatInfoActivity.startSearchMsgHistory with the activity, the value 1 and the group id.
 */
package com.renvovan.rainbowchat.logic.sns_group;

import android.view.View;

import com.renvovan.rainbowchat.ClickFilterAspect;
import com.renvovan.rainbowchat.logic.sns_friend.ChatInfoActivity;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;

import org.aspectj.runtime.reflect.Factory;

class SearchHistoryClickListener implements View.OnClickListener
{
	private static JoinPoint.StaticPart staticPart = null;
	/**
	 * The activity whose group id the search uses.
	 */
	final GroupInfoActivity activity;

	static
	{
		initStaticPart();
	}

	SearchHistoryClickListener(GroupInfoActivity activity)
	{
		this.activity = activity;
	}

	private static void initStaticPart()
	{
		Factory factory;
		staticPart = (factory = new Factory("GroupInfoActivity.java", SearchHistoryClickListener.class))
				.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.renvovan.rainbowchat.logic.sns_group.GroupInfoActivity$18", "android.view.View", "v", "", "void"), 425);
	}

	private static final void onClickBody(SearchHistoryClickListener listener, View v, JoinPoint joinPoint)
	{
		// The same helper class that clears history for GroupInfoActivity also starts the search,
		// keyed here by the group id.
		ChatInfoActivity.startSearchMsgHistory(listener.activity.self(), 1, listener.activity.group.getG_id());
	}

	// 距上次点击不足最小间隔时忽略本次点击
	private static final void onClickFiltered(SearchHistoryClickListener listener, View v, JoinPoint joinPoint, ClickFilterAspect aspect, ProceedingJoinPoint proceedingJoinPoint)
	{
		long currentTimeMillis = System.currentTimeMillis();
		// The last accepted time lives behind ClickFilterAspect's static methods and is shared
		// with every listener here, so quick taps on different buttons are throttled together.
		if (currentTimeMillis - ClickFilterAspect.getLastClickTime() >= ClickFilterAspect.getClickInterval())
		{
			ClickFilterAspect.setLastClickTime(currentTimeMillis);
			try
			{
				onClickBody(listener, v, proceedingJoinPoint);
			}
			catch (Throwable e)
			{
			}
		}
	}
	
	@Override
	public void onClick(View v)
	{
		JoinPoint joinPoint = Factory.makeJP(staticPart, this, this, v);
		onClickFiltered(this, v, joinPoint, ClickFilterAspect.aspectOf(), (ProceedingJoinPoint) joinPoint);
	}
}
