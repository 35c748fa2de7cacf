/*
 * Shows one product taken from the intent: its name, price, struck-through reference price, sale
 * and basic info lists, a color grid loaded from the server, and a picture gallery for the chosen
 * color. initDataFromIntent must run before initViews, which reads the Device and the parsed info
 * lists, and initViews must run before initListeners, which uses the buttons it finds.
 * ColorSelector, built at the end of initViews, starts ColorLoadTask, and when colors arrive the
 * first one is selected and its pictures fill the gallery. The button listeners call back into
 * addToCart and checkColorSelected and share the static cartCount, which onResume reloads.
 */
package com.renvovan.mall.logic.shop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.selsatec.android.ServerResultUtils;
import com.selsatec.android.widget.ArrayListAdapter;
import com.selsatec.android.widget.AsyncBitmapLoader;
import com.selsatec.android.widget.DataLoadableActivity;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.mall.MallConfig;
import com.renvovan.mall.shop.dto.Color;
import com.renvovan.mall.shop.dto.Device;
import com.renvovan.mall.shop.dto.Pic;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.network.http.DataFromClient2;
import logging.Logger2;
import mallutil.BitmapUtils;
import mallutil.IntentExtras;
import mallutil.MallDataHelper;
import text.StringUtils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoodDetailActivity extends DataLoadableActivity
{
	// 用于调试目的的TAG
	private final static String TAG = GoodDetailActivity.class.getSimpleName();

	/** 商品名称显示view */
	private TextView goodNameView = null;
	/** 价格显示view */
	private TextView goodPriceView = null;
	/** 价格可能的币种显示view  */
	private TextView currencyTypeView = null;
	/** 参考价格显示view*/
	private TextView refPriceView = null;

	/** 销售详情ListView */
	private ListView saleInfoList = null;
	/** 基本详情ListView */
	private ListView basicInfoList = null;
	
	/** 商品可选颜色列表 */
	private List<Color> colorList = new ArrayList<Color>();
	/** 颜色选择及商品图片显示的逻辑处理对象 */
	private ColorSelector colorSelector = null;

	/**
	 * Rows for the two info lists, each a map with the single key SHOW_TEXT, built by
	 * parseInfoList.
	 */
	private List<Map<String, Object>> saleInfoData = null;
	private List<Map<String, Object>> basicInfoData = null;
	
	/** 下单购买按钮 */
	private Button purchaseBtn = null;
	/** 加入购物车按钮 */
	private Button addToCartBtn = null;
	/** 打开购物车按钮 */
	private Button shopCarBtn = null;
	/** 购物车中商品件数 */
	TextView shopCarCountView = null;
	private TextView titleView = null;
	private View backView = null;
	
	/** 购物车中商品件数（1表示有1件，以此类推）*/
	static int cartCount = 0;
	
	/** 上个界面传过来的商品详细信息实例 */
	Device device = null;
	
	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		this.setContentView(R.layout.common_mall_shop_layout_good_detail);

		this.goodNameView = (TextView)this.findViewById(R.id.common_mall_shop_layout_good_detail_goodNameView);
		this.goodPriceView = (TextView)this.findViewById(R.id.common_mall_shop_layout_good_detail_goodPriceView);
		this.currencyTypeView = (TextView)this.findViewById(R.id.common_mall_shop_layout_good_detail_goodCurrencyTypeView);
		this.refPriceView = (TextView)this.findViewById(R.id.common_mall_shop_layout_good_detail_refPriceView);
		this.purchaseBtn = (Button)this.findViewById(R.id.common_mall_shop_layout_good_detail_purchaseBtn);
		this.addToCartBtn = (Button)this.findViewById(R.id.common_mall_shop_layout_good_detail_addToShopcarBtn);
		this.shopCarBtn = (Button)this.findViewById(R.id.common_mall_shop_layout_good_detail_shopcar);
		this.shopCarCountView = (TextView)this.findViewById(R.id.common_mall_shop_layout_good_detail_shopcar_count);
		this.titleView = (TextView)this.findViewById(R.id.common_mall_shop_layout_good_detail_title);
		this.backView = this.findViewById(R.id.common_mall_shop_layout_good_detail_back);
		this.saleInfoList = (ListView)this.findViewById(R.id.common_mall_shop_good_detail_sale_info_listView);
		this.basicInfoList = (ListView)this.findViewById(R.id.common_mall_shop_good_detail_basic_info_listView);
		
		// Both lists are disabled so their rows are for display only and do not react to taps.
		this.basicInfoList.setEnabled(false);
		this.saleInfoList.setEnabled(false);
		
		this.saleInfoList.setAdapter(new SimpleAdapter(this, 
									this.saleInfoData, 
									R.layout.common_mall_shop_good_detail_sale_info_list_item,
									new String[]{"SHOW_TEXT"},
									new int[]{
											  R.id.common_mall_shop_good_detail_sale_info_item_text
											 }));
		
		this.basicInfoList.setAdapter(new SimpleAdapter(this, 
									this.basicInfoData, 
									R.layout.common_mall_shop_good_detail_basic_info_list_item,
									new String[]{"SHOW_TEXT"},
									new int[]{
											  R.id.common_mall_shop_good_detail_basic_info_item_text
											 }));
		
		BitmapUtils.fixListViewHeight(this.basicInfoList);
		BitmapUtils.fixListViewHeight(this.saleInfoList);
		
		String title = this.$$(R.string.common_mall_shop_good_detail_title1);
		String titleDef = this.$$(R.string.common_mall_shop_good_detail_title2);
		// With a Device, title1 is a MessageFormat pattern filled with the short name; without
		// one, title2 is shown as it is.
		this.titleView.setText(this.device != null ? MessageFormat.format(title, this.device.getDevice_short_name()) : titleDef);
		
		// Load-on-create is turned off in the base class; the fields are filled by the direct
		// refreshToView call with the intent's Device, and queryData returns null.
		this.setLoadDataOnCreate(false);
		this.refreshToView(this.device);
		
		// Built last because its constructor finds the gallery and grid views and starts the color
		// load with the device's id.
		this.colorSelector = new ColorSelector();
	}
	
	@Override
	protected void initDataFromIntent()
	{
		// The parsed lists must exist before initViews hands them to the SimpleAdapters.
		this.device = IntentExtras.getDeviceFromIntent(this.getIntent());
		
		// 解析商品销售信息
		this.saleInfoData = this.parseInfoList(this.device.getDevice_sale_info());
		// 解析商品基本信息
		this.basicInfoData = this.parseInfoList(this.device.getDevice_basic_info());
	}
	
	@Override
	protected void initListeners()
	{
		// 立即购买按钮点击监听
		purchaseBtn.setOnClickListener(new PurchaseClickListener(this));
		
		addToCartBtn.setOnClickListener(new AddToCartClickListener(this));
		
		shopCarBtn.setOnClickListener(new ShopCarClickListener(this));
		
		backView.setOnClickListener(new BackClickListener(this));
	}
	
	/**
	 * 当前view显示时的回调方法。
	 */
	@Override
	protected void onResume()
	{
		// Reloaded from the shop session on every resume, so changes made on the cart or order
		// pages replace the count bumped locally by the add-to-cart button.
		GoodDetailActivity.cartCount = MallConfig.getInstance(this).getConfig().getShopSession().getTotalQuantity();
		// An empty cart hides the badge entirely instead of showing 0.
		if(GoodDetailActivity.cartCount == 0)
		{
			this.shopCarCountView.setVisibility(View.GONE);
		}
		else
		{
			this.shopCarCountView.setVisibility(View.VISIBLE);
			this.shopCarCountView.setText(GoodDetailActivity.cartCount+"");
		}
		super.onResume();
	}

	@Override
	protected void refreshToView(Object dataObject)
	{
		// Anything other than a Device only logs and shows a warning toast with the received
		// value; the views keep their previous text.
		if(dataObject == null || !(dataObject instanceof Device))
		{
			Logger2.error(TAG, "dateToView="+dataObject);
			WidgetUtils.showToast(this, "dateToView="+dataObject, WidgetUtils.ToastType.WARN);
		}
		else
		{
			Device device = (Device)dataObject;
			this.goodNameView.setText(device.getDevice_short_name());
			this.goodPriceView.setText(device.getSale_price());
			this.currencyTypeView.setText(""+MallDataHelper.getCurrencyProvider().getName(device.getSale_currency_type()));
			// The currency name is put in front of the reference price, so a name "X" and a price
			// "99" display as "X99".
			this.refPriceView.setText(String.valueOf(this.currencyTypeView.getText() + device.getReference_price()));
			// setFlags replaces all paint flags, so anti-aliasing is listed together with the
			// strike-through to keep it.
			this.refPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		}
	}
	
	@Override
	protected DataFromServer queryData(String... params)
	{
		return null;
	}
	
	/**
	 * 把当前商品按所选颜色加入购物车.
	 */
	final int addToCart(int num)
	{
		// Precondition: a color must be selected, which both callers check with checkColorSelected
		// first; the device id, color id, color description and count go to the shop session, and
		// its returned int is passed back unchanged.
		int total = MallConfig.getInstance(GoodDetailActivity.this).getConfig().getShopSession().addOrUpdateGoods(this, device.getDevice_id()
				, this.colorSelector.getSelectedColor().getColor_id()
				, this.colorSelector.getSelectedColor().getColor_desc()
				, num);
		return total;
	}
	
	/**
	 * 检查用户是否已从颜色列表中选择了某种颜色.
	 */
	final boolean checkColorSelected()
	{
		// selectedColor stays null until the color list has loaded at least one color, so this
		// prompt also appears while the load is still running.
		if(this.colorSelector.getSelectedColor() == null)
		{
			WidgetUtils.showToast(this, this.$$(R.string.common_mall_shop_good_detail_select_color_toast), WidgetUtils.ToastType.INFO);
		
			return false;
		}
		else
			return true;
	}

	/**
	 * ListView的item解析方法.
	 */
	private List<Map<String, Object>> parseInfoList(String infoStr)
	{
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		
		if(!StringUtils.isBlank(infoStr))
		{
			// The regex [||] is a character class holding only '|', so each single bar splits:
			// "A||B" gives "A", "", "B", and the empty piece is skipped below.
			String[] infoItemsStr = infoStr.split("[||]");
			for(String displayText : infoItemsStr)
			{
				if(!StringUtils.isBlank(displayText))
				{
					Map<String, Object> map = new HashMap<String, Object>();
					// Each row gets a bullet and a space, so "A" becomes "· A".
					map.put("SHOW_TEXT", "·"+" "+displayText);
					data.add(map);
				}
			}
		}
		
		// Blank input yields an empty list, which the adapters show as no rows.
		return data;
	}
	
	/**
	 * 此内部类主要负责对商品的颜色多项显示及选择相关的逻辑处理。
	 * 有可选颜色的商品，都需要从颜色列表中先选择一项，以便唯一化标识商品的某个具体规格/颜色。
	 * <br>
	 */
	private class ColorSelector
	{
		private GridView colorGridView = null;
		private ColorAdapter colorAdapter = null;
	
		private Gallery picGallery = null; 
		private IndicationDotList indexDots = null;
		private PicAdapter picAdapter = null;
		
		/**
		 * Index of the picture currently selected in the gallery, reset to 0 whenever a new
		 * color's pictures are shown.
		 */
		private int picIndex = 0;
		
		private Color selectedColor = null;
		/**
		 * Position of the highlighted grid item; it starts at 0, so the first loaded color becomes
		 * the default.
		 */
		private int selectedColorIndex = 0;

		public Color getSelectedColor()
		{
			return selectedColor;
		}

		public ColorSelector()
		{
			this.findViews();
			this.setListeners();
			
			// Runs after findViews because the load callback writes into the adapters found there.
			this.loadColors();
		}
		
		public void loadColors()
		{
			// The task runs in the background and calls onColorsLoaded on the UI thread only when
			// the server call succeeds with a non-null list.
			new ColorLoadTask(GoodDetailActivity.this)
			{
				@Override
				protected void onColorsLoaded(ArrayList<Color> colors)
				{
					ColorSelector.this.addColors(colors);
				}
			}.execute(GoodDetailActivity.this.device.getDevice_id());
		}
		
		private void findViews()
		{
			this.picGallery = (Gallery)GoodDetailActivity.this.findViewById(R.id.common_mall_shop_layout_good_detail_goodPicsGalery);
			this.indexDots = (IndicationDotList)GoodDetailActivity.this.findViewById(R.id.common_mall_shop_layout_good_detail_index_indication);
			this.colorGridView = (GridView)GoodDetailActivity.this.findViewById(R.id.common_mall_shop_layout_good_detail_goodColorsGV);
			
			this.colorAdapter = new ColorAdapter(GoodDetailActivity.this
					, GoodDetailActivity.this.colorList
					, R.layout.common_mall_shop_layout_good_detail_girdview_item);
			this.colorGridView.setAdapter(this.colorAdapter);
			this.colorGridView.requestFocus();
			
			this.picAdapter = new PicAdapter(GoodDetailActivity.this);
			this.picGallery.setAdapter(this.picAdapter);
		}
		
		private void setListeners()
		{
			// 颜色选择项点击监听
			colorGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id)
				{
					// Tapping the item that is already selected does nothing.
					if(selectedColorIndex != position)
					{
						// 清除上次item样式
						View oldView = parent.getChildAt(selectedColorIndex - parent.getFirstVisiblePosition());
						// getChildAt counts only visible children, hence the offset by the first
						// visible position (old index 5 with first visible 3 gives child 2); an
						// item scrolled off screen returns null and needs no reset.
						if(oldView != null)
							oldView.setBackgroundDrawable(getResources().getDrawable(R.drawable.common_good_detail_color_nor));
						// 用户新点中的item样式
						view.setBackgroundDrawable(getResources().getDrawable(R.drawable.common_good_detail_color_selected));
						
						selectedColorIndex = position;
						colorAdapter.selectedIndex = position;
						
						TextView radio = (TextView)view.findViewById(R.id.common_mall_shop_layout_good_detail_girdview_item_radio);
						// The Color for this item is read from the tag of its radio TextView, and
						// its pictures replace the gallery's before selectedColor is updated.
						Color colorGood = (Color)radio.getTag();
						showColorPics(colorGood.getPicsOfColor());
						selectedColor = colorGood;
					}
				}
			});

			picGallery.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id)
				{
					// Gallery items exist only after showColorPics ran for a chosen color, so
					// selectedColor is set by the time a picture can be tapped; the viewer gets
					// that color's picture list and the tapped position.
					Intent intent = new Intent(GoodDetailActivity.this, GoodDetailPicShowerActivity.class);
					intent.putExtra("PicOfColor", selectedColor.getPicsOfColor());
					intent.putExtra("position", position);
					startActivity(intent);
				}
				
			});

			// 图片切换监听
			picGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
			{
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id)
				{
					// Keeps the dot indicator and picIndex in step with the gallery's current
					// picture.
					indexDots.setIndex(position);
					
					picIndex = position;
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent){}
			});
		}
		
		private void addColors(ArrayList<Color> results)
		{
			// Results are appended to the list shared with colorAdapter, then the grid is told to
			// redraw.
			GoodDetailActivity.this.colorList.addAll(results);
			this.colorAdapter.notifyDataSetChanged();
			
			// With at least one color, the one at selectedColorIndex (0 on first load) becomes the
			// default and its pictures are shown; an empty result leaves selectedColor null.
			if(results.size() > 0)
			{
				showColorPics(results.get(this.selectedColorIndex).getPicsOfColor());
				selectedColor = results.get(this.selectedColorIndex);
			}	
		}

		private void showColorPics(ArrayList<Pic> pics)
		{
			// A color without a picture list leaves the gallery showing the previous color's
			// pictures.
			if(pics == null) return;
			
			this.picIndex = 0;
			this.picAdapter.setListData(pics);
			this.picAdapter.notifyDataSetChanged();
			
			// 显示几个圆圈指针
			this.showPicCount(pics);
			// 默认显示中间的那张图片
			if(pics.size() > 0)
			{
				// 图片总数的一半
				int picsCount = pics.size() / 2;
				// Integer halving picks the middle: 5 pictures select index 2, 4 pictures also
				// select index 2, and 1 picture selects index 0.
				picGallery.setSelection(picsCount);
			}
		}
		
		private void showPicCount(ArrayList<Pic> pics)
		{
			this.indexDots.setCount(pics.size());
		}
	}
	
	
	/**
	 * 指定图片列表的动态Adapter.
	 */
	private static class PicAdapter extends ArrayListAdapter<Pic>
	{
		private AsyncBitmapLoader imageLoader = null;
		private int selectedIndex = -1;
		
		public PicAdapter(Activity context)
		{
			super(context, R.layout.common_mall_shop_layout_good_detail_pic_item);
			this.imageLoader = new AsyncBitmapLoader(MallConfig.getInstance(context).getConfig().getStorageDir());
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			// A recycled convertView is reused and only a null one is inflated, so the ImageView
			// is looked up again on every call.
			boolean initNow = convertView == null;
			View cv = convertView;
			
			try
			{
				Pic bean = this.listData.get(position);
				
				if(initNow)
				{
					cv = this.layoutInflater.inflate(this.itemResId, null); 
				}
				
				ImageView galleryImage = (ImageView)cv.findViewById(R.id.common_mall_shop_layout_good_detail_pic_item_imageView);
				
				// The full path is the config's temp directory followed by the Pic's own path.
				Bitmap loadedBitmap = this.imageLoader.loadBitmap(galleryImage, MallConfig.getInstance(this.getContext()).getConfig().getTempDir() + bean.getPic_path(), new AsyncBitmapLoader.ImageCallback()
				{
					@Override
					public void imageLoad(ImageView imageView, Bitmap loadedBitmap)
					{
						// Runs once the bitmap arrives; notifyDataSetChanged makes the Gallery
						// rebuild its items so the new image is drawn.
						imageView.setImageBitmap(loadedBitmap);
						PicAdapter.this.notifyDataSetChanged();
					}
				});
				
				if(loadedBitmap == null)
				{
					// 图片尚未加载到时先显示默认图片
					galleryImage.setImageResource(R.drawable.common_mall_default_pic);
				}
				else
				{
					galleryImage.setImageBitmap(loadedBitmap);
				}
			}
			catch(OutOfMemoryError e)
			{
				// Running out of memory while loading is caught here, logged and reported in a
				// short toast, and the view is still returned.
				Logger2.error(GoodDetailActivity.class.getSimpleName(), "商品图片显示内存不足,建议退出程序并重新进入.");
				Toast.makeText(this.getContext(), "商品图片显示内存不足,建议退出程序并重新进入.", Toast.LENGTH_SHORT).show();
			}
			
			return cv;
		}
	}
	
	
	/**
	 * Gallery的图片指针自定义View.
	 */
	private static class IndicatorImageView extends ImageView
	{
		public IndicatorImageView(Context context, AttributeSet attrs)
		{
			super(context, attrs);
			init();
		}

		/**
		 * Each dot wraps its drawable, has 5 px padding on every side, and starts in the
		 * unselected white state.
		 */
		private void init()
		{
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			this.setPadding(5, 5, 5, 5);
			this.setLayoutParams(params);
			
			this.setSelectedState(false);
		}
		
		public void setSelectedState(boolean selected)
		{
			// Black marks the current picture and white marks the others.
			if(selected)
			{
				this.setImageResource(R.drawable.common_mall_guide_dot_black);
			}
			else
			{
				this.setImageResource(R.drawable.common_mall_guide_dot_white);
			}
		}
	}
	
	
	
	/**
	 * 颜色选择列表任务.<br>
	 * 
	 * 本异步任务在后台从服务端获取指定商品的可选颜色列表。
	 */
	private static abstract class ColorLoadTask extends AsyncTask<Object, Integer, DataFromServer>
	{
		/**
		 * Held explicitly because the class is static and has no outer instance; it is used for
		 * the config and for checking the result.
		 */
		private Activity activity = null;
		
		public ColorLoadTask(Activity _activity)
		{
			this.activity = _activity;
		}
		
		@Override
		protected void onPreExecute()
		{}

		
		@Override
		protected DataFromServer doInBackground(Object... params)
		{
			// Runs off the UI thread; params[0] is the device id passed to execute, sent as the
			// request's data with fixed processor, job and action ids.
			DataFromServer dfs =  MallConfig.getInstance(this.activity).getConfig().getDataService().sendRequest(DataFromClient2.createWithVersion()
					.setProcessorId(8003)
					.setJobDispatchId(2)
					.setActionId(7)
					.setNewData(params[0]));
			
			return dfs;
		}
		
		
		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(DataFromServer result)
		{
			// A null result, or one rejected by ServerResultUtils.checkResult, only logs a failure
			// and the callback is not invoked.
			if(result != null && ServerResultUtils.checkResult(result, this.activity))
			{
				Logger2.info(TAG, "--成功");
				
				// The return value is taken to be an ArrayList of Color, hence the unchecked cast.
				ArrayList<Color> results = (ArrayList<Color>)result.getReturnValue();
				if(results != null)
				{
					this.onColorsLoaded(results);
				}
			}
			else
			{
				Logger2.info(TAG, "--失败");
			}
		}
		
		/**
		 * 当商品颜色列表加载完成后的回调方法。
		 */
		protected abstract void onColorsLoaded(ArrayList<Color> colors);
	}
}
