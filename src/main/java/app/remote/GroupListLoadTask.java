/*
 * Fetches the current user's group list from the server on a background thread. Then, on the main
 * thread, it caches the raw JSON in preferences for each user and hands the parsed list to a
 * subclass. Subclasses implement onGroupListLoaded, and the String parameters passed to execute
 * are not read.
 */
package app.remote;

import android.content.Context;
import android.os.AsyncTask;

import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.bean.GroupEntity2;
import com.renvovan.rainbowchat.network.http.RainbowHttpApi;

import app.AppHolder;
import app.alarm.GroupListManager;
import app.util.AppLog;
import app.util.PreferenceStore;

import java.util.ArrayList;

/**
 * 群列表信息读取的异步访问负责类。
 *
 */
public abstract class GroupListLoadTask extends AsyncTask<String, Integer, DataFromServer>
{
	private final static String tag = RosterListLoadTask.class.getSimpleName();
	
	private Context context = null;
	
	public GroupListLoadTask(Context context)
	{
		this.context = context;
	}
	
	/**
	 * Called on the main thread from onPostExecute whenever parsing gives a non-null list, even an
	 * empty one.
	 */
	protected abstract void onGroupListLoaded(ArrayList<GroupEntity2> groupList);
	
	@Override
	protected DataFromServer doInBackground(String... params) {
		return GroupListManager.fetchCurrentUserInfo(this.context);
	}

    @Override
    protected void onPostExecute(DataFromServer result) {
        if (result != null && result.isSuccess()) {
            String returnValueJsonData = (String) result.getReturnValue();
            AppLog.logVerbose(tag, "群组列表返回json数据：" + returnValueJsonData);

            // The key ends with the user uid, so each account keeps its own copy. Any failure
            // here, such as no current user, is printed and parsing still goes ahead.
            try {
                // 本地持久化用最新的 群列表Json数据
                String key = "UserGroupListJsonData"
                        + AppHolder.getChatAppManager().getCurrentRosterElement().getUser_uid();
                PreferenceStore.putStringPref(AppHolder.getContext(), key, returnValueJsonData);
            } catch (Exception e) {
                e.printStackTrace();
            }
            ArrayList<GroupEntity2> groupList = RainbowHttpApi.parseGroupEntityList((String) result.getReturnValue());

            if (groupList != null) {
                onGroupListLoaded(groupList);
                AppLog.logVerbose(tag, "群组列表读取成功，共有群组数：" + groupList.size());
            }
        } else {
            AppLog.logDebug(tag, "群组列表从服务端获取失败.");
        }
    }
}
