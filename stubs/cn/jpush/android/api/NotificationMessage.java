/*
 * Stand-in for JPush (cn.jpush.android, not served): one notification's title and content.
 */
package cn.jpush.android.api;

/** 一条通知消息. */
public class NotificationMessage {
    public String notificationTitle;
    public String notificationContent;
}
