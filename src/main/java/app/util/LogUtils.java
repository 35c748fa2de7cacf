/*
 * Thin static wrappers over android.util.Log, with one method for each log level.
 */
package app.util;

import android.util.Log;

/**
 * 日志输出工具（输出到Android系统日志）。
 */
public class LogUtils
{
	public static void logVerbose(String tag, String msg)
	{
		// String.valueOf turns a null message into the text null, and every level uses the same
		// conversion.
		Log.v(tag, String.valueOf(msg));
	}

	public static void logDebug(String tag, String msg)
	{
		Log.d(tag, String.valueOf(msg));
	}

	public static void logInfo(String tag, String msg)
	{
		Log.i(tag, String.valueOf(msg));
	}

	public static void logWarn(String tag, String msg)
	{
		Log.w(tag, String.valueOf(msg));
	}

	public static void logError(String tag, String msg)
	{
		Log.e(tag, String.valueOf(msg));
	}
}
