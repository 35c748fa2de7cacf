/*
 * Flips the show-nickname switch when its row button is tapped, unless the tap comes within the
 * shared click interval. The flip fires the checked-change listener from
 * GroupInfoActivity.initListeners, which saves the state through setShowNickInGroup under the
 * group id. onClick builds a JoinPoint from the static part made at class load, and
 * onClickFiltered applies the gate before onClickBody.
 */
package com.renvovan.rainbowchat.logic.sns_group;

import android.view.View;

import com.renvovan.rainbowchat.ClickFilterAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;

import org.aspectj.runtime.reflect.Factory;

class ShowNickToggleClickListener implements View.OnClickListener
{
	/**
	 * Built once when the class is loaded and shared by all instances.
	 */
	private static JoinPoint.StaticPart staticPart = null;
	final GroupInfoActivity activity;

	static
	{
		initStaticPart();
	}

	ShowNickToggleClickListener(GroupInfoActivity activity)
	{
		this.activity = activity;
	}

	private static void initStaticPart()
	{
		Factory factory;
		staticPart = (factory = new Factory("GroupInfoActivity.java", ShowNickToggleClickListener.class))
				.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.renvovan.rainbowchat.logic.sns_group.GroupInfoActivity$8", "android.view.View", "v", "", "void"), 353);
	}

	private static final void onClickBody(ShowNickToggleClickListener listener, View v, JoinPoint joinPoint)
	{
		// The state always changes, so setShowNickInGroup always runs. For example, an off switch
		// turns on and true is saved for this group.
		listener.activity.showNickSwitch.setChecked(!listener.activity.showNickSwitch.isChecked());
	}

	// 距上次点击不足最小间隔时忽略本次点击
	private static final void onClickFiltered(ShowNickToggleClickListener listener, View v, JoinPoint joinPoint, ClickFilterAspect aspect, ProceedingJoinPoint proceedingJoinPoint)
	{
		long currentTimeMillis = System.currentTimeMillis();
		// The gap is measured from the most recent accepted tap on any listener using
		// ClickFilterAspect's shared time.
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
