/*
 * Fetches a resource base address in the background and reports the outcome through a required
 * callback, split into success with the reply text and failure.
 */
package app.remote;

import android.content.Context;

import com.selsatec.android.widget.ProgressAsyncTask;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.network.http.RainbowHttpApi;

import app.util.AppLog;

/**
 * 异步获取资源地址
 */
public class ResourceBaseUrlTask extends ProgressAsyncTask<Object, Integer, DataFromServer> {

    private ResourceBaseUrlCallback callback;
    
    public interface ResourceBaseUrlCallback {
        void onSuccess(String gameData);
        void onFailed();
    }
    
    public ResourceBaseUrlTask(Context context, ResourceBaseUrlCallback callback){
        super(context, context.getString(R.string.general_loading));
        this.callback = callback;
        AppLog.logVerbose("GetResourceBaseUrlRequest", "开始时间：" + System.currentTimeMillis());
    }
    
    /**
     * Both hooks call the callback without a null check, so one must be passed to the constructor.
     */
    @Override
    protected void onPostExecuteFailImpl(Object result) {
        AppLog.logVerbose("GetResourceBaseUrlRequest", "onFailed");
        callback.onFailed();
    }

    @Override
    protected void onPostExecuteImpl(Object result) {

        AppLog.logVerbose("GetResourceBaseUrlRequest", result == null?"onSuccess: null":"onSuccess: " + result.toString());
        // A null success result is delivered as an empty string rather than null.
        callback.onSuccess(result == null?"":result.toString());
    }

    @Override
    protected DataFromServer doInBackground(Object... paramArrayOfParams){
        return RainbowHttpApi.queryExtendInfo();
    }
    
}
