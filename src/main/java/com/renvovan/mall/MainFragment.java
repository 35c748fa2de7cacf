/*
 * Shows the mall entrance: a picture gallery with a dot indicator above a device list, both fed
 * from the shared ShopCartData. It also runs a timer that pushes locally cached trade records to
 * the server. createContentView builds a SyncScheduler and a ContentHolder; the holder finds
 * views, binds listeners, then shows cached devices at once and again when ShopCartData.LoadTask
 * reports data. Each timer run sends every cached row through MallAsyncTask and deletes a row only
 * after a successful reply, so failed rows are retried later. onDestroyView cancels the timer and
 * drops the holder.
 */
package com.renvovan.mall;

import app.AppContext;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.selsatec.android.widget.BaseFragment;
import com.selsatec.android.widget.BaseListAdapter;
import com.selsatec.android.widget.ImageLoader;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.mall.logic.shop.GoodDetailActivity;
import com.renvovan.mall.logic.shop.IndicationDotList;
import com.renvovan.mall.logic.shop.ShopCartData;
import com.renvovan.mall.score.dto.TokenRechangeHistory;
import com.renvovan.mall.shop.dto.Device;
import com.renvovan.mall.shop.dto.Feature;
import com.renvovan.mall.shop.dto.SO;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.network.http.DataFromClient2;

import app.tokenstore.TokenRechargeStore;
import logging.Logger2;
import mallutil.BitmapUtils;
import mallutil.IntentExtras;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 用于进行订购设备展示与代购服务入口的Fragment.
 */
@Deprecated
public class MainFragment extends BaseFragment
{
	// for debug
	private final static String TAG2 = MainFragment.class.getSimpleName();
	
    /**
     * 与Fragment中的内容视图部分交互的控件引用Holder.
     */
    private ContentHolder contentHolder = null;

    /**
     * Created together with the content view and cancelled in onDestroyView; it is null outside
     * that span.
     */
    private SyncScheduler syncScheduler = null;
    
    @Override
	protected View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container)
    {
		View contentView = inflater.inflate(R.layout.common_mall_main_fragment, container, false);

		// 【交易信息同步定时任务】
		this.syncScheduler = this. new SyncScheduler();

		// 【核心组件初始化】
		contentHolder = this. new ContentHolder(contentView);

		return contentView;
	}
    
    @Override
	public void onDestroyView()
    {
    	// Cancelling stops future runs of the timer; a run or request already under way still
    	// finishes.
    	if(this.syncScheduler != null)
    		this.syncScheduler.cancel();
    	this.syncScheduler = null;
    	this.contentHolder= null;

    	super.onDestroyView();
    }
    
    /**
     * 扫描需要同步到服务端的交易信息，首次延迟5秒，之后每30秒执行一次.
     */
    private class SyncScheduler
    {
    	private Button actionButton = null;
    	/**
    	 * The Timer owns one background thread, so database work in the task runs off the UI
    	 * thread.
    	 */
    	private Timer timer = null;
    	
    	public SyncScheduler()
    	{
    		// 定时任务
    		timer = new java.util.Timer();
			TimerTask task = new TimerTask()
			{
				public void run() 
				{
					// A new store is opened on each run and closed in finally, whatever the
					// outcome.
					final TokenRechargeStore cacheDb = new TokenRechargeStore(AppContext.getContext());
					cacheDb.openDatabase();

					Cursor cursor = null;
					try
					{
						// 获取所有缓存起来的待同步信息
						cursor = cacheDb.queryAll();
						// moveToFirst followed by a counted loop with moveToNext visits each
						// cached row once; with zero rows the loop body never runs.
						cursor.moveToFirst();
						for(int i = 0; i < cursor.getCount(); i++)
						{
							// Each row holds a key used to delete it later, the JSON payload, and
							// the class name that decides how the payload is parsed.
							String keyId = cursor.getString(cursor.getColumnIndex("key_id"));
							String content = cursor.getString(cursor.getColumnIndex("content"));
							String clsName = cursor.getString(cursor.getColumnIndex("cls_name"));
							// 向服务端请求交易信息的同步，并在请求完成后执行成功后的回调方法
							new MallAsyncTask(getHostActivity())
							{

								@Override
								protected DataFromClient2 buildRequest(String data, String clsName)
								{
									// The class name selects the JSON target type and the request
									// routing. An unknown name yields null, which makes
									// MallAsyncTask return an error result without sending
									// anything, so the row stays cached.
									if(clsName.equals(TokenRechangeHistory.class.getCanonicalName()))
									{
										return DataFromClient2.createWithVersion()
													.setProcessorId(8001)
													.setJobDispatchId(1)
													.setActionId(0)
													.setNewData(JSON.parseObject(data,TokenRechangeHistory.class));
									}
									else if(clsName.equals(SO.class.getCanonicalName()))
									{
										return DataFromClient2.createWithVersion()
												.setProcessorId(8002)
												.setJobDispatchId(1)
												.setActionId(1)
												.setNewData(JSON.parseObject(data,SO.class));
									}
									return null;
								}

								@Override
								protected void onDataResult(DataFromServer dfs, String keyId)
								{
									Logger2.debug("TAG", "定时器服务端返回数据:");
										// Only a non-null successful reply removes the row;
										// failures and error results leave it to be sent again on
										// a later run.
										if(null!=dfs&&dfs.isSuccess())
										{
											// 成功，则删除本地缓存
											TokenRechargeStore cacheDb = new TokenRechargeStore(AppContext.getContext());
											cacheDb.openDatabase();
											Logger2.info("MainFragment", "=======打开");
											cacheDb.deleteByKeyId(keyId);

											// The remaining rows are queried only to log their
											// count; the cursor is closed before the store.
											Cursor remain = cacheDb.queryAll();
											Logger2.info("MainFragment", "======剩余 count : "+remain.getCount());
											remain.close();
											cacheDb.close();
											Logger2.info("MainFragment", "=======关闭");
										}
								}
								
							}.execute(keyId, content,clsName);
							
							cursor.moveToNext();
						}
					}
					catch (Exception e)
					{
						// Catching here keeps the Timer alive: an exception escaping run would end
						// the Timer's thread and all later runs.
						Logger2.error(TAG2, e.getMessage());
					}
					finally
					{
						if(cursor != null)
							cursor.close();
						cacheDb.close();
					}

				}
			};
			// The first run comes after 5000 ms, then runs repeat every 30000 ms with fixed-delay
			// timing, measured from when the previous run actually started.
			timer.schedule(task, 5000, 30000);
    	}
    	
    	void cancel()
    	{
    		timer.cancel();
    	}
    	
    }
    
	/**
	 * 与Fragment中的内容视图部分交互的控件引用Holder.
	 */
    private class ContentHolder
    {
		// 异步数据加载时的进度条
		private LinearLayout progressLayout = null;
		
		private ListView deviceListView = null;					// 设备列表
		private DeviceGridAdapter deviceAdapter = null;			// 设备列表数据Adapter
		private ArrayList<Device> devices = null;				// 设备信息数据列表
		
		/**
		 * features is rebuilt from devices on every refresh, and picAdapter and indicator are set
		 * to its length.
		 */
		private ArrayList<Feature> features = null;				// 上方图片对象列表
		private Gallery picGallery = null;						// 上方图片列表
		private IndicationDotList indicator = null;				// 上方图片指示
		private FeaturePicAdapter picAdapter = null;			// 上方图片列表数据源
		
		private View rootView = null;
		
		/**
		 * Order matters: the listeners need the views found in initViews, and initData calls
		 * refreshData, which uses both adapters and the indicator.
		 */
		public ContentHolder(View contentView)
		{
			this.rootView = contentView;
			
			// 初始化视图引用
			this.initViews();

			// 绑定事件监听器
			initListeners();
			
			// 初始化商品需要的数据
			initData();
		}
		
		/**
		 * 使用devices成员构建特征图片列表.
		 * 
		 * @return 用于显示特征图片的列表
		 */
		private ArrayList<Feature> collectFeatures()
		{
			ArrayList<Feature> ret = new ArrayList<Feature>();
			
			// Devices without a feature are skipped. For example, three devices where one has no
			// feature give two pictures and an indicator count of two. devices is set in initViews
			// before this runs.
			for(Device d : this.devices)
			{
				if(d.getFeature() != null)
					ret.add(d.getFeature());
			}
			
			return ret;
		}
		
		/**
		 * 隐藏进度条.
		 */
		private void hideProgress()
		{
			this.progressLayout.setVisibility(View.GONE);
		}
		
		/**
		 * 构造相关数据到UI显示.
		 */
		private void initData()
		{
			Logger2.info("XXXXXXXXXXXXXX", "initDatas,isHasInit?"+MallConfig.getInstance(getHostContext()).getConfig().getShopData().isLoaded());
			
			// 将购物车中已有的内容更新至列表中显示
			refreshData();

			// 启动购物车数据异步加载
			new ShopCartData.LoadTask(getHostActivity(), MallConfig.getInstance(getHostContext()).getConfig().getShopData())
			{
				// Called when the load produces data, to redraw the list and the gallery from
				// ShopCartData.
				@Override
				protected void onDataLoaded()
				{
					ContentHolder.this.refreshData();
				}

				@Override
				protected void onLoadSuccess()
				{
					ContentHolder.this.hideProgress();
				}

				@Override
				protected void onLoadStart()
				{
					ContentHolder.this.showProgress();
				}
			}.execute();
		}
		
		/**
		 * 为Views绑定事件监听器.
		 */
		private void initListeners()
		{
			this.deviceListView.setOnItemClickListener(new DeviceClickListener());
			this.picGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
			{
				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1,int position, long id)
				{
					// Keeps the dot indicator on the same index as the gallery's selected picture.
					indicator.setIndex(position);
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0)
				{
				}
			});
			this.picGallery.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long id)
				{
				}
			});
		}
		
		/**
		 * 初始化UI上相关列表组件项目.
		 */
		private void initViews()
		{
			this.progressLayout = (LinearLayout)this.rootView.findViewById(R.id.common_mall_main_layout_entrance_device_goodslist_infinite_progress_ll);
			
			this.deviceListView = (ListView)this.rootView.findViewById(R.id.common_mall_main_layout_entrance_device_devicesGridView);
			// devices is taken from ShopCartData here, before the adapter is built, because
			// DeviceGridAdapter.createListData returns this field.
			if(this.devices == null)
				this.devices = MallConfig.getInstance(getHostContext()).getConfig().getShopData().getDevices();
			this.deviceAdapter = this. new DeviceGridAdapter(getHostActivity());
			this.deviceListView.setAdapter(this.deviceAdapter);
			
			this.picGallery = (Gallery)this.rootView.findViewById(R.id.common_mall_main_layout_entrance_header_picsGalery);
			this.picAdapter = this. new FeaturePicAdapter(getHostActivity());
			this.picGallery.setAdapter(this.picAdapter);
			
			this.indicator = (IndicationDotList)this.rootView.findViewById(R.id.common_mall_main_layout_entrance_header_index_indication);
		}
		
		/**
		 * 更新界面显示所必需的数据并刷新相关列表项目.
		 * 本方法将刷新设备展示列表和上方的图片展示列表.
		 */
		private void refreshData()
		{
			// The device adapter is pointed at ShopCartData's current list, while features are
			// recomputed from the devices field captured in initViews.
			this.deviceAdapter.setListData(MallConfig.getInstance(getHostContext()).getConfig().getShopData().getDevices());
			this.features = this.collectFeatures();
			this.picAdapter.setListData(this.features);
			this.indicator.setCount(this.features.size());
			
			this.deviceAdapter.notifyDataSetChanged();
			this.picAdapter.notifyDataSetChanged();
			BitmapUtils.fixListViewHeight(this.deviceListView);
		}
		
		/**
		 * 显示异步数据加载进度条.
		 */
		private void showProgress()
		{
			this.progressLayout.setVisibility(View.VISIBLE);
		}
		
	    /**
	     * 设备信息展示列表数据适配器.
	     */
		private class DeviceGridAdapter extends BaseListAdapter<Device>
		{
			private int selectedPosition = -1;

			public DeviceGridAdapter(Activity activity)
			{
				super(activity, R.layout.common_mall_main_fragment_gridview_item);
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				// convertView is reused when one is given; only a null one is inflated, and then
				// every field is rebound for this position.
				boolean isForInflate = convertView == null;

				// 本行仅仅是为了使用方便而已
				final Device d = listData.get(position);
				
				if(isForInflate)
					convertView = layoutInflater.inflate(itemResId, null);
				
				TextView textView = (TextView) convertView.findViewById(R.id.common_mall_main_layout_entrance_gridview_item_textView);
				ImageView imageView = (ImageView) convertView.findViewById(R.id.common_mall_main_layout_entrance_gridview_item_imageView);
				
				TextView goodDescView = (TextView)convertView.findViewById(R.id.common_mall_shop_layout_shopcar_good_item_goodDescView);
				TextView priceCurrencyView = (TextView)convertView.findViewById(R.id.common_mall_shop_layout_shopcar_good_item_priceCurrencyView);
				TextView goodPriceView = (TextView)convertView.findViewById(R.id.common_mall_shop_layout_shopcar_good_item_goodPriceView);
				
				textView.setText(d.getDevice_short_name());		// 模块字段
				// The image comes from a bundled resource looked up by the device's short name,
				// not from the network.
				imageView.setImageResource(BitmapUtils.getDeviceImageRes(d.getDevice_short_name()));
				
				goodDescView.setText(d.getDevice_desc());
				priceCurrencyView.setText(BitmapUtils.CURRENCY);
				goodPriceView.setText(d.getSale_price());
				
				return convertView;
			}

			@Override
			protected ArrayList<Device> createListData()
			{
				return devices;
			}
		}

		/**
		 * 设备特征图片展示Gallery列表数据适配器.
		 */
		private class FeaturePicAdapter extends BaseListAdapter<Feature>
		{
			/** 异步图片加载器 */
			private ImageLoader imageLoader = null;
			
			private int lastPosition = -1;

			public FeaturePicAdapter(Activity activity)
			{
				super(activity, R.layout.common_mall_main_fragment_pic_item);
				// The cache root comes from the config's getStorageDir, which can be null when the
				// app cache dir is missing.
				this.imageLoader = new ImageLoader(MallConfig.getInstance(activity).getConfig().getStorageDir());
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				boolean isForInflate = convertView == null;

				try
				{
					// 本行仅仅是为了使用方便而已
					final Feature f = listData.get(position);
					
					if(isForInflate)
						convertView = layoutInflater.inflate(itemResId, null);
					
					ImageView imageView = (ImageView) convertView.findViewById(R.id.common_mall_main_layout_entrance_pic_item_imageView);
					
					// 尝试按图片路径加载图片
					Bitmap pic = imageLoader.loadImage(imageView
							    , MallConfig.getInstance(getContext()).getConfig().getTempDir() + f.getPic_path()
							    , new ImageLoader.ImageLoadCallback()
							{
								@Override
								public void imageLoad(ImageView imageView
										, Bitmap loadedBitmap)
								{
									imageView.setImageBitmap(loadedBitmap);
									// 通知刷新（让异步加载出来的图片能够显示出来）
									notifyDataSetChanged();
								}
							});
					// A non-null result is shown at once. On null the default picture is shown,
					// and the callback later sets the loaded bitmap and asks the gallery to
					// redraw.
					if(pic == null)
						imageView.setImageResource(R.drawable.common_mall_default_pic);
					else
						imageView.setImageBitmap(pic);
				}
				catch(OutOfMemoryError e)
				{
					// 图片显示因内存不足加载失败
					Logger2.error(GoodDetailActivity.class.getSimpleName()
							, "商品图片显示内存不足,建议退出程序并重新进入.");
					// OutOfMemoryError is caught so that a large picture affects only this item;
					// the row is returned as it is.
					Toast.makeText(getContext()
							, "Product pictures show enough memory, it is recommended to exit the program and re-enter."
							, Toast.LENGTH_SHORT).show();
				}

				return convertView;
			}
		}

		/**
		 * 设备列表项OnItemClickListener实现.
		 */
		private class DeviceClickListener implements AdapterView.OnItemClickListener
		{
			@Override
			public void onItemClick(AdapterView<?> a, View v, int position, long id)
			{
				// getItemAtPosition reads from DeviceGridAdapter, so the item is the Device shown
				// in that row.
				Device selectedDevice = (Device)a.getItemAtPosition(position);
				startActivity(IntentExtras.buildDeviceDetailIntent(getHostActivity(), selectedDevice));
			}
		}
    }
}
