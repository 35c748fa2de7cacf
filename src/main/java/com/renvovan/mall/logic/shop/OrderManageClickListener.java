/*
 * Opens the order management screen when its button is tapped, ignoring a tap that comes sooner
 * than the shared click interval after the last accepted one; any Throwable from starting the
 * screen is dropped.
 */
package com.renvovan.mall.logic.shop;

import android.content.Intent;
import android.view.View;

import com.renvovan.rainbowchat.ClickFilterHook;

class OrderManageClickListener implements View.OnClickListener
{
	final OrderConfirmResultActivity activity;

	OrderManageClickListener(OrderConfirmResultActivity a)
	{
		this.activity = a;
	}

	@Override
	public void onClick(View v)
	{
		// 忽略距上次点击过近的重复点击
		long currentTimeMillis = System.currentTimeMillis();
		if(currentTimeMillis - ClickFilterHook.getLastClickTime() >= ClickFilterHook.getClickInterval())
		{
			ClickFilterHook.setLastClickTime(currentTimeMillis);
			try
			{
				Intent intent = new Intent(activity, OrderManageActivity.class);
				activity.startActivity(intent);
			}
			catch (Throwable e)
			{
			}
		}
	}
}
