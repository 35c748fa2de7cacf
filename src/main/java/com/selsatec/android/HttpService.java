/*
 * Abstract base for an HTTP data service that has a name and sends client request data
 * synchronously to the server, returning its result.
 */
package com.selsatec.android;

import com.renvovan.rainbowchat.network.http.DataFromClient2;
import com.selsatec.framework.dto.DataFromServer;

/**
 * 一个HTTP数据服务：按名称注册在{@link ServerResultUtils}中，负责把客户端请求发给服务端并取回结果.
 */
public abstract class HttpService
{
	/** 服务名称（如"default_service"） */
	protected final String serviceName;

	protected HttpService(String serviceName)
	{
		this.serviceName = serviceName;
	}

	/**
	 * 同步发送请求到服务端（须在后台线程调用），网络或解析出错时返回null.
	 *
	 * @param dataFromClient 请求数据
	 * @return 服务端的处理结果，出错时为null
	 */
	public abstract DataFromServer sendRequest(DataFromClient2 dataFromClient);
}
