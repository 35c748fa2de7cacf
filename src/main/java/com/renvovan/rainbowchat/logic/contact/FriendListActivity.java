/*
 * Screen that shows the friend list: it loads the layout with its custom title bar, then places a
 * FriendListFragment with the letter index enabled into the content area. Finally it hands that
 * fragment to FriendListTitleWrapper to set up the title bar.
 */
package com.renvovan.rainbowchat.logic.contact;

import android.os.Bundle;

import app.titlebar.FriendListTitleWrapper;

import com.selsatec.android.widget.ActivityRoot;
import com.renvovan.rainbowchat.R;

public class FriendListActivity
	extends ActivityRoot
{
	private FriendListTitleWrapper presenter = null;
	private FriendListFragment fragment = null;
	
	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		// Tells ActivityRoot which view in the layout is the custom title bar; it is set before
		// the layout is loaded.
		super.customeTitleBarResId = R.id.contact_list_activity_titleBar;
		
		this.setContentView(R.layout.contact_list_activity);
		this.setTitle(R.string.portal_activity_partner);
		// 按返回键时执行"home"操作
		this.goHomeOnBackPressed = true;
		// 注意，下面的自定义titleBar，左侧的"返回"按钮 暂不需要显示哦
		getCustomeTitleBar().setLeftBackButtonVisible(false);
		
		fragment = new FriendListFragment().setLetterIndexVisible(true);
		getSupportFragmentManager().beginTransaction().replace(R.id.contentLayout, fragment).commit();
		
		// The wrapper gets the fragment itself, so title bar actions can act on the list shown
		// below.
		presenter = new FriendListTitleWrapper(this, fragment);
		presenter.initTitleBar();
	}
	
}
