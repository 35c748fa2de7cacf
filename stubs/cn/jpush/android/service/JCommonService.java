/*
 * Stand-in for JPush (cn.jpush.android, not served): the push SDK's long-running service.
 * Nothing connects to any outside push server.
 */
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** 推送常驻服务：不连接外部推送服务器，被启动后保持运行直到被停止. */
public class JCommonService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }
}
