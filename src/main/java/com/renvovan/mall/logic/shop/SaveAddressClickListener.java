/*
 * Handles the shipping form's save tap: after the shared click-interval filter, a valid form is
 * returned to the caller and the screen closes.
 */
package com.renvovan.mall.logic.shop;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.renvovan.rainbowchat.ClickFilterHook;

class SaveAddressClickListener implements View.OnClickListener
{
	final OrderConfirmShippingAddressActivity activity;

	SaveAddressClickListener(OrderConfirmShippingAddressActivity a)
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
				if(this.activity.validateInput())
				{
					Intent intentForResult = new Intent();
					// The caller must read the built SOConsigneeInfo under this extra key; an
					// invalid form skips this block, so the screen stays open with the validation
					// message.
					intentForResult.putExtra("__consignee$info$dto__", this.activity.buildConsigneeInfo());
					this.activity.setResult(Activity.RESULT_OK, intentForResult);
					this.activity.finish();
				}
			}
			catch (Throwable e)
			{
			}
		}
	}
}
