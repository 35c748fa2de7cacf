/*
 * Starts the friend's info screen for a result, passing the friend's uid and the nickname
 * currently shown in the title view. A tap must pass two checks in turn: the ClickFilterHook
 * interval in onClickThrottled, then AppContext.isFastDoubleClick in onClickBody. Either check can
 * drop the tap. Failures are logged under the activity's tag.
 */
package com.renvovan.rainbowchat.logic.chat_friend;

import app.AppContext;

import android.util.Log;
import android.view.View;

import com.renvovan.rainbowchat.ClickFilterHook;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;

import org.aspectj.runtime.reflect.Factory;

class FriendChattingActivity$OpenChatClickListener implements View.OnClickListener {
	final FriendChattingActivity activity;

	@Override
	public void onClick(View view) {
		JoinPoint joinPoint = Factory.makeJP(clickPointcut, this, this, view);
		onClickThrottled(this, view, joinPoint, ClickFilterHook.getInstance(), (ProceedingJoinPoint) joinPoint);
	}

	FriendChattingActivity$OpenChatClickListener(final FriendChattingActivity this$0) {
		super();
		this.activity = this$0;
	}

	private static JoinPoint.StaticPart clickPointcut = null;

	static {
		initPointcuts();
	}

	private static void initPointcuts() {
		Factory factory = new Factory("FriendChattingActivity.java",FriendChattingActivity$OpenChatClickListener.class);
		FriendChattingActivity$OpenChatClickListener.clickPointcut = factory.makeSJP("method-execution",factory.makeMethodSig("1","onClick","com.renvovan.rainbowchat.logic.chat_friend.FriendChattingActivity$4","android.view.View","v","","void"),930);
	}

	private static final void onClickBody(final FriendChattingActivity$OpenChatClickListener listener, View view, JoinPoint linkedCallOid) {

		// A separate second guard: a tap that passed the interval check can still stop here, after
		// the shared timestamp has already been updated.
		if(AppContext.isFastDoubleClick())
			return;

		// 打开好友的聊天界面
		FriendChattingActivity.startFriendInfoForResult(listener.activity.self(),
				listener.activity.friendUid, listener.activity.nickNameView.getText().toString());
	}

	private static final void onClickThrottled(final FriendChattingActivity$OpenChatClickListener listener, View view, JoinPoint linkedCallOid, ClickFilterHook clickFilterHook_aspectObject, ProceedingJoinPoint pjPArgs) {
		long now = System.currentTimeMillis();
		// 点击防抖：距上次点击不足间隔时忽略本次点击
		if (now - ClickFilterHook.getLastClickTime() >= ClickFilterHook.getClickIntervalMs()) {
			// Stored before the body runs, so even a body that returns early or throws counts as
			// the last click.
			ClickFilterHook.setLastClickTime(now);
			try {
				onClickBody(listener,view,pjPArgs);
			} catch (Throwable throwable) {
				// Any Throwable from the body is logged with its stack trace instead of being
				// rethrown.
				Log.e("FriendChattingActivity", "Failed to open friend info screen", throwable);
			}
		}
	}
}
