/*
 * Lists the shop session's goods on the order confirmation screen and lets the user change
 * quantities or delete rows. DetailListAdapter takes its data from the session goods list through
 * createListData. It binds each row from that data plus the device looked up in the shop data.
 * Quantity and delete clicks edit the adapter's data. Every notifyDataSetChanged reports the
 * session's total amount to the subclass through onTotalPriceChanged. That hook is first called
 * from this constructor, before any subclass constructor body has run.
 */
package com.renvovan.mall.logic.shop;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selsatec.android.widget.ActionListener;
import com.selsatec.android.widget.ArrayListAdapter;
import com.selsatec.android.widget.WidgetUtils;
import com.renvovan.mall.MallConfig;
import com.renvovan.mall.shop.dto.Device;
import com.renvovan.mall.shop.dto.SODetail;
import com.renvovan.rainbowchat.ClickFilterHook;
import com.renvovan.rainbowchat.R;

import java.util.ArrayList;
import java.util.List;

import mallutil.BitmapUtils;
import text.StringUtils;

/**
 * 订单确认界面中的“商品清单”相关信息的管理(桂蛊)类。
 */
public abstract class OrderConfirmGoodsListWrapper
{
	/**
	 * Also read by the nested click listeners through getWrapper() for strings and context.
	 */
	private Activity activity = null;

	private ListView goodsListView;
	private DetailListAdapter adapter;
	
	public OrderConfirmGoodsListWrapper(Activity activity)
	{
		this.activity = activity;
		initViews();
		initListeners();
		// Reports the session total once at construction, so the subclass starts with a price
		// before any row changes.
		this.onTotalPriceChanged(MallConfig.getInstance(activity).getConfig().getShopSession().getTotalAmount());
		initData();
	}

	private void initViews()
	{
		this.goodsListView = (ListView) this.activity
				.findViewById(R.id.common_mall_shop_layout_order_confirm_goods_listView);
		adapter = new DetailListAdapter(this.activity);
		this.goodsListView.setAdapter(adapter);
	}

	/**
	 * Reads the session total live rather than summing the list rows here.
	 */
	public double getTotalPrice()
	{
		return MallConfig.getInstance(this.activity).getConfig().getShopSession().getTotalAmount();
	}

	public List<SODetail> getGoodsList()
	{
		return this.adapter.getListData();
	}

	public boolean hasGoods()
	{
		// False for an empty list.
		return getGoodsList().size() > 0;
	}

	private void initListeners()
	{
	}

	private void initData()
	{
	}

	/**
	 * Receives the session total at construction and after each adapter data change.
	 */
	protected abstract void onTotalPriceChanged(double newTotalPrice);

	private class DetailListAdapter extends ArrayListAdapter<SODetail>
	{
		protected int selectedPosition = ListView.INVALID_POSITION;
		/**
		 * Set by a quantity click to the row being changed, just before that row's quantity is
		 * updated.
		 */
		private int currentPosition;

		public DetailListAdapter(Activity context)
		{
			super(context, R.layout.common_mall_shop_layout_order_confirm_good_list_item);
		}

		@Override
		protected ArrayList<SODetail> createListData()
		{
			return MallConfig.getInstance(activity).getConfig().getShopSession().getGoodsList();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Rows are recycled: listeners are created only for freshly inflated rows and kept in
			// the button tags. Every bind, recycled or new, re-points them to the current
			// position.
			boolean isNewView = (convertView == null);

			SODetail so = listData.get(position);

			View container = convertView;
			if (isNewView)
				container = layoutInflater.inflate(this.itemResId, null);

			ImageView goodPicView = (ImageView) container
					.findViewById(R.id.common_mall_shop_layout_order_confirm_good_item_goodPicView);
			TextView goodNameView = (TextView) container
					.findViewById(R.id.common_mall_shop_layout_order_confirm_good_item_goodNameView);
			TextView forSexView = (TextView) container
					.findViewById(R.id.common_mall_shop_layout_order_confirm_good_item_forSexView);
			TextView goodDescView = (TextView) container
					.findViewById(R.id.common_mall_shop_layout_order_confirm_good_item_goodDescView);
			EditText quantityEdit = (EditText) container
					.findViewById(R.id.common_mall_shop_layout_order_confirm_good_item_quantityEdit);
			TextView goodPriceCurrencyView = (TextView) container
					.findViewById(R.id.common_mall_shop_layout_order_confirm_good_item_goodPriceCurrencyView);
			TextView goodPriceView = (TextView) container
					.findViewById(R.id.common_mall_shop_layout_order_confirm_good_item_goodPriceView);
			TextView goodColorDescView = (TextView) container
					.findViewById(R.id.common_mall_shop_layout_order_confirm_good_item_goodColorDescView);
			View quantityPlusBtn = container
					.findViewById(R.id.common_mall_shop_layout_order_confirm_good_item_quantityPlusBtn);
			View quantityReduceBtn = container
					.findViewById(R.id.common_mall_shop_layout_order_confirm_good_item_quantityReduceBtn);
			Button delBtn = (Button) container
					.findViewById(R.id.common_mall_shop_layout_order_confirm_good_item_delBtn);

			if (isNewView)
			{
				// Stored as the tag so a recycled row can retrieve this same listener and update
				// its position.
				ChangeQuantityClickListener gciil = new ChangeQuantityClickListener(quantityEdit, 1);
				quantityPlusBtn.setOnClickListener(gciil);
				quantityPlusBtn.setTag(gciil);

				gciil = new ChangeQuantityClickListener(quantityEdit, -1);
				quantityReduceBtn.setOnClickListener(gciil);
				quantityReduceBtn.setTag(gciil);

				DeleteOnClickListener gdcl = new DeleteOnClickListener();
				delBtn.setOnClickListener(gdcl);
				delBtn.setTag(gdcl);
			}

			// The device, found by the row's device id, supplies the picture, name, sex label and
			// description.
			Device d = MallConfig.getInstance(activity).getConfig().getShopData().findDevice(so.getDevice_id());
			goodPicView.setImageResource(BitmapUtils.getDevicePicResId(d.getDevice_short_name()));
			goodNameView.setText(d.getDevice_short_name());
			// For_sex "1" selects the male label; any other value shows the female label.
			forSexView.setText((d.getFor_sex().equals("1") ? R.string.common_general_male
					: R.string.common_general_female));
			goodDescView.setText((d.getDevice_desc()));
			// Quantity and price are kept as strings on SODetail and shown as-is.
			quantityEdit.setText((so.getPurchase_quantity()));
			goodPriceCurrencyView.setText(BitmapUtils.CURRENCY_SYMBOL);
			goodPriceView.setText(so.getPurchase_price());
			goodColorDescView.setText(so.getColor_desc());

			((ChangeQuantityClickListener) quantityReduceBtn.getTag()).setPosition(position);
			((ChangeQuantityClickListener) quantityPlusBtn.getTag()).setPosition(position);
			((DeleteOnClickListener) delBtn.getTag()).setPosition(position);

			return container;
		}

		@Override
		public void notifyDataSetChanged()
		{
			// Rebinds rows first, then reports the session total and reruns initData.
			super.notifyDataSetChanged();

			onTotalPriceChanged(MallConfig.getInstance(activity).getConfig().getShopSession().getTotalAmount());
			initData();
		}

		class DeleteOnClickListener implements View.OnClickListener
		{
			/**
			 * Updated from getView on every bind, so it names the row this button currently shows.
			 */
			int position = 0;

			private DeleteOnClickListener()
			{
			}

			public void setPosition(int position)
			{
				this.position = position;
			}

			@Override
			public void onClick(View v)
			{
				long currTime = System.currentTimeMillis();
				// 过滤掉间隔过短的重复点击
				if ((currTime - ClickFilterHook.getLastClickTime()) >= ClickFilterHook.getClickIntervalMs())
				{
					ClickFilterHook.setLastClickTime(currTime);
					try
					{
						// Removal happens only after the user confirms; the stored position is
						// read when the confirm action runs.
						WidgetUtils.showConfirmDialog(layoutInflater.getContext(),
								getWrapper().activity.getString(R.string.common_mall_shop_shop_car_sure_delete),
								new ActionListener()
								{
									@Override
									public void actionPerformed(Object anObject)
									{
										getAdapter().removeItem(position);
									}
								});
					}
					catch (Throwable e)
					{
						// A failure is logged and the click has no other effect.
						Log.e("OrderConfirmGoodsList", "Failed to show delete confirmation dialog.", e);
					}
				}
			}

			private DetailListAdapter getAdapter()
			{
				return DetailListAdapter.this;
			}
		}

		private class ChangeQuantityClickListener implements View.OnClickListener
		{
			/**
			 * Bound once at inflation; a recycled row keeps the same EditText, so it always
			 * belongs to this row view.
			 */
			private EditText quantityEdit;
			private int position = 0;
			/**
			 * +1 for the plus button, -1 for the reduce button.
			 */
			private int delta = 0;

			public ChangeQuantityClickListener(EditText quantityEdit, int delta)
			{
				this.delta = delta;
				this.quantityEdit = quantityEdit;
			}

			public void setPosition(int position)
			{
				this.position = position;
			}

			@Override
			public void onClick(View v)
			{
				long currTime = System.currentTimeMillis();
				// 过滤掉间隔过短的重复点击
				if ((currTime - ClickFilterHook.getLastClickTime()) >= ClickFilterHook.getClickIntervalMs())
				{
					ClickFilterHook.setLastClickTime(currTime);
					try
					{
						getAdapter().currentPosition = position;
						// Starts from the displayed text, not the data. For example, "3" with -1
						// gives 2, which is stored. "1" with -1 gives 0, which shows the error
						// toast and leaves the data as it was.
						int newCount = StringUtils.toInt(quantityEdit.getText().toString()) + delta;
						if (newCount > 0)
						{
							getAdapter().listData.get(getAdapter().currentPosition)
									.setPurchase_quantity(String.valueOf(newCount));

							// Rebinds rows so the field shows the new quantity, and triggers the
							// total report.
							getAdapter().notifyDataSetChanged();
						}
						else
						{
							WidgetUtils.showToast(getAdapter().layoutInflater.getContext(),
									getAdapter().getWrapper().activity
											.getString(R.string.common_mall_shop_order_confirm_good_list_count_validate),
									WidgetUtils.ToastType.ERROR);
						}
					}
					catch (Throwable e)
					{
						Log.e("OrderConfirmGoodsList", "Failed to change goods quantity.", e);
					}
				}
			}

			private DetailListAdapter getAdapter()
			{
				return DetailListAdapter.this;
			}
		}

		/**
		 * Gives the nested listeners access to the outer wrapper and its activity.
		 */
		final OrderConfirmGoodsListWrapper getWrapper()
		{
			return OrderConfirmGoodsListWrapper.this;
		}
	}
}
