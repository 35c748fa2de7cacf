/*
 * Starts a driving route in one of three external map apps and offers a popup for picking one of
 * them. The isXxxInstalled checks all reduce to isAvilible, which scans the installed package list
 * for an exact package name. Each open method builds an app-specific URI string and adds the start
 * point only when curLatitude is non-zero. It always adds the destination, then fires an
 * ACTION_VIEW intent limited to that app's package. Only openBaiDuNavi runs coordinates through
 * gaoDeToBaidu; the other two pass them unchanged, and the popup itself calls none of the open
 * methods.
 */
package com.renvovan.rainbowchat.logic.chat_root.sendlocation.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.selsatec.android.widget.BasePopupWindow;
import com.renvovan.rainbowchat.R;

import java.util.ArrayList;
import java.util.List;

public class MapNaviUtils {
	/** 腾讯地图APP应用包名，用于判断是否安装，以及作为参数向腾讯地图APP应用跳转 */
	public static final String PN_TENCENT_MAP = "com.tencent.map";
	/** 高德地图APP应用包名，用于判断是否安装，以及作为参数向高德地图APP应用跳转 */
	public static final String PN_GAODE_MAP = "com.autonavi.minimap";
	/** 百度地图APP应用包名，用于判断是否安装，以及作为参数向百度地图APP应用跳转 */
	public static final String PN_BAIDU_MAP = "com.baidu.BaiduMap";


	/**
	 * Shifts a point before it goes into a baidumap URI. Longitude and latitude are treated as x
	 * and y and turned into a radius and an angle, each nudged by a small sinusoidal term. They
	 * are then turned back with fixed offsets added. The result is {latitude, longitude} in that
	 * order, which openBaiDuNavi relies on when it reads index 0 and 1.
	 */
	private static double[] gaoDeToBaidu(double lat, double lon) {
		double[] bd_lat_lon = new double[2];
		double x = lon, y = lat;
		double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * 52.35987755982988);
		double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * 52.35987755982988);
		bd_lat_lon[0] = z * Math.sin(theta) + 0.006;
		bd_lat_lon[1] = z * Math.cos(theta) + 0.0065;
		return bd_lat_lon;
	}


	/**
	 * Collects every installed package name and tests it with an exact, case-sensitive match, so a
	 * partial or differently cased name returns false. A null list from PackageManager also yields
	 * false. The whole list is fetched again on every call.
	 */
	public static boolean isAvilible(Context context, String packageName) {
		final PackageManager packageManager = context.getPackageManager();
		final List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
		List<String> packageNames = new ArrayList<String>();

		if (packageInfos != null) {
			for (int i = 0; i < packageInfos.size(); i++) {
				String packName = packageInfos.get(i).packageName;
				packageNames.add(packName);
			}
		}
		return packageNames.contains(packageName);
	}

	public static boolean isBaiduMapInstalled(Context ctx) {
		return isInstallPackage(ctx, PN_BAIDU_MAP);
	}
	public static boolean isGdMapInstalled(Context ctx) {
		return isInstallPackage(ctx, PN_GAODE_MAP);
	}
	private static boolean isInstallPackage(Context ctx, String packageName)
	{
		return isAvilible(ctx, packageName);
	}
	public static boolean isTencentMapInstalled(Context ctx) {
		return isInstallPackage(ctx, PN_TENCENT_MAP);
	}


	/**
	 * Both ends are converted with gaoDeToBaidu. The destination is always sent as latlng plus a
	 * URL-encoded name joined by '|'. The origin is added only when curLatitude is not exactly 0;
	 * a start of (0, 116.4) is dropped, because only latitude is tested.
	 */
	public static void openBaiDuNavi(Context ctx, double curLatitude, double curLongitude, String curAddress,
									 double geoLatitude, double geoLongitude, String geoName) {
		double[] bdLatLon = gaoDeToBaidu(geoLatitude, geoLongitude);
		double bd_lat = bdLatLon[0];
		double bd_lon = bdLatLon[1];

		StringBuilder uriBuilder = new StringBuilder();
		uriBuilder.append("baidumap://map/direction?mode=driving&");

		if (curLatitude != 0) {
			double[] myBdLatLon = gaoDeToBaidu(curLatitude, curLongitude);
			double myBd_lat = myBdLatLon[0];
			double myBd_lon = myBdLatLon[1];
			uriBuilder.append("origin=")
					  .append("latlng:").append(myBd_lat).append(",").append(myBd_lon)
					  .append("|").append("name:").append(Uri.encode(curAddress));
		}
		uriBuilder.append("&destination=latlng:").append(bd_lat)
			.append(",")
			.append(bd_lon)
			.append("|name:")
			.append(Uri.encode(geoName));
		String uri = uriBuilder.toString();

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setPackage(PN_BAIDU_MAP);
		intent.setData(Uri.parse(uri));
		// startActivity throws ActivityNotFoundException when nothing in PN_BAIDU_MAP handles the
		// URI, so callers should check isBaiduMapInstalled first.
		ctx.startActivity(intent);
	}


	/**
	 * Sends raw coordinates, unlike openBaiDuNavi. The start name and coordinates go into
	 * sname/slat/slon only for a non-zero curLatitude, and the destination fields follow with dev
	 * and t fixed at 0. Names pass through Uri.encode, so spaces, '&' or '=' in an address cannot
	 * split the query.
	 */
	public static void openGaoDeNavi(Context ctx, double curLatitude, double curLongitude, String curAddress,
									 double geoLatitude, double geoLongitude, String geoName) {
		StringBuilder uriBuilder = new StringBuilder();
		uriBuilder.append("amapuri://route/plan");
		uriBuilder.append("?sourceApplication=").append("sampleapp");

		// 起点不为0才传起点
		if (curLatitude != 0) {
			uriBuilder
					.append("&sname=").append(Uri.encode(curAddress))
					.append("&slat=").append(curLatitude)
					.append("&slon=").append(curLongitude);
		}

		uriBuilder.append("&dlat=").append(geoLatitude)
				.append("&dlon=").append(geoLongitude)
				.append("&dname=").append(Uri.encode(geoName))
				.append("&dev=0")
				.append("&t=0");
		String uri = uriBuilder.toString();

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setPackage(PN_GAODE_MAP);
		intent.setData(Uri.parse(uri));
		// Throws ActivityNotFoundException if PN_GAODE_MAP is not installed; check
		// isGdMapInstalled first.
		ctx.startActivity(intent);
	}

	/**
	 * Follows the same pattern as openGaoDeNavi with this app's parameter names. from/fromcoord
	 * are optional, while to/tocoord carry the destination name and a "lat,lon" pair. A fixed
	 * referer value is always sent.
	 */
	public static void openTencentMap(Context ctx, double curLatitude, double curLongitude, String curAddress,
									  double geoLatitude, double geoLongitude, String geoName) {
		StringBuilder uriBuilder = new StringBuilder();
		uriBuilder.append("qqmap://map/routeplan");
		uriBuilder.append("?type=drive&policy=0");
		uriBuilder.append("&referer=YOUR_TENCENT_MAP_KEY");

		// 起点不为0才传起点
		if (curLatitude != 0) {
			uriBuilder.append("&from=").append(Uri.encode(curAddress))
					.append("&fromcoord=").append(curLatitude)
					.append(",")
					.append(curLongitude);
		}

		// 在终点处增加添加终点名称，让腾讯地图能标识该位置。
		uriBuilder.append("&to=").append(Uri.encode(geoName))
				.append("&tocoord=").append(geoLatitude).append(",").append(geoLongitude);
		String uri = uriBuilder.toString();

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setPackage(PN_TENCENT_MAP);
		intent.setData(Uri.parse(uri));
		ctx.startActivity(intent);
	}

	/** 地图导航选择弹出窗口实现类 */
	public static class ThridpartMapNavigationChoicePopWindow extends BasePopupWindow
	{
		/** 点击第三方百度地图导航按钮要做的事 */
		private Button btn_baidu;
		/** 点击第三方高德导航地图按钮要做的事 */
		private Button btn_gaode;
		/** 点击第三方腾讯地图导航按钮要做的事 */
		private Button btn_tencent;
		/** 取消查看按钮 */
		private Button btn_cancel;
		
		/**
		 * Hands the layout and its popup-root id to BasePopupWindow together with the caller's
		 * listener. The input-method settings let the window resize while a soft keyboard is
		 * shown.
		 */
		public ThridpartMapNavigationChoicePopWindow(Activity paramActivity, View.OnClickListener paramOnClickListener)
		{
			super(paramActivity, paramOnClickListener, R.layout.chatting_location_goto_3rdnavi_choice_dialog
					, R.id.chatting_location_goto_3rdnavi_choice_dialog_pop_layout);
			
			setInputMethodMode(INPUT_METHOD_NEEDED);
			setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}
		
		@Override
		protected void initContentViewComponents(View paramView)
		{
			btn_tencent = (Button)paramView.findViewById(R.id.chatting_location_goto_3rdnavi_choice_dialog_btn_tencent);
			btn_baidu = (Button)paramView.findViewById(R.id.chatting_location_goto_3rdnavi_dialog_btn_pick_baidu);
			btn_gaode = (Button)paramView.findViewById(R.id.chatting_location_goto_3rdnavi_dialog_btn_pick_gaode);
			btn_cancel = (Button)paramView.findViewById(R.id.chatting_location_goto_3rdnavi_dialog_btn_cancel);
			btn_cancel.setOnClickListener(createCancelClickListener());
			
			// All three map buttons share mItemsOnClick, so that listener has to tell them apart
			// by view id. Only the cancel button gets a listener of its own.
			btn_tencent.setOnClickListener(mItemsOnClick);
			btn_baidu.setOnClickListener(mItemsOnClick);
			btn_gaode.setOnClickListener(mItemsOnClick);
		}
	}
}
