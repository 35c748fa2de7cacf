package app.log;

import android.util.Log;

/**
 * 日志输出工具（按级别写入系统日志）。
 */
public class Logger
{
	public static void debug(String tag, String msg)
	{
		Log.d(tag, String.valueOf(msg));
	}

	public static void info(String tag, String msg)
	{
		Log.i(tag, String.valueOf(msg));
	}

	public static void warn(String tag, String msg)
	{
		Log.w(tag, String.valueOf(msg));
	}

	public static void error(String tag, String msg)
	{
		Log.e(tag, String.valueOf(msg));
	}
}
