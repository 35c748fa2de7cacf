/*
 * Base for the bottom "more" panel of a chat screen: it keeps the parent activity and the panel
 * root and switches the panel between VISIBLE and GONE, leaving content and clicks to subclasses.
 * All three methods do nothing when the panel view is null.
 */
package com.renvovan.rainbowchat.logic.chat_root.impl;

import android.app.Activity;
import android.view.View;

/**
 * 聊天界面底部“更多功能”面板的显示/隐藏封装，子类负责面板内容和各功能的点击处理。
 */
public abstract class AbstractMoreUIWrapper
{
	protected Activity parentActivity = null;
	/** 更多功能面板的根布局 */
	protected View moreUILayout = null;

	public AbstractMoreUIWrapper(Activity parentActivity, View moreUILayout)
	{
		this.parentActivity = parentActivity;
		this.moreUILayout = moreUILayout;
	}

	/**
	 * 面板当前显示时隐藏它，隐藏时显示它。
	 */
	public void auto()
	{
		if(moreUILayout == null)
			return;
		// Any state other than VISIBLE, including INVISIBLE, counts as hidden and the panel is
		// shown. Hiding uses GONE, so the panel also gives up its space in the layout.
		moreUILayout.setVisibility(moreUILayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}

	/**
	 * 隐藏更多功能面板。
	 */
	public void hide()
	{
		if(moreUILayout != null)
			moreUILayout.setVisibility(View.GONE);
	}

	/**
	 * 显示更多功能面板。
	 */
	public void show()
	{
		if(moreUILayout != null)
			moreUILayout.setVisibility(View.VISIBLE);
	}
}
