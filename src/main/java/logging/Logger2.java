package logging;

import android.util.Log;

/**
 * 日志工具：按级别把日志输出到 Logcat。
 * 各模块沿用了不同的方法名（d/debug/log、info、e/error、warn...），此处一并提供，级别对应关系见各方法说明。
 */
public class Logger2
{
	private final static String DEFAULT_TAG = "Logger2";

	/** 调试级别 */
	public static void debug(String tag, String msg)
	{
		Log.d(tag, String.valueOf(msg));
	}

	/** 调试级别，同 {@link #debug(String, String)} */
	public static void d(String tag, String msg)
	{
		debug(tag, msg);
	}

	/** 调试级别，同 {@link #debug(String, String)} */
	public static void log(String tag, String msg)
	{
		debug(tag, msg);
	}

	/** 调试级别，同 {@link #debug(String, String)} */
	public static void logDebug(String tag, String msg)
	{
		debug(tag, msg);
	}

	/** 信息级别 */
	public static void info(String tag, String msg)
	{
		Log.i(tag, String.valueOf(msg));
	}

	/** 信息级别，同 {@link #info(String, String)} */
	public static void a(String tag, String msg)
	{
		info(tag, msg);
	}

	/** 警告级别 */
	public static void warn(String tag, String msg)
	{
		Log.w(tag, String.valueOf(msg));
	}

	/** 错误级别 */
	public static void error(String tag, String msg)
	{
		Log.e(tag, String.valueOf(msg));
	}

	/** 错误级别，同 {@link #error(String, String)} */
	public static void e(String tag, String msg)
	{
		error(tag, msg);
	}

	/** 错误级别，同 {@link #error(String, String)} */
	public static void b(String tag, String msg)
	{
		error(tag, msg);
	}

	/** 错误级别：输出异常及其堆栈 */
	public static void logError(Throwable t)
	{
		Log.e(DEFAULT_TAG, String.valueOf(t), t);
	}

	/** 同 {@link #logError(Throwable)} */
	public static void logException(Throwable t)
	{
		logError(t);
	}
}
