/*
 * Runs an order payment through the PayPal SDK. onCreate validates the order total from the launch
 * intent and starts the SDK's PaymentActivity. onActivityResult then turns the SDK's confirmation
 * into this activity's result and finishes.
 */
package com.renvovan.mall;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;
import com.renvovan.mall.shop.dto.SO;

import java.math.BigDecimal;

import mallutil.IntentFactory;
import mallutil.PayPalHelper;

/**
 * 通用支付界面：把订单金额交给PayPal支付界面，支付确认后以RESULT_OK返回（结果中带PayPal的支付凭证JSON），
 * 取消或失败时以RESULT_CANCELED返回.
 */
public class CommonPaymentActivity extends Activity
{
	/** 支付类型：订单支付 */
	public final static int ORDER_PAYMENT = 1;

	/** 结果Intent中PayPal支付凭证（JSON字符串）的key */
	public final static String EXTRA_PAYMENT_PROOF = "__payment$proof__";

	private final static int REQUEST_PAYPAL = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		SO order = IntentFactory.getOrder(getIntent());
		BigDecimal amount = null;
		try
		{
			// Example: a total of " 12.50 " is trimmed and parses, while text such as abc throws
			// and is treated as no amount.
			if (order != null && !TextUtils.isEmpty(order.getOrder_total()))
				amount = new BigDecimal(order.getOrder_total().trim());
		}
		catch (NumberFormatException e)
		{
			amount = null;
		}
		// 没有订单或金额无效时不能支付
		if (amount == null || amount.signum() <= 0)
		{
			// Zero and negative totals are rejected along with missing ones, and the caller gets
			// RESULT_CANCELED with no data.
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		// After recreation, the PayPal screen was already launched by the first onCreate, so it is
		// not started again; its result still arrives in onActivityResult.
		if (savedInstanceState != null)
			return;

		String desc = getIntent().getStringExtra(IntentFactory.EXTRA_PAY_DESC);
		// 订单币种："0"为美元，其它为人民币
		String currency = "0".equals(order.getOrder_currency()) ? "USD" : "CNY";
		// The description falls back to the order id when the intent carries none, and the order
		// id also becomes the invoice number.
		PayPalPayment payment = new PayPalPayment(amount, currency
				, desc == null ? order.getOrder_id() : desc, PayPalPayment.PAYMENT_INTENT_SALE)
				.invoiceNumber(order.getOrder_id());

		Intent intent = new Intent(this, PaymentActivity.class);
		intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, PayPalHelper.getPayPalConfiguration(this));
		intent.putExtra(PaymentActivity.EXTRA_PAYMENT, payment);
		startActivityForResult(intent, REQUEST_PAYPAL);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_PAYPAL)
			return;

		PaymentConfirmation confirm = (resultCode == RESULT_OK && data != null)
				? (PaymentConfirmation) data.getParcelableExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION) : null;
		if (confirm != null)
		{
			Intent result = new Intent();
			// The order is read again from the launch intent, so the caller gets it back alongside
			// the proof.
			result.putExtra(IntentFactory.EXTRA_ORDER, IntentFactory.getOrder(getIntent()));
			result.putExtra(EXTRA_PAYMENT_PROOF, confirm.toJSONObject().toString());
			setResult(RESULT_OK, result);
		}
		else
		{
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
