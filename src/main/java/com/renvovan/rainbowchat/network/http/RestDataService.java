package com.renvovan.rainbowchat.network.http;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selsatec.android.HttpService;
import com.selsatec.framework.dto.DataFromServer;

import java.util.Vector;
import java.util.concurrent.TimeUnit;

import app.util.AppLog;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 通用的REST数据服务：把DataFromClient2以JSON POST到服务端，并把回复解析为DataFromServer.
 *
 * <p>报文格式（客户端与服务端唯一的约定，全部请求都走这里）：
 * <pre>
 * 请求：POST {baseUrl}/{servletName}     （baseUrl末尾的"/"可有可无，如 http://127.0.0.1:8080/rest_post）
 *       Content-Type: application/json; charset=utf-8
 *       正文是一个JSON对象，键名即DataFromClient2的字段名：
 *       {
 *         "processorId":   int,     处理器id（如1008）
 *         "jobDispatchId": int,     作业调度id（如1）
 *         "actionId":      int,     动作id（如7）；未设置时为-9999999
 *         "token":         string|null,
 *         "v":             string|null,  客户端版本号
 *         "device":        int,     设备类型，-1未设置
 *         "doInput":       boolean,
 *         "newData":       请求数据：绝大多数调用是一个JSON文本（字符串，须再解析一次才得到键值），
 *                          商城的SQL查询(0-22)是SQL文本；不是字符串时原样序列化为JSON值
 *         "oldData":       同newData，很少使用，可为null
 *       }
 * 回复：HTTP 200，正文是一个JSON对象，键名即DataFromServer的字段名：
 *       { "success": boolean, "returnValue": 结果 }
 *       returnValue 为字符串时原样交给调用方（成功时通常是JSON文本，失败时是出错信息）；
 *                   为数组时转为Vector（元素为数组时递归转为Vector，其余元素取其文本），供商城SQL查询使用；
 *                   为null时是null；为其它JSON值（对象、数字、布尔）时交给调用方的是它的JSON文本。
 *       非200的HTTP状态码、网络错误或无法解析的正文：sendRequest返回null（调用方视为"网络请求失败"）.
 * </pre>
 */
public class RestDataService extends HttpService
{
	private static final String TAG = RestDataService.class.getSimpleName();

	private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");

	private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
			.connectTimeout(15, TimeUnit.SECONDS)
			.readTimeout(30, TimeUnit.SECONDS)
			.build();

	/** 完整的请求地址：baseUrl + "/" + servletName */
	private final String url;

	public RestDataService(String serviceName, String baseUrl, String servletName)
	{
		super(serviceName);
		this.url = joinUrl(baseUrl, servletName);
	}

	private static String joinUrl(String baseUrl, String servletName)
	{
		String base = baseUrl == null ? "" : baseUrl;
		if (servletName == null || servletName.isEmpty())
			return base;
		if (base.endsWith("/"))
			return base + servletName;
		return base + "/" + servletName;
	}

	/**
	 * 按本类开头描述的格式生成请求正文.
	 */
	static String toRequestJson(DataFromClient2 dfc)
	{
		Gson gson = new Gson();
		JsonObject o = new JsonObject();
		o.addProperty("processorId", dfc.getProcessorId());
		o.addProperty("jobDispatchId", dfc.getJobDispatchId());
		o.addProperty("actionId", dfc.getActionId());
		o.addProperty("token", dfc.getToken());
		o.addProperty("v", dfc.getV());
		o.addProperty("device", dfc.getDevice());
		o.addProperty("doInput", dfc.isDoInput());
		o.add("newData", gson.toJsonTree(dfc.getNewData()));
		o.add("oldData", gson.toJsonTree(dfc.getOldData()));
		return gson.toJson(o);
	}

	/**
	 * 按本类开头描述的格式解析回复正文.
	 */
	static DataFromServer parseReply(String body)
	{
		JsonObject o = JsonParser.parseString(body).getAsJsonObject();
		JsonElement success = o.get("success");
		return new DataFromServer()
				.setSuccess(success != null && !success.isJsonNull() && success.getAsBoolean())
				.setReturnValue(toReturnValue(o.get("returnValue")));
	}

	private static Object toReturnValue(JsonElement e)
	{
		if (e == null || e.isJsonNull())
			return null;
		if (e.isJsonArray())
		{
			Vector<Object> v = new Vector<>();
			for (JsonElement item : (JsonArray) e)
				v.add(item.isJsonArray() ? toReturnValue(item) : (item.isJsonPrimitive() ? item.getAsString() : (item.isJsonNull() ? null : item.toString())));
			return v;
		}
		if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString())
			return e.getAsString();
		return e.toString();
	}

	@Override
	public DataFromServer sendRequest(DataFromClient2 dataFromClient)
	{
		String json = toRequestJson(dataFromClient);
		AppLog.logDebug(TAG, "【HTTP】" + dataFromClient.getProcessorId() + "-" + dataFromClient.getJobDispatchId()
				+ "-" + dataFromClient.getActionId() + " -> " + url);
		Request request = new Request.Builder().url(url).post(RequestBody.create(JSON_TYPE, json)).build();
		try (Response response = CLIENT.newCall(request).execute())
		{
			if (!response.isSuccessful() || response.body() == null)
			{
				AppLog.logWarn(TAG, "【HTTP】服务端返回了错误的状态码：" + response.code());
				return null;
			}
			return parseReply(response.body().string());
		}
		catch (Exception e)
		{
			AppLog.logWarn(TAG, "【HTTP】请求" + url + "失败：" + e.getMessage());
			return null;
		}
	}
}
