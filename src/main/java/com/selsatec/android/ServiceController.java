/*
 * A RestDataService subclass that lets the superclass send each request, then, for a successful
 * reply whose value is still a JSON String, replaces that value with typed objects parsed by Gson.
 * The target type is chosen from the request's processor, dispatch and action ids; requests with
 * other ids get the reply unchanged.
 */
package com.selsatec.android;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvovan.mall.score.dto.TokenRechangeHistory;
import com.renvovan.mall.shop.dto.Color;
import com.renvovan.mall.shop.dto.Device;
import com.renvovan.mall.shop.dto.SO;
import com.renvovan.mall.shop.dto.SODetail;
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
		// Passes the name, root address and controller name straight to RestDataService.
		super(name, serviceUrl, controllerName);
	}

	/**
	 * 发送请求；商城应答中的JSON文本按请求转为调用方要的对象（商品、颜色、充值记录、订单及其明细）.
	 */
	@Override
	public DataFromServer sendRequest(DataFromClient2 dataFromClient)
	{
		DataFromServer dfs = super.sendRequest(dataFromClient);
		// The lookup key joins the three ids with "-", e.g. processor 8003, dispatch 2 and action
		// 5 give "8003-2-5", which maps to ArrayList<Device>.
		java.lang.reflect.Type type = replyType(dataFromClient.getProcessorId() + "-" + dataFromClient.getJobDispatchId() + "-" + dataFromClient.getActionId());
		// Parsing happens only when the reply succeeded, a type is known and the value is still a
		// String; a Gson parse error propagates to the caller as an exception.
		if (dfs != null && dfs.isSuccess() && type != null && dfs.getReturnValue() instanceof String)
			dfs.setReturnValue(new Gson().fromJson((String) dfs.getReturnValue(), type));
		return dfs;
	}

	/**
	 * TypeToken.getParameterized builds the generic list type so Gson creates element objects
	 * rather than maps; "8002-1-0" yields a single SO object, and any other key returns null.
	 */
	private static java.lang.reflect.Type replyType(String ids)
	{
		switch (ids)
		{
			case "8003-2-5": return TypeToken.getParameterized(java.util.ArrayList.class, Device.class).getType();
			case "8003-2-7": return TypeToken.getParameterized(java.util.ArrayList.class, Color.class).getType();
			case "8001-1-5": case "8001-1-9": return TypeToken.getParameterized(java.util.ArrayList.class, TokenRechangeHistory.class).getType();
			case "8002-1-8": return TypeToken.getParameterized(java.util.ArrayList.class, SO.class).getType();
			case "8002-1-22": return TypeToken.getParameterized(java.util.ArrayList.class, SODetail.class).getType();
			case "8002-1-0": return SO.class;
			default: return null;
		}
	}

	/**
	 * 同{@link #sendRequest(DataFromClient2)}：把请求发送到服务端并返回应答.
	 */
	public DataFromServer sendToServer(DataFromClient2 dataFromClient)
	{
		// Goes through sendRequest, so any override of sendRequest applies here as well.
		return sendRequest(dataFromClient);
	}
}
