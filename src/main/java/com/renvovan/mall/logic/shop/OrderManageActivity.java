/*
 * Shows the signed-in user's orders in a list, with a cart shortcut whose badge shows the cart
 * quantity and per-order pay and comment buttons. initViews inflates the layout and starts the
 * PayPal service that onDestroy stops, and initListeners attaches the cart and back listeners.
 * Each onResume rereads the cart quantity from the shop session and runs LoadOrdersTask, whose
 * result replaces the adapter data and switches between the list and the empty-orders layout. Pay
 * and comment clicks store the chosen order in the static selectedOrder before starting the next
 * screen, and payment results come back to onActivityResult as a toast.
 */
package com.renvovan.mall.logic.shop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selsatec.android.widget.ArrayListAdapter;
import com.selsatec.android.widget.DataLoadableActivity;
import com.selsatec.android.widget.LoadingTask;
import com.selsatec.framework.dto.DataFromServer;
import com.paypal.android.sdk.payments.PayPalService;
import com.renvovan.mall.CommonPaymentActivity;
import com.renvovan.mall.MallConfig;
import com.renvovan.mall.shop.dto.SO;
import com.renvovan.mall.shop.dto.SODetail;
import com.renvovan.rainbowchat.ClickFilterHook;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.network.http.DataFromClient2;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;

import java.util.ArrayList;
import java.util.List;

import mallutil.IntentFactory;
import mallutil.MallDataHelper;
import mallutil.PayPalHelper;

/**
 * 订单管理界面。
 */
public class OrderManageActivity extends DataLoadableActivity
{
	/** 表示一份订单SO */
	private static SO selectedOrder = null;
	/** 表示当前购物车中商品总数量（即购物车选项卡上显示的数字） */
	private static int orderCount = 0;

	/** 订单列表的ListView */
	private ListView orderListView;
	/** 订单列表的数据适配器 */
	private MessagesListAdapter adapter;

	private View backButton = null;

	/** 底部快捷购物车按钮 */
	private Button cartButton = null;
	/** 底部快捷购物车上的文本（即图标显示的数量x） */
	private TextView cartCountView = null;

	/**
	 * Shown instead of orderListView whenever the adapter holds no orders; toggled only in
	 * MessagesListAdapter.notifyDataSetChanged.
	 */
	private ViewGroup emptyOrdersLayout = null;

	/**
	 * cartButton and backButton are assigned in initViews, which must run first, or
	 * setOnClickListener is called on null.
	 */
	@Override
	protected void initListeners()
	{
		cartButton.setOnClickListener(new CartClickListener(this));
		backButton.setOnClickListener(new OrderManageBackClickListener(this));
	}

	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		setContentView(R.layout.common_mall_shop_layout_order_manage);
		// 界面中央的列表
		orderListView = (ListView) findViewById(R.id.common_mall_shop_layout_order_manage_good_listView);
		// The adapter starts empty; rows appear only after LoadOrdersTask hands it data.
		adapter = new MessagesListAdapter(this);
		orderListView.setAdapter(adapter);
		// 底部购物车按钮
		cartButton = (Button) findViewById(R.id.common_mall_shop_layout_order_manage_good_shopcar);
		cartCountView = (TextView) findViewById(R.id.common_mall_shop_layout_order_manage_good_shopcar_count);
		// 标题栏返回按钮
		backButton = findViewById(R.id.common_mall_shop_layout_order_manage_good_backBtn);

		this.emptyOrdersLayout = (ViewGroup)findViewById(R.id.common_mall_shop_layout_order_manage_good_listView_noOrdersLL);

		// Started here and stopped in onDestroy, so the service runs for as long as this screen
		// exists.
		startService(PayPalHelper.createPayPalServiceIntent(this));
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Any result code other than RESULT_OK, including a cancelled payment, shows the failure
		// toast. requestCode and data are not looked at, so any result delivered to this activity
		// is reported as a payment outcome.
		if (resultCode == Activity.RESULT_OK) {
			// 支付成功
			Toast.makeText(OrderManageActivity.this, R.string.common_mall_shop_order_confirm_result_pay_success, Toast.LENGTH_LONG).show();

		} else {
			// 支付失败
			Toast.makeText(OrderManageActivity.this, R.string.common_mall_shop_order_confirm_result_pay_faliure, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onDestroy() {
		// Pairs with the startService call in initViews.
		stopService(new Intent(this, PayPalService.class));

		super.onDestroy();
	}

	@Override
	protected void onResume()
	{
		// 更新“我的购物车”的商品数量
		orderCount = MallConfig.getInstance(this).getConfig().getShopSession().getTotalQuantity();
		// A quantity of 0 hides the badge instead of showing "0"; a quantity of 3 shows the text
		// "3".
		if(orderCount == 0)
			cartCountView.setVisibility(View.GONE);
		else
		{
			cartCountView.setVisibility(View.VISIBLE);
			// The int is concatenated into a String so that setText shows the number instead of
			// treating it as a string resource id.
			cartCountView.setText(""+ orderCount);
		}

		// 数据异步加载（其中将异步更新本Activity的UI）
		new LoadOrdersTask().execute();

		super.onResume();
	}

	/**
	 * Left empty because LoadOrdersTask pushes its result into the adapter directly in
	 * onPostExecuteImpl.
	 */
	@Override
	protected void refreshToView(Object dataToRefresh){}


	@Override
	protected DataFromServer queryData(String... params) {
		// 此处不需要处理，订单数据由LoadOrdersTask异步加载
		return null;
	}

	/**
	 * 订单列表的适配器实现.
	 */
	private class MessagesListAdapter extends ArrayListAdapter<SO>
	{
		protected int lastPosition = -1;
		/**
		 * Lets the static open methods of the nested listeners reach the enclosing activity
		 * through the adapter.
		 */
		OrderManageActivity getActivity() {return OrderManageActivity.this;}

		public MessagesListAdapter(Activity $context)
		{
			super($context, R.layout.common_mall_shop_layout_order_manage_good_list_item);
		}

		/**
		 * Stops at the first detail that is not evaluated; an order with no details counts as
		 * fully evaluated and so gets no comment button.
		 */
		private boolean isAllEvaluated(SO orderInfo) {
			boolean isAll = true;
			List<SODetail> items = orderInfo.getSoDetails();
			for(SODetail soDetail: items) {
				if(!soDetail.isEvaludated()) {
					isAll = false;
					break;
				}
			}
			return isAll;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// A null convertView means a fresh row; a recycled row already carries its listeners
			// in the button tags.
			boolean listViewItemViewCreated = (convertView == null);

			SO orderInfo = listData.get(position);

			if (listViewItemViewCreated)
				convertView = layoutInflater.inflate(itemResId, null);

			TextView orderNoTv = (TextView)convertView.findViewById(R.id.common_mall_shop_layout_order_manage_good_item_order_no);
			TextView orderIdTv = (TextView)convertView.findViewById(R.id.common_mall_shop_layout_order_manage_good_item_order_id);
			TextView orderDateTv = (TextView)convertView.findViewById(R.id.common_mall_shop_layout_order_manage_good_item_order_date);
			TextView goodPriceCurrencyTv = (TextView)convertView.findViewById(R.id.common_mall_shop_layout_order_manage_good_item_goodPriceCurrency);
			TextView goodPriceTv = (TextView)convertView.findViewById(R.id.common_mall_shop_layout_order_manage_good_item_goodPrice);
			TextView statusTv = (TextView)convertView.findViewById(R.id.common_mall_shop_layout_order_manage_good_item_status);
			Button payBtn = (Button)convertView.findViewById(R.id.common_mall_shop_layout_order_manage_good_item_goPayBtn);
			Button commentBtn = (Button)convertView.findViewById(R.id.common_mall_shop_layout_order_manage_good_item_goCommentBtn);

			// Fresh listeners are built on every call but attached only to a fresh row; for a
			// recycled row they are dropped and the listeners stored in the tags are reused.
			PayOnClickListener  payOnClickListener  = new PayOnClickListener();
			CommentOnClickListener commentOnClickListener = new CommentOnClickListener();
			if(listViewItemViewCreated)
			{
				payBtn.setOnClickListener(payOnClickListener);
				// The tag keeps the listener so that later binds of this recycled row can update
				// its position.
				payBtn.setTag(payOnClickListener);

				commentBtn.setOnClickListener(commentOnClickListener);
				commentBtn.setTag(commentOnClickListener);
			}

			// Shows a 1-based index, so position 0 is displayed as "1.".
			orderNoTv.setText((position+1)+".");
			orderIdTv.setText(orderInfo.getOrder_id());
			orderDateTv.setText(orderInfo.getCreate_time());
			// Currency "0" shows "$" and any other value shows "￥"; equals is called on the
			// currency itself, so it must not be null.
			goodPriceCurrencyTv.setText((orderInfo.getOrder_currency().equals("0")?"$":"￥"));
			goodPriceTv.setText(orderInfo.getOrder_total());

			// Only status "0" shows the pay button. The literal comes first, so a null status
			// simply hides the button.
			if("0".equals(orderInfo.getOrder_status()))
				payBtn.setVisibility(View.VISIBLE);
			else
				payBtn.setVisibility(View.GONE);

			// The comment button needs status "3" and at least one detail not yet evaluated. For
			// example, a "3" order whose details are all evaluated hides it.
			if("3".equals(orderInfo.getOrder_status()) && !isAllEvaluated(orderInfo))
				commentBtn.setVisibility(View.VISIBLE);
			else
				commentBtn.setVisibility(View.GONE);

			// The status name is made into text by the concatenation. Right after this, the tagged
			// listeners receive this position, so the buttons of a recycled row act on the order
			// now shown rather than the one it held before.
			statusTv.setText(MallDataHelper.getOrderStatusProvider(getActivity()).getName(orderInfo.getOrder_status())+"");

			((PayOnClickListener)payBtn.getTag()).setPosition(position);
			((CommentOnClickListener)commentBtn.getTag()).setPosition(position);

			return convertView;
		}

		@Override
		public void notifyDataSetChanged()
		{
			super.notifyDataSetChanged();

			// Runs after every data change, so the list and the empty layout are never visible
			// together; a count of 0 shows only the empty layout.
			if(getCount() <= 0)
			{
				emptyOrdersLayout.setVisibility(View.VISIBLE);
				orderListView.setVisibility(View.GONE);
			}
			else
			{
				emptyOrdersLayout.setVisibility(View.GONE);
				orderListView.setVisibility(View.VISIBLE);
			}
		}

		private class PayOnClickListener implements View.OnClickListener
		{
			private static JoinPoint.StaticPart onClickStaticPart = null;

			/**
			 * Set by getView each time the row is bound and read on click to pick the order from
			 * listData.
			 */
			int position = 0;

			static {
				initJoinPoint();
			}

			private static void initJoinPoint() {
				Factory factory = new Factory("OrderManageActivity.java", PayOnClickListener.class);
				onClickStaticPart = factory.makeSJP("method-execution",
						factory.makeMethodSig("1", "onClick",
						"com.renvovan.mall.logic.shop.OrderManageActivity$MessagesListAdapter$PayOnClickListener",
						"android.view.View", "v", "", "void"), 354);
			}

			private static final void openPay(PayOnClickListener listener, View v, JoinPoint joinPoint) {
				// Writes the shared static selectedOrder, which the comment listener also
				// overwrites.
				selectedOrder = listener.getAdapter().listData.get(listener.position);

				Activity activity = listener.getAdapter().getActivity();
				// Uses request code 0; the result arrives in onActivityResult, which looks only at
				// resultCode.
				activity.startActivityForResult(IntentFactory.createPaymentIntent(activity, selectedOrder, null, CommonPaymentActivity.ORDER_PAYMENT), 0);
			}

			/** 防重复点击：距上次点击不足间隔时长时忽略本次点击 */
			private static final void throttleClick(PayOnClickListener listener, View v, JoinPoint joinPoint,
					ClickFilterHook aspect, ProceedingJoinPoint proceedingJoinPoint) {
				long now = System.currentTimeMillis();
				// This uses the same ClickFilterHook timestamp as the other listeners of this
				// screen. A pay click soon after any other accepted click is therefore ignored.
				if (now - ClickFilterHook.getLastClickTime() >= ClickFilterHook.getClickIntervalMs()) {
					// Recorded before the attempt, so a failing openPay still starts a new
					// interval.
					ClickFilterHook.setLastClickTime(now);
					try {
						openPay(listener, v, proceedingJoinPoint);
					} catch (Throwable e) {
						Log.e("OrderManageActivity", "Failed to open payment screen", e);
					}
				}
			}

			public void setPosition(int position) {
				this.position = position;
			}

			@Override
			public void onClick(View v) {
				JoinPoint joinPoint = Factory.makeJP(onClickStaticPart, this, this, v);
				throttleClick(this, v, joinPoint, ClickFilterHook.aspectOf(), (ProceedingJoinPoint) joinPoint);
			}

			private MessagesListAdapter getAdapter()
			{
				return MessagesListAdapter.this;
			}
		}

		private class CommentOnClickListener implements View.OnClickListener
		{
			private static JoinPoint.StaticPart onClickStaticPart = null;

			int position = 0;

			static {
				initJoinPoint();
			}

			private static void initJoinPoint() {
				Factory factory = new Factory("OrderManageActivity.java", CommentOnClickListener.class);
				onClickStaticPart = factory.makeSJP("method-execution",
						factory.makeMethodSig("1", "onClick",
						"com.renvovan.mall.logic.shop.OrderManageActivity$MessagesListAdapter$CommentOnClickListener",
						"android.view.View", "v", "", "void"), 368);
			}

			private static final void openComment(CommentOnClickListener listener, View v, JoinPoint joinPoint)
			{
				// Reads the order through getItem and casts it to SO, unlike openPay, which
				// indexes listData directly.
				selectedOrder = (SO)listener.getAdapter().getItem(listener.position);

				Activity activity = listener.getAdapter().getActivity();
				// Started without a request code, so nothing from this screen returns to
				// onActivityResult.
				activity.startActivity(IntentFactory.createCommentIntent(activity, selectedOrder));
			}

			/** 防重复点击：距上次点击不足间隔时长时忽略本次点击 */
			private static final void throttleClick(CommentOnClickListener listener, View v, JoinPoint joinPoint,
					ClickFilterHook aspect, ProceedingJoinPoint proceedingJoinPoint) {
				long now = System.currentTimeMillis();
				// Same interval check as the pay listener, sharing its last-click time.
				if (now - ClickFilterHook.getLastClickTime() >= ClickFilterHook.getClickIntervalMs()) {
					ClickFilterHook.setLastClickTime(now);
					try {
						openComment(listener, v, proceedingJoinPoint);
					} catch (Throwable e) {
						Log.e("OrderManageActivity", "Failed to open comment screen", e);
					}
				}
			}

			public void setPosition(int position) {
				this.position = position;
			}

			@Override
			public void onClick(View v)
			{
				JoinPoint joinPoint = Factory.makeJP(onClickStaticPart, this, this, v);
				throttleClick(this, v, joinPoint, ClickFilterHook.aspectOf(), (ProceedingJoinPoint) joinPoint);
			}

			private MessagesListAdapter getAdapter()
			{
				return MessagesListAdapter.this;
			}
		}
	}

	/**
	 * 加载订单列表的异步任务.
	 */
	protected class LoadOrdersTask extends LoadingTask<String, Integer, DataFromServer>
	{
		/**
		 * 构造函数.
		 */
		public LoadOrdersTask()
		{
			super(OrderManageActivity.this, $$(R.string.common_mall_main_entrance_loading_data));
		}

		@Override
		protected DataFromServer doInBackground(String... params)
		{
			// Runs off the UI thread. The request carries the current user's uid as its only data,
			// and the DataFromServer reply from the configured HTTP service is returned for the
			// post-execute step.
			DataFromClient2 dfx = DataFromClient2.createWithVersion()
					.setProcessorId(8002)
					.setJobDispatchId(1)
					.setActionId(8)
					.setNewData(MallConfig.getInstance(OrderManageActivity.this).getConfig().getUserUid());

			return MallConfig.getInstance(OrderManageActivity.this).getConfig().getHttpService()
					.sendToServer(dfx);
		}

		@Override
		@SuppressWarnings("unchecked")
		protected void onPostExecuteImpl(Object pAO)
		{
			// The unchecked cast expects an ArrayList of SO; an object of any other type throws
			// ClassCastException here.
			ArrayList<SO> msgerArray = (ArrayList<SO>)pAO;
			// 数据刷新到UI
			adapter.setListData(msgerArray);
			// This triggers the override in MessagesListAdapter, which redraws the rows and also
			// switches between the list and the empty-orders layout.
			adapter.notifyDataSetChanged();
		}
	}
}
