/*
 * Shows the delivery section of the order confirmation screen: the address and the fare with the
 * currency symbol. Setting a non-null TransferInfo refreshes the views and passes the fare to the
 * subclass through onFareChanged. Validity depends only on a non-blank name, which is never
 * displayed.
 */
package com.renvovan.mall.logic.shop;

import android.app.Activity;
import android.widget.TextView;

import com.renvovan.rainbowchat.R;

import mallutil.BitmapUtils;

/**
 * 订单确认界面中的“配送信息”区域的信息桂蛊类。
 */
public abstract class OrderConfirmTransferWrapper
{
	private Activity activity = null;

	// ui
	private TextView nameView = null;
	private TextView fareAmountCurrencyView = null;
	private TextView fareAmountView = null;

	// data
	private TransferInfo transferInfo = null;

	public OrderConfirmTransferWrapper(Activity activity)
	{
		this.activity = activity;
		initViews();
		initListeners();
	}

	private boolean isNotBlank(String str)
	{
		return (str != null && str.trim().length() > 0);
	}

	private void initViews()
	{
		this.nameView = (TextView) this.activity
				.findViewById(R.id.common_mall_shop_layout_order_confirm_transfer_nameView);
		this.fareAmountCurrencyView = (TextView) this.activity
				.findViewById(R.id.common_mall_shop_layout_order_confirm_transfer_fareAmountCurrencyView);
		this.fareAmountView = (TextView) this.activity
				.findViewById(R.id.common_mall_shop_layout_order_confirm_transfer_fareAmountView);
	}

	private void updateViews()
	{
		if (this.transferInfo != null)
		{
			// The view named nameView shows the address, not the name.
			this.nameView.setText(this.transferInfo.getAddress());
			this.fareAmountCurrencyView.setText(BitmapUtils.CURRENCY_SYMBOL);
			// String.valueOf formats the double, so 15.5 shows as "15.5".
			this.fareAmountView.setText(String.valueOf(this.transferInfo.getFare()));
			
			// 通知调用端运费已变化
			onFareChanged(transferInfo.getFare());
		}
	}

	public TransferInfo getTransferInfo()
	{
		return transferInfo;
	}

	public boolean isTransferInfoValid()
	{
		// Checks the name only; the address and the fare are not checked.
		return (this.transferInfo != null) && isNotBlank(this.transferInfo.getName());
	}

	public void setTransferInfo(TransferInfo transferInfo)
	{
		// Passing null clears the stored info but leaves the views as they are and does not call
		// onFareChanged.
		this.transferInfo = transferInfo;
		updateViews();
	}

	private void initListeners()
	{
		// nothing...
	}

	/**
	 * 运费信息变化时被调过来的方法。
	 * 
	 * @param fare 新获得到的运费金额
	 */
	protected abstract void onFareChanged(double fare);
	
	/**
	 * 本界面自用的运费信息dto。
	 */
	static class TransferInfo
	{
		private String name = null;
		private String address = null;
		private double fare = 0.0D;

		public TransferInfo(String name, String address, double fare)
		{
			super();
			this.name = name;
			this.address = address;
			this.fare = fare;
		}

		public double getFare()
		{
			return fare;
		}

		public String getName()
		{
			return name;
		}

		public String getAddress()
		{
			return address;
		}
	}
}
