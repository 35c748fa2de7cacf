/*
 * Sends the composed message when the send button is tapped, by calling the activity's
 * doSendMessage once the click throttle allows it. onClick wraps the event in a join point and
 * passes it to onClickThrottled. That method updates the stored timestamp before running
 * onClickBody and logs any failure.
 */
package com.renvovan.rainbowchat.logic.chat_friend;

import android.util.Log;
import android.view.View;

import com.renvovan.rainbowchat.ClickFilterHook;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;

import org.aspectj.runtime.reflect.Factory;

class FriendChattingActivity$SendReplyClickListener implements View.OnClickListener {
	final FriendChattingActivity activity;

	@Override
	public void onClick(View view) {
		JoinPoint joinPoint = Factory.makeJP(clickPointcut, this, this, view);
		onClickThrottled(this, view, joinPoint, ClickFilterHook.getInstance(), (ProceedingJoinPoint) joinPoint);
	}

	FriendChattingActivity$SendReplyClickListener(final FriendChattingActivity this$0) {
		super();
		this.activity = this$0;
	}

	private static JoinPoint.StaticPart clickPointcut = null;

	static {
		initPointcuts();
	}

	private static void initPointcuts() {
		Factory factory = new Factory("FriendChattingActivity.java",FriendChattingActivity$SendReplyClickListener.class);
		FriendChattingActivity$SendReplyClickListener.clickPointcut = factory.makeSJP("method-execution",factory.makeMethodSig("1","onClick","com.renvovan.rainbowchat.logic.chat_friend.FriendChattingActivity$5","android.view.View","v","","void"),946);
	}

	private static final void onClickBody(final FriendChattingActivity$SendReplyClickListener listener, View view, JoinPoint linkedCallOid) {
		listener.activity.doSendMessage();
	}

	private static final void onClickThrottled(final FriendChattingActivity$SendReplyClickListener listener, View view, JoinPoint linkedCallOid, ClickFilterHook clickFilterHook_aspectObject, ProceedingJoinPoint pjPArgs) {
		long now = System.currentTimeMillis();
		// 点击防抖：距上次点击不足间隔时忽略本次点击
		if (now - ClickFilterHook.getLastClickTime() >= ClickFilterHook.getClickIntervalMs()) {
			ClickFilterHook.setLastClickTime(now);
			try {
				onClickBody(listener,view,pjPArgs);
			} catch (Throwable throwable) {
				// Logged with the throwable so that a failed send leaves a stack trace; the tap
				// still counts toward the interval.
				Log.e("FriendChattingActivity", "Sending the reply message failed", throwable);
			}
		}
	}
}
