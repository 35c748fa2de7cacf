/*
 * Runs a group search off the main thread and hands the matches back on the main thread.
 * doInBackground fetches the local user's groups, parses them, and keeps each group whose id or
 * name contains the trimmed keyword; an empty keyword keeps them all. onPostExecute passes the
 * list to postData. Every failure path returns an empty list.
 */
package com.renvovan.rainbowchat.network.http.async;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.renvovan.rainbowchat.bean.RosterElementEntity2;
import com.renvovan.rainbowchat.http.logic.dto.GroupEntity;
import com.renvovan.rainbowchat.network.http.ContactListParser;
import com.renvovan.rainbowchat.network.http.RainbowHttpApi;
import com.selsatec.framework.dto.DataFromServer;

import java.util.ArrayList;

import app.AppContext;
import app.util.AppLog;

/**
 * 从服务端取本地用户所在的群列表，并按关键字（群ID/群名称，空串为全部）筛选，
 * 结果（失败时为空列表）交给{@link #postData(ArrayList)}。execute的参数为关键字。
 */
public abstract class SearchGroupsTask extends AsyncTask<String, Integer, ArrayList<GroupEntity>>
{
	private static final String TAG = SearchGroupsTask.class.getSimpleName();

	/**
	 * The context is not kept.
	 */
	public SearchGroupsTask(Context context)
	{
	}

	@Override
	protected ArrayList<GroupEntity> doInBackground(String... params)
	{
		// Returned as is on each early exit, so callers get an empty list and never null.
		ArrayList<GroupEntity> rets = new ArrayList<>();
		RosterElementEntity2 localUser = AppContext.getInstance().getLocalUserInfo();
		if (localUser == null)
			return rets;
		// A missing or null argument becomes "", which matches every group.
		String keyword = params.length > 0 && params[0] != null ? params[0].trim() : "";
		try
		{
			DataFromServer dfs = RainbowHttpApi.queryGroupData(localUser.getUser_uid());
			// A failed call or a null return value counts as no groups.
			if (dfs == null || !dfs.isSuccess() || dfs.getReturnValue() == null)
				return rets;
			ArrayList<GroupEntity> groups = ContactListParser.parseGroupList((String) dfs.getReturnValue());
			if (groups == null)
				return rets;
			for (GroupEntity g : groups)
			{
				// A case-sensitive substring match on id or name, and a null field never matches.
				// Keyword "12" matches group id "1203".
				if (TextUtils.isEmpty(keyword) || (g.getG_id() != null && g.getG_id().contains(keyword))
						|| (g.getG_name() != null && g.getG_name().contains(keyword)))
					rets.add(g);
			}
		}
		catch (Exception e)
		{
			// The exception is logged, and any groups added before the throw are still returned.
			AppLog.logWarn(TAG, "搜索群失败：" + e.getMessage());
		}
		return rets;
	}

	@Override
	protected void onPostExecute(ArrayList<GroupEntity> items)
	{
		postData(items);
	}

	/**
	 * 在主线程上收到搜索结果
	 */
	protected abstract void postData(ArrayList<GroupEntity> items);
}
