/*
 * Opens the activity's more menu through showMoreMenu when the title bar's right button is tapped.
 */
package com.selsatec.android.widget;

import android.view.View;

// 标题栏右边更多按钮的点击监听器
class MoreButtonListener implements android.view.View.OnClickListener
{
	final CommonWebActivity2 activity;

	MoreButtonListener(CommonWebActivity2 activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		activity.showMoreMenu();
	}
}
