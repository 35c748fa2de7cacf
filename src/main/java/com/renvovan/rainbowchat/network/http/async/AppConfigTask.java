/*
 * Fetches configuration in the background and hands it to a ResultCallback on the UI thread.
 * doInBackground sends one request through the registry's default HTTP service, and onPostExecute
 * maps the DataFromServer to exactly one callback call. The callback, set at construction, is the
 * only state kept.
 */
package com.renvovan.rainbowchat.network.http.async;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.renvovan.rainbowchat.network.http.DataFromClient2;
import com.renvovan.rainbowchat.network.http.HttpServiceRegistry;
import com.renvovan.rainbowchat.utils.ResultCallback;
import com.selsatec.epc.common.util.RestHashMap;
import com.selsatec.framework.dto.DataFromServer;

import app.util.AppLog;

/**
 * 启动时异步获取APP配置（签到、资讯、H5等地址和域名白名单）。
 * 服务端返回json：{"data":{"sign_url":...,"news_url":...,"white_domain":...,"ymh5_url":...}}，
 * 成功时原样交给回调的onSuccess，失败（含网络错误）时回调onError。
 */
public class AppConfigTask extends AsyncTask<Object, Integer, DataFromServer>
{
	private static final String TAG = AppConfigTask.class.getSimpleName();

	private final ResultCallback callback;

	public AppConfigTask(Context context, ResultCallback callback)
	{
		this.callback = callback;
	}

	@Override
	protected DataFromServer doInBackground(Object... params)
	{
		final DataFromClient2 dataFromClient = DataFromClient2.n()
				.setProcessorId(1018)
				.setJobDispatchId(29)
				.setActionId(118)
				.setNewData(new Gson().toJson(RestHashMap.n()));
		return HttpServiceRegistry.getInstance().getDefaultService().sendRequest(dataFromClient);
	}

	@Override
	protected void onPostExecute(DataFromServer result)
	{
		// A response marked successful but with a null return value still goes to onError,
		// reported as the text "null".
		if (result != null && result.isSuccess() && result.getReturnValue() != null)
		{
			callback.onSuccess(result.getReturnValue().toString());
		}
		else
		{
			AppLog.logWarn(TAG, "获取APP配置失败：" + result);
			// A null result means no response came back at all, hence the fixed network-failure
			// text.
			callback.onError(result == null ? "网络请求失败" : String.valueOf(result.getReturnValue()));
		}
	}
}
