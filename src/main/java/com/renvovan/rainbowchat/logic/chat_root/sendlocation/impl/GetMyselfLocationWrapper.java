/*
 * Wraps the map SDK's location client to get the device's current position once and hand the
 * result to a subclass. The constructor builds the listener first and then the client, because the
 * client is given the listener at creation; startLocation begins locating and retries client
 * creation if it failed earlier. The first non-null callback stops locating, so despite the
 * continuous 2-second option only one result is used: on success it is kept for
 * getCurrentLocation, optionally saved as JSON, and whenLocationSucess runs, while every failure
 * path ends in showHint. onDestroy releases the client when the page ends.
 */
package com.renvovan.rainbowchat.logic.chat_root.sendlocation.impl;

import android.app.Activity;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.google.gson.Gson;
import com.renvovan.rainbowchat.logic.chat_root.sendlocation.utils.LocationSPUtils;
import com.renvovan.rainbowchat.logic.chat_root.sendlocation.utils.LocationUtils;

import app.util.AppLog;

public abstract class GetMyselfLocationWrapper
{
    private final static String TAG = GetMyselfLocationWrapper.class.getSimpleName();

    /**
     * 当前类中调用本类方法的那个UI(页面)的上下文引用.
     */
    private Activity parentActivity = null;

    /**
     * 定位服务管理实例引用.
     */
    private AMapLocationClient locationClient = null;

    /**
     * 本类中所封装的定位监听器.
     */
    private AMapLocationListener mAMapLocationListener;

    /**
     * 高德地图SDK定位后得到的定位信息.
     */
    private AMapLocation location;

    /**
     * 为true时会将定位成功后的定位信息保存到系统SP共享配置文件中（默认是false）。
     */
    private boolean dontSaveLocation = false;

    /**
     * @param parentActivity
     * @param dontSaveLocation 为true时会将定位成功后的定位信息保存到系统SP共享配置文件中。
     */
    public GetMyselfLocationWrapper(Activity parentActivity, boolean dontSaveLocation)
    {
        this.parentActivity = parentActivity;
        this.dontSaveLocation = dontSaveLocation;

        // 初始化定位监听器
        this.initListener();
        // 初始化定位管理器
        this.initLocation();
    }

    /**
     * 获取默认定位配置信息
     */
    private AMapLocationClientOption getDefaultOption()
    {
        // Continuous mode (once false, every 2000 ms, 30 s network timeout) with reverse geocoding
        // on; the listener below stops after the first callback, so in practice only one fix is
        // taken.
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        /**
         * 设置定位模式为
         * {@link
         * com.amap.api.location.AMapLocationClientOption.AMapLocationMode#Hight_Accuracy}，
         * 高精度模式。
         */
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // 设置不使用GPS优先
        mOption.setGpsFirst(false);

        /**
        设置是否返回地址信息。
        此处务必设置setNeedAddress为true，才可以开启逆地理编码。
         */
        mOption.setNeedAddress(true);
        /**
         * 设置是否只定位一次。
         * 注意：单次定位请在{@link com.amap.api.location.AMapLocationListener}中获得单次定位结果后立即调用stopLocation()方法，否则会持续进行定位工作。
         */
        mOption.setOnceLocation(false);
        /**
         * 设置是否等待wifi刷新。
         * 如果设置为true,会自动变为单次定位，持续定位时不要使用。
         */
        mOption.setOnceLocationLatest(false);
        /**
         * 设置网络请求超时时间（30秒）。
         */
        mOption.setHttpTimeOut(30000);
        /**
         * 设置定位间隔,单位毫秒。
         */
        mOption.setInterval(2000);

        // 设置是否使用传感器
        mOption.setSensorEnable(false);

        // 设置是否开启wifi扫描。如果设置为false会同时停止主动刷新，停止以后完全依赖于系统刷新，定位位置可能存在误差。
        mOption.setWifiScan(true);

        // 设置允许使用模拟位置
        mOption.setMockEnable(true);

        /**
         * 设置定位请求协议（此处使用http协议）。
         */
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);

        // The protocol setter above is static, so it applies to the SDK as a whole, not just to
        // the option object returned here.
        return mOption;
    }

    /**
     * 初始化客户端。
     */
    private void initLocation()
    {
        //初始化client
        if (locationClient == null)
        {
            // Client creation can throw; it is logged and locationClient stays null, which
            // startLocation later turns into a hint instead of a crash.
            try { locationClient = new AMapLocationClient(parentActivity.getApplicationContext()); }
            catch (Exception e) { AppLog.logError(TAG, "定位初始化失败：" + e.getMessage()); return; }
            //设置定位参数
            locationClient.setLocationOption(getDefaultOption());
            // 设置定位监听
            locationClient.setLocationListener(mAMapLocationListener);
        }
    }

    private void initListener()
    {
        mAMapLocationListener = new AMapLocationListener()
        {
            @Override
            public void onLocationChanged(AMapLocation loc)
            {
                try
                {
                    // Any non-null callback, success or failure, stops locating first, so a failed
                    // attempt is not retried until startLocation is called again.
                    if (loc != null)
                    {
                        // 停止定位
                        GetMyselfLocationWrapper.this.stopLocation();

                        // 判断定位是否成功
                        if (loc.getErrorCode() == AMapLocation.LOCATION_SUCCESS)
                        {
                            // 保存定位信息
                            GetMyselfLocationWrapper.this.location = loc;

                            // 保存定位信息到系统配置文件
                            if (dontSaveLocation)
                            {
                                // The whole AMapLocation is serialized with Gson and stored under
                                // the key locationInfo through LocationSPUtils.
                                String locationInfoForJson = new Gson().toJson(GetMyselfLocationWrapper.this.location);
                                LocationSPUtils.putString(parentActivity, "locationInfo", locationInfoForJson);
                            }

                            // 业务处理
                            whenLocationSucess();
                        }
                        // 定位失败
                        else
                        {
                            AppLog.logDebug(TAG, "【位置消息】location Error, ErrCode:"
                                    + loc.getErrorCode() + ", errInfo:" + loc.getErrorInfo());

                            // The numeric error code is mapped to readable text by LocationUtils
                            // before it reaches the subclass.
                            String err = LocationUtils.getLocationErrorDesc(loc.getErrorCode());
                            showHint(err);
                        }
                    }
                    else
                    {
                        showHint("获取位置的过程发生了错误，请稍后再试(loc==null)。");
                    }
                }
                catch (Exception e)
                {
                    // Exceptions thrown by whenLocationSucess or by the save step also land here
                    // and are shown with the generic hint.
                    AppLog.logError(TAG, e.getMessage());
                    showHint("获取位置的过程发生了错误，请稍后再试。");
                }
            }
        };
    }

    /**
     * 获取当前最新的定位消息.
     *
     * @return 当前可能的定位消息, 无定位信息时为null
     */
    public AMapLocation getCurrentLocation()
    {
        return this.location;
    }

    /**
     * 回收本类所持有的资源（ 包括定位管理器的对象的销毁等）
     */
    public void onDestroy()
    {
        // Releases the SDK client; both this and stopLocation do nothing if client creation had
        // failed.
        if (locationClient != null)
            locationClient.onDestroy();
    }

    /**
     * 启动定位服务
     */
    public void startLocation()
    {
        // Calling initLocation here lets a start after a failed constructor try once more to
        // create the client.
        initLocation();
        if (locationClient == null)
        {
            showHint("定位初始化失败，请稍后再试。");
            return;
        }
        locationClient.startLocation();
    }

    /**
     * 停止定位服务(如果是持续定位，stopLocation()用于通知sdk定位服务不再 进行定位)
     */
    public void stopLocation()
    {
        if (locationClient != null)
            locationClient.stopLocation();
    }

    // =====================================================================================abstract
    /**
     * 定位成功时就会触发此方法，因此你可以实现此方法来封装你需要的业务逻辑。
     */
    protected abstract void whenLocationSucess();

    /**
     * 显示提示信息的统一处理接口.
     *
     * @param hintInfo 提示信息
     */
    protected abstract void showHint(String hintInfo);

}
