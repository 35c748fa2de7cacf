/*
 * Shows one order's summary, consignee data and item rows, and lets the user open a comment screen
 * for an item when the order's status is "3" and that item is not yet evaluated.
 * initDataFromIntent reads the order from the intent, and both initViews (for the header fields)
 * and queryData (for the item request) read it, so it must be set before either runs. queryData
 * sends the order id to the server, and refreshToView puts the returned item list into
 * DetailListAdapter. A comment button click stores the row in selectedDetail and selectedPosition,
 * and onActivityResult uses that position to flag the item as commented and redraw the list.
 */
package com.renvovan.mall.logic.shop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.util.AppLog;

import com.selsatec.android.widget.ArrayListAdapter;
import com.selsatec.android.widget.DataLoadableActivity;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.mall.MallConfig;
import com.renvovan.mall.shop.dto.SO;
import com.renvovan.mall.shop.dto.SODetail;
import com.renvovan.rainbowchat.ClickFilterHook;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.network.http.DataFromClient2;

import mallutil.BitmapUtils;
import mallutil.IntentFactory;
import mallutil.MallDataHelper;

import java.text.MessageFormat;
import java.util.ArrayList;

public class OrderConfirmDetailActivity extends DataLoadableActivity
{
	/** 待查看更多信息的订单SO对象引用 */
	private SO order = null;
	/** 在订单详览< ListView >中正被点击的“商品订单详情”对象引用 */
	private SODetail selectedDetail = null;

	private TextView orderIdView = null;
	private TextView sumView = null;
	private TextView statusView = null;
	private TextView currencyView = null;
	private TextView totalView = null;
	private TextView addressView = null;
	private TextView consigneeNameView = null;
	private TextView createTimeView = null;
	private TextView transferInfoView = null;
	private ListView listView = null;

	/**
	 * Gets no rows in initViews; its rows are the server list from refreshToView, and after a
	 * comment result they are replaced with order.getSoDetails().
	 */
	private DetailListAdapter adapter = null;
	/** 在订单详览< ListView >中正被点击的对象位置（用于“商品评论窗口”关闭后订单列表中的UI数据刷新）*/
	private int selectedPosition = 0;

	/**
	 * 遍历订单中的所有商品订单详情，累加采购数量，
	 * 得到本次订单的商品总数量，并返回给主调用.
	 *
	 * @return 本次订单的商品总数量
	 * @see #initViews(Bundle)
	 */
	private int getTotalQuantity()
	{
		// Sums each detail's purchase quantity string, so details with "2" and "3" give 5; a null
		// order gives 0.
		int result = 0;
		if(order!=null)
		{
			for (SODetail sod : order.getSoDetails())
			{
				// A quantity that is not a decimal integer makes Integer.parseInt throw
				// NumberFormatException, and nothing here catches it.
				result += Integer.parseInt(sod.getPurchase_quantity());
			}
		}
		return result;
	}

	/** {@inheritDoc} */
	@Override
	protected void initDataFromIntent()
	{
		// initViews, queryData and the adapter dereference this order without null checks, so the
		// intent must carry one.
		order = IntentFactory.getOrder(this.getIntent());
	}

	/** {@inheritDoc} */
	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		this.customeTitleBarResId = R.id.common_mall_shop_layout_order_confirm_detail_titleBar;
		this.setContentView(R.layout.common_mall_shop_layout_order_confirm_detail);

		orderIdView = (TextView)findViewById(R.id.common_mall_shop_layout_order_confirm_detail_order_id);
		sumView = (TextView)findViewById(R.id.common_mall_shop_layout_order_confirm_detail_sum);
		statusView = (TextView)findViewById(R.id.common_mall_shop_layout_order_confirm_detail_status);
		currencyView = (TextView)findViewById(R.id.common_mall_shop_layout_order_confirm_detail_currency);
		totalView = (TextView)findViewById(R.id.common_mall_shop_layout_order_confirm_detail_total);
		addressView = (TextView)findViewById(R.id.common_mall_shop_order_confirm_detail_consignee_address);
		consigneeNameView = (TextView)findViewById(R.id.common_mall_shop_order_confirm_detail_consignee_name);
		createTimeView = (TextView)findViewById(R.id.common_mall_shop_order_confirm_detail_create_time);
		transferInfoView = (TextView)findViewById(R.id.common_mall_shop_order_confirm_detail_transfer_info);

		listView = (ListView)findViewById(R.id.common_mall_shop_layout_order_confirm_detail_listview);
		// No list data is passed here; rows are set later by refreshToView or onActivityResult.
		adapter = new DetailListAdapter(OrderConfirmDetailActivity.this);
		listView.setAdapter(adapter);

		// 根据Item项目高度，计算ListView的显示总高度
		BitmapUtils.setListViewHeight(listView);

		this.setTitle(R.string.common_mall_shop_order_confirm_detail_title);

		//----------------------------------------------
		// 基础信息
		orderIdView.setText(order.getOrder_id());
		// 总共xx件商品
		sumView.setText(MessageFormat.format(
				$$(R.string.common_mall_shop_order_confirm_detail_sum),
				getTotalQuantity()
		));
		// String.valueOf turns a null name from the provider into the text "null" rather than
		// failing.
		statusView.setText(String.valueOf(MallDataHelper.getOrderStatusProvider(this).getName(order.getOrder_status())));
		currencyView.setText(String.valueOf(MallDataHelper.getCurrencyProvider().getName(order.getOrder_currency())));
		totalView.setText(order.getOrder_total());

		//----------------------------------------------
		// 收货人信息
		addressView.setText(order.getSoConsigneeInfo().getAddr_of_consignee());
		consigneeNameView.setText(order.getSoConsigneeInfo().getConsignee_name());
		// 创建时间
		createTimeView.setText(order.getCreate_time());
		// 运贷方式
		transferInfoView.setText(order.getTransfer_id().equals("1")?"UPS":"Unknow Transfer");
	}

	/**
	 * {@inheritDoc}
	 *
	 * 接收发表评论后页面反馈的处理：将当前商品标识为已评论，刷新订单详览< ListView >，
	 * 并给出结果提示信息。
	 *
	 * @see android.app.Activity#onActivityResult(int, int, Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// 999 is the request code that CommentOnClickListener passes to startActivityForResult; a
		// cancelled comment or any other result leaves the list unchanged.
		if(requestCode == 999 && resultCode == RESULT_OK)
		{
			// selectedPosition is an adapter row index, so the flag below lands on the right item
			// only while order.getSoDetails() lists items in the same order as the adapter's rows.
			AppLog.logVerbose("OrderConfirmDetailActivity", "============BACK");

			// 当前评论数据修改（标识为已评论）
			order.getSoDetails().get(selectedPosition).setIs_evaluate("1");

			// 更新UI界面
			adapter.setListData(order.getSoDetails());
			// setListData installs the order's list, and this redraw makes getView recompute each
			// row's button visibility from the updated detail.
			adapter.notifyDataSetChanged();

			// 给出提示信息
			Toast.makeText(OrderConfirmDetailActivity.this,
					R.string.common_mall_shop_order_confirm_detail_comment_success,
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 查询并返回当前订单的商品详情数据.
	 *
	 * @param callingParams 调用的参数（数据加载任务工作线程在发起ASync调用时需要的参数）
	 * @return 服务端返回的数据
	 */
	@Override
	protected DataFromServer queryData(String... callingParams)
	{
		// Runs on the loader's worker thread; the order id is the only payload, and the processor,
		// job-dispatch and action ids are fixed.
		return MallConfig.getInstance(this)
				.getConfig().getHttpService().sendRequest(DataFromClient2
						.createWithVersion()
						.setProcessorId(8002)
						.setJobDispatchId(1).setActionId(22)
						.setNewData(this.order.getOrder_id())
				);
	}

	/**
	 * 将异步加载的订单商品详情结果数据填充到界面中。
	 *
	 * @param data 新加载的数据
	 * @see #queryData(String...)
	 */
	@Override
	protected void refreshToView(Object data)
	{
		// The cast is unchecked: a result that is not an ArrayList throws ClassCastException here,
		// while wrong element types only fail later when getView reads a row.
		ArrayList<SODetail> listData = (ArrayList<SODetail>)data;
		adapter.setListData(listData);
		adapter.notifyDataSetChanged();
		// Measured again after the data changes, so the height computed from item heights matches
		// the new row count.
		BitmapUtils.setListViewHeight(listView);
	}

	/** {@inheritDoc} */
	@Override
	protected void initListeners()
	{

	}

	/** 
	 * 当前订单详情ListView的数据适配器.
	 *
	 */
	private class DetailListAdapter extends ArrayListAdapter<SODetail>
	{
		protected int position = -1;

		public DetailListAdapter(Activity context)
		{
			super(context, R.layout.common_mall_shop_layout_order_confirm_detail_list_item);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			boolean ifNeed2Create = (convertView == null);

			SODetail o = listData.get(position);
			if(ifNeed2Create)
			{
				convertView = layoutInflater.inflate(itemResId, null);
			}

			final TextView productNameView = (TextView) convertView
					.findViewById(R.id.common_mall_shop_order_confirm_comment_product_name);
			final TextView goodCurrencyView = (TextView) convertView
					.findViewById(R.id.common_mall_shop_order_confirm_comment_good_currency);
			final TextView goodPriceView = (TextView) convertView
					.findViewById(R.id.common_mall_shop_order_confirm_comment_good_price);
			final TextView purchaseCountView = (TextView) convertView
					.findViewById(R.id.common_mall_shop_order_confirm_comment_count);
			final Button toCommentBtn = (Button) convertView
					.findViewById(R.id.common_mall_shop_order_confirm_detail_to_comment);

			// Only a freshly inflated button gets a listener, which is also stored as its tag; a
			// recycled view keeps its listener, and the tag lookup below retrieves it.
			if(ifNeed2Create)
			{
				CommentOnClickListener toCommentOnClickListener = new CommentOnClickListener();
				toCommentBtn.setOnClickListener(toCommentOnClickListener);
				toCommentBtn.setTag(toCommentOnClickListener);
			}

			// 商品名称（此处为设备ID）
			productNameView.setText(o.getDevice_id());
			// 货币
			goodCurrencyView.setText(String.valueOf(MallDataHelper.getCurrencyProvider().getName(order.getOrder_currency())));
			// 商品价格
			goodPriceView.setText(o.getPurchase_price());
			// 商品订单数量并格式化成显示字符串
			purchaseCountView.setText(MessageFormat.format(
					$$(R.string.common_mall_shop_order_confirm_comment_count),
					o.getPurchase_quantity()
			));

			// 订单状态为"3"且该商品尚未评论时，显示立即评论按钮
			if("3".equals(order.getOrder_status()) && !o.isEvaludated())
			{
				toCommentBtn.setVisibility(View.VISIBLE);
			}
			else
			{
				toCommentBtn.setVisibility(View.GONE);
			}

			CommentOnClickListener commentListener = (CommentOnClickListener)toCommentBtn.getTag();
			// Updated on every bind so that a recycled row's button opens the detail that row
			// currently shows, not the one it was created for.
			commentListener.setPosition(position);

			return convertView;
		}

		/**
		 * “评论”单击事件处理.
		 *
		 */
		private class CommentOnClickListener implements View.OnClickListener
		{
			int position = 0;

			@Override
			public void onClick(View v)
			{
				// 忽略距上次点击过近的重复点击
				long currentTimeMillis = System.currentTimeMillis();
				// ClickFilterHook keeps one last-click time shared by every listener that calls
				// it; with an interval of 500 ms and a last click at 10000, a click at 10300 is
				// dropped and one at 10500 passes.
				if(currentTimeMillis - ClickFilterHook.getLastClickTime() >= ClickFilterHook.getClickInterval())
				{
					ClickFilterHook.setLastClickTime(currentTimeMillis);
					// Any Throwable from looking up the item or starting the comment screen is
					// dropped, and the current screen stays as it was.
					try
					{
						// 记录被点击的商品订单详情及其位置
						DetailListAdapter dla = CommentOnClickListener.this.getOuterAdapter();
						dla.getOuterActivity().selectedDetail = (SODetail) dla.getItem(position);
						dla.getOuterActivity().selectedPosition = position;
						// 导航到《商品评论》页面
						OrderConfirmDetailActivity oa = getOuterAdapter().getOuterActivity();
						// Request code 999 is what onActivityResult checks before it flags the
						// item.
						oa.startActivityForResult(IntentFactory.createCommentIntent(oa, oa.selectedDetail)
								, 999);
					}
					catch (Throwable e)
					{
					}
				}
			}

			public void setPosition(int position)
			{
				this.position = position;
			}

			/** 获得本“评论”单击事件处理类的外部类实例（for inner class）. */
			private DetailListAdapter getOuterAdapter()
			{
				return DetailListAdapter.this;
			}
		}

		/** 为能在内部类中获得本Activity引用，定义此方法. */
		final OrderConfirmDetailActivity getOuterActivity()
		{
			return OrderConfirmDetailActivity.this;
		}
	}
}
