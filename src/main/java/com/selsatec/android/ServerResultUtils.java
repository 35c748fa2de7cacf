/*
 * Keeps two name-keyed registries, one of HttpService and one of ServiceController, each with a
 * default lookup under DEFAULT_SERVICE, plus static checks on a DataFromServer reply that log and,
 * on the main thread, toast any failure.
 */
package com.selsatec.android;

import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

import com.selsatec.framework.dto.DataFromServer;

import java.util.HashMap;
import java.util.Map;

import app.util.AppLog;

/**
 * HTTP服务的容器（按名称存放HttpService/ServiceController），以及服务端返回结果的检查方法.
 */
public class ServerResultUtils
{
	private static final String TAG = ServerResultUtils.class.getSimpleName();

	/** 默认服务的名称 */
	public static final String DEFAULT_SERVICE = "default_service";

	private final Map<String, HttpService> services = new HashMap<>();
	private final Map<String, ServiceController> controllers = new HashMap<>();

	protected Map<String, HttpService> getServices()
	{
		return services;
	}

	protected void registerService(String name, HttpService service)
	{
		// Registering a name again replaces the earlier service.
		services.put(name, service);
	}

	/**
	 * 取已注册的服务，子类可重写以便按需创建.
	 */
	public HttpService getService(String serviceName)
	{
		// Returns null for a name that was never registered.
		return services.get(serviceName);
	}

	public HttpService getDefaultService()
	{
		return getService(DEFAULT_SERVICE);
	}

	protected Map<String, ServiceController> getControllers()
	{
		return controllers;
	}

	protected void putController(String name, ServiceController controller)
	{
		controllers.put(name, controller);
	}

	/**
	 * 取已注册的服务控制器，子类可重写以便按需创建.
	 */
	public ServiceController getController(String name)
	{
		return controllers.get(name);
	}

	public ServiceController getDefaultController()
	{
		return getController(DEFAULT_SERVICE);
	}

	/**
	 * 检查服务端返回结果：成功返回true；失败时记日志，并在主线程上用Toast提示服务端给出的出错信息.
	 *
	 * @param dfs 服务端返回结果（null表示没有收到回复）
	 * @param context 用于提示的上下文，可为null
	 */
	public static boolean checkResult(DataFromServer dfs, Context context)
	{
		// Only a non-null reply whose isSuccess is true counts as success.
		if (dfs != null && dfs.isSuccess())
			return true;
		// A null reply means no answer arrived; otherwise the message is built from the reply's
		// return value as text.
		String msg = dfs == null ? "网络请求失败，请检查网络连接" : ("服务端处理失败：" + dfs.getReturnValue());
		AppLog.logWarn(TAG, msg);
		// The toast is shown only when called on the main thread with a context; calls from other
		// threads only log.
		if (context != null && Looper.myLooper() == Looper.getMainLooper())
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		return false;
	}

	/**
	 * 同{@link #checkResult(DataFromServer, Context)}.
	 */
	public static boolean isSuccess(DataFromServer dfs, Context context)
	{
		// Same checks and the same side effects (logging and toasting) as checkResult.
		return checkResult(dfs, context);
	}

	/**
	 * 同{@link #checkResult(DataFromServer, Context)}.
	 */
	public static boolean isValidResult(DataFromServer dfs, Context context)
	{
		return checkResult(dfs, context);
	}
}
