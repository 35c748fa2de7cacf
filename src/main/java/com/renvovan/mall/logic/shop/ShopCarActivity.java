/*
 * Shows the shopping cart held in the local shop session as a list with quantity plus and minus
 * buttons, per-row delete, clear-all, a running total and a settle button. DetailListAdapter draws
 * the rows. Its notifyDataSetChanged refreshes the total and switches between the empty hint and
 * the goods layout. No server load happens for this screen: initViews builds and attaches the
 * adapter, initListeners wires back and settle, and onResume recomputes everything from the
 * session.
 */
package com.renvovan.mall.logic.shop;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selsatec.android.widget.ArrayListAdapter;
import com.selsatec.android.widget.DataLoadableActivity;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.mall.MallConfig;
import com.renvovan.mall.shop.dto.Device;
import com.renvovan.mall.shop.dto.SODetail;
import com.renvovan.rainbowchat.R;

import java.util.ArrayList;

import mallutil.BitmapUtils;
import mallutil.MallDataHelper;
import text.StringUtils;

/**
 * 此类描述的是：购物车界面。
 * 
 */
public class ShopCarActivity extends DataLoadableActivity
{
	/**
	 * 商品货币显示
	 */
	private TextView amountCurrencyView = null;

	/**
	 * 合计总额
	 */
	private TextView amountView = null;

	/**
	 * 结算按钮
	 */
	private Button settleButton = null;

	/**
	 * 购物车为空时显示的 提示布局
	 */
	private ViewGroup emptyView = null;
	/**
	 * 一键删除按钮
	 */
	private Button deleteButton = null;
	/**
	 * 购物车不为空时显示的“商品与结算”布局
	 */
	private ViewGroup goodsView = null;
	/**
	 * 返回 布局
	 */
	private View backView = null;

	private ListView listView;
	private DetailListAdapter adapter;

	/**
	 * Views are looked up before the adapter is attached and notified, because its
	 * notifyDataSetChanged uses deleteButton, emptyView, goodsView and amountView.
	 */
	@Override
	protected void initViews(Bundle arg0)
	{
		setContentView(R.layout.common_mall_shop_layout_shop_car);

		deleteButton = (Button) findViewById(R.id.common_mall_shopcar_delbtn);
		backView = findViewById(R.id.common_mall_shop_car_back);
		amountCurrencyView = (TextView) findViewById(R.id.common_mall_layout_shopcar_amountCurrentcyView);
		amountView = (TextView) findViewById(R.id.common_mall_layout_shopcar_amountView);
		settleButton = (Button) findViewById(R.id.common_mall_layout_shopcar_settlementBtn);
		listView = (ListView) findViewById(R.id.common_mall_layout_shopcar_listView);

		emptyView = (ViewGroup) findViewById(R.id.common_mall_shop_layout_shop_car_noGoodsLL);
		goodsView = (ViewGroup) findViewById(R.id.common_mall_shop_layout_shop_car_goodsLL);

		// Notifying right after attaching sets the total, the delete button and the empty or goods
		// layout from the session as soon as the screen is built.
		adapter = new DetailListAdapter(this);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();

		// 购物车数据已在本地，创建界面时无需加载数据
		this.setLoadDataOnCreate(false);

		amountCurrencyView.setText(BitmapUtils.currencyUnit);
		this.showAmount(MallConfig.getInstance(this).getConfig().getShopSession().getTotalAmount());
	}

	/**
	 * Only back and settle are wired here; the clear-all button gets its listener from the adapter
	 * whenever the cart has rows.
	 */
	@Override
	protected void initListeners()
	{
		// 返回键监听器
		backView.setOnClickListener(new ShopCarBackClickListener(this));
		// 结算按钮监听事件
		settleButton.setOnClickListener(new SettlementClickListener(this));
	}

	/**
	 * Adapter over the cart's SODetail rows. Device details for each row are found by device id,
	 * and the quantity and delete buttons act on the row index last bound to them.
	 */
	class DetailListAdapter extends ArrayListAdapter<SODetail>
	{
		protected int selectedIndex = -1;
		/**
		 * Index of the row whose quantity button was tapped last, written on each click.
		 */
		private int pendingIndex;

		/**
		 * One instance per plus or minus button, reused as the row view is recycled. Its delta is
		 * +1 or -1, and its position is rebound in getView.
		 */
		private class ChangeQuantityClickListener implements android.view.View.OnClickListener
		{
			private int position = 0;
			private int delta = 0;
			private EditText quantityEdit;

			public ChangeQuantityClickListener(EditText quantityEdit, int delta)
			{
				this.delta = delta;
				this.quantityEdit = quantityEdit;
			}

			public void setPosition(int position)
			{
				this.position = position;
			}

			// ★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★
			// 该方法中的任何click事件在本方法内都会被try-catch！（主要看异常发生时是否会导致应用crash）
			// ★★★ 代码中请尽量不要添加耗时逻辑处理！
			// ★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★
			@Override
			public void onClick(View v)
			{
				pendingIndex = position;
				// The new quantity is the number now in the row's edit box plus delta. For
				// example, "3" with -1 gives 2, which is stored as "2". "1" with -1 gives 0, which
				// is refused with an error toast and leaves the row unchanged.
				int quantity = StringUtils.getIntValue(quantityEdit.getText().toString()) + delta;
				if (quantity > 0)
				{
					this.getAdapter().listData.get(pendingIndex).setPurchase_quantity(String.valueOf(quantity));
					// Redraws the list and, through the override below, the total and the visible
					// layout.
					this.getAdapter().notifyDataSetChanged();
				}
				else
				{
					WidgetUtils.showToast(this.getAdapter().layoutInflater.getContext()
							, this.getAdapter().getShopCarActivity().$$(R.string.common_mall_shop_shop_car_good_list_count_validate)
							, WidgetUtils.ToastType.ERROR);
				}
			}

			private DetailListAdapter getAdapter()
			{
				return DetailListAdapter.this;
			}
		}

		/**
		 * Opens a confirm dialog for its row. The position field stays package-visible so
		 * DeleteConfirmListener can read it when the user confirms.
		 */
		class DeleteOnClickListener implements android.view.View.OnClickListener
		{
			int position = 0;

			private DeleteOnClickListener()
			{
			}

			public void setPosition(int position)
			{
				this.position = position;
			}

			// ★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★
			// 该方法中的任何click事件在本方法内都会被try-catch！（主要看异常发生时是否会导致应用crash）
			// ★★★ 代码中请尽量不要添加耗时逻辑处理！
			// ★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★
			@Override
			public void onClick(View v)
			{
				WidgetUtils.showConfirmDialog(this.getAdapter().layoutInflater.getContext(), ShopCarActivity.this.$$(R.string.common_mall_shop_shop_car_sure_delete)
						, new DeleteConfirmListener(this));
			}

			DetailListAdapter getAdapter()
			{
				return DetailListAdapter.this;
			}
		}

		public DetailListAdapter(Activity context)
		{
			super(context, R.layout.common_mall_shop_layout_shop_car_list_item);
		}

		@Override
		protected ArrayList<SODetail> createListData()
		{
			// Rows come from the goods list held in the shop session, not from a server query.
			return MallConfig.getInstance(this.context).getConfig().getShopSession().getGoodsList();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// A view is inflated only when none is offered for reuse, and its button listeners are
			// created once, together with it.
			boolean bInit = convertView == null;

			SODetail od = this.listData.get(position);

			if (bInit)
				convertView = layoutInflater.inflate(this.itemResId, null);

			ImageView goodPicView = (ImageView) convertView.findViewById(R.id.common_mall_shop_layout_shopcar_good_item_goodPicView);
			TextView goodNameView = (TextView) convertView.findViewById(R.id.common_mall_shop_layout_shopcar_good_item_goodNameView);
			TextView goodDescView = (TextView) convertView.findViewById(R.id.common_mall_shop_layout_shopcar_good_item_goodDescView);

			EditText quantityEdit = (EditText) convertView.findViewById(R.id.common_mall_shop_layout_shopcar_good_item_quantityEdit);
			TextView priceCurrencyView = (TextView) convertView
					.findViewById(R.id.common_mall_shop_layout_shopcar_good_item_priceCurrencyView);
			TextView priceView = (TextView) convertView.findViewById(R.id.common_mall_shop_layout_shopcar_good_item_priceView);
			TextView amountCurrencyView = (TextView) convertView
					.findViewById(R.id.common_mall_shop_layout_shopcar_good_item_amountCurrencyView);
			TextView amountView = (TextView) convertView.findViewById(R.id.common_mall_shop_layout_shopcar_good_item_amountView);

			TextView colorDescView = (TextView) convertView.findViewById(R.id.common_mall_shop_layout_shopcar_good_item_colorDescView);
			View quantityPlusBtn = convertView.findViewById(R.id.common_mall_shop_layout_shopcar_good_item_quantityPlusBtn);
			View quantityReduceBtn = convertView.findViewById(R.id.common_mall_shop_layout_shopcar_good_item_quantityReduceBtn);

			Button delButton = (Button) convertView.findViewById(R.id.common_mall_shop_layout_shopcar_good_item_delBtn);
			TextView forSexView = (TextView) convertView.findViewById(R.id.common_mall_shop_layout_shopcar_good_item_forSexView);

			// Listeners are kept in each button's tag, so a recycled row reuses them. After this
			// block every call sets their position to the row now shown, so the buttons act on
			// that row.
			if (bInit)
			{
				// 设置增加/减少监听器，传入数量编辑框以便点击时读取并修正商品数量
				ChangeQuantityClickListener changeQuantityClickListener = new ChangeQuantityClickListener(quantityEdit, 1);  // increment by 1
				quantityPlusBtn.setOnClickListener(changeQuantityClickListener);
				quantityPlusBtn.setTag(changeQuantityClickListener);
				changeQuantityClickListener = new ChangeQuantityClickListener(quantityEdit, -1);  // decrement by 1
				quantityReduceBtn.setOnClickListener(changeQuantityClickListener);
				quantityReduceBtn.setTag(changeQuantityClickListener);

				DeleteOnClickListener deleteOnClickListener = new DeleteOnClickListener();
				delButton.setOnClickListener(deleteOnClickListener);
				delButton.setTag(deleteOnClickListener);
			}

			// Name, picture, description and sex label come from the device matched by the row's
			// device id. Quantity, price, amount and color come from the row itself.
			Device d = MallConfig.getInstance(context).getConfig().getShopData().findDevice(od.getDevice_id());
			goodPicView.setImageResource(BitmapUtils.getDeviceImageRes(d.getDevice_short_name()));
			goodNameView.setText(d.getDevice_short_name());
			goodDescView.setText(d.getDevice_desc());

			quantityEdit.setText(od.getPurchase_quantity());
			priceCurrencyView.setText(BitmapUtils.currencyUnit);
			priceView.setText(od.getPurchase_price());
			amountCurrencyView.setText(BitmapUtils.currencyUnit);
			amountView.setText(od.getPurchase_amount());

			colorDescView.setText(od.getColor_desc());
			forSexView.setText("" + MallDataHelper.getForSexProvider(ShopCarActivity.this).getName(d.getFor_sex()));

			((ChangeQuantityClickListener) quantityReduceBtn.getTag()).setPosition(position);

			((ChangeQuantityClickListener) quantityPlusBtn.getTag()).setPosition(position);

			((DeleteOnClickListener) delButton.getTag()).setPosition(position);

			return convertView;
		}

		/**
		 * 此method中添加了对购物数据为空时的处理逻辑。
		 */
		@Override
		public void notifyDataSetChanged()
		{
			// The base refresh runs first so the list redraws. Then the total is read again from
			// the session, and the visible layout is chosen by row count.
			super.notifyDataSetChanged();

			ShopCarActivity.this.showAmount(MallConfig.getInstance(context).getConfig().getShopSession().getTotalAmount());

			if (this.getCount() > 0)
			{
				deleteButton.setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.GONE);
				goodsView.setVisibility(View.VISIBLE);
				// A new clear-all listener is attached on each refresh while the cart has rows;
				// when the cart is empty the button is hidden instead.
				deleteButton.setOnClickListener(new ClearAllClickListener(this));

			}
			else
			{
				deleteButton.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
				goodsView.setVisibility(View.GONE);

			}
		}

		/**
		 * Lets the top-level listeners reach the activity, for example to fetch strings through
		 * $$.
		 */
		final ShopCarActivity getShopCarActivity()
		{
			return ShopCarActivity.this;
		}
	}

	protected void showAmount(double amount)
	{
		// Shows the plain double text with no rounding or currency formatting; for example 12.5
		// shows as "12.5" and 12 as "12.0". The currency unit sits in a separate view.
		amountView.setText(String.valueOf(amount));
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Recomputes the rows, the total and the layouts from the session each time the screen
		// returns to the front.
		this.adapter.notifyDataSetChanged();
	}

	@Override
	protected DataFromServer queryData(String... params)
	{
		// No server query is made, since loading on create is turned off in initViews, and
		// refreshToView below has nothing to apply.
		return null;
	}

	@Override
	protected void refreshToView(Object cr)
	{
	}
}
