/*
 * HashMap with a static factory and a put that returns this, so a request's parameters can be
 * built in one expression; key order is not preserved.
 */
package com.selsatec.epc.common.util;

import java.util.HashMap;

/**
 * 用于组装REST请求参数的HashMap，支持链式调用：
 * <pre>RestHashMap.n().p("uid", uid).p("gid", gid)</pre>
 * 通常再交给Gson转成JSON请求体。
 */
public class RestHashMap extends HashMap<String, Object>
{
	private static final long serialVersionUID = 1L;

	/**
	 * 创建一个新的空参数表。
	 */
	public static RestHashMap n()
	{
		return new RestHashMap();
	}

	/**
	 * 放入一个参数，返回本对象以便链式调用。
	 */
	public RestHashMap p(String key, Object value)
	{
		// Putting a key that is already present replaces its earlier value.
		put(key, value);
		return this;
	}
}
