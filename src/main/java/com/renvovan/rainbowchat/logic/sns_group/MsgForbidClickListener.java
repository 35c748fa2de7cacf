/*
 * Sends a tap on the mute-all button to GroupInfoActivity.toggleMsgForbid, which updates the
 * server and flips the switch on a background thread. The switch itself is made unclickable in
 * initListeners, so this button is the only way to change it. onClick builds a JoinPoint from the
 * static part made at class load, and onClickFiltered enforces the shared interval before calling
 * onClickBody.
 */
package com.renvovan.rainbowchat.logic.sns_group;

import android.view.View;

import com.renvovan.rainbowchat.ClickFilterAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;

import org.aspectj.runtime.reflect.Factory;

class MsgForbidClickListener implements View.OnClickListener
{
	/**
	 * Built once by initStaticPart and reused on every tap.
	 */
	private static JoinPoint.StaticPart staticPart = null;
	final GroupInfoActivity activity;

	static
	{
		initStaticPart();
	}

	MsgForbidClickListener(GroupInfoActivity activity)
	{
		this.activity = activity;
	}

	private static void initStaticPart()
	{
		Factory factory;
		staticPart = (factory = new Factory("GroupInfoActivity.java", MsgForbidClickListener.class))
				.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.renvovan.rainbowchat.logic.sns_group.GroupInfoActivity$4", "android.view.View", "v", "", "void"), 320);
	}

	private static final void onClickBody(MsgForbidClickListener listener, View v, JoinPoint joinPoint)
	{
		listener.activity.toggleMsgForbid();
	}

	// 距上次点击不足最小间隔时忽略本次点击
	private static final void onClickFiltered(MsgForbidClickListener listener, View v, JoinPoint joinPoint, ClickFilterAspect aspect, ProceedingJoinPoint proceedingJoinPoint)
	{
		long currentTimeMillis = System.currentTimeMillis();
		// The interval also limits repeat requests, and toggleMsgForbid additionally disables the
		// button until its background work ends.
		if (currentTimeMillis - ClickFilterAspect.getLastClickTime() >= ClickFilterAspect.getClickInterval())
		{
			// The mark is saved first, so timing continues from this tap whatever the toggle does.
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
