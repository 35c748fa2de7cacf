/*
 * Hosts the mall entrance screen. It inflates the layout, sets the title, hides the title bar's
 * back button, places a MainFragment in the content area and then sets up the shop title wrapper.
 * All of this happens in initViews, and the fragment does the data loading.
 */
package com.renvovan.mall;

import android.os.Bundle;

import com.selsatec.android.widget.ActivityRoot;
import com.renvovan.rainbowchat.R;

import app.titlebar.ShopTitleWrapper;

/**
 * 订购商品入口主界面Activity（设备展示、商品代购）.
 */
@Deprecated
public class MainActivity extends ActivityRoot
{
	///////////////////////////////////////////////////////////////////////////
	// Activity生命周期方法*BEGIN*/////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////
	/**
	 * <b>重写父类方法</b>：初始化页面View（含Navigation）.
	 */
	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		// The title bar id is assigned before setContentView and before any getCustomeTitleBar
		// call in this method.
		this.customeTitleBarResId = R.id.common_mall_main_activity_titleBar;
		setContentView(R.layout.common_mall_main_activity);
		
		// 设置标题
		setTitle(R.string.common_mall_main_title);
		this.goHomeOnBackPressed = true;
		// 隐藏左返回按钮
		this.getCustomeTitleBar().setLeftBackButtonVisible(false);
		this.getCustomeTitleBar().setLeftBackButtonVisible(false);

		// 使用主Fragment（*关键代码）
		MainFragment entrance = new MainFragment();
		// replace, not add, so only one entrance fragment sits in contentLayout. commit is
		// asynchronous, so the fragment's views exist only after the transaction runs.
		getSupportFragmentManager().beginTransaction().replace(R.id.contentLayout, entrance).commit();
		
		///////////////////////////////////////////////////////////////////////////////////////
		mallHelper = new ShopTitleWrapper(this);
		///////////////////////////////////////////////////////////////////////////////////////
		mallHelper.initView();
	}
	///////////////////////////////////////////////////////////////////////////
	// Activity生命周期方法*END*///////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////
	
	/** 商品代购相关Activity的标题栏管理包装器 */
	private ShopTitleWrapper mallHelper = null;
}
