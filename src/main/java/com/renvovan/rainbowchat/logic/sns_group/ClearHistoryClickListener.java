/*
 * Routes a tap on the clear-history button to GroupInfoActivity.showClearHistoryDialog, but drops
 * taps that come too soon after the last accepted one. onClick wraps the tap in a JoinPoint built
 * from the static part prepared once in the static initializer. It hands that to onClickFiltered,
 * which applies the time gate and then calls onClickBody on the stored activity.
 */
package com.renvovan.rainbowchat.logic.sns_group;

import android.view.View;

import com.renvovan.rainbowchat.ClickFilterAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;

import org.aspectj.runtime.reflect.Factory;

class ClearHistoryClickListener implements View.OnClickListener
{
	/**
	 * Built once when the class loads, by initStaticPart, and reused by every onClick call.
	 */
	private static JoinPoint.StaticPart staticPart = null;
	final GroupInfoActivity activity;

	static
	{
		initStaticPart();
	}

	ClearHistoryClickListener(GroupInfoActivity activity)
	{
		this.activity = activity;
	}

	private static void initStaticPart()
	{
		Factory factory;
		staticPart = (factory = new Factory("GroupInfoActivity.java", ClearHistoryClickListener.class))
				.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.renvovan.rainbowchat.logic.sns_group.GroupInfoActivity$17", "android.view.View", "v", "", "void"), 418);
	}

	private static final void onClickBody(ClearHistoryClickListener listener, View v, JoinPoint joinPoint)
	{
		listener.activity.showClearHistoryDialog();
	}

	// 距上次点击不足最小间隔时忽略本次点击
	private static final void onClickFiltered(ClearHistoryClickListener listener, View v, JoinPoint joinPoint, ClickFilterAspect aspect, ProceedingJoinPoint proceedingJoinPoint)
	{
		long currentTimeMillis = System.currentTimeMillis();
		// The last click time is read and written through ClickFilterAspect's static methods, and
		// every listener in this package calls them. A tap on any of those buttons therefore
		// starts the wait for all of them. With an interval of 500 ms and a last mark at 1000, a
		// tap at 1400 (gap 400) is dropped and a tap at 1600 (gap 600) runs.
		if (currentTimeMillis - ClickFilterAspect.getLastClickTime() >= ClickFilterAspect.getClickInterval())
		{
			// The mark is stored before the body runs, so it is set even when the body throws.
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
