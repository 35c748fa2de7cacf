/*
 * Hosts the four main pages in a ViewPager kept in step with a bottom RadioGroup. It shows the
 * current page's title and an unread count on the first tab. Page index i, tabIds[i], titleIds[i]
 * and the i-th fragment must all describe the same page, since every array is indexed by the pager
 * position.
 */
package com.renvovan.rainbowchat.logic.main;

import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.kt.OfflineTaskManager;
import com.renvovan.rainbowchat.logic.alarm.AlarmsFragment;
import com.renvovan.rainbowchat.logic.contact.FriendListFragment;
import com.renvovan.rainbowchat.logic.main.mainimpl.AbstractMainActivity;
import com.renvovan.rainbowchat.logic.main.mainimpl.MainFragmentPagerAdapter;
import com.renvovan.rainbowchat.logic.more.MyFragment;
import com.renvovan.rainbowchat.logic.sns_group.GroupsFragment;

import java.util.ArrayList;
import java.util.List;

import app.AppContext;
import app.alarm.AlarmManager;

/**
 * App主界面：消息、好友、群组、我 四个页面，左右滑动或点底部标签切换。
 */
public class MainActivity extends AbstractMainActivity
{
	private ViewPager viewPager;
	private RadioGroup tabGroup;
	/** 底部标签与页面一一对应 */
	private final int[] tabIds = {R.id.main_tab_alarms, R.id.main_tab_friends, R.id.main_tab_groups, R.id.main_tab_more};
	private final int[] titleIds = {R.string.portal_activity_news, R.string.portal_activity_partner, R.string.main_tab_groups, R.string.portal_activity_more};

	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		setContentView(R.layout.main_activity);
		viewPager = findViewById(R.id.main_pager);
		tabGroup = findViewById(R.id.main_tabs);

		List<Fragment> fragments = new ArrayList<>();
		fragments.add(new AlarmsFragment());
		fragments.add(new FriendListFragment());
		fragments.add(new GroupsFragment());
		fragments.add(new MyFragment());
		viewPager.setAdapter(new MainFragmentPagerAdapter(getSupportFragmentManager(), fragments));
		// With a limit equal to the page count, every page stays alive once created, so switching
		// tabs does not rebuild them.
		viewPager.setOffscreenPageLimit(fragments.size());
		refreshTitleAndBadge();
		// 拉取登录前收到的离线消息（异常重启时未登录，本界面随即关闭，不拉取）
		if (AppContext.getChatAppManager() != null && AppContext.getChatAppManager().getCurrentRosterElement() != null)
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
				// Checking the tab fires the checked-change listener, which asks for the page
				// already shown. ViewPager ignores a request for its current item, so the two
				// listeners do not loop.
				tabGroup.check(tabIds[position]);
				refreshTitleAndBadge();
			}
		});
		// Finds the index of the checked id and moves the pager there. The resulting
		// onPageSelected checks the same id again, which RadioGroup ignores, ending the round
		// trip.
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
	 * 按当前页面刷新标题，“消息”标签上显示全部会话的未读总数。
	 */
	public void refreshTitleAndBadge()
	{
		setTitle(titleIds[viewPager.getCurrentItem()]);
		// A missing chat manager or data store counts as zero unread.
		AlarmManager alarms = AppContext.getChatAppManager() == null ? null : AppContext.getChatAppManager().getDataStore();
		int unread = alarms == null ? 0 : alarms.getTotalUnread();
		// Counts above 99 are capped: 150 unread shows the label followed by "(99+)", 7 shows
		// "(7)", and 0 shows the bare label.
		String news = getString(R.string.portal_activity_news);
		((RadioButton) findViewById(R.id.main_tab_alarms)).setText(unread > 0 ? news + "(" + (unread > 99 ? "99+" : unread) + ")" : news);
	}

	@Override
	public void onBackPressed()
	{
		// 在主界面按返回键：确认后退出登录
		LoginActivity.exitApp(this, true, null);
	}
}
