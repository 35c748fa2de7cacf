/*
 * Reloads the current page through the activity's reloadPage when the error view is tapped.
 */
package com.selsatec.android.widget;

import android.view.View;

// 错误页面点击刷新的监听器
class RefreshButtonListener implements android.view.View.OnClickListener
{
	final CommonWebActivity2 activity;

	RefreshButtonListener(CommonWebActivity2 activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		activity.reloadPage();
	}
}
