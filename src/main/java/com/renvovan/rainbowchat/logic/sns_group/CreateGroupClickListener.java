/*
 * Starts group creation through the hosting GroupsActivity's fragment, passing the fragment's
 * activity and null, so groupsFragment must already be set by initViews.
 */
package com.renvovan.rainbowchat.logic.sns_group;

import android.view.View;

class CreateGroupClickListener implements View.OnClickListener
{
	final GroupsActivity activity;
	
	CreateGroupClickListener(GroupsActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		// 打开创建群聊界面
		this.activity.groupsFragment.startGroupSelection(activity.groupsFragment.getActivity(), null);
	}
}
