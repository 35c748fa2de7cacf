/*
 * Opens the owner's profile page when the owner row is tapped, as long as the tap is outside the
 * shared click interval. onClick builds a JoinPoint from the static part prepared once at class
 * load, and onClickFiltered applies the gate. onClickBody then passes the activity and the group's
 * owner uid to FriendInfoTask.openFriendProfile. Any failure is logged rather than passed on.
 */
package com.renvovan.rainbowchat.logic.sns_group;

import android.util.Log;
import android.view.View;

import com.renvovan.rainbowchat.ClickFilterAspect;

import app.remote.FriendInfoTask;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;

import org.aspectj.runtime.reflect.Factory;

class OwnerClickListener implements View.OnClickListener
{
	private static JoinPoint.StaticPart staticPart = null;
	/**
	 * The activity whose group supplies the owner uid on every tap.
	 */
	final GroupInfoActivity activity;

	static
	{
		initStaticPart();
	}

	OwnerClickListener(GroupInfoActivity activity)
	{
		this.activity = activity;
	}

	private static void initStaticPart()
	{
		Factory factory;
		staticPart = (factory = new Factory("GroupInfoActivity.java", OwnerClickListener.class))
				.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.renvovan.rainbowchat.logic.sns_group.GroupInfoActivity$1", "android.view.View", "v", "", "void"), 300);
	}

	private static final void onClickBody(OwnerClickListener listener, View v, JoinPoint joinPoint)
	{
		// 跳转界面查看群主资料
		FriendInfoTask.openFriendProfile(listener.activity.self(), listener.activity.group.getG_owner_user_uid(), null);
	}

	// 距上次点击不足最小间隔时忽略本次点击
	private static final void onClickFiltered(OwnerClickListener listener, View v, JoinPoint joinPoint, ClickFilterAspect aspect, ProceedingJoinPoint proceedingJoinPoint)
	{
		long currentTimeMillis = System.currentTimeMillis();
		// The interval is shared through ClickFilterAspect's static getters and setters with the
		// other group buttons, so one quick tap elsewhere can block this one.
		if (currentTimeMillis - ClickFilterAspect.getLastClickTime() >= ClickFilterAspect.getClickInterval())
		{
			ClickFilterAspect.setLastClickTime(currentTimeMillis);
			try
			{
				onClickBody(listener, v, proceedingJoinPoint);
			}
			catch (Throwable e)
			{
				// Errors from opening the profile are written to the log under this class's tag,
				// and the tap ends there.
				Log.e("OwnerClickListener", "onClick failed", e);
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
