/*
 * Puts an add-friend button on the right of the contacts title bar; tapping it acts like a click
 * on the add-friend row in the list header.
 */
package app.titlebar;

import android.widget.Button;

import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.contact.FriendListFragment;
import com.selsatec.android.widget.ActivityRoot;

/**
 * 通讯录（好友列表）界面的标题栏：右侧显示“添加好友”按钮。
 */
public class FriendListTitleWrapper
{
	/** 列表头部“添加好友”行的位置，与FriendListFragment.onHeaderClick一致 */
	private final static int HEADER_ADD_FRIEND = 1;

	private ActivityRoot activity = null;
	private FriendListFragment fragment = null;

	public FriendListTitleWrapper(ActivityRoot activity, FriendListFragment fragment)
	{
		this.activity = activity;
		this.fragment = fragment;
	}

	/** 设置标题栏右按钮：点击后与点击列表中的“添加好友”行相同 */
	public void initTitleBar()
	{
		Button addBtn = activity.getCustomeTitleBar().showRightGeneralButton(R.drawable.roster_more_adduser_ico);
		// The click is forwarded to the fragment rather than handled here, so the button and the
		// header row share one handler.
		addBtn.setOnClickListener(v -> fragment.onHeaderClick(HEADER_ADD_FRIEND));
	}
}
