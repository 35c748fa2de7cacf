/*
 * Lazily created singleton over ServerResultUtils that looks services up by name. For
 * "default_service" only, it creates and registers a RestDataService on the configured base URL
 * with the "rest_post" servlet the first time that name is not found.
 */
package com.renvovan.rainbowchat.network.http;

import com.selsatec.android.HttpService;
import com.selsatec.android.ServerResultUtils;
import com.renvovan.rainbowchat.UrlConfig;

import app.util.AppLog;

public class HttpServiceRegistry extends ServerResultUtils {

	private static HttpServiceRegistry instance = null;
	
	/**
	 * Created on the first call; the null check is not synchronized.
	 */
	public static HttpServiceRegistry getInstance(){
		if (instance == null)
			instance = new HttpServiceRegistry();
		return instance;
	}
	
	@Override
	public HttpService getService(String serviceName) {
		// Any other name that is not registered returns null to the caller.
		HttpService service = getServices().get(serviceName);
		AppLog.logVerbose("getService","serviceName = " + serviceName + " , Const.HTTP_COMMON_CONTROLLER_URL = " + UrlConfig.getBaseUrl() + ", servletName = rest_post");
		// 默认服务不存在时自动创建并注册
		if(service == null && "default_service".equals(serviceName))
		{
            service = new RestDataService(serviceName , UrlConfig.getBaseUrl(), "rest_post");
			
			// The service is registered with the base URL as the key argument, not its name.
			registerService(UrlConfig.getBaseUrl(), service);
		}
		return service;
	}

}
