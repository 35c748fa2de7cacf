/*
 * Scrolls the chat list to its newest item and hides the extra panels on a tap, gated by the
 * ClickFilterHook interval. onClick creates the join point, and onClickThrottled decides from the
 * elapsed time whether to run onClickBody. onClickBody then performs the two UI steps in order.
 */
package com.renvovan.rainbowchat.logic.chat_friend;

import android.view.View;

import com.renvovan.rainbowchat.ClickFilterHook;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;

import org.aspectj.runtime.reflect.Factory;

class FriendChattingActivity$ShowLastItemClickListener implements View.OnClickListener {
	final FriendChattingActivity activity;

	@Override
	public void onClick(View view) {
		JoinPoint joinPoint = Factory.makeJP(clickPointcut, this, this, view);
		onClickThrottled(this, view, joinPoint, ClickFilterHook.getInstance(), (ProceedingJoinPoint) joinPoint);
	}

	FriendChattingActivity$ShowLastItemClickListener(final FriendChattingActivity this$0) {
		super();
		this.activity = this$0;
	}

	private static JoinPoint.StaticPart clickPointcut = null;

	static {
		initPointcuts();
	}

	/**
	 * Builds the static part once per class load; the signature and position passed to makeSJP are
	 * stored as given.
	 */
	private static void initPointcuts() {
		Factory factory = new Factory("FriendChattingActivity.java",FriendChattingActivity$ShowLastItemClickListener.class);
		FriendChattingActivity$ShowLastItemClickListener.clickPointcut = factory.makeSJP("method-execution",factory.makeMethodSig("1","onClick","com.renvovan.rainbowchat.logic.chat_friend.FriendChattingActivity$13","android.view.View","v","","void"),1334);
	}

	private static final void onClickBody(final FriendChattingActivity$ShowLastItemClickListener listener, View view, JoinPoint linkedCallOid) {
		// 滚到列表底部
		listener.activity.adapter.showLastItem();
		// 隐藏可能已弹出的一些UI布局
		listener.activity.moreUIWrapper.hide();
	}

	private static final void onClickThrottled(final FriendChattingActivity$ShowLastItemClickListener listener, View view, JoinPoint linkedCallOid, ClickFilterHook clickFilterHook_aspectObject, ProceedingJoinPoint pjPArgs) {
		long now = System.currentTimeMillis();
		// 点击防抖：距上次点击不足间隔时忽略本次点击
		if (now - ClickFilterHook.getLastClickTime() >= ClickFilterHook.getClickIntervalMs()) {
			ClickFilterHook.setLastClickTime(now);
			try {
				// A throw from showLastItem also skips the panel hide and is absorbed here.
				onClickBody(listener,view,pjPArgs);
			} catch (Throwable throwable) {
			}
		}
	}
}
