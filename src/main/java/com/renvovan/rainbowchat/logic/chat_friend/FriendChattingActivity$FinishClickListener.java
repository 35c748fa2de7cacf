/*
 * Closes the chat screen on a tap, behind the same click throttle the sibling listeners use.
 * onClick builds a join point for this execution and routes it through onClickThrottled, which
 * records the time and calls onClickBody, which calls finish() on the activity.
 */
package com.renvovan.rainbowchat.logic.chat_friend;

import android.view.View;

import com.renvovan.rainbowchat.ClickFilterHook;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;

import org.aspectj.runtime.reflect.Factory;

class FriendChattingActivity$FinishClickListener implements View.OnClickListener {
	final FriendChattingActivity activity;

	@Override
	public void onClick(View view) {
		JoinPoint joinPoint = Factory.makeJP(clickPointcut, this, this, view);
		onClickThrottled(this, view, joinPoint, ClickFilterHook.getInstance(), (ProceedingJoinPoint) joinPoint);
	}

	FriendChattingActivity$FinishClickListener(final FriendChattingActivity this$0) {
		super();
		this.activity = this$0;
	}

	/**
	 * Static description of onClick's execution, built once in the static block before any
	 * instance exists.
	 */
	private static JoinPoint.StaticPart clickPointcut = null;

	static {
		initPointcuts();
	}

	private static void initPointcuts() {
		Factory factory = new Factory("FriendChattingActivity.java",FriendChattingActivity$FinishClickListener.class);
		FriendChattingActivity$FinishClickListener.clickPointcut = factory.makeSJP("method-execution",factory.makeMethodSig("1","onClick","com.renvovan.rainbowchat.logic.chat_friend.FriendChattingActivity$7","android.view.View","v","","void"),961);
	}

	private static final void onClickBody(final FriendChattingActivity$FinishClickListener listener, View view, JoinPoint linkedCallOid) {
		listener.activity.finish();
	}

	private static final void onClickThrottled(final FriendChattingActivity$FinishClickListener listener, View view, JoinPoint linkedCallOid, ClickFilterHook clickFilterHook_aspectObject, ProceedingJoinPoint pjPArgs) {
		long now = System.currentTimeMillis();
		// 点击防抖：距上次点击不足间隔时忽略本次点击
		if (now - ClickFilterHook.getLastClickTime() >= ClickFilterHook.getClickIntervalMs()) {
			ClickFilterHook.setLastClickTime(now);
			try {
				// A Throwable from finish() stops here and is not passed back to the view system.
				onClickBody(listener,view,pjPArgs);
			} catch (Throwable throwable) {
			}
		}
	}
}
