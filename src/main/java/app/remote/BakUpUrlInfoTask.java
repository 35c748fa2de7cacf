/*
 * Looks up backup-address info for an id passed to execute and hands the server's reply, as text,
 * to an optional callback once the task completes.
 */
package app.remote;

import android.content.Context;

import com.selsatec.android.widget.ProgressAsyncTask;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.network.http.RainbowHttpApi;

import app.util.AppLog;

/**
 * 外部域名：根据id获取备用地址信息
 */
public class BakUpUrlInfoTask extends ProgressAsyncTask<Object, Integer, DataFromServer> {

    private String bakUpUrlId;
    private BakUpUrlInfoCallback callback;

    public interface BakUpUrlInfoCallback {
        void onResult(String data);
    }

    public BakUpUrlInfoTask(Context context, BakUpUrlInfoCallback callback){
        super(context, context.getString(R.string.general_loading));
        this.callback = callback;
        AppLog.logVerbose("QueryAppletBakUpUrlInfo", "开始时间：" + System.currentTimeMillis());
    }

    @Override
    protected void onPostExecuteImpl(Object result) {

        AppLog.logVerbose("QueryAppletBakUpUrlInfo", result == null?"null":result.toString());
        if(callback != null) {
            // A null result reaches the callback as null, not as an empty string, so receivers
            // must check for null.
            callback.onResult(result == null ? null : result.toString());
        }
    }

    @Override
    protected DataFromServer doInBackground(Object... paramArrayOfParams){
        // The first execute argument must be the id as a String; any other type fails this cast.
        bakUpUrlId = (String)paramArrayOfParams[0];
        return RainbowHttpApi.queryAppInfo(bakUpUrlId);
    }
}
