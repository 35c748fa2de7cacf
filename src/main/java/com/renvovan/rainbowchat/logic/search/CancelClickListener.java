/*
 * A click listener that closes the search activity it was built with, by calling finish on it.
 */
package com.renvovan.rainbowchat.logic.search;

import android.view.View;

/**
 * 取消按钮监听器：关闭当前搜索界面。
 * 
 */
class CancelClickListener implements View.OnClickListener
{
	final AbstractSearchActivity activity;
	
	CancelClickListener(AbstractSearchActivity activity)
	{
		this.activity = activity;
	}

    @Override
    public void onClick(View v)
    {
    	activity.finish();
    }
}
