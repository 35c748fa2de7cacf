/*
 * Sends one request that sets a group's invite code, and reports the outcome through a
 * ResultCallback on the main thread. doInBackground packs the group id and the new code as JSON
 * into a DataFromClient2 with fixed processor, dispatch and action ids, then sends it through the
 * default HTTP service. onPostExecute chooses onSuccess or onError from the response.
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

/**
 * 设置群的入群邀请码。execute的参数依次为：群id、新邀请码。
 * 成功时回调onSuccess，失败（含网络错误）时回调onError。
 */
public class SetInviteCodeTask extends AsyncTask<String, Integer, DataFromServer>
{
	/**
	 * Called on the main thread from onPostExecute.
	 */
	private final ResultCallback callback;

	public SetInviteCodeTask(Context context, ResultCallback callback)
	{
		this.callback = callback;
	}

	@Override
	protected DataFromServer doInBackground(String... params)
	{
		// The gid and invite_code keys in the JSON body are the names the server reads, and
		// params[0] and params[1] fill them in that order.
		final DataFromClient2 dataFromClient = DataFromClient2.n()
				.setProcessorId(1016)
				.setJobDispatchId(24)
				.setActionId(28)
				.setNewData(new Gson().toJson(RestHashMap.n()
						.p("gid", params[0])
						.p("invite_code", params[1])));
		// Runs on the background thread. The response object, or null, goes straight to
		// onPostExecute.
		return HttpServiceRegistry.getInstance().getDefaultService().sendRequest(dataFromClient);
	}

	@Override
	protected void onPostExecute(DataFromServer result)
	{
		// Success passes the return value as text, or "" when it is null. On failure a null
		// response gives the network error text, and otherwise the server's return value is shown.
		if (result != null && result.isSuccess())
			callback.onSuccess(result.getReturnValue() == null ? "" : result.getReturnValue().toString());
		else
			callback.onError(result == null ? "网络请求失败" : String.valueOf(result.getReturnValue()));
	}
}
