/*
 * Starts the SDK's runtime services in a fixed order: it resets the launch-activity name,
 * initializes the core and collects device info, then registers the activity lifecycle manager.
 * After that it turns on the page-stall frame monitor when its feature flag is set, starts the ANR
 * watchdog and starts the upload task. The ANR path serializes the error, builds a report and
 * queues it in MsgCollector. An interceptor keeps a hang that is shorter than anrTimeoutMs from
 * being reported as an ANR yet.
 */
package n6;

import a6.AnrWatchdog;
import a6.AppContext;
import a6.FeatureFlags;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import c6.ReportData;

import com.pgyer.pgyersdk.AnrError;
import com.pgyer.pgyersdk.core.SdkInitializer;
import com.pgyer.pgyersdk.pgyerenum.Features;

import d6.UpdateChecker;

import e6.AppState;

import perf.block.BlockDetector;

import app.upload.MsgCollector;
import app.upload.MsgUploader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

import logging.Logger2;
import l6.ReportBuilder;
import l6.ReportFactory;
import l6.ReportJsonSerializer;

public class SdkRegister {

    /**
     * The minimum hang, in ms, that the interceptor lets through as an ANR.
     */
    private static int anrTimeoutMs = 5000;
    private static AnrWatchdog anrWatchdog;
    public static int getAnrTimeout() {
        return anrTimeoutMs;
    }
    /**
     * Written by ActivityManager when the first activity is created; init resets it to "" before
     * registration, so it must run before any activity is created.
     */
    public static String launchActivityName;

    public static void init() {
        Log.d("PGY_SdkRegister", "Initialize……");
        launchActivityName = "";
        SdkInitializer.init();
        AppInfoManager.getInstance().collectDeviceInfo();
        // Only Exceptions are caught; the Error thrown when the context is not an Application is
        // not an Exception, so it leaves init and the later steps do not run.
        try {
            registerActivityManager();
        } catch (Exception e) {
            Log.e("PGY_SdkRegister", e.getMessage());
        }

        //启动页面卡顿监控
        startPageCatonMonitor();

        //启动ANR监控
        startAnrWatchdog();

        //启动上传任务
        MsgUploader.start();
    }

    public static void startPageCatonMonitor() {
        if (FeatureFlags.isEnabled(Features.APP_PAGE_CATON)) {
            Log.d("PGY_SdkRegister", "Enable page caton----------->>>>>>>>>>");
            BlockDetector.startFrameMonitor();
        }
    }

    public static String getLaunchActivityName(){
        return launchActivityName;
    }
    public static void startAnrWatchdog() {
        // Each call builds and starts a new watchdog and overwrites the stored one.
        anrWatchdog = new AnrWatchdog(1000)
                .setAnrListener(new AnrWatchdog.AnrListener() {
                    @Override
                    public void onAppNotResponding(AnrError error) {
                        Logger2.error("ANR-Watchdog", "Detected Application Not Responding!");
                        try {
                            // 尝试序列化
                            new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(error);
                            Logger2.info("ANR-Watchdog", "Error was successfully serialized" + ReportFactory.getInstance().serialize(error).toString());
                            ReportData reportData = ReportBuilder.buildAnrEvent(error);
                            if (reportData != null) {
                                Logger2.debug("ANR-Watchdog", "生成一条ANR报错信息：" + ReportJsonSerializer.toJson(reportData));
                                MsgCollector.getInstance().add(reportData);
                            }
                        } catch (IOException e) {
                            throw new RuntimeException(e);
                        }
                    }
                })
                .setAnrInterceptor(new AnrWatchdog.AnrInterceptor() {
                    @Override
                    public long intercept(long duration) {
                        // The remaining time below the threshold. For example, a 2000 ms hang with
                        // a 5000 ms timeout returns 3000, which is logged as a postponement; at
                        // 5000 ms or more the result is zero or negative and nothing is logged.
                        long timeoutInterval = getAnrTimeout() - duration;
                        if (timeoutInterval > 0) {
                            Logger2.warn("ANR-Watchdog", "Intercepted ANR that is too short (" + duration + " ms), " +
                                    "postponing for " + timeoutInterval + " ms.");
                        }
                        return timeoutInterval;
                    }
                });
        anrWatchdog.start();
    }


    /**
     * Requires AppContext.context to be the Application itself, because lifecycle callbacks are
     * registered on it.
     */
    private static void registerActivityManager() {
        Context context = AppContext.context;
        if (context instanceof Application) {
            ActivityManager.init((Application) context, new ActivityManager.ActivityReadyListener() {
                @Override
                public void onActivityReady(Activity activity) {
                    // Runs on every activity creation, so an update check can start each time a
                    // new activity is created while both switches are on.
                    if (AppState.updateEnabled) {
                        if (FeatureFlags.isEnabled(Features.CHECK_UPDATE)) {
                            Log.d("PGY_SdkRegister", "start checkout apk version");
                            UpdateChecker.getInstance().checkVersion();
                        }
                    }
                }
            });
        } else {
            throw new Error("PGYER SDK init activity manager throw a Error");
        }
    }
}
