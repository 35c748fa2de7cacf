/*
 * Lazily reads the version code and name from PackageManager and caches them in static fields.
 * load is synchronized and sets loaded only after a successful read. A missing context or a failed
 * lookup therefore leaves the defaults 0 and null, and the read is retried on the next call.
 */
package app.login;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import app.AppContext;
import app.util.AppLog;

/**
 * 本程序的版本信息（版本号、版本名称），首次使用时从包信息中读取。
 */
public class AppInfo
{
	private static final String TAG = AppInfo.class.getSimpleName();

	private static boolean loaded = false;
	private static int versionCode = 0;
	private static String versionName = null;

	/**
	 * 获得当前程序版本号。
	 */
	public static int getVersionCode()
	{
		load();
		return versionCode;
	}

	/**
	 * 获得当前程序版本名称。
	 */
	public static String getVersionName()
	{
		load();
		return versionName;
	}

	private static synchronized void load()
	{
		if (loaded)
			return;
		Context c = AppContext.getContext();
		if (c == null)
			return;
		try
		{
			PackageInfo pinfo = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
			versionCode = pinfo.versionCode;
			versionName = pinfo.versionName;
			loaded = true;
		}
		// 要读取的包名根本就不存在时
		catch (PackageManager.NameNotFoundException e)
		{
			AppLog.logVerbose(TAG, "读程序版本信息时出错," + e.getMessage());
		}
	}
}
