/*
 * Passes a tap on the group-name row to GroupInfoActivity.showGroupNameDialog, where only the
 * owner may rename the group. onClick builds a JoinPoint from the static part created once at
 * class load. onClickFiltered lets the tap through only after the shared click interval, then
 * calls onClickBody.
 */
package com.renvovan.rainbowchat.logic.sns_group;

import android.view.View;

import com.renvovan.rainbowchat.ClickFilterAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;

import org.aspectj.runtime.reflect.Factory;

class GroupNameClickListener implements View.OnClickListener
{
	/**
	 * Made by initStaticPart when the class loads, and the same object serves every click.
	 */
	private static JoinPoint.StaticPart staticPart = null;
	final GroupInfoActivity activity;

	static
	{
		initStaticPart();
	}

	GroupNameClickListener(GroupInfoActivity activity)
	{
		this.activity = activity;
	}

	private static void initStaticPart()
	{
		Factory factory;
		staticPart = (factory = new Factory("GroupInfoActivity.java", GroupNameClickListener.class))
				.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.renvovan.rainbowchat.logic.sns_group.GroupInfoActivity$9", "android.view.View", "v", "", "void"), 362);
	}

	private static final void onClickBody(GroupNameClickListener listener, View v, JoinPoint joinPoint)
	{
		listener.activity.showGroupNameDialog();
	}

	// 距上次点击不足最小间隔时忽略本次点击
	private static final void onClickFiltered(GroupNameClickListener listener, View v, JoinPoint joinPoint, ClickFilterAspect aspect, ProceedingJoinPoint proceedingJoinPoint)
	{
		long currentTimeMillis = System.currentTimeMillis();
		// The last mark is shared through ClickFilterAspect's static methods with the other
		// listeners here, so a tap on another row just before also blocks this one.
		if (currentTimeMillis - ClickFilterAspect.getLastClickTime() >= ClickFilterAspect.getClickInterval())
		{
			// Saved before the dialog is built, so the next tap is timed from this moment even if
			// showing it fails.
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
