/*
 * Stand-in for the pgyer analytics SDK (com.pgyer.pgyersdk, not served): the SDK core start.
 * Nothing is reported to any outside service.
 */
package com.pgyer.pgyersdk.core;

import android.util.Log;

/** SDK 核心初始化：只记录已初始化，不连接任何外部服务. */
public class SdkInitializer {

    private static volatile boolean initialized = false;

    public static void init() {
        if (!initialized) {
            initialized = true;
            Log.d("PGY_SdkInitializer", "SDK core initialized (local only)");
        }
    }
}
