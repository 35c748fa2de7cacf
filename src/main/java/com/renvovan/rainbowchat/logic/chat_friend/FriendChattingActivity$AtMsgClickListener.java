/*
 * Handles a tap on the @-message badge. After a time-based throttle, it takes the first pending
 * entry, saves that message's date to shared preferences, posts a scroll to its row, highlights
 * the row, then removes the entry and refreshes the badge count. onClick builds an AspectJ join
 * point and hands it to onClickThrottled, which calls onClickBody only when the ClickFilterHook
 * interval has passed. The list given to the constructor is changed in place and shrinks by one
 * per accepted tap.
 */
package com.renvovan.rainbowchat.logic.chat_friend;

import android.view.View;

import com.renvovan.rainbowchat.ClickFilterHook;
import com.renvovan.rainbowchat.bean.GroupMemberEntity2;
import com.renvovan.rainbowchat.bean.Message2;

import app.util.SharedPrefsUtils;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;

import org.aspectj.runtime.reflect.Factory;

class FriendChattingActivity$AtMsgClickListener implements View.OnClickListener {
	final FriendChattingActivity activity;
	/**
	 * Pending @ entries, whose first element is the next target; null makes every tap a no-op.
	 */
	final List list;

	@Override
	public void onClick(View view) {
		JoinPoint joinPoint = Factory.makeJP(clickPointcut, this, this, view);
		onClickThrottled(this, view, joinPoint, ClickFilterHook.getInstance(), (ProceedingJoinPoint) joinPoint);
	}

	FriendChattingActivity$AtMsgClickListener(final FriendChattingActivity this$0, final List l) {
		super();
		this.activity = this$0;
		this.list = l;
	}

	private static JoinPoint.StaticPart clickPointcut = null;

	static {
		initPointcuts();
	}

	private static void initPointcuts() {
		Factory factory = new Factory("FriendChattingActivity.java",FriendChattingActivity$AtMsgClickListener.class);
		FriendChattingActivity$AtMsgClickListener.clickPointcut = factory.makeSJP("method-execution",factory.makeMethodSig("1","onClick","com.renvovan.rainbowchat.logic.chat_friend.FriendChattingActivity$19","android.view.View","v","","void"),1679);
	}

	private static final void onClickBody(final FriendChattingActivity$AtMsgClickListener listener, View view, JoinPoint linkedCallOid) {

		if(listener.list == null)
			return;

		// An empty list makes get(0) throw, which ends in the catch of onClickThrottled before
		// anything else changes.
		GroupMemberEntity2 e = (GroupMemberEntity2)listener.list.get(0);

		// 记录用户看到的那条@我消息的时刻：之后只计其后的@我消息
		List<Message2> rows = listener.activity.adapter.getListData();
		// The bounds check stops an out-of-range position from reading past the adapter data; in
		// that case no time is saved, but the scroll and highlight still run.
		if (rows != null && e.getAtMsgPos() < rows.size())
			SharedPrefsUtils.putLongPref(listener.activity, "friend_chat_lastSeeAtMsgTime", rows.get(e.getAtMsgPos()).getDate());

		// Posted rather than run inline, so the jump happens after this handler and the refresh
		// below. The runnable keeps e, so removing it from the list further down does not affect
		// the scroll.
		listener.activity.listView.post(new FriendChattingActivity$AtMsgClickListener$ScrollToAtMsgRunnable(listener,e));

		//滚到目标位置
		int pos = e.getAtMsgPos();
		//并在UI布局上用高亮告诉用户列表滚动到哪个位置了
		listener.activity.adapter.setAtSeePos(pos);
		listener.activity.adapter.notifyDataSetChanged(listener.activity.listView,pos);

		//更新“看最新@消息”的数据及UI
		listener.list.remove(0);
		// Caps the label: 120 remaining shows "99+", 5 shows "5", and 0 shows "0" while the badge
		// is hidden below.
		String atCount = listener.list.size() > 99?"99+":String.valueOf(listener.list.size());
		listener.activity.tvAtCount.setText(atCount);
		if(listener.list.size() > 0) {
			listener.activity.flAtCount.setVisibility(View.VISIBLE);
		}
		else {
			listener.activity.flAtCount.setVisibility(View.GONE);
		}
	}

	private static final void onClickThrottled(final FriendChattingActivity$AtMsgClickListener listener, View view, JoinPoint linkedCallOid, ClickFilterHook clickFilterHook_aspectObject, ProceedingJoinPoint pjPArgs) {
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
