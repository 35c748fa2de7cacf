/*
 * Closes the GroupsActivity it was built with when its view is clicked; GroupsActivity attaches it
 * to the title bar's back button.
 */
package com.renvovan.rainbowchat.logic.sns_group;

import android.view.View;

class BackClickListener implements View.OnClickListener
{
	final GroupsActivity activity;
	
	BackClickListener(GroupsActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		this.activity.finish();// 关闭当前界面
	}
}
