/*
 * Opens the member screen in mode 2 for the shown group after a tap on the invite button, unless
 * the tap falls inside the shared click interval. The result comes back to
 * GroupInfoActivity.onActivityResult under request 1009, which copies the returned member count
 * into the group and redraws. onClick builds a JoinPoint from the static part made at class load,
 * and onClickFiltered applies the gate before calling onClickBody.
 */
package com.renvovan.rainbowchat.logic.sns_group;

import android.content.Intent;
import android.view.View;

import androidx.core.app.ActivityCompat;

import com.renvovan.rainbowchat.ClickFilterAspect;

import app.alarm.GroupListManager;

import app.util.IntentFactory;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;

import org.aspectj.runtime.reflect.Factory;

class InviteClickListener implements View.OnClickListener
{
	/**
	 * Built once in the static initializer and reused on every tap.
	 */
	private static JoinPoint.StaticPart staticPart = null;
	final GroupInfoActivity activity;

	static
	{
		initStaticPart();
	}

	InviteClickListener(GroupInfoActivity activity)
	{
		this.activity = activity;
	}

	private static void initStaticPart()
	{
		Factory factory;
		staticPart = (factory = new Factory("GroupInfoActivity.java", InviteClickListener.class))
				.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.renvovan.rainbowchat.logic.sns_group.GroupInfoActivity$13", "android.view.View", "v", "", "void"), 390);
	}

	private static final void onClickBody(InviteClickListener listener, View v, JoinPoint joinPoint)
	{
		GroupInfoActivity activity = listener.activity;
		// The fourth argument is true only for the owner, checked by owner uid. Managers known
		// only through their manage mark get false here, unlike MembersClickListener, which passes
		// isManager.
		Intent i = IntentFactory.newGroupMemberIntent(activity.self()
				, 2
				, activity.group.getG_id()
				, GroupListManager.isCurrentUser(activity.group.getG_owner_user_uid())
				, null);
		// Request code 1009 must stay in step with the case in GroupInfoActivity.onActivityResult
		// that updates the member count.
		ActivityCompat.startActivityForResult(activity.self(), i, 1009, null);
	}

	// 距上次点击不足最小间隔时忽略本次点击
	private static final void onClickFiltered(InviteClickListener listener, View v, JoinPoint joinPoint, ClickFilterAspect aspect, ProceedingJoinPoint proceedingJoinPoint)
	{
		long currentTimeMillis = System.currentTimeMillis();
		// The interval is shared with every listener here through ClickFilterAspect's static
		// accessors.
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
