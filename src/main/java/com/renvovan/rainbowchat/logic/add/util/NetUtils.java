/*
 * Reports whether the device's active network is connected.
 */
package com.renvovan.rainbowchat.logic.add.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态工具。
 */
public class NetUtils {

    /**
     * 当前是否有可用（已连接）的网络。
     */
    public static boolean isNetworkAvailable(Context context) {
        // A null context or a missing connectivity service counts as offline rather than as an
        // error.
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Looks only at the active network; being connected does not prove that any server is
        // reachable.
        return info != null && info.isConnected();
    }
}
