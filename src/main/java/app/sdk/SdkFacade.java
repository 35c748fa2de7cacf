/*
 * Public entry point over the package-private SdkBase. Each static method here hides the base
 * method of the same name and delegates to it, so code outside the package reaches initialize,
 * stop and the getters through this class.
 */
package app.sdk;

import android.content.Context;

import java.util.concurrent.atomic.AtomicInteger;

import sdkutil.SdkLog;

public class SdkFacade extends SdkBase {
    public static String readAppKey() {
        return SdkBase.readAppKey();
    }

    public static AtomicInteger readCounterA() {
        return SdkBase.readCounterA();
    }

    public static AtomicInteger readCounterB() {
        return SdkBase.readCounterB();
    }

    public static AtomicInteger readCounterC() {
        return SdkBase.readCounterC();
    }

    public static AtomicInteger readCounterD() {
        return SdkBase.readCounterD();
    }

    public static Context readContext() {
        return SdkBase.readContext();
    }

    public static String readChannelId() {
        return SdkBase.readChannelId();
    }

    public static String readSecret() {
        return SdkBase.readSecret();
    }

    public static boolean isActive() {
        return SdkBase.isActive();
    }

    public static String readAppId() {
        return SdkBase.readAppId();
    }

    public static String readDeviceToken() {
        return SdkBase.readDeviceToken();
    }

    public static boolean isWorkerAlive() {
        // True only while the SDK flags are set and the primary worker thread is still running.
        return isActive() && WorkerThreads.getInstance().isThreadAlive();
    }

    public static void setLogEnabled(boolean enabled) {
        SdkLog.setEnabled(enabled);
    }

    public static int initialize(Context context, String appId, String channelId, String appKey, String secret) {
        // Returns the startSdk code: 0 started, 1 bad arguments, 2 already started, 3 failed.
        return SdkBase.startSdk(context, appId, channelId, appKey, secret);
    }

    public static void stop() {
        SdkBase.stopSdk();
    }
}
