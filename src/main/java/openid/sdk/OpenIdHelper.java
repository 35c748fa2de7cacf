/*
 * Static wrapper around OpenIdClient.instance, with state kept in SdkState. init must run first:
 * each other method throws RuntimeException while SdkState.initialized is false. IDs are requested
 * with the application context and a type string, "AUID" or "OUID".
 */
package openid.sdk;

import android.content.Context;

public class OpenIdHelper {
    /**
     * 获取auid
     *
     * @param context context
     */
    public static String getAuid(Context context) {
        if (!SdkState.initialized) {
            throw new RuntimeException("SDK Need Init First!");
        }
        return OpenIdClient.instance.getId(SdkState.getAppContext(context), "AUID");
    }

    /**
     * 是否支持
     */
    public static boolean isSupported() {
        if (!SdkState.initialized) {
            throw new RuntimeException("SDK Need Init First!");
        }
        // Returns the support result that init stored in SdkState.trackingLimited, not a fresh
        // query.
        return SdkState.trackingLimited;
    }

    /**
     * 获取ouid
     *
     * @param context context
     */
    public static String getOuid(Context context) {
        if (!SdkState.initialized) {
            throw new RuntimeException("SDK Need Init First!");
        }
        return OpenIdClient.instance.getId(SdkState.getAppContext(context), "OUID");
    }
    /**
     * 初始化
     *
     * @param context context
     */
    public static void init(Context context) {
        // Not guarded, so each call queries the client again and overwrites the stored result.
        SdkState.trackingLimited = OpenIdClient.instance.isSupported(SdkState.getAppContext(context));
        SdkState.initialized = true;
    }
}
