/*
 * Starts a new SubmitRemarkTask of the given remark screen on each tap of its save button.
 */
package com.renvovan.rainbowchat.logic.sns_friend;

import android.view.View;

// “好友备注”更新的点击事件处理监听器实现类
class RemarkSaveClickListener implements View.OnClickListener
{
	final FriendRemarkEditActivity activity;

	RemarkSaveClickListener(FriendRemarkEditActivity activity)
	{
		this.activity = activity;
	}

    @Override
	public void onClick(View v)
	{
    	activity.new SubmitRemarkTask().execute();
	}
}
