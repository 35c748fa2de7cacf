/*
 * Drives the amount section of the order confirmation screen. It finds six TextViews, labels the
 * three currency views with the currency symbol, and keeps the total view equal to the goods
 * amount plus the transfer fare. One TextWatcher on both part views recomputes the total after
 * every change. Callers therefore only set the two parts and read the formatted total back. The
 * constructor runs initViews before bindListeners because the listeners attach to the views found
 * there.
 */
package com.renvovan.mall.logic.shop;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.renvovan.rainbowchat.R;

import mallutil.BitmapUtils;
import text.StringUtils;

/**
 * 订单确认界面中的“商品总额”等信息的桂蛊类。
 */
public class OrderConfirmAmountWrapper
{
	private Activity activity = null;

	private TextView goodsAmountCurrencyView = null;
	private TextView goodsAmountView = null;
	private TextView transferFareCurrencyView = null;
	private TextView transferFareView = null;
	private TextView totalAmountCurrencyView = null;
	private TextView totalAmountView = null;

	public OrderConfirmAmountWrapper(Activity activity)
	{
		this.activity = activity;
		// Must precede bindListeners, which would otherwise dereference null goodsAmountView and
		// transferFareView fields.
		initViews();
		bindListeners();
	}

	private void bindListeners()
	{
		// One watcher instance serves both views; it ignores which one changed and always re-reads
		// both texts.
		TextWatcher tch = new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				updateTotalAmount();
			}
		};

		goodsAmountView.addTextChangedListener(tch);
		transferFareView.addTextChangedListener(tch);
	}

	private void initViews()
	{
		this.goodsAmountCurrencyView = (TextView) activity
				.findViewById(R.id.common_mall_shop_layout_order_confirm_amount_goodsAmountCurrencyView);
		this.goodsAmountView = (TextView) activity
				.findViewById(R.id.common_mall_shop_layout_order_confirm_amount_goodsAmountView);

		this.transferFareCurrencyView = (TextView) activity
				.findViewById(R.id.common_mall_shop_layout_order_confirm_amount_transferFareCurrencyView);
		this.transferFareView = (TextView) activity
				.findViewById(R.id.common_mall_shop_layout_order_confirm_amount_transferFareView);

		this.totalAmountCurrencyView = (TextView) activity
				.findViewById(R.id.common_mall_shop_layout_order_confirm_amount_totalAmountCurrencyView);
		this.totalAmountView = (TextView) activity
				.findViewById(R.id.common_mall_shop_layout_order_confirm_amount_totalAmountView);

		this.goodsAmountCurrencyView.setText(BitmapUtils.CURRENCY_SYMBOL);
		this.transferFareCurrencyView.setText(BitmapUtils.CURRENCY_SYMBOL);
		this.totalAmountCurrencyView.setText(BitmapUtils.CURRENCY_SYMBOL);
	}

	private void updateTotalAmount()
	{
		this.totalAmountView.setText(StringUtils.formatDecimal(
				(StringUtils.toDouble((this.goodsAmountView.getText().toString()))
						+ StringUtils.toDouble((this.transferFareView.getText().toString()))), 2, false));
	}

	public String getTotalAmountText()
	{
		// Returns the displayed, formatted text, not a number; before either setter runs it is
		// whatever the layout holds.
		return this.totalAmountView.getText().toString();
	}

	public void setGoodsAmount(double goodsAmount)
	{
		// setText fires the shared watcher, so the total refreshes immediately; String.valueOf
		// turns 199 into "199.0".
		this.goodsAmountView.setText(String.valueOf(goodsAmount));
	}

	public void setTransferFare(double transferFare)
	{
		this.transferFareView.setText(String.valueOf(transferFare));
	}
}
