/*
 * Confirm action of the single-row delete dialog. It removes the row whose index the delete
 * listener holds at the moment the user confirms, not when the dialog opened.
 */
package com.renvovan.mall.logic.shop;

import com.selsatec.android.widget.Action;

/**
 * 删除用户确认删除回调。
 * 
 */
class DeleteConfirmListener implements Action
{
	final ShopCarActivity.DetailListAdapter.DeleteOnClickListener deleteListener;

	DeleteConfirmListener(ShopCarActivity.DetailListAdapter.DeleteOnClickListener deleteListener)
	{
		this.deleteListener = deleteListener;
	}

	@Override
	public void actionPerformed(Object obj)
	{
		deleteListener.getAdapter().removeItem(deleteListener.position);
	}
}
