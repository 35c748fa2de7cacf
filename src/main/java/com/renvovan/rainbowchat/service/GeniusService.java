/*
 * Keeps the app running as a foreground service. onCreate creates the notification manager and at
 * once raises the service to the foreground with a notification that opens SplashActivity;
 * onDestroy leaves the foreground state and removes that notification. Callers bound in the same
 * process get the service instance itself through LocalBinder. The notification title comes from a
 * string resource whose placeholder is filled with the current user's nickname, read once when the
 * service is created: for nickname Amy the argument is " [Amy] ", and with no user it is an empty
 * string.
 */
package com.renvovan.rainbowchat.service;

import app.AppContext;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.selsatec.android.NotificationUtils;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.main.SplashActivity;

import app.util.AppLog;

import java.text.MessageFormat;

/**
 * “精灵”主服务，创建后即以前台服务的形式运行。
 */
public class GeniusService
        extends Service
{
    /**
     * Log tag, used for the verbose message written in onDestroy.
     */
    static final String TAG = GeniusService.class.getSimpleName();

    /**
     * One binder is returned to every bind call; getService gives back this very object, so it is
     * only of use to clients in the same process.
     */
    private final IBinder binder = new LocalBinder();
    /**
     * Service的相关Notification。本属性只用于Android系统。
     */
    private NotificationManager notificationManager;

    @Override
    public IBinder onBind(Intent intent) {
        // The same binder is returned whatever the intent holds.
        return binder;
    }

    public class LocalBinder extends Binder {
        public GeniusService getService() {
            return GeniusService.this;
        }
    }

    @Override
    public void onCreate()   {
        // ** 让本Service是”前台服务“
        this.notificationManager = NotificationUtils.NotificationHelper.createNotificationManager(this);
        startForegroundNotification();
    }

    @Override
    public void onDestroy() {

        // ** 关闭本Service的前台状态
        stopForeground(true);

        // 测试日志
        AppLog.logVerbose(TAG, "服务Destroy了哦！");
    }

    /**
     * Build and show notification, and set this Service to the foreground state.
     */
    private void startForegroundNotification()   {
        PendingIntent pendingIntent;

        // start root activity
        int notificationId = R.string.ident_genius_services_started;
        // Launcher-style intent aimed at SplashActivity. NEW_TASK is needed because the intent
        // starts from a notification rather than from an activity. REORDER_TO_FRONT brings an
        // existing SplashActivity forward instead of stacking another one.
        Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        notificationIntent.setClass(this, SplashActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // Request code 0. Immutable, so the system cannot fill in or change the wrapped intent
        // when the notification is tapped.
        pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

        // 获得目前登录用户的信息
        RosterElementEntity user = AppContext
                .getChatAppManager()
                .getCurrentRosterElement();

        // 本Service状态升级为”前台服务“状态
        startForeground(notificationId, NotificationUtils.NotificationHelper
                .buildNotification(
                    AppContext.getContext(),
                    pendingIntent,
                    MessageFormat.format(
                        AppContext.getContext().getString(R.string.app_notification_content_title),
                        (user != null ? " ["+ user.getNickname() +"] " : "")
                    ),
                    AppContext.getContext().getString(R.string.app_notification_content_text),
                    R.drawable.ic_launcher));
    }
}
