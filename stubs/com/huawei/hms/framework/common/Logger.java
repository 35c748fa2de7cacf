/*
 * Stand-in for Huawei HMS (com.huawei.hms, not served): the SDK's log helper, over android.util.Log.
 */
package com.huawei.hms.framework.common;

import android.util.Log;

/** 日志输出. */
public class Logger {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void w(String tag, String msg, Throwable tr) {
        Log.w(tag, msg, tr);
    }
}
