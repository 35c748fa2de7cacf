/*
 * Handles the start button on the guide's last page. Action 1 stores the first-run flag, opens
 * login and finishes; action 0 only finishes; any other value does nothing.
 */
package com.renvovan.rainbowchat.logic.more;

import android.view.View;

/**
 * 引导页最后一页进入按钮的点击监听。
 */
class StartClickListener implements View.OnClickListener {
	final HelpActivity.ViewPagerAdapter adapter;

	/**
	 * 构造函数。
	 * 
	 * @param adapter
	 */
	StartClickListener(HelpActivity.ViewPagerAdapter adapter) {
		super();
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		if(adapter.clickAction == 1) {
			HelpActivity.ViewPagerAdapter.markFirstRunDone(adapter.activity);
			adapter.openHomeAndFinish();
		}
		else if(adapter.clickAction == 0) {
			adapter.activity.finish();
		}
	}
}
