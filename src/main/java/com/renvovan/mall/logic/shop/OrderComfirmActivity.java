/*
 * Order-confirmation screen that collects consignee, transfer method and goods through wrapper
 * objects and submits them as one SO. initViews creates the amount calculator first, then the
 * wrappers, whose overridden callbacks push the fare and the goods total into it. Taps go through
 * SubmitClickListener, which validates the input and starts SubmitOrderTask. On a non-null result,
 * the task notifies the configured order callback, opens OrderConfirmResultActivity with the
 * returned SO and finishes. Nothing is loaded on create: queryData returns null and refreshToView
 * is empty.
 */
package com.renvovan.mall.logic.shop;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.Toast;

import com.selsatec.android.widget.DataLoadableActivity;
import com.selsatec.android.widget.LoadingTask;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.mall.MallConfig;
import com.renvovan.mall.shop.dto.SO;
import com.renvovan.mall.shop.dto.SODetail;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.network.http.DataFromClient2;

import java.util.ArrayList;

public class OrderComfirmActivity extends DataLoadableActivity
{
	private Button genOrderButton = null;
	private SO order = null;
	
	/**
	 * These holders are package-private so that SubmitClickListener can validate them before
	 * submitting.
	 */
	OrderConfirmConsigneeWrapper consigneeHolder  = null;
	OrderConfirmTransferWrapper fareHolder  = null;
	OrderConfirmGoodsListWrapper goodListHolder = null;
	private OrderConfirmAmountWrapper totalCalculator = null;
	
	/**
	 * Status, currency and pay type are fixed at "0" and order type at "1". The goods list is
	 * copied into a new ArrayList so the order keeps its own list.
	 */
	private SO buildOrder()
	{
		SO so = new SO();

		so.setOrder_status("0");
		so.setOrder_currency("0");

		so.setSoDetails(new ArrayList<SODetail>(this.goodListHolder.getGoodsList()));
		so.setSoConsigneeInfo(consigneeHolder.getConsignee());
		so.setPay_type("0");
		so.setFor_user_uid(MallConfig.getInstance(OrderComfirmActivity.this).getConfig().getUserUid());
		so.setOrder_type("1");
		so.setTransfer_id(this.fareHolder.getTransferInfo().getName());
		// The fare is stored as text from the double, so 35.0 becomes "35.0".
		so.setFare_amount(String.valueOf(this.fareHolder.getTransferInfo().getFare()));
		
		// order_amount holds only the goods total, while order_total holds the calculator's
		// displayed text, which also reflects the fare it was given.
		so.setOrder_amount(String.valueOf(goodListHolder.getTotalPrice()));
		so.setOrder_total(totalCalculator.getTotalAmountText());
		
		return so;
	}
	
	protected class SubmitOrderTask extends LoadingTask<String, Integer, DataFromServer>
	{
		public SubmitOrderTask()
		{
			super(OrderComfirmActivity.this, OrderComfirmActivity.this.$$(R.string.common_mall_shop_order_confirm_submit_data));
		}

		@Override
		protected DataFromServer doInBackground(String... params)
		{
			DataFromServer data = null;

			// 创建服务端需要的Order数据
			order = OrderComfirmActivity.this.buildOrder();

			data = MallConfig.getInstance(context).getConfig().getHttpService().sendToServer(
						DataFromClient2.createWithVersion()
									.setProcessorId(8002)
									.setJobDispatchId(1)
									.setActionId(0)
									.setNewData(order)
					);

			return data;
		}

		@Override
		protected void onPostExecuteImpl(Object result)
		{
			int msgRes = R.string.common_mall_shop_order_confirm_submit_failure;

			// A null result means failure and keeps the failure message. Any other result is
			// treated as the saved SO.
			if (result != null)
			{
				msgRes = R.string.common_mall_shop_order_confirm_submit_success;

				SO r = (SO)result;

				MallConfig.getInstance(context).getConfig().getOrderSubmitCallback().onOrderSubmitted();

				// 跳转到”下单成功界面“
				Intent i = new Intent(OrderComfirmActivity.this, OrderConfirmResultActivity.class);
				i.putExtra("SO", r);
				startActivity(i);

				OrderComfirmActivity.this.finish();
			}

			// 显示操作相应的提示消息
			Toast.makeText(OrderComfirmActivity.this
					, msgRes
					, Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	protected void initListeners()
	{
		genOrderButton.setOnClickListener(new SubmitClickListener(OrderComfirmActivity.this));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Every result is forwarded to consigneeHolder, the only part of this screen that starts
		// activities for a result.
		this.consigneeHolder.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		this.customeTitleBarResId = R.id.common_mall_shop_layout_order_confirm_titleBar;

		setContentView(R.layout.common_mall_shop_layout_order_confirm);

		this.genOrderButton = (Button)findViewById(R.id.common_mall_shop_layout_order_confirm_genSOBtn);

		setTitle(R.string.common_mall_shop_order_confirm_title);
		
		// 由于本页面目前不会有数据源来源于服务端或本地缓存，所以下面单独处理
		this.setLoadDataOnCreate(false);
		
		// Created before the wrappers because their overridden callbacks call it, and
		// setTransferInfo below may fire onFareChanged.
		this.totalCalculator = new OrderConfirmAmountWrapper(this);
		
		// 配送地址列表视图逻辑处理类
		this.consigneeHolder = new OrderConfirmConsigneeWrapper(this);
		// 运输方式视图逻辑处理类
		this.fareHolder = new OrderConfirmTransferWrapper(this) {
			@Override
			protected void onFareChanged(double newFare) {
				totalCalculator.setTransferFare(newFare);
			}
		};
		OrderConfirmTransferWrapper.TransferInfo ti = 
				new OrderConfirmTransferWrapper.TransferInfo("1", "UPS DHL FedEx", 35.0D);
		// The transfer method is preset to one fixed option with a fare of 35.0.
		this.fareHolder.setTransferInfo(ti);
		// 商品列表视图逻辑处理类
		this.goodListHolder = new OrderConfirmGoodsListWrapper(this) {
			@Override
			protected void onTotalPriceChanged(double newTotalPrice) {
				totalCalculator.setGoodsAmount(newTotalPrice);
			}
		};
	}

	@Override
	protected DataFromServer queryData(String... params)
	{
		return null;
	}

	@Override
	protected void refreshToView(Object data)
	{
	}
}
