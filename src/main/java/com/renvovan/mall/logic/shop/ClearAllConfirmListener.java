/*
 * Confirm action of the clear-all dialog: it removes every cart row through the adapter held by
 * the click listener.
 */
package com.renvovan.mall.logic.shop;

import com.selsatec.android.widget.Action;

/**
 * 一键清空用户确认删除回调
 * 
 */
class ClearAllConfirmListener implements Action
{
	final ClearAllClickListener clickListener;

	ClearAllConfirmListener(ClearAllClickListener clickListener)
	{
		this.clickListener = clickListener;
	}

	@Override
	public void actionPerformed(Object obj)
	{
		// Goes from the last index down to 0, so earlier removals never shift the indices still to
		// be visited.
		for (int i = clickListener.adapter.getListData().size() - 1; i > -1; i--)
		{
			clickListener.adapter.removeItem(i);
		}
	}
}
