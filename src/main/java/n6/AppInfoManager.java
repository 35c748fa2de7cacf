/*
 * Process-wide holder of app identifiers and device/system details used when building reports. A
 * lazily created singleton keeps an app key, a device snapshot and SDK/system info.
 * collectDeviceInfo fills the last two from DeviceUtils and AppUtils through AppContext.context.
 * ActivityManager also uses buildKey and appVersion as a rolling pair: the current and the
 * previous started activity's string.
 */
package n6;

import a6.AppContext;
import a6.DeviceUtils;

import c6.DeviceSnapshot;
import c6.SdkInfo;

import l6.AppUtils;

public class AppInfoManager {

    /**
     * Public and volatile; volatile lets getInstance's double-checked locking publish a complete
     * object.
     */
    public static volatile AppInfoManager instance;
    private DeviceSnapshot deviceInfo = new DeviceSnapshot();
    private SdkInfo sysInfo = new SdkInfo();


    private String appKey;
    private String buildKey;
    private String appVersion;

    public static AppInfoManager getInstance() {
        if (instance == null) {
            synchronized (AppInfoManager.class) {
                if (instance == null) {
                    instance = new AppInfoManager();
                }
            }
        }
        return instance;
    }

    public SdkInfo getSysInfo(){
        return sysInfo;
    }
    public DeviceSnapshot getDeviceInfo(){
        return deviceInfo;
    }
    /**
     * Needs AppContext.context to be set first. It clears appVersion to "", which makes the next
     * activity start store a record without a previous-activity value.
     */
    public void collectDeviceInfo() {
        /**
         * 设备信息
         */
        appVersion = "";
        // Display metrics are fetched once per field, three calls in all.
        deviceInfo.setHeight(DeviceUtils.getDisplayMetrics(AppContext.context).heightPixels);
        deviceInfo.setWidth(DeviceUtils.getDisplayMetrics(AppContext.context).widthPixels);
        deviceInfo.setDensity(DeviceUtils.getDisplayMetrics(AppContext.context).density);

        /**
         * 系统信息
         */
        sysInfo.setLanguage(DeviceUtils.getLanguage(AppContext.context));
        sysInfo.setSystemModel(DeviceUtils.getModel());
        // System model and device model both come from the same getModel() value.
        sysInfo.setDeviceModel(DeviceUtils.getModel());
        sysInfo.setBrand(DeviceUtils.getBrand());
        sysInfo.setOsVersion(DeviceUtils.getOsVersion());
        sysInfo.setNetworkType(DeviceUtils.getNetworkType(AppContext.context));
        sysInfo.setRooted(DeviceUtils.isRooted());
        sysInfo.setVersionName(DeviceUtils.getVersionName(AppContext.context));
        sysInfo.setAppName(AppUtils.getAppName(AppContext.context));
        sysInfo.setCarrier(DeviceUtils.getCarrier(AppContext.context));
        sysInfo.setDeviceId(DeviceUtils.getDeviceId(AppContext.context));
        sysInfo.setSystemName("Android");
    }

    /**
     * Holds the string of the most recently started activity, as written by onActivityStarted.
     */
    public String getBuildKey() {
        return buildKey;
    }

    public void setBuildKey(String buildKey) {
        this.buildKey = buildKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }
    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getAppKey() {
        return appKey;
    }

}
