/*
 * Reads brand, model, OS release and default-locale language from the platform, and joins them
 * into either a device key or a multi-line label text that also carries the app's version name and
 * code.
 */
package app.util;

import android.os.Build;

import app.login.LoginHelper;

import java.util.Locale;

public class DeviceInfo {
    /**
     * 获取由设备品牌与型号组成的设备标识.
     *
     * @return
     */
    public static String getDeviceKey()
    {
        // Brand "B" and model "M" give "B#M".
        return getBrand()+"#"+getModel();
    }

    public static String getDeviceInfoText()
    {
        final StringBuilder builder = new StringBuilder();
        builder.append("设备厂商：").append(getBrand());
        builder.append("\n设备型号：").append(getModel());
        builder.append("\n系统版本：").append(getOsVersion());
        builder.append("\n设备语言：").append(getLanguageCode());
        builder.append("\n当前版本：").append(LoginHelper.getVersionName()).append("(").append(LoginHelper.getVersionCode()).append(")");

        return builder.toString();
    }

    public static String getBrand()
	{
		return Build.BRAND;
	}

    public static String getLanguageCode()
	{
		// Only the language part of the default locale, such as "zh", without the country.
		return Locale.getDefault().getLanguage();
	}

    public static String getModel()
	{
		return Build.MODEL;
	}

    public static String getOsVersion()
	{
		return Build.VERSION.RELEASE;
	}
}
