/*
 * Stand-in for the taobao olympic monitor (com.taobao.monitor.olympic, not served): one
 * monitoring plugin. It only logs that it was started; nothing is reported anywhere.
 */
package com.taobao.monitor.olympic.plugins.block;

import android.util.Log;

/** 监控插件：execute() 启动监控（本地只记录一条日志）. */
public class MainBlockedPluginImpl {

    public void execute() {
        Log.d("Olympic", "MainBlockedPluginImpl started");
    }
}
