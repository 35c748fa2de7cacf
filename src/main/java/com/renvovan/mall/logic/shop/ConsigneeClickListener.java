/*
 * Handles taps on the consignee button of the order confirmation screen. Taps pass through the
 * click throttle that ClickFilterHook shares across listeners. If nobody is logged in, it calls
 * attachActivity on the config; otherwise it opens the consignee editor with request code 990,
 * which OrderConfirmConsigneeWrapper.onActivityResult matches.
 */
package com.renvovan.mall.logic.shop;

import android.view.View;

import com.renvovan.mall.MallConfig;
import com.renvovan.rainbowchat.ClickFilterHook;

import mallutil.IntentExtras;

/**
 * 点击订单确认界面中的“收货人”信息输入设么请按钮后需被调用的点击监听器。
 */
class ConsigneeClickListener implements View.OnClickListener
{
	/**
	 * The owning wrapper; its package-private activity and consignee fields supply the context and
	 * the data passed to the editor.
	 */
	final OrderConfirmConsigneeWrapper wrapper;

	ConsigneeClickListener(OrderConfirmConsigneeWrapper wrapper)
	{
		this.wrapper = wrapper;
	}

	@Override
	public void onClick(View v)
	{
		long currTime = System.currentTimeMillis();
		// 过滤掉间隔过短的重复点击
		if ((currTime - ClickFilterHook.getLastClickTime()) >= ClickFilterHook.getClickIntervalMs())
		{
			// 记录最后一次点击的时间
			ClickFilterHook.setLastClickTime(currTime);

			// Any Throwable from the config lookup or from starting the editor is swallowed, so a
			// failed tap has no visible effect.
			try
			{
				// 先登陆再进入后面的动作
				if (!MallConfig.getInstance(this.wrapper.activity).getConfig().isLoggedIn())
				{
					MallConfig.getInstance(this.wrapper.activity).getConfig().attachActivity(this.wrapper.activity);
				}
				else
				{
					// 调用“收货信息”编辑Activity
					this.wrapper.activity.startActivityForResult(
							IntentExtras.createEditConsigneeIntent(this.wrapper.activity, this.wrapper.consignee),
							990);
				}
			}
			catch (Throwable ep)
			{
			}
		}
	}
}
