/*
 * Posts and cancels the app's status-bar notifications. Each sender builds the Intent for the
 * screen to open on tap through IntentFactory. It takes ticker, title and body from string
 * resources filled by MessageFormat, or from literal text for the group-join case. It then passes
 * them, with a fixed numeric id, to NotificationHelper.createNotificationManager.
 * cancelAllNotifications removes notifications by those ids.
 */
package app.util;

import android.app.NotificationManager;
import android.content.Context;

import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.bean.RosterElementEntity2;

import java.text.MessageFormat;

import app.AppContext;

/**
 * 系统Notification栏消息管理的封装类。
 * 
 */
public class NotificationUtils
{
	/**
	 * 立即取消本应用在系统Notification栏中显示的各类通知。
	 * 
	 * @param context
	 */
	public static void cancelAllNotifications(Context context)
	{
		// getSystemService can return null, hence the check below.
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if(nm != null)
		{
			// Cancels by id only, so a notification is removed here only if it was posted with one
			// of these ids. The senders below use 4, 12, 3, 2, 1 and 5. A sender given a new id needs
			// that id added to this list.
			nm.cancel(1);
			nm.cancel(2);
			nm.cancel(3);
			nm.cancel(4);
			nm.cancel(5);
			nm.cancel(6);
			nm.cancel(7);
			nm.cancel(9);
			nm.cancel(10);
			nm.cancel(11);
			nm.cancel(12);
		}
	}

	/**
	 * 对方拒绝了我的加好友请求时显示通知，点击后打开该用户的信息界面。
	 * @param context
	 * @param ele2
	 */
	public static void sendAddFriendRejectNotification(Context context, RosterElementEntity2 ele2) {
		// Id 4; a tap opens the rejecting user's info screen. The nickname is a MessageFormat
		// argument, not part of the pattern, so braces or quotes in it are inserted as they are.
		NotificationHelper.createNotificationManager(
				4,
				context,
				IntentFactory.newFriendInfoIntent(context, ele2),
				R.drawable.main_alarms_sns_addfriendreject2r_message_icon/**小icon **/,
				MessageFormat.format(context.getResources().getString(R.string.notification_sns_add_friend_reject_ticker_text),ele2.getNickname()),
				context.getResources().getString(R.string.notification_sns_add_friend_reject_info_title),
				MessageFormat.format(context.getResources().getString(R.string.notification_sns_add_friend_reject_info_text),ele2.getNickname()),
				true, true);
	}


	/**
	 * 我被拉入群聊了，点击通知打开群聊界面。
	 * @param context
	 * @param source_name
	 * @param source_fingerPrint
	 */
	public static void sendGroupJoinedNotification(Context context, String source_name, String source_fingerPrint) {
		// Id 12; a tap opens the group chat. IntentFactory takes the group fingerprint before the
		// name, the reverse of this method's parameters. The group name is shown in quotes.
		NotificationHelper.createNotificationManager(
				12,
				context,
				IntentFactory.newGroupChattingIntent(context, source_fingerPrint, source_name),
				R.drawable.main_alarms_sns_addgroupok_cmd_icon /**小icon **/,
				"您已加入群聊\"" + source_name + "\"",
				"已加入群聊",
				"您已加入群聊\"" + source_name + "\"，点击进入...",
				true, true);
	}

	/**
	 * 对方通过了我的加好友请求时显示通知，点击后打开与该好友的聊天界面。
	 * @param context
	 * @param nameOfTarget
	 * @param uid2
	 */
	public static void sendAddFriendSuccessNotification(Context context, String nameOfTarget, String uid2) {
		// Id 3; a tap opens the chat with uid2, and nameOfTarget fills the {0} slot of the ticker
		// and body.
		NotificationHelper.createNotificationManager(
				3,
				context,
				IntentFactory.newFriendChattingIntent(context, uid2),
				R.drawable.main_alarms_sns_addfriendok_message_icon /**小icon **/,
				MessageFormat.format(context.getResources().getString(R.string.notification_sns_add_friend_success_ticker_text),nameOfTarget),
				context.getResources().getString(R.string.notification_sns_add_friend_success_info_title),
				MessageFormat.format(context.getResources().getString(R.string.notification_sns_add_friend_success_info_text),nameOfTarget),
				true, true);
	}

	/**
	 * 通用消息提示通知（当前不做任何处理）。
	 */
	public static void showMessageNotification(Context context, boolean confirm, int notificationType, String tickerTxt, String title, String info, String textInfo)
	{
	}

	/**
	 * 指定类型的通知（当前不做任何处理）。
	 */
	public static void showTypedNotification(Context context, int notificationType, String tickerTxt, String title, String info)
	{
	}

	/**
	 * 加好友请求通知，点击后打开该请求的处理界面。
	 */
	public static void showFriendRequestNotification(Context context, RosterElementEntity2 friendEntity)
	{
		// Id 2; a tap opens the screen for handling this friend request, built from friendEntity.
		NotificationHelper.createNotificationManager(
				2,
				context,
				IntentFactory.newFriendReqProcessIntent(context, friendEntity),
				R.drawable.main_alarms_sns_addfriendrequest_message_icon /**小icon **/,
				MessageFormat.format(context.getResources().getString(R.string.notification_sns_add_friend_request_ticker_text),friendEntity.getNickname()),
				context.getResources().getString(R.string.notification_sns_add_friend_request_info_title),
				MessageFormat.format(context.getResources().getString(R.string.notification_sns_add_friend_request_info_text),friendEntity.getNickname()),
				true, true);
	}

	/**
	 * 群相关通知（当前不做任何处理）。
	 */
	public static void showGroupNotification(Context context, String groupId)
	{
	}

	/**
	 * 离线消息通知（当前不做任何处理）。
	 */
	public static void showOfflineNotification(Context context, String title, String info)
	{
	}

	/**
	 * 系统级通知：好友或陌生人发来了消息，点击后打开与其的聊天界面。
	 */
	public static void showSystemNotification(Context context, String p_title, String p_text, String p_ticker)
	{
		// p_title is the sender's uid, p_text his nickname and p_ticker the message preview. A
		// sender who is not a friend is opened in the temp chat.
		NotificationHelper.createNotificationManager(
				1,
				context,
				AppContext.getInstance().getFriendsListProvider().containsUid(p_title) ? IntentFactory.newFriendChattingIntent(context, p_title)
						: IntentFactory.newTempChattingIntent(context, p_title, p_text),
				R.drawable.main_alarms_chat_message_icon /**小icon **/,
				MessageFormat.format(context.getResources().getString(R.string.notification_chat_message_ticker_text),p_text),
				context.getResources().getString(R.string.notification_chat_message_info_title),
				MessageFormat.format(context.getResources().getString(R.string.notification_chat_message_info_text),p_text,p_ticker),
				true, true);
	}

	/**
	 * 告警通知：好友发来视频通话邀请，点击后打开来电界面。
	 */
	public static void showAlertNotification(Context context, String p_title, String p_text)
	{
		// p_title is the caller's uid and p_text his name.
		NotificationHelper.createNotificationManager(
				5,
				context,
				IntentFactory.newVideoCallComeIntent(context, p_title),
				R.drawable.main_alarms_chat_message_icon /**小icon **/,
				MessageFormat.format(context.getResources().getString(R.string.notification_video_call_ticker_text),p_text),
				context.getResources().getString(R.string.notification_video_call_info_title),
				MessageFormat.format(context.getResources().getString(R.string.notification_video_call_info_text),p_text),
				true, true);
	}
}
