package com.renvovan.rainbowchat.logic.alarm;

import android.os.Bundle;
import android.view.MotionEvent;

import com.selsatec.android.widget.ActivityRoot;
import com.renvovan.rainbowchat.R;

import app.titlebar.AlarmsTitleWrapper;

/**
 * 公告&预警信息页面。
 */
public class AlarmsActivity extends ActivityRoot {

	private AlarmsTitleWrapper alarmsPresenter = null;
	private AlarmsFragment alarmsFragment = null;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (alarmsFragment != null)
			alarmsFragment.handleTouch(ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		customeTitleBarResId = R.id.main_alarms_list_titleBar;
		this.setContentView(R.layout.main_alarms_activity);
		setTitle(com.renvovan.rainbowchat.R.string.portal_activity_news);
		goHomeOnBackPressed = true;

		getCustomeTitleBar().setLeftBackButtonVisible(false);
		// 创建并显示Fragment页面到本页面的指定位置
		alarmsFragment = new AlarmsFragment();
		getSupportFragmentManager().beginTransaction().replace(R.id.contentLayout, alarmsFragment).commit();
		alarmsPresenter = new AlarmsTitleWrapper(this);
		alarmsPresenter.setupTitleBar();
	}
}
