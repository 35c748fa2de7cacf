/*
 * Shows a cart button on the right of the shop title bar; tapping it starts the screen built by
 * IntentExtras.buildShopCartIntent from the hosting activity.
 */
package app.titlebar;

import android.widget.Button;

import com.renvovan.rainbowchat.R;
import com.selsatec.android.widget.ActivityRoot;

import mallutil.IntentExtras;

/**
 * 商城主界面的标题栏：右侧显示“购物车”按钮，点击打开购物车界面。
 */
public class ShopTitleWrapper
{
	private ActivityRoot activity = null;

	public ShopTitleWrapper(ActivityRoot activity)
	{
		this.activity = activity;
	}

	/** 设置标题栏右按钮 */
	public void initView()
	{
		Button cartBtn = activity.getCustomeTitleBar().showRightGeneralButton(R.drawable.common_mall_shop_car_btn);
		cartBtn.setOnClickListener(v -> activity.startActivity(IntentExtras.buildShopCartIntent(activity)));
	}
}
