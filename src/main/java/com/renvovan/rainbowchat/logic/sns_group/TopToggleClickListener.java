/*
 * Flips the pin-to-top switch when its row button is tapped, unless the tap falls inside the
 * shared click interval. The switch's checked-change listener in GroupInfoActivity then calls
 * AlarmManager.setAlwaysTop with the new state and the group's id and name. onClick builds a
 * JoinPoint from the static part made once at class load, and onClickFiltered applies the gate
 * before onClickBody.
 */
package com.renvovan.rainbowchat.logic.sns_group;

import android.view.View;

import com.renvovan.rainbowchat.ClickFilterAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;

import org.aspectj.runtime.reflect.Factory;

class TopToggleClickListener implements View.OnClickListener
{
	/**
	 * Set up once by the static initializer and reused on every tap.
	 */
	private static JoinPoint.StaticPart staticPart = null;
	final GroupInfoActivity activity;

	static
	{
		initStaticPart();
	}

	TopToggleClickListener(GroupInfoActivity activity)
	{
		this.activity = activity;
	}

	private static void initStaticPart()
	{
		Factory factory;
		staticPart = (factory = new Factory("GroupInfoActivity.java", TopToggleClickListener.class))
				.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.renvovan.rainbowchat.logic.sns_group.GroupInfoActivity$6", "android.view.View", "v", "", "void"), 339);
	}

	private static final void onClickBody(TopToggleClickListener listener, View v, JoinPoint joinPoint)
	{
		// Every flip changes the state, so setAlwaysTop is always called with the new value.
		listener.activity.topSwitch.setChecked(!listener.activity.topSwitch.isChecked());
	}

	// 距上次点击不足最小间隔时忽略本次点击
	private static final void onClickFiltered(TopToggleClickListener listener, View v, JoinPoint joinPoint, ClickFilterAspect aspect, ProceedingJoinPoint proceedingJoinPoint)
	{
		long currentTimeMillis = System.currentTimeMillis();
		// A tap within the interval since the last accepted tap on any of these buttons is
		// dropped, so a double tap cannot flip the pin twice.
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
