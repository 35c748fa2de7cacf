/*
 * Passes a tap on the nickname row to GroupInfoActivity.showNicknameDialog, which lets any member
 * edit their nickname in the group. onClick makes a JoinPoint from the static part built once at
 * class load. onClickFiltered runs onClickBody only when the shared click interval has passed
 * since the last accepted tap.
 */
package com.renvovan.rainbowchat.logic.sns_group;

import android.view.View;

import com.renvovan.rainbowchat.ClickFilterAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;

import org.aspectj.runtime.reflect.Factory;

class NicknameClickListener implements View.OnClickListener
{
	/**
	 * Initialised by the static block and reused by all instances.
	 */
	private static JoinPoint.StaticPart staticPart = null;
	final GroupInfoActivity activity;

	static
	{
		initStaticPart();
	}

	NicknameClickListener(GroupInfoActivity activity)
	{
		this.activity = activity;
	}

	private static void initStaticPart()
	{
		Factory factory;
		staticPart = (factory = new Factory("GroupInfoActivity.java", NicknameClickListener.class))
				.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.renvovan.rainbowchat.logic.sns_group.GroupInfoActivity$10", "android.view.View", "v", "", "void"), 369);
	}

	private static final void onClickBody(NicknameClickListener listener, View v, JoinPoint joinPoint)
	{
		listener.activity.showNicknameDialog();
	}

	// 距上次点击不足最小间隔时忽略本次点击
	private static final void onClickFiltered(NicknameClickListener listener, View v, JoinPoint joinPoint, ClickFilterAspect aspect, ProceedingJoinPoint proceedingJoinPoint)
	{
		long currentTimeMillis = System.currentTimeMillis();
		// If the last accepted tap on any of these buttons was 100 ms ago and the interval is 500
		// ms, this tap is simply ignored.
		if (currentTimeMillis - ClickFilterAspect.getLastClickTime() >= ClickFilterAspect.getClickInterval())
		{
			// Stored before the dialog opens, so the next check measures from this tap.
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
