/*
 * Holds the SDK's process-wide configuration in static fields and runs its start and stop
 * sequence. startSdk checks the arguments, refuses a second start while enabled, raises both state
 * flags, stores the config and calls initSdk. It then makes further startup calls and reports an
 * event; any exception reports a different event and runs stopSdk. stopSdk lowers the flags before
 * releasing WorkerThreads, so isActive turns false at once. The getters hand out stored values,
 * including shared counters that callers can change directly.
 */
package app.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.qmsp.sdk.c.f_2;
import com.tencent.qmsp.sdk.u.U;

import java.util.concurrent.atomic.AtomicInteger;

import sdkcallback.PluginConfig;

import sdkconfig.RegionUtils;

import sdkreport.EventReporter;

import sdkutil.SdkLog;
import sdkutil.StringDecoder;

abstract class SdkBase {
    /**
     * Each counter is one shared AtomicInteger seeded from RegionUtils, and the readers return the
     * object itself, not its value.
     */
    private static volatile AtomicInteger counterA = new AtomicInteger(RegionUtils.initialCounterA);
    private static volatile AtomicInteger counterB = new AtomicInteger(RegionUtils.initialCounterB);
    private static volatile AtomicInteger counterC = new AtomicInteger(RegionUtils.initialCounterC);
    private static volatile AtomicInteger counterD = new AtomicInteger(RegionUtils.initialCounterD);
    private static byte[] errorTag = {};
    private static byte[] successTag = {};
    private static boolean active = false;
    private static Context appContext;
    private static boolean enabled;
    private static String secret;
    private static String appKey;
    private static String channelId;
    private static String appId;
    private static String deviceToken;

    private static int validateArgs(Context context, String id, String channel, String key, String secret) {
        // Only the id is checked for null alone, so an empty id passes while an empty channel, key
        // or secret fails.
        if (context == null || id == null || TextUtils.isEmpty(channel) || TextUtils.isEmpty(key) || TextUtils.isEmpty(secret)) {
            SdkLog.logError(StringDecoder.decode(errorTag), 0, StringDecoder.decode(StringDecoder.invalidArgsMessage));
            return -1;
        }
        return 0;
    }

    public static String readAppKey() {
        return appKey;
    }

    public static AtomicInteger readCounterA() {
        return counterA;
    }

    public static AtomicInteger readCounterB() {
        return counterB;
    }

    public static AtomicInteger readCounterC() {
        return counterC;
    }

    public static AtomicInteger readCounterD() {
        return counterD;
    }

    public static Context readContext() {
        return appContext;
    }

    public static String readChannelId() {
        return channelId;
    }

    public static String readSecret() {
        return secret;
    }

    public static boolean isActive() {
        // setActive is the only writer of both flags and sets them together, so this is true only
        // between setActive(true) and setActive(false).
        return active & enabled;
    }

    public static String readAppId() {
        return appId;
    }

    public static String readDeviceToken() {
        // The token is fetched lazily and cached; a null result stays null, so the next call asks
        // again.
        if (deviceToken == null) {
            deviceToken = U.c(appContext);
        }
        return deviceToken;
    }

    private static void storeConfig(Context context, String id, String channel, String key, String secret) {
        appContext = context;
        appId = id;
        channelId = channel;
        appKey = key;
        SdkBase.secret = secret;

        initSdk(appContext);
    }

    public static void initSdk(Context context) {
        try {
            U.f(context, true, false);
            U.b(new PluginConfig() {
                @Override
                public void onResult(boolean result, String data, String error) {
                    // The callback overwrites the token with its third argument whenever it fires.
                    deviceToken = error;
                }
            });

            if (deviceToken == null) {
                deviceToken = U.c(context);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    // Returns 1 for invalid arguments, 2 if already started, 3 if starting failed
    protected static int startSdk(Context context, String id, String channel, String key, String secret) {
        try {
            if (validateArgs(context, id, channel, key, secret) != 0) {
                return 1;
            }

            if (enabled) {
                SdkLog.logWarning(StringDecoder.decode(errorTag), 0, StringDecoder.decode(successTag));
                return 2;
            }

            setActive(true);
            storeConfig(context, id, channel, key, secret);

            com.tencent.qmsp.sdk.b.b_2.g().e();
            f_2.w().t();
            EventReporter.report(2, 4);
            // 0 means the SDK started.
            return 0;
        } catch (Exception e) {
            // A failure after setActive(true) is undone through stopSdk, leaving the flags false
            // so a later start is allowed.
            EventReporter.report(2, 5);
            stopSdk();
            e.printStackTrace();
            return 3;
        }
    }

    protected static void stopSdk() {
        try {
            setActive(false);
            WorkerThreads.getInstance().release();
            f_2.w().e();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void setActive(boolean state) {
        active = state;
        enabled = state;
    }
}
