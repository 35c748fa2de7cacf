/*
 * Fetches the friend list from the server on a background thread. Then, on the main thread, it
 * caches the raw JSON in preferences for each user, starts loading each friend's avatar and passes
 * the list to the subclass. Subclasses implement onRosterLoaded, and the String parameters given
 * to execute are not read.
 */
package app.remote;

import android.content.Context;
import android.os.AsyncTask;

import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.bean.RosterElementEntity2;
import com.renvovan.rainbowchat.logic.chat_group.GroupChattingActivity;
import com.renvovan.rainbowchat.network.http.RainbowHttpApi;

import app.AppHolder;
import app.alarm.RosterProvider;
import app.avatar.AvatarCache;
import app.util.AppLog;
import app.util.PreferenceStore;

import java.util.ArrayList;

/**
 * 好友列表信息读取的异步访问负责类。
 *
 */
public abstract class RosterListLoadTask extends AsyncTask<String, Integer, DataFromServer>
{
	private final static String tag = RosterListLoadTask.class.getSimpleName();
	
	private Context appContext = null;
	
	public RosterListLoadTask(Context appContext)
	{
		this.appContext = appContext;
	}
	
	/**
	 * Called on the main thread only for a non-empty list, after avatar loading has been started
	 * for every entry.
	 */
	protected abstract void onRosterLoaded(ArrayList<RosterElementEntity2> rosters);
	
	@Override
	protected DataFromServer doInBackground(String... params) {
		return RosterProvider.fetchRosterFromServer(appContext);
	}

    @Override
    protected void onPostExecute(DataFromServer result) {
        if (result != null && result.isSuccess()) {
            String returnValueJsonData = (String) result.getReturnValue();

            // Keyed by user uid so each account keeps its own copy. A failure such as no current
            // user is printed, and the list is still parsed.
            try {
                // 本地持久化用最新的 好友列表Json数据
                String key = "RosterListJsonData"
                        + AppHolder.getChatAppManager().getCurrentRosterElement().getUser_uid();
                PreferenceStore.putStringPref(AppHolder.getContext(), key, returnValueJsonData);
            } catch (Exception e) {
                e.printStackTrace();
            }
            ArrayList<RosterElementEntity2> rosters = RainbowHttpApi.parseRosterListWithOnlineLog(returnValueJsonData);

            if (rosters != null && rosters.size() > 0) {
                for (RosterElementEntity2 re : rosters) {
                    re.setLiveStatus(re.getLiveStatus());

                    String avatarFileName = re.getUserAvatarFileName();
                    // 建立头像缓存
                    String avatarCadeStr = AvatarCache.getUserAvatarUrl(avatarFileName);
                    GroupChattingActivity.loadImage(this.appContext, avatarCadeStr);
                }
                onRosterLoaded(rosters);
            }

            // Logs a count of 0 when parsing returns null.
            AppLog.logVerbose(tag, "好友列表读取成功，共有好友数：" + (rosters == null ? 0 : rosters.size()));
        } else {
            AppLog.logDebug(tag, "好友列表从服务端获取失败.");
        }
    }
}
