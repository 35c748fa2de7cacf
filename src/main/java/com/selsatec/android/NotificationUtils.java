/*
 * Posts a status-bar notification that opens a given intent when tapped. showNotification gets the
 * manager through NotificationHelper, which also registers the high-importance "default_1" channel
 * on Android 8.0 and later. It then builds the notification through the same helper on that
 * channel id and adjusts its flags and defaults before posting. The builder and showNotification
 * both read the message-tip preference to decide lock-screen visibility and extra vibration and
 * lights.
 */
package com.selsatec.android;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import app.util.PreferenceStore;

public class NotificationUtils
{
	public static NotificationManager showNotification(int notificationId, Context context, Intent toOpenIntent, int iconId, String tickerText, String contentTitle, String contentText, boolean useLights, boolean defaultVibrate, boolean noSound)
	{
		// 取得系统notificationmanager服务
		NotificationManager nm = NotificationHelper.createNotificationManager(context);

		// With noSound true, nothing is posted or cancelled. The manager is still returned and the
		// channel still registered.
		if (!noSound)
		{
			// 决定是否先取消已有的通知图标信息
			if (useLights)
				nm.cancel(notificationId);

			// The notification id is used as request code, so each notification id keeps its own
			// PendingIntent with its own extras. FLAG_IMMUTABLE is required from
			// API 31.
			Notification notification = NotificationHelper.buildNotification(context, PendingIntent.getActivity(context, notificationId, toOpenIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE), contentTitle, contentText, iconId);
			notification.tickerText = tickerText;

			// 点击后自动清除
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			
			// The flags assignment above replaces whatever flags the builder set rather than
			// adding to them. DEFAULT_ALL asks for default sound, vibration and lights. The tip
			// preference then adds vibration and lights even when defaultVibrate is false. From
			// Android 8.0, the channel's settings govern these alerts instead.
			if(defaultVibrate)
			{
				notification.defaults = Notification.DEFAULT_ALL;
			}
			// 开启消息提示时，追加默认的震动和指示灯
			if (PreferenceStore.isAppMessageTipEnabled(context))
			{
				notification.defaults |= Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
			}	

			nm.notify(notificationId, notification);
		}

		return nm;
	}

	public static class NotificationHelper
	{
		public static Notification buildNotification(Context context, PendingIntent contentIntent, String contentTitle, String contentText, int iconId)
		{
			// The channel id must match the one createNotificationManager registers, or on Android
			// 8.0 and later the notification is not shown. PRIORITY_MAX takes effect on versions
			// without channels.
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "default_1")
					// 指定标题和内容
					.setContentTitle(contentTitle)
					.setContentText(contentText)
					// 指定通知被点击打开时启动的intent
					.setContentIntent(contentIntent)
					.setSmallIcon(iconId)
					// 设置此 notification 的最高紧急程度级别
					.setPriority(NotificationCompat.PRIORITY_MAX);

			// 开启消息提示时，锁屏上可见
			if(PreferenceStore.isAppMessageTipEnabled(context))
				builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

			return builder.build();
		}

		public static NotificationManager createNotificationManager(Context context)
		{
			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

			// 8.0 必须要设置 channel
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			{
				// Runs on every call. Re-creating an existing channel id does not reset the
				// importance or other settings the user has changed.
				NotificationChannel channel = new NotificationChannel("default_1", "Default Channel", NotificationManager.IMPORTANCE_HIGH);

				// 设置是否启用通知灯
				channel.enableLights(true);

				// 设置此通道的通知应出现的通知灯颜色（如果设备支持）
				channel.setLightColor(Color.RED);

				// 是否应在此频道上显示角标
				channel.setShowBadge(true);

				// 设置锁定屏幕时此频道的通知完整可见
				channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

				// 将该频道传递到通知管理器
				nm.createNotificationChannel(channel);
			}

			return nm;
		}
	}
}
