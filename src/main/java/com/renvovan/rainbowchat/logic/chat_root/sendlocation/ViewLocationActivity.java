/*
 * Shows one received location on an embedded AMap view and can hand it to an external map app for
 * navigation. The destination arrives in the launching Intent, and initDatas puts its title,
 * address text and a pin on the map, centring the camera there. A GetMyselfLocationWrapper starts
 * only once location permission is granted; its last fix becomes the start point when the user
 * picks a navigation app from the popup. Three static nested click listeners call back into the
 * activity's package-private fields and share one time-based filter that drops clicks arriving too
 * soon after the previous accepted one.
 */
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
import com.renvovan.rainbowchat.ClickFilterHook;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;
import com.amap.api.services.core.PoiItem;
import com.renvovan.rainbowchat.logic.chat_root.sendlocation.utils.LocationUtils;

/**
 * 地图查看页面（高德Android SDK）。
 */
public class ViewLocationActivity extends DataLoadableActivity
{
	final String TAG = ViewLocationActivity.class.getSimpleName();

	private MapView mMapView;
	private AMap mAMap;

	/**
	 * Created on the first call to refleshDestinationLocationMark and only moved after that, so
	 * the map never holds more than one destination pin from this activity.
	 */
	private Marker mDestinationLocationMarker;

	/**
	 * Built in initViews; the permission-granted callback starts it, and the navigation listener
	 * reads its current fix as the route start.
	 */
	GetMyselfLocationWrapper getMyselfLocationWrapper;

	private TextView mIv_destLocationTitle;
	private TextView mIv_destLocationContent;
	/**
	 * Package-private so the nested click listener can switch its icon between the red and black
	 * states.
	 */
	ImageView mIvBackMySelfLocation;
	private ImageView mIv_gotoNavi;

	private Button btnSeeMore = null;

	/**
	 * Taken from the first element of the Intent's location list; it may be null, and every reader
	 * checks for that.
	 */
	LocationMeta destLocationMetaFromIntent;

	/**
	 * Zoom used by moveMapCamera; starts at 14 and is overwritten after every finished camera
	 * move, so recentring keeps the user's last zoom (pinch to 17, then tap back, and the camera
	 * returns at 17).
	 */
	private float zoom = 14;

	private void initPermission()
	{
		// Location starts only in the granted callback; on denial the second observer gets the
		// denied permissions as a List and reports them.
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
						// The localized template is filled with the app name as argument 0 and the
						// denied-permission list as argument 1, then logged and shown as a warning
						// toast.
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
		// Reads views set in initViews and the meta set in initDataFromIntent, so it must run
		// after both; with no meta the screen keeps its layout defaults and the map is not moved.
		if(destLocationMetaFromIntent != null)
		{
			double longitude = destLocationMetaFromIntent.getLongitude();
			double latitude = destLocationMetaFromIntent.getLatitude();

			String destLocationTitle = StringUtils.isBlank(destLocationMetaFromIntent.getLocationTitle(), true) ? $$(R.string.general_location_desc) : destLocationMetaFromIntent.getLocationTitle();
			// Blank text falls back to generic wording: an empty title becomes the localized
			// general location label, and an empty address with longitude 116.4 and latitude 39.9
			// is shown as "经度:116.4 纬度:39.9".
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
		// Only logs the fix; the fix itself stays in the wrapper, where the navigation listener
		// reads it later.
		AMapLocation mylAmapLocation = getMyselfLocationWrapper.getCurrentLocation();
		AppLog.logInfo(TAG, "【查看位置】已成功定位到我的位置：" + mylAmapLocation);
	}

	/**
	 * 移动地图的camera(镜头)，使得地图以新坐标为中心显示。
	 */
	final void moveMapCamera(double latitude, double longitude)
	{
		// Guards against a call before initViews has obtained the map; otherwise it animates to
		// the point at the current zoom.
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
		// anchor(0.5, 1.0) puts the bottom centre of the pin image on the coordinate, so the pin's
		// tip marks the spot; zIndex 999 draws it above lower-ordered overlays.
		if (mDestinationLocationMarker == null)
		{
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

		// Runs on both paths, so a later call with new coordinates moves the existing pin instead
		// of adding a second one.
		mDestinationLocationMarker.setPosition(new LatLng(targetLatitude,targetLongitude));

		moveMapCamera(targetLatitude, targetLongitude);
	}

	/**
	 * 弹出第3方地图导航列表窗口。
	 */
	MapNaviUtils.ThridpartMapNavigationChoicePopWindow menuWindowFor3rdNavi = null;
	final void show3rdNavigationMap()
	{
		// The popup and its click listener are built once and reused on later taps; the same
		// instance is what NavigationChoiceClickListener dismisses.
		if(menuWindowFor3rdNavi == null)
		{
			NavigationChoiceClickListener itemsOnClick = new NavigationChoiceClickListener(this);

			//实例化导航选择弹窗
			menuWindowFor3rdNavi = new MapNaviUtils.ThridpartMapNavigationChoicePopWindow(ViewLocationActivity.this, itemsOnClick);
		}

		//显示窗口
		menuWindowFor3rdNavi.showAtLocation(mIv_gotoNavi, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); //设置layout在PopupWindow中显示的位置
	}

	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		// Title bar's right button is turned into an icon-only "more" button that opens the
		// navigation popup.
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
			// Hints are only written to the verbose log, and a successful fix is passed to
			// doWhenMyselfLocationSucess.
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

		// The AMap SDK needs MapView.onCreate before getMap and the map's own lifecycle calls,
		// which are forwarded in the overrides below.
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
		// The extras hold a list even though this screen shows one location; get(0) needs at least
		// one element, and a non-LocationMeta first element fails the cast.
		Intent intentData = getIntent();

		//数据封装在List<LocationMeta>中
		List<Object> locationMetaList = IntentFactory.getLocationMetaExtras(intentData);

		// 查看位置界面一次只查看一个位置信息
		destLocationMetaFromIntent = (LocationMeta) locationMetaList.get(0);
	}

	/**
	 * Uses mAMap, mIvBackMySelfLocation and the buttons, so it depends on initViews having run
	 * first.
	 */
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
				// Any finished camera move, whether from a drag, a pinch or an animateCamera call,
				// resets the recentre icon to black and saves the zoom level.
				if(cameraPosition != null)
				{
					// 把“地图中心回到我的位置”按钮强制刷新成“地图未定位到我的位置”
					mIvBackMySelfLocation.setImageResource(R.drawable.chatting_location_gps_black);
					zoom = cameraPosition.zoom;
				}
			}
		});

		// “地图中心回到我的位置”事件监听
		mIvBackMySelfLocation.setOnClickListener(new BackMySelfLocationClickListener(this));

        // ** 右上角“更多按钮”，点击之后将唤起第3方(百度or高德or腾讯地图)的导航功能
        ShowNavigationClickListener seeMoreOrCallSOSClicker = new ShowNavigationClickListener(this);

        // One listener instance serves both the title-bar button and the navigation icon, so both
        // open the same popup.
        btnSeeMore.setOnClickListener(seeMoreOrCallSOSClicker);
		mIv_gotoNavi.setOnClickListener(seeMoreOrCallSOSClicker);
	}

	/**
	 * This screen loads nothing from a server; all its data comes from the Intent, so the query
	 * and refresh hooks are empty.
	 */
	@Override
	protected DataFromServer queryData(String... params)
	{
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
		// Location updates are stopped before the map and the wrapper are torn down.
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

		// Permission is requested after super.onCreate so the location wrapper it may start
		// already exists.
		initPermission();

		initDatas();
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		finish();
	}

    /**
     * Static nested class holding an explicit activity reference; a tap recentres the map on the
     * destination, not on the user's own fix.
     */
    static class BackMySelfLocationClickListener implements View.OnClickListener
    {
        /**
         * Static part built once per class in the static initializer and combined with this
         * listener and the clicked view on every onClick.
         */
        private static JoinPoint.StaticPart clickJoinPoint = null;
        final ViewLocationActivity activity;

        BackMySelfLocationClickListener(ViewLocationActivity viewlocationactivity)
        {
            activity = viewlocationactivity;
        }
        private static void initJoinPoints()
        {
            Factory joinpointfactory = new Factory("ViewLocationActivity.java", BackMySelfLocationClickListener.class);
            clickJoinPoint = joinpointfactory.makeSJP("method-execution", joinpointfactory.makeMethodSig("1", "onClick", "com.renvovan.rainbowchat.logic.chat_root.sendlocation.ViewLocationActivity$BackMySelfLocationClickListener", "android.view.View", "v", "", "void"), 234);
        }

        private static final void performOnClick(BackMySelfLocationClickListener listener, View view, JoinPoint joinPoint)
        {
            // 将位置按钮强制刷新成“地图已定位”
            listener.activity.mIvBackMySelfLocation.setImageResource(R.drawable.chatting_location_gps_red);
            // The icon turns red even when there is no destination; the camera moves only when one
            // exists.
            if(listener.activity.destLocationMetaFromIntent != null)
                listener.activity.moveMapCamera(listener.activity.destLocationMetaFromIntent.getLatitude(), listener.activity.destLocationMetaFromIntent.getLongitude());
        }

        // 过滤过快的重复点击，并忽略点击处理中的异常
        private static final void performOnClickWithHook(BackMySelfLocationClickListener listener, View view, JoinPoint joinPoint, ClickFilterHook clickfilterhook, 
                ProceedingJoinPoint proceedingJoinPoint)
        {
            long l = System.currentTimeMillis();
            // Clicks are accepted only when at least the interval has passed since the last
            // accepted one: if the interval were 500 ms and the last accepted click were at 1000,
            // a click at 1300 is dropped and one at 1600 runs and records 1600.
            if(l - ClickFilterHook.getLastClickTime() >= ClickFilterHook.getClickIntervalMs())
            {
                // The time is recorded before the handler runs, so a handler that throws still
                // counts as an accepted click.
                ClickFilterHook.setLastClickTime(l);
                try
                {
                    performOnClick(listener, view, proceedingJoinPoint);
                    return;
                }
                catch(Throwable throwable)
                {
                    // Any Throwable from the handler ends here silently: no log and no message.
                    return;
                }
            } else
            {
                return;
            }
        }

        @Override
        public void onClick(View view)
        {
            // The join point is passed as both the plain and the proceeding form; performOnClick
            // receives the proceeding one.
            JoinPoint joinPoint = Factory.makeJP(clickJoinPoint, this, this, view);
            performOnClickWithHook(this, view, joinPoint, ClickFilterHook.getInstance(), (ProceedingJoinPoint)joinPoint);
        }

        static 
        {
            initJoinPoints();
        }
    }

    /**
     * Attached to the popup's buttons; it routes the clicked button to the matching external map
     * app with the user's fix as the start and the received location as the destination.
     */
    static class NavigationChoiceClickListener
        implements android.view.View.OnClickListener
    {
        private static JoinPoint.StaticPart clickJoinPoint = null;
        final ViewLocationActivity activity;

        NavigationChoiceClickListener(ViewLocationActivity viewlocationactivity)
        {
            activity = viewlocationactivity;
        }
        private static void initJoinPoints()
        {
            Factory joinpointfactory = new Factory("ViewLocationActivity.java", NavigationChoiceClickListener.class);
            clickJoinPoint = joinpointfactory.makeSJP("method-execution", joinpointfactory.makeMethodSig("1", "onClick", "com.renvovan.rainbowchat.logic.chat_root.sendlocation.ViewLocationActivity$NavigationChoiceClickListener", "android.view.View", "v", "", "void"), 380);
        }

        private static final void performOnClick(NavigationChoiceClickListener listener, View view, JoinPoint joinPoint)
        {
            // The popup is closed before any app is launched; it is never null here because this
            // listener exists only inside that popup.
            listener.activity.menuWindowFor3rdNavi.dismiss();
            try
            {
                // 自己当前位置
                AMapLocation myLocation = listener.activity.getMyselfLocationWrapper.getCurrentLocation();
                PoiItem myPoiItem = LocationUtils.changeToPoiItem(myLocation);
                // Without a location fix, the start stays at 0.0, 0.0 with a null title, and it is
                // passed on that way; the destination defaults the same way when there is no meta.
                double start_lat = 0.0D;
                double start_lng = 0.0D;
                String start_title = null;
                if(myLocation != null)
                {
                    start_lat = myLocation.getLatitude();
                    start_lng = myLocation.getLongitude();
                    start_title = myPoiItem != null ? myPoiItem.getTitle() : null;
                }

                // 目的地信息
                double to_lat = 0.0D;
                double to_lng = 0.0D;
                String to_title = null;
                if(listener.activity.destLocationMetaFromIntent != null)
                {
                    to_lat = listener.activity.destLocationMetaFromIntent.getLatitude();
                    to_lng = listener.activity.destLocationMetaFromIntent.getLongitude();
                    to_title = listener.activity.destLocationMetaFromIntent.getLocationTitle();
                }

                AppLog.logVerbose(listener.activity.TAG, "\u3010\u67E5\u770B\u4F4D\u7F6E\u3011\u6B63\u5728\u8C03\u7528\u5BFC\u822A\uFF0Cfrom\uFF1A[\u7ECF" + start_lng + ", \u7EAC" + start_lat + "]\uFF0Cto\uFF1A[\u7ECF" + to_lng + ",\u7EAC" + to_lat + "]");

                // The choice is made by view id; an id matching none of the three buttons
                // dismisses the popup and logs but opens nothing.
                int targetId = view.getId();
                if(targetId == R.id.chatting_location_goto_3rdnavi_choice_dialog_btn_tencent)
                {
                    // 调用腾讯地图
                    AppLog.logVerbose(listener.activity.TAG, "\u3010\u67E5\u770B\u4F4D\u7F6E\u3011\u6B63\u5728\u8FDB\u5165\u817E\u8BAF\u5730\u56FE\u8FDB\u884C\u5BFC\u822A\uFF0C\u817E\u8BAF\u5730\u56FE\u5DF2\u5B89\u88C5\uFF1F" + MapNaviUtils.isTencentMapInstalled(listener.activity));
                    MapNaviUtils.openTencentMap(listener.activity, start_lat, start_lng, start_title, to_lat, to_lng, to_title);
                }
                else if(targetId == R.id.chatting_location_goto_3rdnavi_dialog_btn_pick_baidu)
                {
                    // 调用百度地图
                    AppLog.logVerbose(listener.activity.TAG, "\u3010\u67E5\u770B\u4F4D\u7F6E\u3011\u6B63\u5728\u8FDB\u5165\u767E\u5EA6\u5730\u56FE\u8FDB\u884C\u5BFC\u822A\uFF0C\u767E\u5EA6\u5730\u56FE\u5DF2\u5B89\u88C5\uFF1F" + MapNaviUtils.isBaiduMapInstalled(listener.activity));
                    MapNaviUtils.openBaiDuNavi(listener.activity, start_lat, start_lng, start_title, to_lat, to_lng, to_title);
                }
                else if(targetId == R.id.chatting_location_goto_3rdnavi_dialog_btn_pick_gaode)
                {
                    // 调用高德地图
                    AppLog.logVerbose(listener.activity.TAG, "\u3010\u67E5\u770B\u4F4D\u7F6E\u3011\u6B63\u5728\u8FDB\u5165\u9AD8\u5FB7\u5730\u56FE\u8FDB\u884C\u5BFC\u822A\uFF0C\u9AD8\u5FB7\u5730\u56FE\u5DF2\u5B89\u88C5\uFF1F" + MapNaviUtils.isGdMapInstalled(listener.activity));
                    MapNaviUtils.openGaoDeNavi(listener.activity, start_lat, start_lng, start_title, to_lat, to_lng, to_title);
                }
            }
            catch(Exception exception)
            {
                // Exceptions from building the route or launching an app are logged and shown as a
                // localized alert instead of reaching the click filter.
                AppLog.logError(listener.activity.TAG, exception.getMessage());
                WidgetUtils.showAlert(listener.activity, listener.activity.$$(R.string.general_prompt), listener.activity.$$(R.string.get_location_goto_3rd_fail));
            }
        }

        // 过滤过快的重复点击，并忽略点击处理中的异常
        private static final void performOnClickWithHook(NavigationChoiceClickListener listener, View view, JoinPoint joinPoint, ClickFilterHook clickfilterhook, 
                ProceedingJoinPoint proceedingJoinPoint)
        {
            long l = System.currentTimeMillis();
            // Same filter as the other listeners, calling the same static ClickFilterHook
            // accessors.
            if(l - ClickFilterHook.getLastClickTime() >= ClickFilterHook.getClickIntervalMs())
            {
                ClickFilterHook.setLastClickTime(l);
                try
                {
                    performOnClick(listener, view, proceedingJoinPoint);
                    return;
                }
                catch(Throwable throwable)
                {
                    return;
                }
            } else
            {
                return;
            }
        }

        @Override
        public void onClick(View view)
        {
            JoinPoint joinPoint = Factory.makeJP(clickJoinPoint, this, this, view);
            performOnClickWithHook(this, view, joinPoint, ClickFilterHook.getInstance(), (ProceedingJoinPoint)joinPoint);
        }

        static 
        {
            initJoinPoints();
        }
    }

    /**
     * Opens the navigation-choice popup; one instance is shared by the title-bar button and the
     * navigation icon.
     */
    static class ShowNavigationClickListener implements View.OnClickListener
    {
        private static JoinPoint.StaticPart clickJoinPoint = null;
        final ViewLocationActivity activity;

        ShowNavigationClickListener(ViewLocationActivity viewlocationactivity)
        {
            activity = viewlocationactivity;
        }
        private static void initJoinPoints()
        {
            Factory joinpointfactory = new Factory("ViewLocationActivity.java", ShowNavigationClickListener.class);
            clickJoinPoint = joinpointfactory.makeSJP("method-execution", joinpointfactory.makeMethodSig("1", "onClick", "com.renvovan.rainbowchat.logic.chat_root.sendlocation.ViewLocationActivity$ShowNavigationClickListener", "android.view.View", "v", "", "void"), 253);
        }

        private static final void performOnClick(ShowNavigationClickListener listener, View view, JoinPoint joinPoint)
        {
            listener.activity.show3rdNavigationMap();
        }

        // 过滤过快的重复点击，并忽略点击处理中的异常
        private static final void performOnClickWithHook(ShowNavigationClickListener listener, View view, JoinPoint joinPoint, ClickFilterHook clickfilterhook, 
                ProceedingJoinPoint proceedingJoinPoint)
        {
            // Filtered the same way, so a second tap too soon after the last accepted click does
            // not reopen the popup.
            long l = System.currentTimeMillis();
            if(l - ClickFilterHook.getLastClickTime() >= ClickFilterHook.getClickIntervalMs())
            {
                ClickFilterHook.setLastClickTime(l);
                try
                {
                    performOnClick(listener, view, proceedingJoinPoint);
                    return;
                }
                catch(Throwable throwable)
                {
                    return;
                }
            } else
            {
                return;
            }
        }

        /**
         * Builds the join point from the static part and this listener, then passes the click
         * through the timing filter.
         */
        @Override
        public void onClick(View view)
        {
            JoinPoint joinPoint = Factory.makeJP(clickJoinPoint, this, this, view);
            performOnClickWithHook(this, view, joinPoint, ClickFilterHook.getInstance(), (ProceedingJoinPoint)joinPoint);
        }

        static 
        {
            initJoinPoints();
        }
    }
}
