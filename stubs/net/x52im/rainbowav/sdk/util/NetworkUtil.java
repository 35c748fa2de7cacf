/*
 * Stand-in for the audio/video call SDK (device SDK, not served): network helper.
 * Plain stand-in that lets the app's code run.
 */
package net.x52im.rainbowav.sdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络工具.
 */
public class NetworkUtil {

	/** 当前接入网络类型（ConnectivityManager.TYPE_*），无网络时为 -1. */
	public static int getApn(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected() ? info.getType() : -1;
	}
}
