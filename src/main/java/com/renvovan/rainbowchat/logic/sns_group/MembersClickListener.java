/*
 * Opens the member screen in mode 1 for the shown group when the members button is tapped, unless
 * the tap falls inside the shared click interval. The screen reports back under request 1008, and
 * GroupInfoActivity.onActivityResult then updates the member count and redraws. onClick builds a
 * JoinPoint from the static part set up at class load, onClickFiltered applies the gate, and
 * onClickBody builds and starts the intent.
 */
package com.renvovan.rainbowchat.logic.sns_group;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import androidx.core.app.ActivityCompat;

import com.renvovan.rainbowchat.ClickFilterAspect;

import app.util.IntentFactory;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;

import org.aspectj.runtime.reflect.Factory;

class MembersClickListener implements View.OnClickListener
{
	/**
	 * Created once when the class loads and shared by all instances.
	 */
	private static JoinPoint.StaticPart staticPart = null;
	final GroupInfoActivity activity;

	static
	{
		initStaticPart();
	}

	MembersClickListener(GroupInfoActivity activity)
	{
		this.activity = activity;
	}

	private static void initStaticPart()
	{
		Factory factory;
		staticPart = (factory = new Factory("GroupInfoActivity.java", MembersClickListener.class))
				.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.renvovan.rainbowchat.logic.sns_group.GroupInfoActivity$12", "android.view.View", "v", "", "void"), 383);
	}

	private static final void onClickBody(MembersClickListener listener, View v, JoinPoint joinPoint)
	{
		GroupInfoActivity activity = listener.activity;
		// Manager rights are passed from isManager, so a manager recognised through the loaded
		// manage mark counts here, not just the owner.
		Intent i = IntentFactory.newGroupMemberIntent(activity.self()
				, 1
				, activity.group.getG_id()
				, activity.isManager()
				, null);
		// Request code 1008 must match the case in GroupInfoActivity.onActivityResult that reads
		// the member count.
		ActivityCompat.startActivityForResult(activity.self(), i, 1008, null);
	}

	// 距上次点击不足最小间隔时忽略本次点击
	private static final void onClickFiltered(MembersClickListener listener, View v, JoinPoint joinPoint, ClickFilterAspect aspect, ProceedingJoinPoint proceedingJoinPoint)
	{
		long currentTimeMillis = System.currentTimeMillis();
		// With a 300 ms interval, a tap 200 ms after any accepted tap on these buttons is ignored,
		// while one 350 ms after runs.
		if (currentTimeMillis - ClickFilterAspect.getLastClickTime() >= ClickFilterAspect.getClickInterval())
		{
			ClickFilterAspect.setLastClickTime(currentTimeMillis);
			try
			{
				onClickBody(listener, v, proceedingJoinPoint);
			}
			catch (Throwable e)
			{
				// Failures in building or starting the intent are logged under this class's tag
				// instead of reaching the caller.
				Log.e("MembersClickListener", "Could not open the group member list.", e);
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
