/*
 * Opens the member screen in mode 3, used for transfer, when its button is tapped, unless the tap
 * comes inside the shared click interval. The screen reports back under request 1010.
 * GroupInfoActivity.onActivityResult then replaces the whole group with the returned entity and
 * redraws. onClick builds a JoinPoint from the static part made at class load, and onClickFiltered
 * gates the call to onClickBody.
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

class TransferClickListener implements View.OnClickListener
{
	/**
	 * Created once by initStaticPart and shared by every instance.
	 */
	private static JoinPoint.StaticPart staticPart = null;
	final GroupInfoActivity activity;

	static
	{
		initStaticPart();
	}

	TransferClickListener(GroupInfoActivity activity)
	{
		this.activity = activity;
	}

	private static void initStaticPart()
	{
		Factory factory;
		staticPart = (factory = new Factory("GroupInfoActivity.java", TransferClickListener.class))
				.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.renvovan.rainbowchat.logic.sns_group.GroupInfoActivity$16", "android.view.View", "v", "", "void"), 411);
	}

	private static final void onClickBody(TransferClickListener listener, View v, JoinPoint joinPoint)
	{
		GroupInfoActivity activity = listener.activity;
		// The fourth argument is true only for the owner, judged by owner uid; a manager known
		// only through the manage mark gets false.
		Intent i = IntentFactory.newGroupMemberIntent(activity.self()
				, 3
				, activity.group.getG_id()
				, GroupListManager.isCurrentUser(activity.group.getG_owner_user_uid())
				, null);
		// Request code 1010 must match the case in GroupInfoActivity.onActivityResult that reads
		// the updated group extra.
		ActivityCompat.startActivityForResult(activity.self(), i, 1010, null);
	}

	// 距上次点击不足最小间隔时忽略本次点击
	private static final void onClickFiltered(TransferClickListener listener, View v, JoinPoint joinPoint, ClickFilterAspect aspect, ProceedingJoinPoint proceedingJoinPoint)
	{
		long currentTimeMillis = System.currentTimeMillis();
		// The interval is shared with the other listeners through ClickFilterAspect's static time,
		// so a tap just after any other accepted tap is ignored.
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
