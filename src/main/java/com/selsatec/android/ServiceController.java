package com.selsatec.android;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renvovan.rainbowchat.network.http.DataFromClient2;
import com.selsatec.framework.dto.DataFromServer;

import app.util.AppLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

/**
 * 一个后台HTTP服务（rootUrl/servletName）的客户端。
 * <p>
 * 请求：POST，body为DataFromClient2的JSON（UTF-8）；
 * 应答：JSON对象 {"success":布尔, "returnValue":...}。returnValue为字符串时原样返回，
 * 为数组时转为Vector（二维数组即Vector&lt;Vector&gt;，如SQL查询结果），其它取其JSON文本。
 * 须在后台线程调用。
 */
public class ServiceController
{
	private static final String TAG = ServiceController.class.getSimpleName();

	private static final Gson GSON = new Gson();

	private final String name;
	private final String rootUrl;
	private final String servletName;

	/**
	 * @param name        服务名称（注册时的key）
	 * @param rootUrl     服务端根地址
	 * @param servletName 处理请求的servlet（控制器）名
	 */
	public ServiceController(String name, String rootUrl, String servletName)
	{
		this.name = name;
		this.rootUrl = rootUrl;
		this.servletName = servletName;
	}

	/**
	 * @return 请求发往的完整地址
	 */
	public String getServiceUrl()
	{
		String root = rootUrl == null ? "" : rootUrl;
		while (root.endsWith("/"))
			root = root.substring(0, root.length() - 1);
		return servletName == null || servletName.length() == 0 ? root : root + "/" + servletName;
	}

	/**
	 * 发送请求并返回服务端的应答，网络或解析出错时返回success=false、returnValue为出错信息的对象。
	 */
	public DataFromServer sendRequest(DataFromClient2 dataFromClient)
	{
		HttpURLConnection conn = null;
		try
		{
			byte[] body = GSON.toJson(dataFromClient).getBytes(StandardCharsets.UTF_8);
			conn = (HttpURLConnection) new URL(getServiceUrl()).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream os = conn.getOutputStream();
			try
			{
				os.write(body);
			}
			finally
			{
				os.close();
			}

			int code = conn.getResponseCode();
			InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
			String text = in == null ? "" : readAll(in);
			if (code < 200 || code >= 300)
				return DataFromServer.createDefaultFailed().setReturnValue("服务端出错(HTTP " + code + ")：" + text);
			return parse(text);
		}
		catch (Exception e)
		{
			AppLog.logWarn(TAG, "[" + name + "]请求" + getServiceUrl() + "失败：" + e.getMessage());
			return DataFromServer.createDefaultFailed().setReturnValue("网络请求失败：" + e.getMessage());
		}
		finally
		{
			if (conn != null)
				conn.disconnect();
		}
	}

	/**
	 * 同 sendRequest()。
	 */
	public DataFromServer sendToServer(DataFromClient2 dataFromClient)
	{
		return sendRequest(dataFromClient);
	}

	private static String readAll(InputStream in) throws java.io.IOException
	{
		try
		{
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1)
				bos.write(buf, 0, n);
			return new String(bos.toByteArray(), StandardCharsets.UTF_8);
		}
		finally
		{
			in.close();
		}
	}

	private static DataFromServer parse(String text)
	{
		JsonObject json = JsonParser.parseString(text).getAsJsonObject();
		DataFromServer dfs = new DataFromServer();
		dfs.setSuccess(json.has("success") && json.get("success").getAsBoolean());
		dfs.setReturnValue(toValue(json.get("returnValue")));
		return dfs;
	}

	private static Object toValue(JsonElement e)
	{
		if (e == null || e.isJsonNull())
			return null;
		if (e.isJsonPrimitive())
			return e.getAsString();
		if (e.isJsonArray())
		{
			JsonArray array = e.getAsJsonArray();
			Vector<Object> v = new Vector<Object>(array.size());
			for (JsonElement item : array)
				v.add(toValue(item));
			return v;
		}
		return e.toString();
	}
}
