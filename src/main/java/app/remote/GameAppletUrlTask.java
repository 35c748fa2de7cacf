/*
 * Requests data keyed by the current user's id in the background and passes the reply text to a
 * required callback.
 */
package app.remote;

import android.content.Context;

import com.selsatec.android.widget.ProgressAsyncTask;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.network.http.RainbowHttpApi;

import app.util.AppHelper;
import app.util.AppLog;

/**
 * 异步获取小程序
 */
public class GameAppletUrlTask extends ProgressAsyncTask<Object, Integer, DataFromServer> {

    private GameAppletUrlCallback callback;

    public interface GameAppletUrlCallback {
        void onResult(String gameData);
    }

    /**
     * Captured when the task is built, so it holds the user id current at construction, not at
     * execute time.
     */
    private String appletUrl = AppHelper.getCurrentUserId();

    public GameAppletUrlTask(Context context, GameAppletUrlCallback callback){
        super(context, context.getString(R.string.general_loading));
        this.callback = callback;
        AppLog.logVerbose("GetGameAppletUrl", "开始时间：" + System.currentTimeMillis());
    }

    @Override
    protected void onPostExecuteImpl(Object result) {

        AppLog.logVerbose("GetGameAppletUrl", result == null?"null":result.toString());
        // The callback is called without a null check, so it must be supplied; a null result
        // arrives as an empty string.
        callback.onResult(result == null?"":result.toString());
    }

    @Override
    protected DataFromServer doInBackground(Object... paramArrayOfParams){
        return RainbowHttpApi.queryUserWallet(appletUrl);
    }

}
