/*
 * Sends a tap on the dismiss-group button to GroupInfoActivity.showDismissDialog, which warns
 * non-managers and asks managers to confirm. onClick builds a JoinPoint from the static part made
 * once at class load. onClickFiltered then lets the tap through only when the shared click
 * interval has passed, and calls onClickBody.
 */
package com.renvovan.rainbowchat.logic.sns_group;

import android.view.View;

import com.renvovan.rainbowchat.ClickFilterAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;

import org.aspectj.runtime.reflect.Factory;

class DismissGroupClickListener implements View.OnClickListener
{
	/**
	 * Prepared a single time in the static initializer and shared by all instances of this
	 * listener.
	 */
	private static JoinPoint.StaticPart staticPart = null;
	final GroupInfoActivity activity;

	static
	{
		initStaticPart();
	}

	DismissGroupClickListener(GroupInfoActivity activity)
	{
		this.activity = activity;
	}

	private static void initStaticPart()
	{
		Factory factory;
		staticPart = (factory = new Factory("GroupInfoActivity.java", DismissGroupClickListener.class))
				.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.renvovan.rainbowchat.logic.sns_group.GroupInfoActivity$15", "android.view.View", "v", "", "void"), 404);
	}

	private static final void onClickBody(DismissGroupClickListener listener, View v, JoinPoint joinPoint)
	{
		listener.activity.showDismissDialog();
	}

	// 距上次点击不足最小间隔时忽略本次点击
	private static final void onClickFiltered(DismissGroupClickListener listener, View v, JoinPoint joinPoint, ClickFilterAspect aspect, ProceedingJoinPoint proceedingJoinPoint)
	{
		long currentTimeMillis = System.currentTimeMillis();
		// The gap is measured against the time of the last accepted tap on any listener that uses
		// ClickFilterAspect's static accessors, not just this button.
		if (currentTimeMillis - ClickFilterAspect.getLastClickTime() >= ClickFilterAspect.getClickInterval())
		{
			// The new mark is saved before showDismissDialog runs, so a later tap is timed from
			// here even if the dialog fails.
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
