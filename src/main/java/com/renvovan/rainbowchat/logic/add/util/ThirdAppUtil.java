/*
 * Checks whether either of two fixed packages is installed by asking the package manager for its
 * info.
 */
package com.renvovan.rainbowchat.logic.add.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 第三方应用（支付宝、微信）是否已安装的检查。
 */
public class ThirdAppUtil {

    private static final String PACKAGE_ALIPAY = "com.eg.android.AlipayGphone";
    private static final String PACKAGE_WX = "com.tencent.mm";

    public static boolean isAliPayInstalled(Context context) {
        return isInstalled(context, PACKAGE_ALIPAY);
    }

    public static boolean isWXInstalled(Context context) {
        return isInstalled(context, PACKAGE_WX);
    }

    private static boolean isInstalled(Context context, String packageName) {
        try {
            // Flags 0 asks for the basic package record only; getting it back without an exception
            // means the package is installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            // Only a missing package gives false; any other exception goes on to the caller.
            return false;
        }
    }
}
