package com.renvovan.rainbowchat.logic.main;

import android.os.Bundle;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.kt.OfflineTaskManager;
import com.renvovan.rainbowchat.logic.contact.FriendListFragment;
import com.renvovan.rainbowchat.logic.main.mainimpl.AbstractMainActivity;
import com.renvovan.rainbowchat.logic.main.mainimpl.MainFragmentPagerAdapter;
import com.renvovan.rainbowchat.logic.more.MyFragment;
import com.renvovan.rainbowchat.logic.sns_group.GroupsFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * App主界面：好友、群组、我 三个页面，左右滑动或点底部标签切换。
 */
public class MainActivity extends AbstractMainActivity
{
	private ViewPager viewPager;
	private RadioGroup tabGroup;
	/** 底部标签与页面一一对应 */
	private final int[] tabIds = {R.id.main_tab_friends, R.id.main_tab_groups, R.id.main_tab_more};
	private final int[] titleIds = {R.string.portal_activity_partner, R.string.main_tab_groups, R.string.portal_activity_more};

	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		setContentView(R.layout.main_activity);
		viewPager = findViewById(R.id.main_pager);
		tabGroup = findViewById(R.id.main_tabs);

		List<Fragment> fragments = new ArrayList<>();
		fragments.add(new FriendListFragment());
		fragments.add(new GroupsFragment());
		fragments.add(new MyFragment());
		viewPager.setAdapter(new MainFragmentPagerAdapter(getSupportFragmentManager(), fragments));
		viewPager.setOffscreenPageLimit(fragments.size());
		refreshTitleAndBadge();
		// 拉取登录前收到的离线消息
		OfflineTaskManager.INSTANCE.launchMainTask(this);
	}

	@Override
	protected void initListeners()
	{
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
		{
			@Override
			public void onPageSelected(int position)
			{
				tabGroup.check(tabIds[position]);
				refreshTitleAndBadge();
			}
		});
		tabGroup.setOnCheckedChangeListener((group, checkedId) -> {
			for (int i = 0; i < tabIds.length; i++)
				if (tabIds[i] == checkedId)
					viewPager.setCurrentItem(i);
		});
	}

	/**
	 * 正在拉取离线消息时的标题。
	 */
	public void showOfflineTitle()
	{
		setTitle(R.string.main_title_receiving_offline);
	}

	/**
	 * 按当前页面刷新标题。
	 */
	public void refreshTitleAndBadge()
	{
		setTitle(titleIds[viewPager.getCurrentItem()]);
	}
}
