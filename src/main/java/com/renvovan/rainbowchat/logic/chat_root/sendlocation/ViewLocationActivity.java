package com.renvovan.rainbowchat.logic.chat_root.sendlocation;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.selsatec.android.InputUtils;
import com.selsatec.android.widget.DataLoadableActivity;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.chat_root.meta.LocationMeta;
import com.renvovan.rainbowchat.logic.chat_root.sendlocation.impl.GetMyselfLocationWrapper;
import com.renvovan.rainbowchat.logic.chat_root.sendlocation.utils.MapNaviUtils;

import permission.PermissionHelper;
import text.StringUtils;
import app.util.AppLog;
import app.util.IntentFactory;

import java.text.MessageFormat;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 地图查看页面（高德Android SDK）。
 */
public class ViewLocationActivity extends DataLoadableActivity
{
	/**
	 * Used only as the log tag for this page's messages.
	 */
	final String TAG = ViewLocationActivity.class.getSimpleName();

	private MapView mMapView;
	private AMap mAMap;

	private Marker mDestinationLocationMarker;

	GetMyselfLocationWrapper getMyselfLocationWrapper;

	private TextView mIv_destLocationTitle;
	private TextView mIv_destLocationContent;
	ImageView mIvBackMySelfLocation;
	private ImageView mIv_gotoNavi;

	private Button btnSeeMore = null;

	LocationMeta destLocationMetaFromIntent;

	/**
	 * Starting zoom level for every recenter; onCameraChangeFinish overwrites it, so later
	 * recenters keep the user's last zoom.
	 */
	private float zoom = 14;

	/**
	 * Location is started only from the grant callback, so the wrapper never runs before the user
	 * allows it.
	 */
	private void initPermission()
	{
		PermissionHelper.requestPermissions(this
				, new Observer()
				{
					@Override
					public void update(Observable o, Object arg)
					{
						//定位
						getMyselfLocationWrapper.startLocation();
					}
				},
				new Observer()
				{
					@Override
					public void update(Observable o, Object arg)
					{
						// 权限被拒绝时弹出权限缺失的提示
						List t = (List) arg;
						// On denial, arg is the list of refused permissions, formatted into the
						// hint next to the app name.
						String permissionPromptHint = MessageFormat.format($$(R.string.rb_permission_setting_content)
								, InputUtils.getAppName(ViewLocationActivity.this), t);

						AppLog.logError(TAG, "【查看位置】"+ permissionPromptHint);
						WidgetUtils.showToast(ViewLocationActivity.this, permissionPromptHint, WidgetUtils.ToastType.WARN);
					}
				}
		);
	}

	/**
	 * 初始化数据。
	 */
	private void initDatas()
	{
		// Uses the views from initViews and the destination from initDataFromIntent, so it must
		// run after both are set.
		if(destLocationMetaFromIntent != null)
		{
			double longitude = destLocationMetaFromIntent.getLongitude();
			double latitude = destLocationMetaFromIntent.getLatitude();

			String destLocationTitle = StringUtils.isBlank(destLocationMetaFromIntent.getLocationTitle(), true) ? $$(R.string.general_location_desc) : destLocationMetaFromIntent.getLocationTitle();
			// A blank content falls back to the raw coordinates, e.g. "经度:116.397 纬度:39.908".
			String destLocationContent = StringUtils.isBlank(destLocationMetaFromIntent.getLocationContent(), true) ? "经度:" + longitude + " 纬度:" + latitude : destLocationMetaFromIntent.getLocationContent();

			mIv_destLocationTitle.setText(destLocationTitle);
			mIv_destLocationContent.setText(destLocationContent);

			// 将目标位置显示到地图上，并把地图中心移到该位置
			refleshDestinationLocationMark(latitude, longitude);
		}
	}

	/**
	 * 获取到我的地址后要做的处理逻辑。
	 */
	private void doWhenMyselfLocationSucess(boolean moveMapCamera) {
		// The fix is only logged here; the navigation popup reads it again later as the start
		// point.
		AMapLocation mylAmapLocation = getMyselfLocationWrapper.getCurrentLocation();
		AppLog.logInfo(TAG, "【查看位置】已成功定位到我的位置：" + mylAmapLocation);
	}

	/**
	 * 移动地图的camera(镜头)，使得地图以新坐标为中心显示。
	 */
	final void moveMapCamera(double latitude, double longitude)
	{
		// Skipped while the map controller is not yet set.
		if (mAMap != null) {
			final CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), zoom);
			mAMap.animateCamera(cu);
		}
	}


	/**
	 * 刷新目标位置Marker在地图上位置。
	 */
	private void refleshDestinationLocationMark(double targetLatitude, double targetLongitude)
	{
		if (mDestinationLocationMarker == null)
		{
			// The marker is created once and then only moved. The anchor (0.5, 1.0) puts the
			// bottom centre of the pin on the coordinate, and zIndex 999 keeps it above other
			// overlays.
			mDestinationLocationMarker = mAMap.addMarker(new MarkerOptions()
					 .position(new LatLng(targetLatitude, targetLongitude))
					 .anchor(0.5f, 1.0f)
					 .icon(BitmapDescriptorFactory.fromBitmap(
					 		BitmapFactory.decodeResource(getResources()
							, R.drawable.chatting_location_current_pin_icon //markerIcon
							)
					 ))
					 .draggable(true)
					 .zIndex(999)
			);
		}

		mDestinationLocationMarker.setPosition(new LatLng(targetLatitude,targetLongitude));

		// Every marker refresh also recenters the map on the target.
		moveMapCamera(targetLatitude, targetLongitude);
	}

	/**
	 * 弹出第3方地图导航列表窗口。
	 */
	MapNaviUtils.ThridpartMapNavigationChoicePopWindow menuWindowFor3rdNavi = null;
	final void show3rdNavigationMap()
	{
		// The popup is built on first use and reused after that. mIv_gotoNavi only supplies the
		// window to attach to; the popup sits at the bottom centre.
		if(menuWindowFor3rdNavi == null)
		{
			ViewLocationActivity$NavigationChoiceClickListener itemsOnClick = new ViewLocationActivity$NavigationChoiceClickListener(this);

			//实例化导航选择弹窗
			menuWindowFor3rdNavi = new MapNaviUtils.ThridpartMapNavigationChoicePopWindow(ViewLocationActivity.this, itemsOnClick);
		}

		//显示窗口
		menuWindowFor3rdNavi.showAtLocation(mIv_gotoNavi, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); //设置layout在PopupWindow中显示的位置
	}

	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		customeTitleBarResId = R.id.chatting_view_location_activity_titleBar;
		// 设置内容区域视图内容
		setContentView(R.layout.chatting_view_location_activity);

		//标题栏
		setTitle("位置信息");
		btnSeeMore = getCustomeTitleBar().getRightGeneralButton();
		btnSeeMore.setVisibility(View.VISIBLE);
		btnSeeMore.setText("");
		btnSeeMore.setBackgroundResource(R.drawable.common_title_btn_more);

		mMapView = (MapView) findViewById(R.id.chatting_view_location_activity_map);

		mIv_destLocationTitle = (TextView)findViewById(R.id.chatting_view_location_activity_tv_title);
		mIv_destLocationContent = (TextView)findViewById(R.id.chatting_view_location_activity_tv_message);
		mIvBackMySelfLocation = (ImageView) findViewById(R.id.chatting_view_location_activity_iv_back_myself_location);
		mIv_gotoNavi = (ImageView)findViewById(R.id.chatting_view_location_activity_ivNavigationTo);

		//定位核心包装类
        getMyselfLocationWrapper = new GetMyselfLocationWrapper(this, false)
        {
			@Override
			protected void showHint(String hint)
			{
				AppLog.logVerbose(TAG, "【查看位置】"+ hint);
			}

			@Override
			protected void whenLocationSucess()
			{
				// ** 定位成功后做的事情
				doWhenMyselfLocationSucess(false);
			}
		};

		// MapView needs onCreate forwarded before getMap is used. The same bundle restores the
		// state written in onSaveInstanceState.
		mMapView.onCreate(savedInstanceState);

		//初始化地图控制器对象
		mAMap = mMapView.getMap();

		// 设置是否在地图ui上显示缩放按钮
		mAMap.getUiSettings().setZoomControlsEnabled(false);
		// 设置是否在地图ui上显示定位按钮
		mAMap.getUiSettings().setMyLocationButtonEnabled(false);
		// 设置是否显示比例尺
		mAMap.getUiSettings().setScaleControlsEnabled(true);
		// 设置是否在地图ui上显示蓝色小圆点（定位点）
		mAMap.setMyLocationEnabled(false);
	}

	@Override
	protected void initDataFromIntent()
	{
		Intent intentData = getIntent();

		//数据封装在List<LocationMeta>中
		List<Object> locationMetaList = IntentFactory.getLocationMetaExtras(intentData);

		// 查看位置界面一次只查看一个位置信息
		destLocationMetaFromIntent = (LocationMeta) locationMetaList.get(0);
	}

	@Override
	protected void initListeners()
	{
		//地图中心移动到了新坐标后的事件监听
		mAMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
			@Override
			public void onCameraChange(CameraPosition cameraPosition) {

			}

			@Override
			public void onCameraChangeFinish(CameraPosition cameraPosition) {
				// Runs after every finished camera move, including the animated recenter from
				// moveMapCamera.
				if(cameraPosition != null)
				{
					// 把“地图中心回到我的位置”按钮强制刷新成“地图未定位到我的位置”
					mIvBackMySelfLocation.setImageResource(R.drawable.chatting_location_gps_black);
					zoom = cameraPosition.zoom;
				}
			}
		});

		// “地图中心回到我的位置”事件监听
		mIvBackMySelfLocation.setOnClickListener(new ViewLocationActivity$BackMySelfLocationClickListener(this));

        // ** 右上角“更多按钮”，点击之后将唤起第3方(百度or高德or腾讯地图)的导航功能
        ViewLocationActivity$ShowNavigationClickListener seeMoreOrCallSOSClicker = new ViewLocationActivity$ShowNavigationClickListener(this);

        // The title-bar button and the navigation icon share one listener, so both open the same
        // popup and share one click filter.
        btnSeeMore.setOnClickListener(seeMoreOrCallSOSClicker);
		mIv_gotoNavi.setOnClickListener(seeMoreOrCallSOSClicker);
	}

	@Override
	protected DataFromServer queryData(String... params)
	{
		// Nothing is loaded from the server; the page shows only what the intent carries.
		return  null;
	}

	@Override
	protected void refreshToView(Object dto)
	{

	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		//在activity执行onSaveInstanceState时执行mMapView.onSaveInstanceState (outState)，保存地图当前的状态
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Location updates are stopped before the wrapper and the map are torn down.
		getMyselfLocationWrapper.stopLocation();
		// 在activity执行onDestroy时执行mMapView.onDestroy()，销毁地图
		mMapView.onDestroy();
		getMyselfLocationWrapper.onDestroy();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		//在activity执行onResume时执行mMapView.onResume ()，重新绘制加载地图
		mMapView.onResume();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		//在activity执行onPause时执行mMapView.onPause ()，暂停地图的绘制
		mMapView.onPause();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initPermission();

		initDatas();
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		finish();
	}

}
