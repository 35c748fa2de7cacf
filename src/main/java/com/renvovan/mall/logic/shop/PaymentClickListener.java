/*
 * Opens the payment screen for the result screen's order in order-payment mode, subject to the
 * shared click interval.
 */
package com.renvovan.mall.logic.shop;

import android.view.View;

import com.renvovan.mall.CommonPaymentActivity;
import com.renvovan.rainbowchat.ClickFilterHook;

import mallutil.IntentFactory;

class PaymentClickListener implements View.OnClickListener
{
	final OrderConfirmResultActivity activity;

	PaymentClickListener(OrderConfirmResultActivity a)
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
				// OrderConfirmResultActivity does not check request code 0 and treats any result
				// as the payment outcome; a Throwable here is dropped.
				activity.startActivityForResult(
								IntentFactory.createPaymentIntent(activity, this.activity.order, null
											, CommonPaymentActivity.ORDER_PAYMENT), 0);
			}
			catch (Throwable e)
			{
			}
		}
	}
}
