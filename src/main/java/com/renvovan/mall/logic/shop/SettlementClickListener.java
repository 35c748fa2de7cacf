/*
 * Opens the settlement screen when the cart's settle button is tapped, by starting the intent that
 * IntentExtras builds from the cart activity.
 */
package com.renvovan.mall.logic.shop;

import android.view.View;

import mallutil.IntentExtras;

/**
 * 结算按钮点击监听器，进入结算页面。
 * 
 */
class SettlementClickListener implements View.OnClickListener
{
	final ShopCarActivity shopCarActivity;

	SettlementClickListener(ShopCarActivity shopCarActivity)
	{
		this.shopCarActivity = shopCarActivity;
	}

	// ★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★
	// 该方法中的任何click事件在本方法内都会被try-catch！（主要看异常发生时是否会导致应用crash）
	// ★★★ 代码中请尽量不要添加耗时逻辑处理！
	// ★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★
	@Override
	public void onClick(View v)
	{
		shopCarActivity.startActivity(IntentExtras.createSettlementIntent(shopCarActivity));
	}
}
