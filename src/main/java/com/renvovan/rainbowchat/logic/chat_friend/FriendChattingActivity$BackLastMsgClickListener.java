/*
 * Handles a tap on the back-to-latest-message bar. After the shared throttle, it hides the bar and
 * then either reloads the chat history or scrolls to the last item after a 300 ms delay. onClick
 * wraps the view in a join point and passes it to onClickThrottled, which runs onClickBody only
 * once the click interval has passed.
 */
package com.renvovan.rainbowchat.logic.chat_friend;

import android.view.View;

import com.renvovan.rainbowchat.ClickFilterHook;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;

import org.aspectj.runtime.reflect.Factory;

class FriendChattingActivity$BackLastMsgClickListener implements View.OnClickListener {
	final FriendChattingActivity activity;

	@Override
	public void onClick(View view) {
		JoinPoint joinPoint = Factory.makeJP(clickPointcut, this, this, view);
		onClickThrottled(this, view, joinPoint, ClickFilterHook.getInstance(), (ProceedingJoinPoint) joinPoint);
	}

	FriendChattingActivity$BackLastMsgClickListener(final FriendChattingActivity this$0) {
		super();
		this.activity = this$0;
	}

	private static JoinPoint.StaticPart clickPointcut = null;

	static {
		initPointcuts();
	}

	private static void initPointcuts() {
		Factory factory = new Factory("FriendChattingActivity.java",FriendChattingActivity$BackLastMsgClickListener.class);
		FriendChattingActivity$BackLastMsgClickListener.clickPointcut = factory.makeSJP("method-execution",factory.makeMethodSig("1","onClick","com.renvovan.rainbowchat.logic.chat_friend.FriendChattingActivity$3","android.view.View","v","","void"),907);
	}

	private static final void onClickBody(final FriendChattingActivity$BackLastMsgClickListener listener, View view, JoinPoint linkedCallOid) {
		// Hidden first in both branches, so the bar goes away even though the reload or scroll
		// completes later.
		listener.activity.llBackLastMsg.setVisibility(View.GONE);
		// With topMsgLoaded set, the whole history goes through loadChatHistory; otherwise the
		// current list is only scrolled.
		if(listener.activity.topMsgLoaded) {
			listener.activity.loadChatHistory();
		}
		else {
			// The scroll runs about 300 ms later from the list's message queue, not during this
			// click, and the runnable null-checks its targets.
			listener.activity.listView.postDelayed(new FriendChattingActivity$BackLastMsgClickListener$ShowLastItemRunnable(listener), 300L);
		}
	}

	private static final void onClickThrottled(final FriendChattingActivity$BackLastMsgClickListener listener, View view, JoinPoint linkedCallOid, ClickFilterHook clickFilterHook_aspectObject, ProceedingJoinPoint pjPArgs) {
		long now = System.currentTimeMillis();
		// 点击防抖：距上次点击不足间隔时忽略本次点击
		if (now - ClickFilterHook.getLastClickTime() >= ClickFilterHook.getClickIntervalMs()) {
			ClickFilterHook.setLastClickTime(now);
			try {
				onClickBody(listener,view,pjPArgs);
			} catch (Throwable throwable) {
			}
		}
	}
}
