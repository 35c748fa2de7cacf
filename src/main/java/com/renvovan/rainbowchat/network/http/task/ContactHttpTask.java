/*
 * Looks up a group's members by keyword off the main thread and passes the server's JSON text to a
 * ResultCallback. doInBackground hands the group id and keyword to
 * ContactListParser.queryGroupMembers. onPostExecute treats only a successful response with a
 * non-null return value as success.
 */
package com.renvovan.rainbowchat.network.http.task;

import android.content.Context;
import android.os.AsyncTask;

import com.renvovan.rainbowchat.network.http.ContactListParser;
import com.renvovan.rainbowchat.utils.ResultCallback;
import com.selsatec.framework.dto.DataFromServer;

/**
 * 按关键字搜索群成员（按昵称首字母分组）。execute的参数依次为：群id、关键字（空串为全部成员）。
 * 成功时把服务端返回的json（用ContactListParser.parse解析）交给onSuccess，失败时回调onError。
 */
public class ContactHttpTask extends AsyncTask<String, Integer, DataFromServer>
{
	/**
	 * Invoked on the main thread.
	 */
	private final ResultCallback callback;

	public ContactHttpTask(Context context, ResultCallback callback)
	{
		this.callback = callback;
	}

	@Override
	protected DataFromServer doInBackground(String... params)
	{
		// A missing or null second argument becomes "", so an execute call with only the group id
		// asks for every member.
		return ContactListParser.queryGroupMembers(params[0], params.length > 1 && params[1] != null ? params[1] : "");
	}

	@Override
	protected void onPostExecute(DataFromServer result)
	{
		// A successful response with a null return value also goes to onError, where the message
		// ends in "null".
		if (result != null && result.isSuccess() && result.getReturnValue() != null)
			callback.onSuccess(result.getReturnValue().toString());
		else
			callback.onError(result == null ? "网络请求失败" : "搜索失败：" + result.getReturnValue());
	}
}
