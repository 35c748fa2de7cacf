/*
 * Process-wide static state shared by OpenIdHelper and OpenIdProvider, with a helper that prefers
 * the application context.
 */
package openid.sdk;

import android.content.Context;

/**
 * 状态
 */
public class SdkState {
    /**
     * sdk 是否初始化
     */
    public static boolean initialized;
    /**
     * 是否支持
     */
    public static boolean trackingLimited;

    public static Context getAppContext(Context context) {
        // Falls back to the given context when it has no application context, and returns null
        // when given null.
        if (context != null && context.getApplicationContext() != null) {
            return  context.getApplicationContext();
        }
        return context;
    }
}
