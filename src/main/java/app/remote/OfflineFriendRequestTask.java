/*
 * Loads pending friend requests for the logged-in user and counts how many are newer than the
 * stored last-viewed time. It then records the newest request and that count in the data store and
 * the friend-request badge. doInBackground calls fetchFriendRequests. onPostExecute parses the
 * list, takes its first element as the newest and passes the whole list to countUnreadRequests,
 * which relies on newest-first order.
 */
package app.remote;

import android.content.Context;
import android.os.AsyncTask;

import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.ChatAppManager;
import com.renvovan.rainbowchat.bean.RosterElementEntity2;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.network.http.RainbowHttpApi;

import app.AppHolder;
import text.StringUtils;
import app.util.AppHelper;
import app.util.AppLog;
import app.util.PreferenceStore;

import java.util.ArrayList;

/**
 * 离线好友请求的访问负责类。
 *
 */
public class OfflineFriendRequestTask extends AsyncTask<String, Integer, DataFromServer>
{
	private final static String TAG = OfflineFriendRequestTask.class.getSimpleName();
	private Context appContext = null;
	
	public OfflineFriendRequestTask(Context appContext)
	{
		this.appContext = appContext;
	}
	
	// 计算"全部"离线好友请求中的"未读"数
	public static int countUnreadRequests(ArrayList<RosterElementEntity2> friendRequestList)
	{
		int unreadNum = 0;
		// 算法：从最新的一条开始往旧的方向逐条检查，时间晚于“好友请求最后查阅时间”的都算“未读”，
		// 遇到第一条不晚于该时间的就停止
		
		// 当前时间的时间戳
		long tmpCurrentTimeStamp = System.currentTimeMillis(); 
		long lastAccessTime = PreferenceStore.getLastRequestTime(AppHolder.getContext());
		if(lastAccessTime > 0)
		{
			// Example with lastAccessTime 100 and ex10 times [300, 0, 200, 50, 400]: 300 counts, 0
			// is skipped, 200 counts and 50 stops the loop. The result is 2, and 400 is never
			// read. An empty list gives 0 on either branch.
			for(RosterElementEntity2 re : friendRequestList)
			{
				long itemTime = StringUtils.toLongOrDefault(re.getEx10(), 0L);
				if(itemTime <= 0)
					continue;
				else if(itemTime > lastAccessTime)
					unreadNum++;
				else 
					break;
			}
		}
		// 没有“好友请求最后查阅时间”时，未读数取全部（好友请求）数
		else
			unreadNum = friendRequestList.size();
		
		AppLog.logInfo(OfflineFriendRequestTask.class.getSimpleName()
				, "计算出的本次\"未读\"加好友请求总数是 "+unreadNum+"，总耗时"
				+ (System.currentTimeMillis()-tmpCurrentTimeStamp)+"ms !");
		
		return unreadNum;
	}
	
	// 拉取好友请求
	public static DataFromServer fetchFriendRequests(Context appContext)
	{
		// 获取ChatMain应用程序核心MANAGER
		ChatAppManager appManager = AppHolder.getChatAppManager();

		RosterElementEntity localIdentity = appManager.getCurrentRosterElement();
		// Without a logged-in identity there is no uid to query, so a fatal error is shown and a
		// default failed result is returned. onPostExecute then only logs.
		if(localIdentity == null)
		{
			// 当前登陆用户的信息为空
			AppHelper.showFatalError(appContext);
			return DataFromServer.createDefaultFailed();
		}
		else
		{
			return RainbowHttpApi.queryTopChatList(localIdentity.getUser_uid());
		}
	}
	
	@Override
	protected DataFromServer doInBackground(String... params) {
		return fetchFriendRequests(this.appContext);
	}

	@Override
	protected void onPostExecute(DataFromServer result) {
		if (result != null && result.isSuccess()) {
			ArrayList<RosterElementEntity2> frList = RainbowHttpApi.parseRosterList((String)result.getReturnValue());
			
			// An empty or unparseable list leaves both the stored latest request and the badge
			// unchanged.
			if(frList != null && frList.size() > 0) {
				AppLog.logVerbose(TAG, "离线好友请求读取成功，共有请求数：" + frList.size());
				
				// 最新好友请求项的ts(时间戳)
				RosterElementEntity2 firstRE = frList.get(0);
				// An ex10 that is not a number gives a timestamp of 0 here.
				long lastFRTimeStamp = StringUtils.toLongOrZero(firstRE.getEx10());
				
				// 计算"全部"离线好友请求中的"未读"数 
				int unreadFRCount = countUnreadRequests(frList);
				
				AppHolder.getChatAppManager()
					.getDataStore().saveLatestFriendRequest(firstRE.getUser_uid(), firstRE.getNickname(), lastFRTimeStamp, unreadFRCount, true, false);
				
				AppHolder.getChatAppManager().getFriendRequestBadge().addToCount(unreadFRCount, true);
	        }
		}
		else {
			AppLog.logDebug(TAG, "离线好友请求从服务端获取失败.");
		}
	}
}
