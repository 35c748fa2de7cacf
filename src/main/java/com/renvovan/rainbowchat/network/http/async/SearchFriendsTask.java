/*
 * Runs a friend search off the main thread and hands the matches back on the main thread.
 * doInBackground asks the server for the local user's friend list, parses the returned string, and
 * keeps each friend whose uid, mail, mobile number, nickname or remark contains the trimmed
 * keyword; an empty keyword keeps everyone. onPostExecute then passes the list to the subclass's
 * postData. Any failure along the way gives an empty list rather than null.
 */
package com.renvovan.rainbowchat.network.http.async;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.renvovan.rainbowchat.bean.RosterElementEntity2;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.network.http.ContactListParser;
import com.renvovan.rainbowchat.network.http.RainbowHttpApi;
import com.selsatec.framework.dto.DataFromServer;

import java.util.ArrayList;

import app.AppContext;
import app.util.AppLog;

/**
 * 从服务端取本地用户的好友列表，并按关键字（ChatID/手机号/昵称，空串为全部）筛选，
 * 结果（失败时为空列表）交给{@link #postData(ArrayList)}。execute的参数为关键字。
 */
public abstract class SearchFriendsTask extends AsyncTask<String, Integer, ArrayList<RosterElementEntity>>
{
	/**
	 * Log tag for the warning written when the search throws.
	 */
	private static final String TAG = SearchFriendsTask.class.getSimpleName();

	/**
	 * The context is accepted but not kept.
	 */
	public SearchFriendsTask(Context context)
	{
	}

	@Override
	protected ArrayList<RosterElementEntity> doInBackground(String... params)
	{
		// Created up front so that every early exit returns an empty list instead of null.
		ArrayList<RosterElementEntity> rets = new ArrayList<>();
		RosterElementEntity2 localUser = AppContext.getInstance().getLocalUserInfo();
		if (localUser == null)
			return rets;
		// No argument, or a null one, becomes "", and surrounding spaces are trimmed: " 138 "
		// searches for "138".
		String keyword = params.length > 0 && params[0] != null ? params[0].trim() : "";
		try
		{
			DataFromServer dfs = RainbowHttpApi.queryUserList(localUser.getUser_uid());
			// An unsuccessful response, a null response or a null return value ends the search
			// with no results.
			if (dfs == null || !dfs.isSuccess() || dfs.getReturnValue() == null)
				return rets;
			ArrayList<RosterElementEntity> friends = ContactListParser.parseRosterList((String) dfs.getReturnValue());
			if (friends == null)
				return rets;
			for (RosterElementEntity f : friends)
			{
				// The match is a case-sensitive substring test. With keyword "li", nickname
				// "Alice" matches but "LI Wei" does not.
				if (TextUtils.isEmpty(keyword) || contains(f.getUser_uid(), keyword) || contains(f.getUser_mail(), keyword)
						|| contains(f.getFriendMobileNum(), keyword) || contains(f.getNickname(), keyword)
						|| contains(f.getFriendRemark(), keyword))
					rets.add(f);
			}
		}
		catch (Exception e)
		{
			// Exceptions from the request or the parser are logged, and whatever was collected
			// before the throw is still returned.
			AppLog.logWarn(TAG, "搜索好友失败：" + e.getMessage());
		}
		return rets;
	}

	private static boolean contains(String value, String keyword)
	{
		// A null field never matches, so a missing remark or mail does not throw.
		return value != null && value.contains(keyword);
	}

	@Override
	protected void onPostExecute(ArrayList<RosterElementEntity> rets)
	{
		// Runs on the main thread, so postData may touch views directly.
		postData(rets);
	}

	/**
	 * 在主线程上收到搜索结果
	 */
	protected abstract void postData(ArrayList<RosterElementEntity> rets);
}
