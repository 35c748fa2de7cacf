/*
 * Static helpers that send friend chat messages and related commands over the IM layer. Typed
 * message senders serialize their payload, often with Gson, and hand it to the private
 * sendMessage. sendMessage checks that the recipient is a known friend, builds the message body on
 * an AsyncTask background thread and sends it with a fingerprint; on result code 0 it runs the
 * sender's observer and raises a friend alarm. Most typed senders create a fresh fingerprint and,
 * in that observer, save the outgoing message locally under the same fingerprint before notifying
 * their own callback. Command senders call ChatSendRequester directly and return its int code.
 */
package app.chat3;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.epc.common.util.RestHashMap;
import com.google.gson.Gson;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.bean.AppletListBean;
import com.renvovan.rainbowchat.bean.CMsgBody4Friend;
import com.renvovan.rainbowchat.bean.RosterElementEntity2;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.im.dto.CMDBody4AddFriendRequest;
import com.renvovan.rainbowchat.im.dto.CMDBody4ProcessFriendRequest;
import com.renvovan.rainbowchat.im.dto.MsgBody4Friend;
import com.renvovan.rainbowchat.im.dto.MsgType;
import com.renvovan.rainbowchat.im.dto.RevokedMeta;
import com.renvovan.rainbowchat.logic.chat_root.CMsgType;
import com.renvovan.rainbowchat.logic.chat_root.model.ATMeta;
import com.renvovan.rainbowchat.logic.chat_root.model.AppletMeta;
import com.renvovan.rainbowchat.logic.chat_root.model.ContactMeta;
import com.renvovan.rainbowchat.logic.chat_root.model.FileMeta;
import com.renvovan.rainbowchat.logic.chat_root.meta.LocationMeta;
import com.renvovan.rainbowchat.logic.chat_root.model.MessageExt;
import com.renvovan.rainbowchat.logic.chat_root.model.MultiTypeMeta;
import com.renvovan.rainbowchat.logic.chat_root.model.RedPakMeta;
import com.renvovan.rainbowchat.logic.chat_root.model.ReplyMeta;

import app.AppContext;
import app.alarm.AlarmManager;
import app.chat.event.ChatSendRequester;
import app.util.AppHelper;
import app.util.AppLog;
import app.util.AppletListHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import net.x52im.mobileimsdk.server.protocal.Protocal;

// 好友聊天消息及相关指令的发送辅助类
public class OutgoingMessageHelper
{
	private static final String LOG_TAG = "";
	
	/** 发送赠礼品需要接收者点击领取时的消息 */
	public static void sendGiftForGet(final Activity activity, final String toUid, final String giftIdent, final Observer callback)
	{
		// The same fingerprint is used both for the network send and for the local gift record
		// created on success.
		final String fp = Protocal.genFingerPrint();
		sendMessage(activity, MsgType.TYPE_GIFT_GET, toUid, giftIdent
				, fp, new Observer() {
					@Override
					public void update(Observable o, Object arg) {
						// Runs only after sendMessage reports a successful send; the caller's
						// callback always receives null arguments.
						ChatMessageDispatcher.saveOutgoingMessage(activity, toUid,
								MessageExt.createChatMsgEntity_OUTGO_GIFT$FOR$GET(giftIdent, fp));
						if (callback != null)
							callback.update(null, null);
					}
				});
	}

	/** 发送赠礼品的消息 */
	public static void sendGiftForSend(final Activity activity, final String toUid, final String giftIdent, final Observer callback)
	{
		final String fp = Protocal.genFingerPrint();
		sendMessage(activity, MsgType.TYPE_GIFT_SEND, toUid,
				giftIdent
				, fp, new Observer() {
					@Override
					public void update(Observable o, Object arg) {
						ChatMessageDispatcher.saveOutgoingMessage(activity, toUid,
								MessageExt.createChatMsgEntity_OUTGO_GIFT$FOR$SEND(giftIdent, fp));
						if (callback != null)
							callback.update(null, null);
					}
				});
	}

	/** 发送好友已读回执消息 */
	public static int sendHasReadReceipt(Context context, String type, String userId
			, String targetId, String readTime, String fingerPrint)
	{
		// Builds a JSON object with type, userId, targetId, time and fingerprint keys, sends it
		// with an empty target and code 84, and returns ChatSendRequester's result code unchanged.
		AppLog.logVerbose("sendHasReadMsg","发送已读回执: "+readTime);
		return ChatSendRequester.sendData(context, "",new Gson().toJson(RestHashMap.n()
				.p("type",type)
				.p("userId",userId)
				.p("targetId",targetId)
				.p("time",readTime)
				.p("fingerprint",fingerPrint)),true,84);
	}

	/**
	 * Sends the image content as given, under the caller's fingerprint; unlike most senders it
	 * saves no local record and only forwards success to the callback.
	 */
	public static void sendImage(final Activity activity, final String toUid, final String text4Message
			, final String fp, final Observer callback)
	{
		sendMessage(activity, MsgType.TYPE_IMAGE, toUid,
				text4Message
				, fp, new Observer() {
					@Override
					public void update(Observable o, Object arg) {
						if (callback != null)
							callback.update(null, null);
					}
				});
	}

	public static void sendLocation(final Activity activity, final String toUid
			, final LocationMeta objLM, final Observer callback)
	{
		// The LocationMeta is sent as its Gson JSON and saved locally as a location record under
		// the same fingerprint after success.
		final String fp = Protocal.genFingerPrint();
		sendMessage(activity, MsgType.TYPE_LOCATION, toUid,
				new Gson().toJson(objLM)
				, fp, new Observer() {
					@Override
					public void update(Observable o, Object arg) {
						ChatMessageDispatcher.saveOutgoingMessage(activity, toUid,
								MessageExt.createChatMsgEntity_OUTGO_LOCATION(objLM, fp));
						if (callback != null)
							callback.update(null, null);
					}
				});
	}

	/**
	 * 发送好友聊天消息，发送成功后回调 callbackInMain 并生成提醒。
	 *
	 * @param activity
	 * @param contentType 消息内容类型
	 * @param friendUid 好友的UID
	 * @param content 消息内容，为空时不发送
	 * @param fingerPrint 消息指纹
	 * @param callbackInMain 发送成功后的回调
	 */
	private static void sendMessage(final Activity activity, final int contentType
			, final String friendUid, final String content, final String fingerPrint
			, final Observer callbackInMain)
	{
		// Null or empty content returns at once, without a toast or a callback, so the caller is
		// not notified at all.
		if(content == null || content.length() <= 0)
			return ;
		
		// Only recipients found in the local friend list can be messaged; the friend entry also
		// supplies the UID, display name and avatar URL used for the alarm.
		final RosterElementEntity2 friend = AppContext.getInstance().getFriendsListProvider().getByUid(friendUid);

		if(friend == null)
		{
			WidgetUtils.showToast(activity,
					"" + friendUid + " is not your lover, please check it!",
					WidgetUtils.ToastType.WARN);
			return ;
		}
		else
		{
			// Body construction and the network send run in doInBackground; onPostExecute then
			// reports the outcome on the main thread, as AsyncTask does.
			new AsyncTask<Object, Integer, Integer>(){
				private Observer callback = null;

				@Override
				protected Integer doInBackground(Object... params)
				{
					// The observer arrives as the first execute argument and is kept in a field so
					// that onPostExecute can reach it.
					if(params != null)
						callback = (Observer)params[0];  // 回调接口

					/**
					 * 好友聊天消息
					 */
					CMsgBody4Friend iCMDBody = null;
					// An exception while constructing the body, for example from a missing local
					// user, is swallowed and leaves the body null, which becomes code -2 below. An
					// exception from the later setters leaves a partly filled body that is still
					// sent.
					try {
						iCMDBody = CMsgBody4Friend.constructFriendChatMsgBody(
								AppContext.getInstance().getLocalUserInfo().getUser_uid(), friendUid, content, contentType);

						RosterElementEntity icu = AppContext.getInstance().getLocalUserInfo();
						// Sender details from the local user are attached: the user info JSON, the
						// avatar file name, AppContext.qValue, a map filled from Build fields and
						// serialized to JSON, and the nickname.
						if(icu != null) {
							iCMDBody.setUed(AppHelper.getUserInfoJson());
							iCMDBody.setH(icu.getUserAvatarFileName());
							iCMDBody.setQ(AppContext.qValue);
							Map<String, String> appBasicInfo = new HashMap<>();
							appBasicInfo.put("", "0");
							appBasicInfo.put("", Build.MODEL);
							appBasicInfo.put("", Build.VERSION.RELEASE);
							iCMDBody.setApp(new Gson().toJson(appBasicInfo));
							iCMDBody.setN(icu.getNickname());
						}

					} catch (Exception e) {}

					// ------ 网络层发送 ------------------------------------- 开始
					int code = (iCMDBody == null ? -2 : OutgoingMessageHelper.sendFriendChatMessage(activity, friend.getUser_uid(), iCMDBody, fingerPrint));// 好友消息
					// ------ 网络层发送 ------------------------------------- 结束

					return code;
				}
				
				@Override
				protected void onPostExecute(Integer code)
				{
					// Only 0 counts as success. The sender's observer runs first, which in most
					// senders saves the local record. AlarmManager then creates a friend alarm
					// from the content type, friend UID, display name, content and avatar URL.
					if(code == 0)
					{
						if(callback != null)
							callback.update(null, null);
						AlarmManager.createFriendAlarm(activity, contentType, friend.getUser_uid(), friend.getNickNameWithRemark()
								, content, friend.getHeadUrl());
					}
					else {
						// Any other code, including -2 from a failed body build, is logged and
						// shown as a send-error toast; the observer is not called.
						AppLog.logDebug(LOG_TAG, ""+code);
						WidgetUtils.s(activity, activity.getString(R.string.chat_message_send_error)
								, WidgetUtils.ToastType.ERROR);
					}
				}
				
			}.execute(callbackInMain);
		}
	}

	public static void sendMultiType(final Activity activity,
									 final String toUid, final MultiTypeMeta objM,
									 final Observer callback)
	{
		final String fp = Protocal.genFingerPrint();
		// This uses CMsgType.TYPE_IMG_VIDEO_TEXT_MSG rather than an MsgType constant; the
		// MultiTypeMeta is sent as JSON and saved as a multi record on success.
		sendMessage(activity, CMsgType.TYPE_IMG_VIDEO_TEXT_MSG, toUid, new Gson().toJson(objM)
				, fp, new Observer() {
					@Override
					public void update(Observable o, Object arg) {
						ChatMessageDispatcher.saveOutgoingMessage(activity, toUid, MessageExt.createChatMsgEntity_OUTGO_MULTI(objM, fp));
						if (callback != null)
							callback.update(null, null);
					}
				});
	}

	public static void sendTextOrApplet(final Activity activity, final String toUid
			, final String text4Message, final String fp
			, final Observer callback, final Boolean isKeepHere)
	{
		// Text that starts with "app:" in any letter case is treated as an applet command; all
		// other text goes out as a plain text message.
		if(text4Message.toLowerCase().startsWith("app:"))
		{
			// Only exactly two parts yield an id. For example, "app:weather" splits to ["app",
			// "weather"] and gives "weather". "app:" gives one part because split drops trailing
			// empty strings, and "app:a:b" gives three; both leave the id empty.
			String sParam[] = text4Message.split(":");
			String appletId = "";
			if(sParam.length == 2)
			{
				appletId = sParam[1];
			}

			boolean bGotApplet = false;
			if(!TextUtils.isEmpty(appletId))
			{
				List<AppletListBean> appletList = AppletListHolder.getApplets();
				if(appletList.size() > 0)
				{
					// The first applet whose id or name equals the given text is sent and the loop
					// stops; an empty applet list or no match leaves bGotApplet false.
					for(AppletListBean app : appletList)
					{
						String appid = app.appletId;
						String appname = app.appletName;
						if(appid.equals(appletId) || appname.equals(appletId))
						{
							bGotApplet = true;

							final AppletMeta objM = new AppletMeta(toUid, appid, appname, app.appletTitle
									, app.appletImage, app.appletUrl);
							// With isKeepHere the caller's fingerprint is reused and
							// notifyAppletSent saves no local record; otherwise a fresh
							// fingerprint is generated and the applet record is saved under it
							// after success.
							final String newFP = isKeepHere ? fp : Protocal.genFingerPrint();
							sendMessage(activity, CMsgType.TYPE_APPLET, toUid, new Gson().toJson(objM)
									, newFP , (Observable o, Object arg) -> notifyAppletSent(
											isKeepHere, activity, toUid, objM, newFP, callback, o, arg));
							break;
						}
					}
				}
			}

			if(!bGotApplet)
			{
				// The not-found toast goes through runOnUiThread, so it is shown on the main
				// thread even when this method runs on another thread.
				activity.runOnUiThread(()-> showNoAppletToast(activity));
			}

		}
		else
		{
			// The same fingerprint rule applies as in the applet branch: keep the caller's
			// fingerprint and skip the local text record, or generate a new one and save the text
			// under it.
			final String newFP = isKeepHere ? fp : Protocal.genFingerPrint();
			sendMessage(activity, MsgType.TYPE_TEXT, toUid, text4Message
					, newFP, new Observer() {
						@Override
						public void update(Observable o, Object arg) {
							if (!isKeepHere) {
								ChatMessageDispatcher.saveOutgoingMessage(activity, toUid,
										MessageExt.createChatMsgEntity_OUTGO_TEXT(text4Message, newFP));
							}
							if (callback != null)
								callback.update(null, null);
						}
					});
		}
	}

	/** 同意好友请求 */
	public static int sendFriendRequestAccept(Context context, CMDBody4ProcessFriendRequest process)
	{
		// Accept and reject both send the Gson JSON of the request-processing body and differ only
		// in the code passed, 8 here and 9 for reject; the send result code is returned.
		return ChatSendRequester.sendData(context, "",new Gson().toJson(process),true,8);
	}

	/** 拒绝好友请求 */
	public static int sendFriendRequestReject(Context context, CMDBody4ProcessFriendRequest process)
	{
		return ChatSendRequester.sendData(context, "",new Gson().toJson(process),true,9);
	}

	/**
	 * Follows the sendLocation pattern: a fresh fingerprint, the RedPakMeta sent as JSON under
	 * CMsgType.TYPE_RED_PAK, and a createChatMsgEntity_OUTGO_REDPAK record saved on success.
	 */
	public static void sendRedPak(final Activity activity, final String toUid
			, final RedPakMeta objRM, final Observer callback)
	{
		final String fp = Protocal.genFingerPrint();
		sendMessage(activity, CMsgType.TYPE_RED_PAK, toUid, new Gson().toJson(objRM)
				, fp, new Observer() {
					@Override
					public void update(Observable o, Object arg) {
						ChatMessageDispatcher.saveOutgoingMessage(activity, toUid, MessageExt.createChatMsgEntity_OUTGO_REDPAK(objRM, fp));
						if (callback != null)
							callback.update(null, null);
					}
				});
	}

	public static void sendReply(final Activity activity, final String toUid
			, final ReplyMeta objRM, final Observer callback)
	{
		final String fp = Protocal.genFingerPrint();
		sendMessage(activity, CMsgType.TYPE_REPLY_MSG, toUid, new Gson().toJson(objRM)
				, fp, new Observer() {
					@Override
					public void update(Observable o, Object arg) {
						ChatMessageDispatcher.saveOutgoingMessage(activity, toUid, MessageExt.createChatMsgEntity_OUTGO_REPLY(objRM, fp));
						if (callback != null)
							callback.update(null, null);
					}
				});
	}

	/**
	 * Revocation reuses the fingerprint passed by the caller and stores no local record; the
	 * RevokedMeta is sent as JSON.
	 */
	public static void sendRevoke(final Activity activity, final String fp, final String toUid
			, final RevokedMeta objRM, final Observer callback)
	{
		sendMessage(activity, MsgType.TYPE_REVOKE, toUid, new Gson().toJson(objRM)
				, fp, new Observer() {
					@Override
					public void update(Observable o, Object arg) {
						if (callback != null)
							callback.update(null, null);
					}
				});
	}

	/**
	 * Short video messages send the FileMeta as JSON under the caller's fingerprint and only
	 * forward success to the callback.
	 */
	public static void sendShortVideo(final Activity activity, final String toUid
			, final FileMeta objFM, final String fp, final Observer callback)
	{
		sendMessage(activity, MsgType.TYPE_SHORTVIDEO, toUid, new Gson().toJson(objFM)
				, fp, new Observer() {
					@Override
					public void update(Observable o, Object arg) {
						if (callback != null)
							callback.update(null, null);
					}
				});
	}

	/**
	 * Same as sendShortVideo except that the content type is MsgType.TYPE_FILE.
	 */
	public static void sendFile(final Activity activity, final String toUid
			, final FileMeta objFM, final String fp, final Observer callback)
	{
		sendMessage(activity, MsgType.TYPE_FILE, toUid,
				new Gson().toJson(objFM)
				, fp, new Observer() {
					@Override
					public void update(Observable o, Object arg) {
						if (callback != null)
							callback.update(null, null);
					}
				});
	}

	/**
	 * These call-signalling senders address toUid directly and send fromUid as the payload, each
	 * with its own code: 14 end, 17 request, 18 cancel, 19 accept, 20 reject.
	 */
	public static int sendVideoChatEnd(Context context, String toUid,String fromUid){
		return ChatSendRequester.sendData(context, toUid,fromUid,true,14);
	}
	/**
	 * The audio/video switch senders use the local user's UID as the payload instead of a
	 * caller-supplied one, with code 16 here and 15 for switching video to audio.
	 */
	public static int sendSwitchAudioToVideo(Context context, String toUid){
		return ChatSendRequester.sendData(context, toUid,AppContext.getInstance().getLocalUserInfo().getUser_uid(),true,16);
	}
	public static int sendSwitchVideoToAudio(Context context, String toUid){
		return ChatSendRequester.sendData(context, toUid,AppContext.getInstance().getLocalUserInfo().getUser_uid(),true,15);
	}
	public static int sendVideoCallCancel(Context context, String toUid,String fromUid){
		return ChatSendRequester.sendData(context, toUid,fromUid,true,18);
	}
	public static int sendVideoCallAccept(Context context, String toUid,String fromUid){
		return ChatSendRequester.sendData(context, toUid,fromUid,true,19);
	}
	public static int sendVideoCallReject(Context context, String toUid,String fromUid){
		return ChatSendRequester.sendData(context, toUid,fromUid,true,20);
	}
	public static int sendVideoCallRequest(Context context, String toUid, String fromUid){
		return ChatSendRequester.sendData(context, toUid,fromUid,true,17);
	}

	/**
	 * Voice content is sent as given under the caller's fingerprint, as in sendImage, with no
	 * local record.
	 */
	public static void sendVoice(final Activity activity, final String toUid
			, final String text4Message, final String fp, final Observer callback) {
		sendMessage(activity, MsgType.TYPE_VOICE, toUid,
				text4Message
				, fp, new Observer() {
					@Override
					public void update(Observable o, Object arg) {
						if (callback != null)
							callback.update(null, null);
					}
				});
	}

	/**
	 * Success handler for applets matched in sendTextOrApplet. It mirrors the text branch, saving
	 * only when isKeepHere is false and then notifying the callback with null arguments.
	 */
	private static void notifyAppletSent(Boolean isKeepHere, Activity activity, String toUid, AppletMeta objM, String newFP, Observer callback, Observable o2, Object arg) {
		if (!isKeepHere) {
			ChatMessageDispatcher.saveOutgoingMessage(activity, toUid, MessageExt.createChatMsgEntity_OUTGO_APPLET(objM, newFP));
		}
		if (callback != null)
			callback.update(null, null);
	}

	private static void showNoAppletToast(Activity activity) {
		WidgetUtils.showToast(activity
				, "暂无此小程序");
	}

	/**
	 * Sends an already built AppletMeta, always with a fresh fingerprint and a local record,
	 * without the applet-list lookup that sendTextOrApplet does.
	 */
	public static void sendApplet(final Activity activity, final String toUid
			, final AppletMeta objM, final Observer callback)
	{
		final String fp = Protocal.genFingerPrint();
		sendMessage(activity, CMsgType.TYPE_APPLET, toUid, new Gson().toJson(objM)
				, fp, new Observer() {
					@Override
					public void update(Observable o, Object arg) {
						ChatMessageDispatcher.saveOutgoingMessage(activity, toUid, MessageExt.createChatMsgEntity_OUTGO_APPLET(objM, fp));
						if (callback != null)
							callback.update(null, null);
					}
				});
	}

	/**
	 * Logs the online notice and returns the UID unchanged; onUserOffline does the same for a user
	 * going offline.
	 */
	public static String onUserOnline(String A_UID)
	{
		AppLog.logVerbose("MessageHelper", "!!!!!!!!!!!!》》收到用户"+A_UID+"的上线通知！");
		
		return A_UID;
	}

	public static String onUserOffline(String A_UID)
	{
		AppLog.logVerbose("MessageHelper", "!!!!!!!!!!!!《《收到用户"+A_UID+"的下线通知！");

		return A_UID;
	}

	/**
	 * Deserializes the server-forwarded JSON into a RosterElementEntity2 with Gson;
	 * parseFriendRejected and parseNewFriend do the same and differ only in the log text.
	 */
	public static RosterElementEntity2 parseFriendRequest(String message)
	{
		AppLog.logVerbose("MessageHelper", "!!!!!!收到服务端转发的加好友请求："+message);
		return new Gson().fromJson(message, RosterElementEntity2.class);
	}

	public static RosterElementEntity2 parseFriendRejected(String message)
	{
		AppLog.logVerbose("MessageHelper", "!!!!!!收到服务端发过来的好加友被拒信息："+message);
		return new Gson().fromJson(message, RosterElementEntity2.class);
	}

	public static RosterElementEntity2 parseNewFriend(String message)
	{
		AppLog.logVerbose("MessageHelper", "!!!!!!收到服务端发过来的新好友信息："+message);
		return new Gson().fromJson(message, RosterElementEntity2.class);
	}

	/**
	 * The keep methods return their argument as is, with no checks or conversion.
	 */
	public static String keepUid(String A_UID)
	{
		return A_UID;
	}

	public static String keepName(String A_name)
	{
		return A_name;
	}

	public static String keepKey(String A_key)
	{
		return A_key;
	}

	public static String keepValue(String A_value)
	{
		return A_value;
	}

	public static String keepPath(String A_path){return A_path;}

	public static String keepId(String A_id){
		return A_id;
	}

	public static String keepLabel(String A_label){
		return A_label;
	}

	public static String keepText(String A_text){
		return A_text;
	}


	public static void sendAt(final Activity activity, final String toUid
			, final ATMeta objAT, final Observer callback) {
		// The ATMeta goes out as JSON under CMsgType.TYPE_AT_MSG and is saved with
		// createChatMsgEntity_OUTGO_AT under the same fresh fingerprint.
		final String fp = Protocal.genFingerPrint();
		sendMessage(activity, CMsgType.TYPE_AT_MSG, toUid, new Gson().toJson(objAT)
				, fp, new Observer() {
					@Override
					public void update(Observable o, Object arg) {
						ChatMessageDispatcher.saveOutgoingMessage(activity, toUid,
								MessageExt.createChatMsgEntity_OUTGO_AT(objAT, fp));
						if (callback != null)
							callback.update(null, null);
					}
				});
	}


	/**
	 * 发送添加好友请求
	 * @param ctx
	 * @param cmdBody
	 */
	public static int sendAddFriendRequest(Context ctx, CMDBody4AddFriendRequest cmdBody) {
		// The request body is sent as Gson JSON with an empty target and code 5, and the
		// requester's result code is returned.
		return ChatSendRequester.sendData(ctx, "",new Gson().toJson(cmdBody),true,5);
	}

	/** 添加好友 */
	public static int addFriend(Context ctx, String friendUid, String postscript){
		// Fills the request from the local user's UID, the friend's UID and the postscript as its
		// description, then sends it.
		final CMDBody4AddFriendRequest cmdBody = new CMDBody4AddFriendRequest();
		cmdBody.setLocalUserUid(AppContext.getInstance().getLocalUserInfo().getUser_uid());
		cmdBody.setFriendUserUid(friendUid);
		cmdBody.setDesc(postscript);
		return sendAddFriendRequest(ctx ,cmdBody) ;
	}

	public static void sendContact(final Activity activity, final String toUid
			, final ContactMeta objCM, final Observer callback)
	{
		final String fp = Protocal.genFingerPrint();
		sendMessage(activity, MsgType.TYPE_CONTACT, toUid, new Gson().toJson(objCM)
				, fp, new Observer() {
					@Override
					public void update(Observable o, Object arg) {
						ChatMessageDispatcher.saveOutgoingMessage(activity, toUid, MessageExt.createChatMsgEntity_OUTGO_CONTACT(objCM, fp));
						if (callback != null)
							callback.update(null, null);
					}
				});
	}

	/**
	 * 发送好友聊天消息.
	 *
	 * @param ctx
	 * @param toUid 要接收信息的目标用户的UID
	 * @param msgBody 将要发送的消息体
	 * @param fingerPrint 消息的唯一指纹
	 */
	public static int sendFriendChatMessage(Context ctx,  String toUid, MsgBody4Friend msgBody, String fingerPrint) {
		// Unlike sendData, this passes the fingerprint through, so the sent message carries the
		// same fingerprint that keys the local record; sendMessage's friend chat messages use code
		// 3.
		return ChatSendRequester.sendDataWithFingerPrint(ctx, toUid,new Gson().toJson(msgBody),true, fingerPrint,  3);
	}

	public static int sendForbid(Context context, String groupId, String forbidStatus) {
		AppLog.logVerbose("sendForbid",groupId+""+forbidStatus);
		// Sends the group id and forbid status as a JSON object with an empty target and code 60.
		return ChatSendRequester.sendData(context, "",new Gson().toJson(RestHashMap.n()
				.p("groupId",groupId)
				.p("forbidStatus",forbidStatus)),true,60);
	}
}
