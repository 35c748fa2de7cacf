/*
 * Turns Android activity lifecycle callbacks into analytics reports: one page-duration report per
 * activity visit, plus an event when the app leaves or returns to the foreground. A single
 * instance, created by init, registers LifecycleCallbacks with the Application, and from then on
 * the callback methods drive all the work. onActivityStarted opens a record keyed by the
 * activity's toString(), and onActivityStopped closes it, reusing the same event id. A count of
 * started activities decides foreground and background. Reports either go straight to
 * MsgUploader.upload or are queued in MsgCollector, depending on their kind.
 */
package n6;

import a6.AppContext;
import a6.DeviceUtils;
import a6.FeatureFlags;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import c6.ActivityRecord;
import c6.ReportData;
import c6.ReportRequest;
import c6.ReportTiming;

import com.pgyer.pgyersdk.pgyerenum.Features;

import app.upload.MsgCollector;
import app.upload.MsgUploader;

import j6.ReportCallback;

import java.util.HashMap;
import java.util.Map;

import l6.ActivityTracker;
import logging.Logger2;
import l6.ReportBuilder;
import l6.ReportJsonSerializer;

public class ActivityManager {
    private static String TAG = "PGY_PgyerActivityManager";
    /**
     * Set on both create and resume, so it holds whichever activity most recently reached either
     * callback; getCurrentActivity returns it.
     */
    private Activity currentActivity;

    /**
     * Holds one open page visit per activity.toString() key; the entry is added in
     * onActivityStarted and read and removed in onActivityStopped.
     */
    private Map<String, ActivityRecord> activityRecords = new HashMap<>();
    /**
     * Starts minus stops; it drops to zero when the last started activity stops, which is the
     * background signal.
     */
    private int startedCount = 0;

    /**
     * Starts true, so the very first start is handled as a normal page start; it is false only
     * between the stop that empties startedCount and the next start.
     */
    private boolean pendingForeground = true;

    /**
     * 是否已记录启动 Activity
     */
    private boolean foregroundReported = false;
    /**
     * Only gates ActivityTracker track/untrack in create and destroy; page and foreground
     * reporting run regardless.
     */
    private boolean enabled = false;
    /**
     * Taken when startedCount reaches zero, and used on the next start to compute how long the app
     * stayed in the background.
     */
    private long lastStopTime;
    private LifecycleCallbacks lifecycleCallbacks = new LifecycleCallbacks();
    @SuppressLint("StaticFieldLeak")
    private volatile static ActivityManager instance;
    /**
     * Set only by the first successful init, and called on every activity creation.
     */
    private static ActivityReadyListener listener;

    /**
     * Private, so registration with the Application happens once, through init.
     */
    private ActivityManager(Application application) {
        //注册生命周期回调
        application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    /**
     * Later calls after the first are ignored, including their listener, so the first caller's
     * Application and listener win.
     */
    public static void init(Application application, ActivityReadyListener readyListener) {
        if (instance == null) {
            synchronized (ActivityManager.class) {
                if (instance == null) {
                    listener = readyListener;
                    instance = new ActivityManager(application);
                }
            }
        }
    }

    /**
     * Throws an Error rather than returning null when init has not run yet.
     */
    public static ActivityManager getInstance() {
        if (instance == null) {
            throw new Error("PGYER Analytic SDK init PgyerActivityManager is error.");
        }
        return instance;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public interface ActivityReadyListener {
        void onActivityReady(Activity activity);
    }

    public class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

        private LifecycleCallbacks() {
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            Logger2.debug("activityState-->>", "onActivityCreated:" + activity.toString());
            Logger2.debug(TAG, "当前activity=" + activity.getLocalClassName());
            currentActivity = activity;

            // Set once per process: the first activity to be created is stored as the launch
            // activity name that later create and destroy calls compare against.
            if (!foregroundReported) {
                // 首次创建的 Activity 即为启动页
                foregroundReported = true;
                SdkRegister.launchActivityName = activity.getComponentName().getClassName();
            }
            if (isEnabled()) {
                ActivityTracker.getInstance().track(activity);
            }
            // Runs on every creation, not only the first.
            listener.onActivityReady(currentActivity);

            // The app key is filled lazily from the first created activity, unless something else
            // has already set it.
            if (TextUtils.isEmpty(AppInfoManager.getInstance().getAppKey())) {
                AppInfoManager.getInstance().setAppKey(DeviceUtils.getAppKey(activity));
            }

            String activityName = activity.getComponentName().getClassName();
            if (activityName.equals(SdkRegister.getLaunchActivityName())) {
                Logger2.info("launchComponentName->>", activityName);
                // Window hooking for launch timing applies only to the launch activity and only
                // when that feature flag is on; onActivityDestroyed undoes it.
                if (FeatureFlags.isEnabled(Features.APP_LAUNCH_TIME)) {
                    WindowHook.hookWindow(activity);
                }
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
            Logger2.debug("activityState-->>", "onActivityStarted:" + activity.toString());
            // This string is the key into activityRecords, so the start and stop of the same
            // activity instance must produce the same value.
            String currentActivityName = activity.toString();
            // Rolling pair: the previous buildKey moves into appVersion before buildKey takes this
            // activity's string. appVersion therefore holds the prior started activity's string,
            // which goes into the record below.
            if (!TextUtils.isEmpty(AppInfoManager.getInstance().getBuildKey())) {
                AppInfoManager.getInstance().setAppVersion(AppInfoManager.getInstance().getBuildKey());
            }
            AppInfoManager.getInstance().setBuildKey(currentActivityName);
            // Counted before the branch, so a start that returns from background still counts
            // toward startedCount.
            startedCount++;

            // Returning from background queues event type 1025 under 1024 instead of opening a
            // page record, so this start gets no activityRecords entry.
            if (!pendingForeground) {
                pendingForeground = true;
                ReportRequest reportRequest = new ReportRequest();
                reportRequest.setEventType(1025);
                ReportTiming timing = new ReportTiming();
                // Background time, e.g. lastStopTime 10000 and now 70000 give a duration of 60000
                // ms.
                timing.setDuration(System.currentTimeMillis() - lastStopTime);
                reportRequest.setTiming(timing);
                ReportData reportData = ReportBuilder.buildEvent(1024, reportRequest);
                Logger2.debug(TAG, "生成一条APP切到前台展示数据：" + ReportJsonSerializer.toJson(reportData));
                MsgCollector.getInstance().add(reportData);
            } else {
                // The page-start report carries duration 0; the real duration is sent by
                // onActivityStopped under the same event id.
                ReportData reportData = ReportBuilder.buildPageEvent(0L);
                Logger2.debug(TAG, "生成一条Activity显示开始数据：" + ReportJsonSerializer.toJson(reportData));
                // The host callback, if one is set, gets the same JSON that is logged.
                ReportCallback callback = AppContext.reportCallback;
                if (callback != null) {
                    callback.onReport(ReportJsonSerializer.toJson(reportData));
                }
                // Uploaded directly, unlike the foreground/background events, which are only
                // queued in MsgCollector.
                MsgUploader.upload(reportData);
                // The two-argument-plus-name constructor is used only when a previous activity
                // string exists, for example not at the first start after collectDeviceInfo clears
                // appVersion.
                if (!TextUtils.isEmpty(AppInfoManager.getInstance().getAppVersion())) {
                    activityRecords.put(currentActivityName, new ActivityRecord(currentActivityName, AppInfoManager.getInstance().getAppVersion(), System.currentTimeMillis(), reportData.getEventId()));
                } else {
                    activityRecords.put(currentActivityName, new ActivityRecord(currentActivityName, System.currentTimeMillis(), reportData.getEventId()));
                }
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            Logger2.debug("activityState-->>", "onActivityResumed:" + activity.toString());
            currentActivity = activity;
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Logger2.debug("activityState-->>", "onActivityPaused:" + activity.toString());
            Logger2.debug(TAG, " current activity paused=" + activity.getLocalClassName());
        }

        @Override
        public void onActivityStopped(Activity activity) {

            String currentActivityName = activity.toString();

            Logger2.debug("activityState-->>", "onActivityStopped:" + currentActivityName);
            Logger2.debug(TAG, " current activity stop=" + activity.getLocalClassName());
            // Decremented before the check, so the stop of the last started activity takes the
            // count from 1 to 0 and fires the background event once.
            startedCount--;
            if (startedCount == 0) {
                pendingForeground = false;
                // Read by the next onActivityStarted, whose pendingForeground is now false, to
                // time the background interval.
                lastStopTime = System.currentTimeMillis();
                ReportRequest reportRequest = new ReportRequest();
                reportRequest.setEventType(1026);
                reportRequest.setTiming(new ReportTiming());
                ReportData reportData = ReportBuilder.buildEvent(1024, reportRequest);
                Logger2.debug(TAG, "生成一条APP切到后台隐藏数据" + ReportJsonSerializer.toJson(reportData));
                MsgCollector.getInstance().add(reportData);
            }
            // Only activities whose start opened a record get a duration report; a start that
            // returned from background has none.
            if (activityRecords.get(currentActivityName) != null) {
                ActivityRecord record = activityRecords.get(currentActivityName);
                // Visible time: a start at 10000 and a stop at 13500 give 3500 ms.
                ReportData reportData = ReportBuilder.buildPageEvent(System.currentTimeMillis() - record.getStartTime());
                String lastPageName = record.getLastPageName();
                if (!TextUtils.isEmpty(lastPageName)) {
                    reportData.setLastPageName(lastPageName);
                    reportData.setLastPageId(ReportBuilder.toPageId(lastPageName));
                }

                // When the record has no page name, the report's page name and page id are both
                // set to null.
                String currentPageName = null;
                if (!TextUtils.isEmpty(record.getPageName())) {
                    currentPageName = record.getPageName();
                    reportData.setPageName(currentPageName);
                    reportData.setPageId(ReportBuilder.toPageId(currentPageName));
                } else {
                    reportData.setPageName(null);
                    reportData.setPageId(currentPageName);
                }
                // Reusing the start report's event id ties this duration report to the start
                // report that was sent with duration 0.
                reportData.setEventId(record.getEventId());
                Logger2.debug(TAG, "生成一条Activity页面展示时间数据：" + ReportJsonSerializer.toJson(reportData));
                ReportCallback callback = AppContext.reportCallback;
                if (callback != null) {
                    callback.onReport(ReportJsonSerializer.toJson(reportData));
                }
                MsgUploader.upload(reportData);
                // Removed so that a later start of the same key opens a fresh record.
                activityRecords.remove(currentActivityName);
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            Logger2.debug("activityState-->>", "onActivitySaveInstanceState:" + activity.toString());
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            Logger2.debug("activityState-->>", "onActivityDestroyed:" + activity.getComponentName().getClassName());
            Logger2.debug(TAG, " current activity destroyed=" + activity.getLocalClassName());
            if (currentActivity != null) {
                Logger2.debug("currentActivity-->>", "onActivityDestroyed:" + currentActivity.toString());
            }
            //判断是否是启动的activity，WindowHook 还原
            if (activity.getComponentName().getClassName().equals(SdkRegister.getLaunchActivityName())) {
                // Clears the static window and activity that hookWindow stored, so they are
                // dropped when the launch activity is destroyed.
                WindowHook.reset();
            }
            // The tracker call depends on the enabled value at destroy time, which may differ from
            // its value at creation.
            if (isEnabled()) {
                ActivityTracker.getInstance().untrack(activity);
            }
        }
    }

    /**
     * May be null before any activity is created.
     */
    public Activity getCurrentActivity() {
        return currentActivity;
    }
}
