/*
 * Collects the checked entries from GroupSendActivity, serialises them with Gson into the "f-list"
 * extra and opens Group2ChattingActivity with request code 9999, the value GroupSendActivity
 * checks as a result code to close itself.
 */
package com.renvovan.rainbowchat.logic.sns_group;

import android.content.Intent;
import android.view.View;

import com.google.gson.Gson;
import com.renvovan.rainbowchat.http.logic.dto.GroupMemberEntity;
import com.renvovan.rainbowchat.logic.chat_friend.Group2ChattingActivity;

import java.util.ArrayList;

/**
 * 选择好友后的确定按钮监听器.
 *
 */
class SendOnClickListener implements View.OnClickListener
{
	final GroupSendActivity activity;
	
	SendOnClickListener(GroupSendActivity ac)
	{
		this.activity = ac;
	}
	
	@Override
	public void onClick(View v1)
	{
		ArrayList<GroupMemberEntity> selectedList = activity.getSelectedItems();
		
		Intent intent = new Intent(activity, Group2ChattingActivity.class);
		intent.putExtra("f-list", new Gson().toJson(selectedList));
		
		activity.startActivityForResult(intent, 9999);
	}
}
