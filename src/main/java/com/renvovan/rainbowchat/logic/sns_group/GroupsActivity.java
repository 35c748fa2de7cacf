/*
 * Shows the user's group-chat list by hosting GroupsFragment in the content area under a custom
 * title bar. initDataFromIntent reads an optional flag, defaulting to true, which initViews copies
 * into goHomeOnBackPressed. The left button finishes the screen through BackClickListener. Only
 * logged-in users with isAdmin == 1 get a right button, which starts group creation through
 * CreateGroupClickListener using the groupsFragment field set here.
 */
package com.renvovan.rainbowchat.logic.sns_group;

import android.os.Bundle;

import app.util.IntentFactory;
import app.titlebar.GroupsTitleWrapper;

import com.selsatec.android.widget.ActivityRoot;
import com.renvovan.rainbowchat.R;

import java.util.ArrayList;

/**
 * 我的群聊列表主界面.
 * 
 */
public class GroupsActivity extends ActivityRoot
{
	private boolean backToHome = true;
	
	GroupsFragment groupsFragment = null;

	private GroupsTitleWrapper pendingData = null;

	@Override
	protected void initDataFromIntent()
	{
		ArrayList<Object> array = IntentFactory.getGroupsExtras(getIntent());
		// The first extra must be a Boolean; with no extras, backToHome stays true.
		if (array.size() > 0)
			this.backToHome = (Boolean) array.get(0); 
	} 
	
	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		this.customeTitleBarResId = R.id.groupchat_groups_list_view_titleBar;

		setContentView(R.layout.groupchat_groups_activity);

		this.setTitle("群聊");
		
		this.goHomeOnBackPressed = backToHome;
		
		//**左返回键
		getCustomeTitleBar().setLeftBackButtonVisible(true);
		getCustomeTitleBar().setText(getResources().getString(R.string.text_my_group_chat));
		getCustomeTitleBar().getLeftBackButton().setOnClickListener(new BackClickListener(this));

		this.groupsFragment = new GroupsFragment();
		getSupportFragmentManager()
				.beginTransaction().replace(R.id.contentLayout, groupsFragment).commit();

		
		//**标题栏右按钮（仅管理员可见）
		if(getLoginUser() != null && getLoginUser().getIsAdmin() == 1) 
		{
			getCustomeTitleBar().showRightGeneralButton(R.drawable.groupchat_groups_list_creategroup_btn)
					.setOnClickListener(new CreateGroupClickListener(this));
		}
	}
}
