/*
 * Opens TopMsgListActivity for this friend's conversation on a tap, after the shared click
 * throttle. onClick builds a join point and hands off to onClickThrottled. onClickBody then
 * creates the intent, attaches the friend's uid under the key friendUIDForInit and starts the
 * activity.
 */
package com.renvovan.rainbowchat.logic.chat_friend;

import android.content.Intent;
import android.view.View;

import com.renvovan.rainbowchat.ClickFilterHook;
import com.renvovan.rainbowchat.logic.chat_root.TopMsgListActivity;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;

import org.aspectj.runtime.reflect.Factory;

class FriendChattingActivity$TopMsgClickListener implements View.OnClickListener {
	final FriendChattingActivity activity;

	@Override
	public void onClick(View view) {
		JoinPoint joinPoint = Factory.makeJP(clickPointcut, this, this, view);
		onClickThrottled(this, view, joinPoint, ClickFilterHook.getInstance(), (ProceedingJoinPoint) joinPoint);
	}

	FriendChattingActivity$TopMsgClickListener(final FriendChattingActivity this$0) {
		super();
		this.activity = this$0;
	}

	private static JoinPoint.StaticPart clickPointcut = null;

	static {
		initPointcuts();
	}

	private static void initPointcuts() {
		Factory factory = new Factory("FriendChattingActivity.java",FriendChattingActivity$TopMsgClickListener.class);
		FriendChattingActivity$TopMsgClickListener.clickPointcut = factory.makeSJP("method-execution",factory.makeMethodSig("1","onClick","com.renvovan.rainbowchat.logic.chat_friend.FriendChattingActivity$1","android.view.View","v","","void"),773);
	}

	private static final void onClickBody(final FriendChattingActivity$TopMsgClickListener listener, View view, JoinPoint linkedCallOid) {
		Intent intent = new Intent(listener.activity,TopMsgListActivity.class);
		intent.putExtra("friendUIDForInit",listener.activity.friendUid);
		// With SINGLE_TOP, an instance already at the top of the task receives the intent instead
		// of a second copy being stacked on top of it.
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		listener.activity.startActivity(intent);
	}

	private static final void onClickThrottled(final FriendChattingActivity$TopMsgClickListener listener, View view, JoinPoint linkedCallOid, ClickFilterHook clickFilterHook_aspectObject, ProceedingJoinPoint pjPArgs) {
		long now = System.currentTimeMillis();
		// 点击防抖：距上次点击不足间隔时忽略本次点击
		if (now - ClickFilterHook.getLastClickTime() >= ClickFilterHook.getClickIntervalMs()) {
			ClickFilterHook.setLastClickTime(now);
			try {
				// A failure to build or start the intent ends silently in this catch.
				onClickBody(listener,view,pjPArgs);
			} catch (Throwable throwable) {
			}
		}
	}
}
