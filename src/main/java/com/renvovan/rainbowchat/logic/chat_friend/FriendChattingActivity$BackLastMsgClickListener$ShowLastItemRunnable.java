/*
 * Delayed task that scrolls the chat list to its last item; the back-to-latest click handler posts
 * it.
 */
package com.renvovan.rainbowchat.logic.chat_friend;

class FriendChattingActivity$BackLastMsgClickListener$ShowLastItemRunnable implements Runnable {
	final FriendChattingActivity$BackLastMsgClickListener parent;

	@Override
	public void run() {
		// If either field is null when the delayed run happens, the scroll is skipped.
		if(this.parent.activity.adapter != null && this.parent.activity.listView != null)
			// 滚动到聊天记录的最底部
			this.parent.activity.adapter.showLastItem();
	}

	FriendChattingActivity$BackLastMsgClickListener$ShowLastItemRunnable(final FriendChattingActivity$BackLastMsgClickListener this$1) {
		super();
		this.parent = this$1;
	}
}
