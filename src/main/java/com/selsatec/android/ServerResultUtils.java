package com.selsatec.android;

import android.content.Context;

import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.framework.dto.DataFromServer;

import app.util.AppLog;

import java.util.HashMap;
import java.util.Map;

/**
 * 后台HTTP服务（ServiceController）的容器，以及服务端应答结果的检查方法。
 * 子类覆盖 getController()/getService() 决定按名称按需创建哪些服务。
 */
public class ServerResultUtils
{
	private static final String TAG = ServerResultUtils.class.getSimpleName();

	/** 默认服务的名称 */
	public static final String DEFAULT_SERVICE_NAME = "default_service";

	private final Map<String, ServiceController> controllers = new HashMap<String, ServiceController>();

	protected Map<String, ServiceController> getControllers()
	{
		return controllers;
	}

	protected Map<String, ServiceController> getServices()
	{
		return controllers;
	}

	protected void putController(String name, ServiceController controller)
	{
		controllers.put(name, controller);
	}

	protected void registerService(String name, ServiceController service)
	{
		putController(name, service);
	}

	/**
	 * @return 已注册的指定名称的服务，没有时返回null
	 */
	public ServiceController getController(String name)
	{
		return controllers.get(name);
	}

	public ServiceController getService(String name)
	{
		return getController(name);
	}

	public ServiceController getDefaultController()
	{
		return getController(DEFAULT_SERVICE_NAME);
	}

	public ServiceController getDefaultService()
	{
		return getService(DEFAULT_SERVICE_NAME);
	}

	/**
	 * 检查服务端应答：成功返回true；失败时记日志，context不为null时把服务端给出的出错信息提示给用户。
	 */
	public static boolean checkResult(DataFromServer result, Context context)
	{
		if (result != null && result.isSuccess())
			return true;
		String msg = (result == null || result.getReturnValue() == null)
				? "服务端没有返回有效的结果，请稍后再试！" : String.valueOf(result.getReturnValue());
		AppLog.logWarn(TAG, "服务端处理失败：" + msg);
		if (context != null)
			WidgetUtils.showToast(context, msg, WidgetUtils.ToastType.WARN);
		return false;
	}

	/**
	 * 同 checkResult()。
	 */
	public static boolean isSuccess(DataFromServer result, Context context)
	{
		return checkResult(result, context);
	}

	/**
	 * 同 checkResult()，context为null时只记日志。
	 */
	public static boolean isValidResult(DataFromServer result, Context context)
	{
		return checkResult(result, context);
	}
}
