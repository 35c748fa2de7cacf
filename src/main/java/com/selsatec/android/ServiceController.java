package com.selsatec.android;

import com.renvovan.rainbowchat.network.http.RestDataService;

/**
 * 商城使用的服务控制器：与RestDataService使用同一种报文格式，只是Servlet名称不同（如"MyController"）.
 */
public class ServiceController extends RestDataService
{
	public ServiceController(String serviceName, String baseUrl, String servletName)
	{
		super(serviceName, baseUrl, servletName);
	}
}
