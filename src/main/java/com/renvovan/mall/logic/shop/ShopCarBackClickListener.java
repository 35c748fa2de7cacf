/*
 * Closes the shopping cart screen when its back view is tapped, by finishing the activity that
 * ShopCarActivity passed in when registering it.
 */
package com.renvovan.mall.logic.shop;

import android.view.View;

/**
 * 返回按钮点击监听器。
 * 
 */
class ShopCarBackClickListener implements View.OnClickListener
{
	final ShopCarActivity shopCarActivity;

	ShopCarBackClickListener(ShopCarActivity shopCarActivity)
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
		shopCarActivity.finish();
	}
}
