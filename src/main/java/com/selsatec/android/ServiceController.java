package com.selsatec.android;

import com.renvovan.rainbowchat.network.http.DataFromClient2;
import com.renvovan.rainbowchat.network.http.RestDataService;
import com.selsatec.framework.dto.DataFromServer;

/**
 * 商城的HTTP服务：与APP的其它请求（RainbowHttpApi）一样经由RestDataService发送，
 * 只是提交到商城自己的处理地址（服务端根地址 + 控制器名）。
 */
public class ServiceController extends RestDataService
{
	/**
	 * @param name 服务名称（如"default_service"）
	 * @param serviceUrl 服务端根地址
	 * @param controllerName 处理商城请求的控制器名
	 */
	public ServiceController(String name, String serviceUrl, String controllerName)
	{
		super(name, serviceUrl, controllerName);
	}

	/**
	 * 同{@link #sendRequest(DataFromClient2)}：把请求发送到服务端并返回应答.
	 */
	public DataFromServer sendToServer(DataFromClient2 dataFromClient)
	{
		return sendRequest(dataFromClient);
	}
}
