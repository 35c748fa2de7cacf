/*
 * Sends taps on the title bar back button to the activity's onBackPressed, so they follow its
 * history and minimize rules.
 */
package com.selsatec.android.widget;

import android.view.View;

// 标题栏左边返回按钮的点击监听器
class BackButtonListener implements android.view.View.OnClickListener
{
	final CommonWebActivity2 activity;

	BackButtonListener(CommonWebActivity2 activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		activity.onBackPressed();
	}
}
