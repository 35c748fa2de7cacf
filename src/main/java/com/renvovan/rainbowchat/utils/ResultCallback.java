package com.renvovan.rainbowchat.utils;

/**
 * 异步请求（HTTP接口调用等）的结果回调。
 */
public interface ResultCallback
{
	/**
	 * 请求成功。
	 *
	 * @param result 服务端返回的内容（或成功的提示文字），可能为空串
	 */
	void onSuccess(String result);

	/**
	 * 请求失败。
	 *
	 * @param errorMessage 给用户看的错误提示文字
	 */
	void onError(String errorMessage);
}
