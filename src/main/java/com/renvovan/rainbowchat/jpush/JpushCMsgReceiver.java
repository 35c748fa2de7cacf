package com.renvovan.rainbowchat.jpush;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.local.ActionHelper;

import com.huawei.hms.framework.common.Logger;

import org.json.JSONObject;

import app.util.PreferenceStore;

/**
 * 极光推送sdk提供的用于接收极光推送透传信的广播接收者类。
 */
public class JpushCMsgReceiver extends BroadcastReceiver{
	
    /**
     * 通知管理器
     */
    private NotificationManager notificationManager;
    
    /**
     * 处理 JPush 自定义消息（透传消息）。
     *
     * @param context 上下文
     * @param bundle 参数bundle
     */
    private void handleCustomMessage(Context context, Bundle bundle) {
    	// 读取通知栏标题（结果未被使用）
    	bundle.getString("cn.jpush.android.TITLE");
    	
    	// 透传内容
    	String message = bundle.getString("cn.jpush.android.MESSAGE");
    	
		/**
		 * 模拟一条Jpush的通知消息，并交给极光推送的ActionHelper处理。
		 */
		NotificationMessage nMessage = new NotificationMessage();
		nMessage.notificationTitle = "这是一条自定义消息";
		nMessage.notificationContent = message;
		ActionHelper.getInstance().onNotifyMessageOpened(context, nMessage);
		
        // 扩展字段内容，JSON 格式
		String extrasString = bundle.getString("cn.jpush.android.EXTRA");

		// 尝试判断是否 JSON 格式
		try {
			new JSONObject(extrasString);
		} catch (Exception e) {
			Logger.w("JpushReceiver", "Unexpected: extras is not a valid json", e);
			return;
		}
    }

	@Override
	public void onReceive(Context context, Intent intent) {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        
        // Bundle中包含了极光推送sdk提供的参数
        Bundle bundle = intent.getExtras();
        
        // 当前intent是极光的哪一种类型
        Logger.d("JpushReceiver", "onReceive - " + intent.getAction());

        if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
            Logger.d("JpushReceiver", "JPush 用户注册成功");
            // 保存推送注册id，登录时随登录信息发给服务端（RainbowHttpApi.loginUser）
            PreferenceStore.putStringPref(context, "registrationID", bundle.getString("cn.jpush.android.REGISTRATION_ID"));
        } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
            Logger.d("JpushReceiver", "接受到推送下来的自定义消息");
            handleCustomMessage(context, bundle);
        } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
            Logger.d("JpushReceiver", "接受到推送下来的通知");
        } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
            Logger.d("JpushReceiver", "用户点击打开了通知");
        } else {
            Logger.d("JpushReceiver", "Unhandled intent - " + intent.getAction());
        }
	}
}
