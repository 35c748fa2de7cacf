/*
 * Shows a confirmed order's id, currency symbol and total, and offers buttons to pay the order or
 * to open order management. The order comes from the intent extra "SO" and is kept in the
 * package-visible field that PaymentClickListener reads. The PayPal service starts once the views
 * are set up and stops in onDestroy. No server data is loaded, and the payment screen's result
 * decides whether the pay button stays visible.
 */
package com.renvovan.mall.logic.shop;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.selsatec.android.widget.DataLoadableActivity;
import com.selsatec.framework.dto.DataFromServer;
import com.paypal.android.sdk.payments.PayPalService;
import com.renvovan.mall.shop.dto.SO;
import com.renvovan.rainbowchat.R;

import mallutil.PayPalHelper;

/** 
 * 订单确认成功信息展示界面.
 *
 */

public class OrderConfirmResultActivity extends DataLoadableActivity
{
	private TextView orderIdView;
	private TextView currencyView;
	private TextView amountView;
	private TextView noteView;

	private Button payButton;
	private Button checkButton;

	/**
	 * initViews must set this before the pay button is clicked, because PaymentClickListener
	 * passes it into the payment intent.
	 */
	SO order = null;

	@Override
	protected void initListeners()
	{
		payButton.setOnClickListener(new PaymentClickListener(this));

		checkButton.setOnClickListener(new OrderManageClickListener(this));
	}

	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		this.customeTitleBarResId = R.id.common_score_layout_confirm_result_titleBar;
		this.setContentView(R.layout.common_mall_shop_layout_order_confirm_result);
		this.setTitle(R.string.common_mall_shop_order_confirm_result_title);

		orderIdView = (TextView)findViewById(R.id.common_mall_shop_order_confirm_result_order_id);
		currencyView = (TextView)findViewById(R.id.common_mall_shop_order_confirm_result_order_currency);
		amountView = (TextView)findViewById(R.id.common_mall_shop_order_confirm_result_order_amount);
		noteView = (TextView)findViewById(R.id.common_mall_shop_order_confirm_result_note);

		payButton = (Button)findViewById(R.id.common_mall_shop_order_confirm_result_to_pay);
		checkButton= (Button)findViewById(R.id.common_mall_shop_order_confirm_result_to_check);

		noteView.setText(Html.fromHtml($$(R.string.common_mall_shop_order_confirm_result_tip)));

		order = (SO)getIntent().getSerializableExtra("SO");
		orderIdView.setText(order.getOrder_id());
		// "0" shows a dollar sign; any other currency code shows a single fixed symbol.
		currencyView.setText(order.getOrder_currency().equals("0")?"$":"\uffe5");
		amountView.setText(order.getOrder_total());

		// 有了订单，立即启动支付服务
		this.startService(PayPalHelper.createPayPalServiceIntent(this));
	}

	@Override
	protected DataFromServer queryData(String... callingParams)
	{
		return null;
	}

	@Override
	protected void refreshToView(Object data)
	{
	}

	/**
	 * {@inheritDoc}
	 *
	 * 接收支付页面返回的处理结果。
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
        // The request code is not checked, so any RESULT_OK marks the order as paid, and any other
        // result, including a cancel, shows the failure message.
        if(resultCode==RESULT_OK){
			// 给出提示
			Toast.makeText(this,
					R.string.common_mall_shop_order_confirm_result_pay_success,
					Toast.LENGTH_LONG).show();
			// 支付已成功，隐藏“立即支付”按钮
			payButton.setVisibility(View.GONE);
        }else {
			Toast.makeText(this,
					R.string.common_mall_shop_order_confirm_result_pay_faliure,
					Toast.LENGTH_LONG).show();
        }
	}

	/**
	 * 为PayPalService而重载的方法：界面销毁时停止该服务.
	 *
	 */
	@Override
	public void onDestroy(){
		// Stop service when done
		stopService(new Intent(this, PayPalService.class));
		super.onDestroy();
	}
}
