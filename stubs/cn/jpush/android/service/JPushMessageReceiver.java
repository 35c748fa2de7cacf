/*
 * Stand-in for JPush (cn.jpush.android, not served): the SDK's broadcast receiver for push events.
 */
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/** 推送事件广播接收器：收到的推送事件只记入日志. */
public class JPushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("JPushMessageReceiver", "收到推送事件：" + (intent != null ? intent.getAction() : null));
    }
}
