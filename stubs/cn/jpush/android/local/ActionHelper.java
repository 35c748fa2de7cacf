/*
 * Stand-in for JPush (cn.jpush.android, not served): handles a notification the user opened.
 */
package cn.jpush.android.local;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.jpush.android.api.NotificationMessage;

/** 通知被点开时的处理：打开本应用的启动界面，并带上通知的标题和内容. */
public class ActionHelper {

    private static final ActionHelper INSTANCE = new ActionHelper();

    public static ActionHelper getInstance() {
        return INSTANCE;
    }

    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch == null) {
            Log.w("ActionHelper", "找不到启动界面，通知未打开：" + message.notificationTitle);
            return;
        }
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        launch.putExtra("cn.jpush.android.NOTIFICATION_CONTENT_TITLE", message.notificationTitle);
        launch.putExtra("cn.jpush.android.ALERT", message.notificationContent);
        context.startActivity(launch);
    }
}
