/*
 * Asks the user, through a confirm dialog, whether to empty the whole shopping cart. The confirm
 * action is a ClearAllConfirmListener that holds this listener, and through it reaches the adapter
 * whose rows it removes.
 */
package com.renvovan.mall.logic.shop;

import android.view.View;

import com.selsatec.android.widget.WidgetUtils;
import com.renvovan.rainbowchat.R;

/**
 * 购物车一键清空点击监听器。
 * 
 */
class ClearAllClickListener implements View.OnClickListener
{
	final ShopCarActivity.DetailListAdapter adapter;

	ClearAllClickListener(ShopCarActivity.DetailListAdapter adapter)
	{
		this.adapter = adapter;
	}

	/**
	 * ★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★
	 * 该方法中的任何click事件在本方法内都会被try-catch！（主要看异常发生时是否会导致应用crash）
	 * ★★★ 代码中请尽量不要添加耗时逻辑处理！
	 * ★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★
	 */
	@Override
	public void onClick(View v)
	{
		WidgetUtils.showConfirmDialog(adapter.getContext()
				, adapter.getShopCarActivity().$$(R.string.common_mall_shop_shop_car_sure_delete_all), new ClearAllConfirmListener(this));
	}
}
