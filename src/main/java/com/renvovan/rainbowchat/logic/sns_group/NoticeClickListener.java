/*
 * Passes a tap on the notice area to GroupInfoActivity.showNoticeDialog, which opens an editor for
 * the owner and a read-only view for others. onClick builds a JoinPoint from the static part made
 * once at class load. onClickFiltered checks the shared click interval and only then calls
 * onClickBody.
 */
package com.renvovan.rainbowchat.logic.sns_group;

import android.view.View;

import com.renvovan.rainbowchat.ClickFilterAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;

import org.aspectj.runtime.reflect.Factory;

class NoticeClickListener implements View.OnClickListener
{
	/**
	 * Built by initStaticPart as the class loads, then shared across clicks.
	 */
	private static JoinPoint.StaticPart staticPart = null;
	final GroupInfoActivity activity;

	static
	{
		initStaticPart();
	}

	NoticeClickListener(GroupInfoActivity activity)
	{
		this.activity = activity;
	}

	private static void initStaticPart()
	{
		Factory factory;
		staticPart = (factory = new Factory("GroupInfoActivity.java", NoticeClickListener.class))
				.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.renvovan.rainbowchat.logic.sns_group.GroupInfoActivity$11", "android.view.View", "v", "", "void"), 376);
	}

	private static final void onClickBody(NoticeClickListener listener, View v, JoinPoint joinPoint)
	{
		listener.activity.showNoticeDialog();
	}

	// 距上次点击不足最小间隔时忽略本次点击
	private static final void onClickFiltered(NoticeClickListener listener, View v, JoinPoint joinPoint, ClickFilterAspect aspect, ProceedingJoinPoint proceedingJoinPoint)
	{
		long currentTimeMillis = System.currentTimeMillis();
		// The gap is measured from the last tap accepted by any listener that uses
		// ClickFilterAspect's static time, not only from the notice area.
		if (currentTimeMillis - ClickFilterAspect.getLastClickTime() >= ClickFilterAspect.getClickInterval())
		{
			// Recorded before the dialog is shown, so the timestamp moves on even if showing it
			// fails.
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
