/*
 * Fetches the app config list in the background and, on a non-null result, replaces the shared
 * static bakUrlIps with the strings parsed from the returned JSON array.
 */
package app.remote;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.selsatec.android.widget.ProgressAsyncTask;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.network.http.RainbowHttpApi;

import java.util.ArrayList;
import java.util.List;

import app.util.AppLog;

public class AppletBakUrlIpTask extends ProgressAsyncTask<Object, Integer, DataFromServer> {

    public static String logTag = "GetAppletBakUrlIp";
    
	/**
	 * Shared by every instance and readable anywhere; a null result leaves its previous contents
	 * in place.
	 */
	static public List<String> bakUrlIps =  new ArrayList<>();

    public AppletBakUrlIpTask(Context context){
        super(context, context.getString(R.string.general_loading));
        AppLog.logVerbose(logTag, "开始时间1：" + System.currentTimeMillis());
    }

	@Override
	protected void onPostExecuteImpl(Object result) {
		AppLog.logVerbose(logTag, result == null?"null":result.toString());
		if (result != null){
			// Cleared before parsing, so if parseArray throws, the list stays empty rather than
			// keeping the old entries.
			bakUrlIps.clear();

			List<String> list = JSON.parseArray(result.toString(), String.class);
			bakUrlIps.addAll(list);
		}
	}

	@Override
	protected DataFromServer doInBackground(Object... paramArrayOfParams){
		return RainbowHttpApi.fetchAppConfig();
	}
}
