/*
 * Sends a group-join request in the background and reports the outcome on the UI thread through
 * the stored ResultCallback. The four execute arguments are cast by position, so a wrong order or
 * type fails with ClassCastException inside doInBackground.
 */
package com.renvovan.rainbowchat.network.http.async;

import android.content.Context;
import android.os.AsyncTask;

import com.renvovan.rainbowchat.network.http.RainbowHttpApi;
import com.renvovan.rainbowchat.utils.ResultCallback;
import com.selsatec.framework.dto.DataFromServer;

import java.util.ArrayList;

/**
 * 申请加入群（查找群后申请、扫群二维码后申请）。
 * execute的参数依次为：邀请人uid、邀请人昵称、群id、入群成员列表（每项为[群id, uid, 昵称]）。
 * 以src_from="1"（主动入群）调用入群接口；成功时回调onSuccess，失败时以服务端返回的文本回调onError
 * （"2"表示群已满）。
 */
public class GroupJoinTask extends AsyncTask<Object, Integer, DataFromServer>
{
	private final ResultCallback callback;

	public GroupJoinTask(Context context, ResultCallback callback)
	{
		this.callback = callback;
	}

	@Override
	protected DataFromServer doInBackground(Object... params)
	{
		return RainbowHttpApi.inviteToGroup("1", (String) params[0], (String) params[1], (String) params[2], (ArrayList) params[3]);
	}

	@Override
	protected void onPostExecute(DataFromServer result)
	{
		// A successful response with a null return value still counts as success and passes an
		// empty string to onSuccess.
		if (result != null && result.isSuccess())
			callback.onSuccess(result.getReturnValue() == null ? "" : result.getReturnValue().toString());
		else
			callback.onError(result == null ? "网络请求失败" : String.valueOf(result.getReturnValue()));
	}
}
