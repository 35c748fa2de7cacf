/*
 * Returns the input area to its plain text state on a tap. It hides the soft keyboard, switches
 * the input mode back to text, collapses the extra panels, and scrolls the chat to its last
 * message. The tap reaches onClickBody only through onClickThrottled, which enforces the
 * ClickFilterHook interval.
 */
package com.renvovan.rainbowchat.logic.chat_friend;

import android.view.View;

import com.selsatec.android.InputUtils;

import com.renvovan.rainbowchat.ClickFilterHook;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;

import org.aspectj.runtime.reflect.Factory;

class FriendChattingActivity$ResetInputClickListener implements View.OnClickListener {
	final FriendChattingActivity activity;

	@Override
	public void onClick(View view) {
		JoinPoint joinPoint = Factory.makeJP(clickPointcut, this, this, view);
		onClickThrottled(this, view, joinPoint, ClickFilterHook.getInstance(), (ProceedingJoinPoint) joinPoint);
	}

	FriendChattingActivity$ResetInputClickListener(final FriendChattingActivity this$0) {
		super();
		this.activity = this$0;
	}

	private static JoinPoint.StaticPart clickPointcut = null;

	static {
		initPointcuts();
	}

	private static void initPointcuts() {
		Factory factory = new Factory("FriendChattingActivity.java",FriendChattingActivity$ResetInputClickListener.class);
		FriendChattingActivity$ResetInputClickListener.clickPointcut = factory.makeSJP("method-execution",factory.makeMethodSig("1","onClick","com.renvovan.rainbowchat.logic.chat_friend.FriendChattingActivity$12","android.view.View","v","","void"),1315);
	}

	private static final void onClickBody(final FriendChattingActivity$ResetInputClickListener listener, View view, JoinPoint linkedCallOid) {
		// The keyboard is hidden first, targeting txtMsg, before the input mode changes back to
		// text.
		InputUtils.hideKeyboard(listener.activity, listener.activity.txtMsg);
		listener.activity.resetInputToText();
		// 隐藏可能已弹出的一些UI布局
		listener.activity.moreUIWrapper.auto();
		// faceBoard is closed separately, because moreUIWrapper does not cover it here.
		listener.activity.faceBoard.hideLayout();
		// 滚动到列表的底部
		listener.activity.adapter.showLastItem();
	}

	private static final void onClickThrottled(final FriendChattingActivity$ResetInputClickListener listener, View view, JoinPoint linkedCallOid, ClickFilterHook clickFilterHook_aspectObject, ProceedingJoinPoint pjPArgs) {
		long now = System.currentTimeMillis();
		// 点击防抖：距上次点击不足间隔时忽略本次点击
		if (now - ClickFilterHook.getLastClickTime() >= ClickFilterHook.getClickIntervalMs()) {
			ClickFilterHook.setLastClickTime(now);
			try {
				// The steps run in order, so a throw partway skips the rest; for example, a failed
				// keyboard hide also skips the reset and the scroll.
				onClickBody(listener,view,pjPArgs);
			} catch (Throwable throwable) {
			}
		}
	}
}
