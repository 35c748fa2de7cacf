/*
 * Opens the red-packet page through the activity's openRedPakPage when tapped, under the same
 * throttle as the other chat-screen listeners. onClick builds a join point and calls
 * onClickThrottled, which checks the elapsed time against ClickFilterHook's interval, records the
 * new time and then runs onClickBody.
 */
package com.renvovan.rainbowchat.logic.chat_friend;

import android.view.View;

import com.renvovan.rainbowchat.ClickFilterHook;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;

import org.aspectj.runtime.reflect.Factory;

class FriendChattingActivity$RedPakClickListener implements View.OnClickListener {
	final FriendChattingActivity activity;

	@Override
	public void onClick(View view) {
		JoinPoint joinPoint = Factory.makeJP(clickPointcut, this, this, view);
		onClickThrottled(this, view, joinPoint, ClickFilterHook.getInstance(), (ProceedingJoinPoint) joinPoint);
	}

	FriendChattingActivity$RedPakClickListener(final FriendChattingActivity this$0) {
		super();
		this.activity = this$0;
	}

	private static JoinPoint.StaticPart clickPointcut = null;

	static {
		initPointcuts();
	}

	/**
	 * Runs from the static initializer, so clickPointcut is set before any onClick call can use
	 * it.
	 */
	private static void initPointcuts() {
		Factory factory = new Factory("FriendChattingActivity.java",FriendChattingActivity$RedPakClickListener.class);
		FriendChattingActivity$RedPakClickListener.clickPointcut = factory.makeSJP("method-execution",factory.makeMethodSig("1","onClick","com.renvovan.rainbowchat.logic.chat_friend.FriendChattingActivity$6","android.view.View","v","","void"),953);
	}

	private static final void onClickBody(final FriendChattingActivity$RedPakClickListener listener, View view, JoinPoint linkedCallOid) {
		listener.activity.openRedPakPage();
	}

	private static final void onClickThrottled(final FriendChattingActivity$RedPakClickListener listener, View view, JoinPoint linkedCallOid, ClickFilterHook clickFilterHook_aspectObject, ProceedingJoinPoint pjPArgs) {
		long now = System.currentTimeMillis();
		// 点击防抖：距上次点击不足间隔时忽略本次点击
		if (now - ClickFilterHook.getLastClickTime() >= ClickFilterHook.getClickIntervalMs()) {
			ClickFilterHook.setLastClickTime(now);
			try {
				// An exception from openRedPakPage ends in this catch without being logged.
				onClickBody(listener,view,pjPArgs);
			} catch (Throwable throwable) {
			}
		}
	}
}
