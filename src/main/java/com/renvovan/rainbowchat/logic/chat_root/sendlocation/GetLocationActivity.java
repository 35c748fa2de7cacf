/*
 * Lets the user pick a place on an AMap map and hands it back to the caller as a chat location. On
 * creation it asks for permissions and starts locating the user. A successful fix centres the
 * camera, places a marker and runs a nearby POI search whose results fill a list. Panning the map
 * reverse-geocodes the new centre and replaces the list, tapping a row moves the camera, and a
 * result from SearchLocationActivity re-centres the map and searches again; the shared
 * isSearchData flag decides which camera stops trigger a lookup. Send captures the map, saves and
 * uploads the preview, returns the selected LocationMeta under "selected_location" and finishes.
 */
package com.renvovan.rainbowchat.logic.chat_root.sendlocation;

import app.AppContext;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.selsatec.android.InputUtils;
import com.selsatec.android.widget.DataLoadableActivity;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.chat_root.meta.LocationMeta;
import com.renvovan.rainbowchat.logic.chat_root.sendlocation.impl.GetLocationPOIListUIWrapper;
import com.renvovan.rainbowchat.logic.chat_root.sendlocation.impl.GetMyselfLocationWrapper;
import com.renvovan.rainbowchat.logic.chat_root.sendlocation.utils.LocationOnItemClickLisenter;
import com.renvovan.rainbowchat.logic.chat_root.sendlocation.utils.LocationUtils;

import permission.PermissionHelper;

import app.util.AppLog;
import app.util.BroadcastHelper;

import java.io.File;
import java.text.MessageFormat;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 在地图上选择位置（或搜索位置），截取地图预览图后把选中的位置返回给调用方。
 */
public class GetLocationActivity extends DataLoadableActivity
{
	static final String TAG = GetLocationActivity.class.getSimpleName();

	private MapView mMapView;
	AMap mAMap;

	private Button mIvSearch;// 搜索按钮
	private Button mBtnOK;// OK按钮
	ImageView mIvBackMySelfLocation;// 回到自己定位点的按钮
	private ImageView mIvCenterPin;// 指针
	/**
	 * It is cleared before each programmatic camera move (row tap, own location, search-page
	 * result), so the camera stop that follows skips the reverse-geocode; onCameraChangeFinish
	 * sets it back to true while skipping, and a map click also sets it.
	 */
	private boolean isSearchData = false;// 是否是搜索数据的，因为搜索完成后地图会自动移转，所以设置一个状态，移动地图的过滤会用到该状态
	
	private ObjectAnimator mCentPinAnimator;
	/**
	 * Zoom used by moveMapCamera, starting at 14. Each user-driven camera stop updates it, so
	 * later programmatic moves keep the user's zoom level.
	 */
	private float zoom = 14;
	/**
	 * A refresh resets this to 0 and a non-refresh call increments it;
	 * doGetAddressListBySearchQuery stops once it passes searchAllPageNum.
	 */
	private int searchNowPageNum = 0;// 当前页面
	/**
	 * Starts at 0 and is overwritten with the page count of each successful POI result, even when
	 * that result is stale.
	 */
	private int searchAllPageNum = 0;// 总页面
	private GeocodeSearch.OnGeocodeSearchListener mMyOnGeocodeSearchListener;
	private MyOnPoiSearchLintener mMyOnPoiSearchListener;
	/**
	 * The latest query sent; onPoiSearched drops any result whose query is not equal to it, so
	 * only the newest search fills the list.
	 */
	private PoiSearch.Query mQuery;// Poi查询条件类
	private PoiSearch mPoiSearch;
	private View.OnClickListener mOnClickListener;

	Marker mMyselfLocationMarker = null;
	GetLocationPOIListUIWrapper getLocationPOIListUIWrapper = null;
	GetMyselfLocationWrapper getMyselfLocationWrapper = null;
	/**
	 * Head entry of the list. It is set from the own fix, from a reverse-geocode result or from
	 * the search page, and re-inserted at index 0 whenever the list is rebuilt.
	 */
	private PoiItem currentSelectedPoiItem = null;
	
	/**
	 * Shows the send button in its faded, disabled state.
	 */
	private void _resetOkButton()
	{
		mBtnOK.setBackgroundResource(R.drawable.common_btn_red_2018_transparent);
		mBtnOK.setTextColor(getResources().getColor(R.color.white_50transparent));
		mBtnOK.setEnabled(false);
	}
	
	/**
	 * true applies the full-colour enabled style; false falls back to _resetOkButton.
	 */
	private void _setOkButtonEnable(boolean enable)
	{
		if(enable)
		{
			mBtnOK.setBackgroundResource(R.drawable.common_btn_red_2018);
			mBtnOK.setTextColor(getResources().getColor(R.color.white));
			mBtnOK.setEnabled(true);
		}
		else 
		{
			this._resetOkButton();
		}
	}
	
	@Override
	protected void initViews(Bundle bundle)
	{
		customeTitleBarResId = R.id.chatting_get_location_activity_titleBar;
		setContentView(R.layout.chatting_get_location_activity2);

		setTitle("选择位置");
		
		// The title bar's left and right general buttons act as search and send; the click handler
		// tells them apart by the ids widget_title_left_generalBtn and
		// widget_title_right_generalBtn.
		mIvSearch = this.getCustomeTitleBar().getLeftGeneralButton();
		mBtnOK = this.getCustomeTitleBar().getRightGeneralButton();
		mBtnOK.setVisibility(View.VISIBLE);
		WidgetUtils.setMargins(mBtnOK, 0,0, WidgetUtils.dip2px(this, 15.0f),0);
		WidgetUtils.setHeight(mBtnOK, WidgetUtils.dip2px(this, 32.0f));
		mBtnOK.setText(AppContext.getContext().getString(R.string.chat_send_message));
		// Send stays disabled until the list adapter reports a selected row.
		this._setOkButtonEnable(false);
		mIvSearch.setVisibility(View.VISIBLE);
		mIvSearch.setBackgroundResource(R.drawable.common_title_btn_search);

		mMapView = (MapView) findViewById(R.id.chatting_get_location_activity_map);
		mIvBackMySelfLocation = (ImageView) findViewById(R.id.chatting_get_location_activity_iv_back_myself_location);
		mIvCenterPin = (ImageView) findViewById(R.id.chatting_get_location_activity_iv_center_pin);
		
		// After each selection change in the list, send is enabled only when the adapter's
		// position is 0 or higher, so -1 (no selection) disables it again.
		getLocationPOIListUIWrapper = new GetLocationPOIListUIWrapper(GetLocationActivity.this)
		{
			@Override
			protected void afterAdapterSetSelectPosition()
			{
				int selectPositon = this.mAddressListAdapter.getSelectPositon();
				_setOkButtonEnable(selectPositon >= 0);
			}
		};
		
		// Location hints are shown in the list area, and a successful fix goes to
		// doWhenMyselfLocationSucess.
		getMyselfLocationWrapper = new GetMyselfLocationWrapper(GetLocationActivity.this, 
				false)
		{
			@Override
			protected void showHint(String hint)
			{
				getLocationPOIListUIWrapper.showHintContent(hint);
			}

			@Override
			protected void whenLocationSucess()
			{
				doWhenMyselfLocationSucess();
			}
		};
		
		// The MapView must get onCreate before getMap; the other lifecycle calls are forwarded in
		// onResume, onPause, onSaveInstanceState and onDestroy.
		mMapView.onCreate(bundle);
		mAMap = mMapView.getMap();
		
		// 放大缩小按钮隐藏
		mAMap.getUiSettings().setZoomControlsEnabled(false);
		// 定位按钮隐藏
		mAMap.getUiSettings().setMyLocationButtonEnabled(false);
		// 比例尺开启
		mAMap.getUiSettings().setScaleControlsEnabled(true);
		// false隐藏查看自己的位置
		mAMap.setMyLocationEnabled(false);
		// 开启倾斜手势
		mAMap.getUiSettings().setTiltGesturesEnabled(true);

		// 平移动画(转态顺序为0,-80,0即向上移动一下后回到原位置，用于形成锚点的效果)
		mCentPinAnimator = ObjectAnimator.ofFloat(mIvCenterPin, "translationY", 0, -80,0);
		// Together with the values above, the pin rises 80 px and drops back within 800 ms each
		// time it is started.
		mCentPinAnimator.setDuration(800);

	}
	
	@Override
	protected void initListeners()
	{
		//（用户）移动镜头事件监听
		mAMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener()
		{
			@Override
			public void onCameraChangeFinish(CameraPosition cameraPosition)
			{
				// Lookups need an own fix and an armed flag. Example: after a fix the flag is
				// false, so the camera stop from moveMapCamera only re-arms it, and the next user
				// pan reverse-geocodes its centre. The GPS icon turns black because the view has
				// left the own location.
				if (getMyselfLocationWrapper.getCurrentLocation() != null &&
						cameraPosition != null && isSearchData)
				{
					mIvBackMySelfLocation.setImageResource(R.drawable.chatting_location_gps_black);
					zoom = cameraPosition.zoom;
					LatLng target = cameraPosition.target;
					// 根据地图中心点坐标反查地址
					doGetAddressListByLatLong(target.latitude,target.longitude);
					startCenterPinAnimator();
				}
				// Re-arms after a skipped stop so the next camera stop is handled.
				if (isSearchData == false)
					isSearchData = true;
			}

			@Override
			public void onCameraChange(CameraPosition cameraPosition)
			{

			}
		});
		
		mAMap.setOnMapClickListener(new AMap.OnMapClickListener()
		{
			@Override
			public void onMapClick(LatLng mLatLng)
			{
				// A tap on the map arms the flag, so the camera stop that follows triggers a
				// lookup.
				isSearchData = true;
			}
		});

		/**
		 * Poi数据Listener
		 */
		mMyOnPoiSearchListener = new MyOnPoiSearchLintener();

		// ------反地理编码的Listener
		mMyOnGeocodeSearchListener = new GeocodeSearch.OnGeocodeSearchListener()
		{
			@Override
			public void onGeocodeSearched(GeocodeResult result, int rCode)
			{

			}

			@Override
			public void onRegeocodeSearched(RegeocodeResult result, int rCode)
			{
				AppLog.logError(TAG, ">>>>>>>>>>> onRegeocodeSearched 返回了，i="+rCode);
				// On success the list is rebuilt from the POIs near the reverse-geocoded point,
				// with the centre's own address placed first when LocationUtils can build it;
				// failures show a hint in place of the list.
				if (rCode == com.amap.api.services.core.AMapException.CODE_AMAP_SUCCESS)
				{
					if (result != null)
					{
						getLocationPOIListUIWrapper.showContent(GetLocationPOIListUIWrapper.ContentType.data);
						currentSelectedPoiItem = LocationUtils.changeToPoiItem(result);

						List<PoiItem> tempList = getLocationPOIListUIWrapper.getListDatas();
						if (tempList != null)
						{
							tempList.clear();
						}
						tempList.addAll(result.getRegeocodeAddress().getPois());
						//--------第一条要插入根据屏幕中心点的反地理编码的地址！！！！
						if (currentSelectedPoiItem != null)
						{
							tempList.add(0, currentSelectedPoiItem);
						}
						// 通知更新 默认选择的第0个位置 也是 中心点
						getLocationPOIListUIWrapper.notifyDataSetChanged();
						// Row 0 becomes the selection, which is the centre address whenever one
						// was built.
						getLocationPOIListUIWrapper.getAddressListAdapter().setSelectPosition(0);
					} else
					{
						getLocationPOIListUIWrapper.showHintContent("返回的结果为空");
					}
				} else
				{
					getLocationPOIListUIWrapper.showHintContent(LocationUtils.getSearchResponseErrorCodeDesc(rCode));
				}
			}
		};

		getLocationPOIListUIWrapper.getAddressListAdapter().setOnItemClickLisenter(new LocationOnItemClickLisenter()
		{
			@Override
			public void onItemClick(int position)
			{
				// The flag is cleared so moving to the tapped row does not reverse-geocode and
				// replace the list being browsed. Any exception, such as get() with a position
				// outside the list, is logged and shown as a toast.
				try
				{
					isSearchData = false;
					mIvBackMySelfLocation.setImageResource(R.drawable.chatting_location_gps_black);
					PoiItem poiItem = getLocationPOIListUIWrapper.getListDatas().get(position);
					// 选择listview之后移动地图到选中的位置
					moveMapCamera(poiItem.getLatLonPoint().getLatitude(), poiItem.getLatLonPoint().getLongitude());
				} catch (Exception e)
				{
					AppLog.logError(TAG, e.getMessage());
					Toast.makeText(GetLocationActivity.this, "未知错误！", Toast.LENGTH_LONG).show();
				}
			}
		});

		mOnClickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				List<PoiItem> poiItems = getLocationPOIListUIWrapper.getListDatas();
				final int vId = view.getId();

				if(vId == R.id.widget_title_left_generalBtn)
				{
					//打开搜索页面
					Intent intent = new Intent(GetLocationActivity.this, SearchLocationActivity.class);
					// 1012 is the request code that onActivityResult checks for.
					startActivityForResult(intent, 1012);
				}
				else if(vId == R.id.chatting_get_location_activity_iv_back_myself_location)
				{
					mIvBackMySelfLocation.setImageResource(R.drawable.chatting_location_gps_red);
					// Without a fix this starts locating, and the success callback then runs
					// doWhenMyselfLocationSucess; with a fix it re-centres on it right away. In
					// both cases the icon turns red.
					if (getMyselfLocationWrapper.getCurrentLocation() == null)
					{
						getMyselfLocationWrapper.startLocation();
					} else
					{
						doWhenMyselfLocationSucess();
					}
				}
				else if(vId == R.id.widget_title_right_generalBtn)
				{
					// The adapter's selected row becomes the returned location. The preview file
					// name is stored on it before the capture; if no name is generated, only a log
					// follows and the activity stays open.
					final LocationMeta selectedItem = getLocationPOIListUIWrapper.getAddressListAdapter().getSelectedItem();
					AppLog.logError(TAG, "【位置截图】AAAAAA");
					final String fileName = LocationUtils.generateLocationPreviewFileName();
					selectedItem.setPrewviewImgFileName(fileName);
					if (fileName != null)
					{
						// 截图前隐藏自己定位点的标记
						mMyselfLocationMarker.setVisible(false);

						// 参数1：地图截屏回调接口
						// 调用该方法，系统会立即发出截屏请求，但截屏的动作会在地图渲染完下一帧时进行
						mAMap.getMapScreenShot(new AMap.OnMapScreenShotListener()
						{
							// This one-argument callback does nothing; all work happens in the
							// variant that also receives a status.
							@Override
							public void onMapScreenShot(Bitmap bitmap)
							{
							}

							@Override
							public void onMapScreenShot(Bitmap bitmap, int status)
							{
								AppLog.logError(TAG, "【位置截图】BBBBB");
								// saveMapScreenShot returns an array holding a Boolean success
								// flag at [0] and the saved File at [1]. The broadcast and upload
								// run only when both are present; for example, success with a null
								// File only logs.
								Object[] result = LocationUtils.saveMapScreenShot(bitmap, status, selectedItem.getLocationTitle(), fileName);
								if (result != null)
								{
									boolean saveSuccess = (Boolean) result[0];
									File saveFile = (File) result[1];

									//先保存本地，再上传哦
									if(saveSuccess)
									{
										//截图保存哦
										if (saveFile != null)
										{
											//发广播通知预览图已保存
											BroadcastHelper.sendLocationPreviewSaved(GetLocationActivity.this, saveFile.getName());
											//开始上传哦
											LocationUtils.LocationPreviewUploaderAsync puploaderAsync = new LocationUtils.LocationPreviewUploaderAsync(AppContext.getContext());
											// The broadcast for the saved preview goes out before
											// the background upload starts, which takes the file's
											// absolute path and its name.
											puploaderAsync.execute(saveFile.getAbsolutePath(), saveFile.getName());
										}
										else
										{
											AppLog.logError(TAG, "【位置截图-onMapScreenShot】saveMapScreenShot()方法返回的File对象是空，预览图上传无法继续。");
										}
									}
									else
									{
										AppLog.logError(TAG, "【位置截图-onMapScreenShot】截图保存文件失败，预览图上传无法继续。");
									}
								}
								else
								{
									AppLog.logError(TAG, "【位置截图-onMapScreenShot】saveMapScreenShot()方法的返回结果为空，预览图上传无法继续。");
								}

								//将选中的定位item信息带出去
								Intent data = new Intent();
								// The result is set whatever happened to the preview, so the
								// location is still returned when saving or uploading fails.
								data.putExtra("selected_location", selectedItem);
								setResult(RESULT_OK, data);
								//关闭页面
								AppLog.logError(TAG, "【位置截图】DDDDDD-x");
								finish();
								AppLog.logError(TAG, "【位置截图】EEEEEE-x");
							}
						});
					}
					else
					{
						AppLog.logError(TAG, "【位置截图-onMapScreenShot】生成的fileName为空，位置预览图无法成功保存哦！");
					}
					AppLog.logError(TAG, "【位置截图】CCCCC");
				}
			}
		};

		mIvSearch.setOnClickListener(mOnClickListener);
		mIvBackMySelfLocation.setOnClickListener(mOnClickListener);
		mBtnOK.setOnClickListener(mOnClickListener);
	}

	/**
	 * One listener serves every POI search; isReflsh is set just before each request and decides
	 * whether results replace the list or are appended to it.
	 */
	class MyOnPoiSearchLintener implements PoiSearch.OnPoiSearchListener
	{
		private boolean isReflsh = false;

		public void IsReflsh(boolean reflsh)
		{
			this.isReflsh = reflsh;
		}

		@Override
		public void onPoiItemSearched(PoiItem poiItem, int rCode)
		{
		}

		@Override
		public void onPoiSearched(PoiResult result, int rCode)
		{
			if (rCode == com.amap.api.services.core.AMapException.CODE_AMAP_SUCCESS)
			{
				if (result != null && result.getQuery() != null)
				{
					searchAllPageNum = result.getPageCount();
					// Equality with mQuery filters out responses from older searches that arrive
					// late.
					if (result.getQuery().equals(mQuery))
					{
						//数据OK啦，显示出来吧
						getLocationPOIListUIWrapper.showContent(GetLocationPOIListUIWrapper.ContentType.data);
						List<PoiItem> tempList = getLocationPOIListUIWrapper.getListDatas();
						// A refresh clears the list and puts currentSelectedPoiItem back at the
						// head; otherwise the page is appended. Example: a refresh returning 30
						// POIs yields 31 rows, the head entry at index 0.
						if (isReflsh && tempList != null)
						{
							tempList.clear();
							//因为是刷新，这里要把前面追加的【当前地理位置】数据保留在开头哦
							if (currentSelectedPoiItem != null)
							{
								tempList.add(0, currentSelectedPoiItem);
							}
						}
						tempList.addAll(result.getPois());

						// Row 0 is selected after each update, so a refresh selects the head
						// entry.
						if (getLocationPOIListUIWrapper.getAddressListAdapter() != null)
						{
							getLocationPOIListUIWrapper.notifyDataSetChanged();
							//刷新完成后，直接选中到item0
							getLocationPOIListUIWrapper.getAddressListAdapter().setSelectPosition(0);
						}
					}
				} else
				{
					getLocationPOIListUIWrapper.showHintContent("没有返回正确的结果");
				}
			} else
			{
				getLocationPOIListUIWrapper.showHintContent(LocationUtils.getSearchResponseErrorCodeDesc(rCode));
			}
		}
	}

	/**
	 * 通过经纬度查询所在的新地址
	 */
	private void doGetAddressListByLatLong(double lat, double lon)
	{
		// A new GeocodeSearch is built for each call, and a construction failure is only logged.
		// The request is asynchronous, so setting the listener right after sending it still
		// receives the reply, and the list shows a spinner until then.
		GeocodeSearch mGeocodeSearch;
		try { mGeocodeSearch = new GeocodeSearch(GetLocationActivity.this); }
		catch (com.amap.api.services.core.AMapException e) { AppLog.logError(TAG, e.getErrorMessage()); return; }
		// The search covers a 3000 m radius around the point, in AMap coordinates.
		RegeocodeQuery cameraQuery = new RegeocodeQuery(new LatLonPoint(lat, lon), 3000, GeocodeSearch.AMAP);
		mGeocodeSearch.getFromLocationAsyn(cameraQuery);
		mGeocodeSearch.setOnGeocodeSearchListener(mMyOnGeocodeSearchListener);
		getLocationPOIListUIWrapper.showContent(GetLocationPOIListUIWrapper.ContentType.progress);
	}

	/**
	 * 当获取自己的gps定位成功后的处理
	 */
	final void doWhenMyselfLocationSucess()
	{
		// Runs on a new fix and whenever the own-location button is pressed while a fix already
		// exists.
		AMapLocation myselfLocation = getMyselfLocationWrapper.getCurrentLocation();
		// 防止点击选择地址之后地址重新刷新
		isSearchData = false;
		// The fix itself becomes the head entry for the refresh below.
		currentSelectedPoiItem = LocationUtils.changeToPoiItem(myselfLocation);

		/*-- 以定位后的地址为参照点搜索周边 --*/
		doGetAddressListBySearchQuery(true, "", myselfLocation.getCity(), new LatLonPoint(myselfLocation
				.getLatitude(), myselfLocation.getLongitude()));
		// 移动地图
		moveMapCamera(myselfLocation.getLatitude(), myselfLocation.getLongitude());
		// 刷新自己定位点的标记
		refleshDefaultLocationMark(myselfLocation.getLatitude(), myselfLocation.getLongitude());
	}

	/**
	 * The first observer runs on grant and starts locating. The second receives the list of
	 * missing permission names and shows it as a formatted hint in the list area.
	 */
	private void initPermission()
	{
		PermissionHelper.requestPermissions(this, new Observer()
		{
			@Override
			public void update(Observable o, Object arg)
			{
				getMyselfLocationWrapper.startLocation();
			}
		}, new Observer()
		{
			@Override
			public void update(Observable o, Object arg)
			{
				List<String> permissionNames = (List<String>)arg;
				String hint = MessageFormat.format($$(R.string.rb_permission_setting_content), InputUtils.getAppName(GetLocationActivity.this) ,permissionNames);
				getLocationPOIListUIWrapper.showHintContent(hint);
			}
		});
	}
	
	@Override
	public void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);

		// The permission request, and on grant the first location attempt, begin as the activity
		// is created.
		initPermission();
	}

	/**
	 * 触发【动画、事件】中心参考点
	 */
	private void startCenterPinAnimator()
	{
		// The running check stops repeated camera stops within the 800 ms bounce from restarting
		// it midway.
		if(mCentPinAnimator != null && !mCentPinAnimator.isRunning())
		{
			mCentPinAnimator.start();
		}
	}
	
	/**
	 * 刷新自己定位点的标记位置（首次时创建标记）
	 */
	private void refleshDefaultLocationMark(double lat, double lon)
	{
		// The marker is created on the first fix only, anchored slightly below its centre (0.5,
		// 0.6); later fixes just move it.
		if (mMyselfLocationMarker == null)
		{
			mMyselfLocationMarker = mAMap.addMarker(new MarkerOptions().position(new LatLng(lat, lon)).anchor(0.5f, 0.6f)
					.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.chatting_location_current_flag_icon)))
					.draggable(true));
		}
		mMyselfLocationMarker.setPosition(new LatLng(lat, lon));
	}

	/**
	 * 根据关键字搜索周边POI
	 */
	protected void doGetAddressListBySearchQuery(boolean isReflsh, String currentCity, String cityCode,
	                                          LatLonPoint mLatLonPoint)
	{
		// The first argument is the search keyword despite its name currentCity, and the third is
		// the search area; each page holds at most 30 items.
		mQuery = new PoiSearch.Query(currentCity, "", cityCode);//cityCode 城市编码
		// keyWord表示搜索字符串，
		// cityCode表示POI搜索区域，可以是城市编码也可以是城市名称，也可以传空字符串，空字符串代表全国在全国范围内进行搜索
		mQuery.setPageSize(30);// 设置每页最多返回多少条poiitem
		// 设置查询页码 下一页更多数据则调用一次次方法
		if (isReflsh)
			searchNowPageNum = 0;
		else
			searchNowPageNum++;
		// Example: after a result reporting 2 pages, non-refresh calls request pages 1 and 2, and
		// the next call reaches 3 > 2 and returns without searching or showing the spinner.
		if (searchNowPageNum > searchAllPageNum)
			return;// 如果当前页大于 总页数 直接return
		mQuery.setPageNum(searchNowPageNum);// 设置查询页码

		// If the PoiSearch cannot be built, the failure is only logged and no request is sent.
		try { mPoiSearch = new PoiSearch(this, mQuery); }
		catch (com.amap.api.services.core.AMapException e) { AppLog.logError(TAG, e.getErrorMessage()); return; }
		// 设置查询回掉
		mMyOnPoiSearchListener.IsReflsh(isReflsh);
		mPoiSearch.setOnPoiSearchListener(mMyOnPoiSearchListener);

		// 设置周边搜索的中心点和半径参数1：经纬度 ，参数2：搜索半径范围 ，参数3：是否按照离中心点距离排序
		if (mLatLonPoint != null)
		{
			// Only when a centre is given are the results limited to 10000 m around it and sorted
			// by distance.
			mPoiSearch.setBound(new PoiSearch.SearchBound(mLatLonPoint, 10000, true));// 10000米半径范围
		}
		mPoiSearch.searchPOIAsyn();
		// 开始请求网络数据 进行数据搜索
		getLocationPOIListUIWrapper.showContent(GetLocationPOIListUIWrapper.ContentType.progress);
	}

	/***
	 * 把地图移动到定位点
	 */
	private void moveMapCamera(double lat, double lon)
	{
		// The camera animates to the point and keeps the current zoom field.
		if (mAMap != null)// 把地图移动到定位点
			mAMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lon), zoom));
	}

	@Override
	protected DataFromServer queryData(String... param)
	{
		// No server data is loaded here; all content comes from map SDK callbacks.
		return null;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// A null intent, for example when the search page is left without a choice, is ignored.
		if(data != null)
		{
			final int requestGetLocationActivity_SearchLocationActivityCode = 1012;
			if(requestGetLocationActivity_SearchLocationActivityCode == requestCode)
			{
				try
				{
					// The search page returns its choice as a PoiItem under "searchInfo". Any
					// exception here is only logged.
					this.currentSelectedPoiItem = data.getParcelableExtra("searchInfo");

					if(this.currentSelectedPoiItem != null)
					{
						// The flag is cleared so the move to the chosen place does not
						// reverse-geocode and overwrite the list built around it.
						isSearchData = false;

						AMapLocation myselfLocation = getMyselfLocationWrapper.getCurrentLocation();
						// The own fix's city is passed when one exists, otherwise an empty string;
						// the search is centred on the chosen place.
						doGetAddressListBySearchQuery(true, "", myselfLocation != null ? myselfLocation.getCity() : ""
								, this.currentSelectedPoiItem.getLatLonPoint());

						// 移动地图
						moveMapCamera(currentSelectedPoiItem.getLatLonPoint().getLatitude(),
								currentSelectedPoiItem.getLatLonPoint().getLongitude());
					}
				}
				catch (Exception e)
				{
					AppLog.logError(TAG, e.getMessage());
				}
			}
		}
	}

	@Override
	public void onBackPressed()
	{
		// No result is set on this path, so the caller receives the default cancelled result.
		super.onBackPressed();
		//取消；
		this.finish();
	}
	
	@Override
	protected void refreshToView(Object data)
	{
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Location updates stop before the map is destroyed, and the location wrapper is released
		// last.
		getMyselfLocationWrapper.stopLocation();
		
		mMapView.onDestroy();
		mPoiSearch = null;
		getMyselfLocationWrapper.onDestroy();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Pause and resume are forwarded so the MapView follows the activity lifecycle.
		mMapView.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		mMapView.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Map state is saved into the same bundle that initViews later passes to mMapView.onCreate
		// when the activity is restored.
		mMapView.onSaveInstanceState(outState);
	}
}
