/*
 * Runnable that jumps the owning activity's chat list to the row position stored in one
 * group-member entity; the @-message click handler posts it.
 */
package com.renvovan.rainbowchat.logic.chat_friend;

import com.renvovan.rainbowchat.bean.GroupMemberEntity2;

class FriendChattingActivity$AtMsgClickListener$ScrollToAtMsgRunnable implements Runnable {
	final FriendChattingActivity$AtMsgClickListener parent;
	/**
	 * Held by reference, so the position is read when run() executes, not when the task is posted.
	 */
	private final GroupMemberEntity2 entity;

	@Override
	public void run() {
		// 让列表滚到目标位置
		this.parent.activity.listView.setSelection(this.entity.getAtMsgPos());
	}

	FriendChattingActivity$AtMsgClickListener$ScrollToAtMsgRunnable(final FriendChattingActivity$AtMsgClickListener this$1, final GroupMemberEntity2 e) {
		super();
		this.parent = this$1;
		this.entity = e;
	}
}
