/*
 * Routes each packet from the IM channel to a handler chosen by its integer typeu, and forwards
 * call and chat events to Observer slots that UI code fills through the setters. Session and
 * device checks, preference writes, EventBus posts and call signalling run on the caller's thread.
 * Group chat, group membership and one-to-one messages are handed to BackgroundExecutor.
 * Exceptions raised on the caller's thread are logged and dropped, so one bad packet never stops
 * later ones.
 */
package app.chat.event;

import app.AppContext;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.bean.MsgBody4Group2;
import com.renvovan.rainbowchat.im.dto.MsgType;
import com.renvovan.rainbowchat.logic.chat_root.CMsgType;
import com.renvovan.rainbowchat.logic.chat_root.config.GroupConfig;
import com.renvovan.rainbowchat.utils.Tags;

import org.greenrobot.eventbus.EventBus;

import imcallback.MessageEventListener;

import app.chat3.OutgoingMessageHelper;
import app.chat3.VoiceCallService;

import app.remote.GroupRedPakNoticeTask;

import app.chat.send.ChatMessageSender;

import app.util.AppLog;
import app.util.DeviceIdHelper;
import app.util.NotificationUtils;
import app.util.PreferenceStore;

import java.util.Observer;

import net.x52im.rainbowav.sdk.iface.IReceiveEventListener;

import org.json.JSONObject;

import executor.BackgroundExecutor;

public class ChatDataReceiver implements MessageEventListener, IReceiveEventListener {
	
	private static final String TAG = "b";
			
	private Context context;
	
	/**
	 * Each Observer field holds at most one listener; its setter replaces any earlier one, and a
	 * null slot makes the branches that check it skip their notification.
	 */
	private Observer videoCallRequestObserver = null;
	/** 收到单聊/群聊消息时通知（门户界面刷新未读数），可为null. */
	private Observer messageObserver = null;
	private Observer voiceCallObserver = null;
	private Observer voiceCallRequestFallbackObserver = null;
	private Observer videoCallObserver = null;

	private Observer videoCallCancelObserver = null;
	private Observer voiceCallResponseObserver = null;
	private Observer voiceCallCancelObserver = null;
	private Observer chatObserver = null;
	private Observer giftReceivedObserver = null;
	
	public ChatDataReceiver(Context context) {
		this.context = context;
	}

	@Override
	public void onMessageReceived(final String fingerPrintOfProtocal, final String fromId, final String dataContent, int typeu) {
		try
		{
			AppLog.logVerbose(TAG, "[typeu="+typeu+"] IM通道收到来自对象"+fromId+"的数据dataContent="+dataContent+"，fingerPrintOfProtocal="+fingerPrintOfProtocal);
			
			// 其他设备登录时提示
			if(typeu == 777)
			{
				// A typeu 777 payload is a device id, and logout happens only when it differs from
				// this device's hashed id, so the device's own login notice is ignored.
				final String ownDeviceId = DeviceIdHelper.getHashedDeviceId(context);
				final String deviceId = dataContent;
				if (!TextUtils.equals(ownDeviceId, deviceId)) {
					AppContext.forceLogout(context.getString(R.string.another_device_login));
				}
			}
			else if(typeu == 666)
			{
				AppContext.forceLogout(dataContent);
			}
			// 群红包通知
			else if (typeu == 200) {
				// The notice is saved before the event is posted, so listeners can read it.
				// Stored in the running Application's preferences, where the group chat's notice bar reads them.
				GroupRedPakNoticeTask.saveNoticeItem(AppContext.getContext(), dataContent);
				// The post carries only a fixed string, so subscribers match on that literal and
				// read the saved notice themselves.
				EventBus.getDefault().post("group_red_pak_notice");
			}
			else if (typeu == 82) {
				ChatMessageEventProcessor.updateFriendOnlineStatus(context, dataContent);
			}
			else if (typeu == 78) {

			}
			else if (typeu == 87) {
				// 解析出错时直接忽略，不记录日志
				try {
					// The wallet id builds both the preference key and the event name, e.g.
					// walletId "w1" stores "w1" under "red_pak_complete_w1" and posts
					// "red_pak_complete_w1", so a subscriber for one wallet can also read the
					// stored flag later.
					String walletId = new JSONObject(dataContent).optString("walletId");
					PreferenceStore.putStringPref(AppContext.getContext(), "red_pak_complete_"+walletId, walletId);
					EventBus.getDefault().post("red_pak_complete_"+walletId);
				} catch (Exception e) {
					// 忽略
				}
			}
			else if (typeu == 101) {
				// 解析出错时直接忽略，不记录日志
				try {
					JSONObject json = new JSONObject(dataContent);
					// groupId and forbidStatus are passed on as raw strings from the JSON, with no
					// check here.
					GroupConfig.setUserInfoGroupSayState(json.optString("groupId"), json.optString("forbidStatus"));
				} catch (Exception e) {
					// 忽略
				}
			}
			else if (typeu == 102) {
			}
			else if (typeu == 103) {

			}
			else if (typeu == 84) {
				// 解析出错时直接忽略，不记录日志
				try {
					JSONObject json = new JSONObject(dataContent);
					String id = json.optString("targetId");
					String uid = json.optString("userId");
					String time = json.optString("time");
					// The read time is stored per sender under "set_has_read_msg_"+userId before
					// the same-named event is posted, so a listener reacting to it finds the new
					// value.
					PreferenceStore.putStringPref(AppContext.getContext(), "set_has_read_msg_"+uid, time);
					EventBus.getDefault().post("set_has_read_msg_"+uid);
				} catch (Exception e) {
					// 忽略
				}
			}
			else if (typeu == 86) {
				ChatMessageEventProcessor.updateAvatarFileName(context, dataContent);
			}
			else if (typeu == 1) {
				ChatMessageEventProcessor.setFriendOnline(context, dataContent);
			}
			else if (typeu == 2) {
				ChatMessageEventProcessor.setFriendOffline(dataContent);
			}
			else if (typeu == 43) {
				ChatMessageEventProcessor.handleChatMessage(context, fingerPrintOfProtocal, dataContent);
			}
			else if (typeu == 45) {
				// The task runs after this method returns, so its exceptions are not caught by the
				// outer catch. Messages are handled one by one in the order they arrived.
				BackgroundExecutor.executeInOrder(new Runnable() {
					@Override
					public void run() {
						ChatMessageEventProcessor.handleGroupChatMessage(context, fingerPrintOfProtocal, dataContent);
					}
				});
			}
			else if (typeu == 46) {
				BackgroundExecutor.execute(new Runnable() {
					@Override
					public void run() {
						ChatMessageEventProcessor.handleGroupJoined(context, dataContent);
					}
				});
			}
			else if (typeu == 47) {
				// Uses the same ordered queue as typeu 45, so these system messages stay in order
				// with ordinary group messages.
				BackgroundExecutor.executeInOrder(new Runnable() {
					@Override
					public void run() {
						MsgBody4Group2 group = ChatMessageSender.parseGroupChatMsg(dataContent);
						// Only system-info messages whose st is "1" or "2" are re-tagged and
						// re-serialized; every other message goes on with its original dataContent
						// text.
						if (group.getTy() == MsgType.TYPE_SYSTEM_INFO) {
							if ("1".equals(group.getSt())) {
								AppLog.logVerbose(Tags.TRACE.name(), "锦鲤红包系统消息[在线]:"+dataContent);
								group.setTy(CMsgType.TYPE_SYSTEM_INFO_RED_PAK_JL);
								String content = JSON.toJSONString(group);
								ChatMessageEventProcessor.handleGroupChatMessage(context, fingerPrintOfProtocal, content);

								// The same re-tagged content is handled three times under distinct
								// fingerprints, e.g. "abc", "abc_1" and "abc_2" for fingerprint
								// "abc".
								ChatMessageEventProcessor.handleGroupChatMessage(context, fingerPrintOfProtocal+"_1", content);
								ChatMessageEventProcessor.handleGroupChatMessage(context, (fingerPrintOfProtocal+"_2"), content);
							}
							else if ("2".equals(group.getSt())) {
								group.setTy(CMsgType.TYPE_SYSTEM_INFO_RED_PAK_GET);
								String content = JSON.toJSONString(group);
								ChatMessageEventProcessor.handleGroupChatMessage(context, fingerPrintOfProtocal, content);
							}
							else {
								ChatMessageEventProcessor.handleGroupChatMessage(context, fingerPrintOfProtocal, dataContent);
							}
						}
						else {
							ChatMessageEventProcessor.handleGroupChatMessage(context, fingerPrintOfProtocal, dataContent);
						}
					}
				});
			}
			else if (typeu == 48) {
				// These group events use execute rather than executeInOrder, so they do not go
				// through the ordered queue used for chat messages.
				BackgroundExecutor.execute(new Runnable() {
					@Override
					public void run() {
						ChatMessageEventProcessor.processGroupDismissed(context, fromId, dataContent);
					}
				});
			}
			else if (typeu == 49) {
				BackgroundExecutor.execute(new Runnable() {
					@Override
					public void run() {
						ChatMessageEventProcessor.processGroupMT49(context, fromId, dataContent);
					}
				});
			}
			else if (typeu == 50) {
				BackgroundExecutor.execute(new Runnable() {
					@Override
					public void run() {
						ChatMessageEventProcessor.processGroupMT50(context, fromId, dataContent);
					}
				});
			}
			else if (typeu == 51) {
				BackgroundExecutor.execute(new Runnable() {
					@Override
					public void run() {
						ChatMessageEventProcessor.processGroupNameChanged(context, dataContent);
					}
				});
			}
			else if (typeu == 6)
			{
				// keepPath is called twice on the same payload, once for the log and once for the
				// notification.
				AppLog.logDebug(TAG, OutgoingMessageHelper.keepPath(dataContent));
				NotificationUtils.showGroupNotification(context, OutgoingMessageHelper.keepPath(dataContent));
			}
			else if (typeu == 7)
			{
				ChatMessageEventProcessor.processFriendRequest(context, dataContent);
			}
			else if (typeu == 10)
			{
				ChatMessageEventProcessor.onFriendAdded(context, dataContent);
			}
			else if (typeu == 12)
			{
				ChatMessageEventProcessor.onFriendRejected(context, dataContent);
			}
			else if (typeu == 14)
			{
				ChatMessageEventProcessor.handleVideoChatEnd(context, dataContent);
			}
			else if (typeu == 15)
			{
				ChatMessageEventProcessor.switchVideoToAudio(context, dataContent);
			}
			else if (typeu == 16)
			{
				ChatMessageEventProcessor.switchAudioToVideo(context, dataContent);
			}
			else if (typeu == 19)
			{
				// keepName extracts the value given to notifyVideoCallAccept, which does nothing
				// when it returns null.
				notifyVideoCallAccept(OutgoingMessageHelper.keepName(dataContent));
			}
			else if (typeu == 20)
			{
				// The same videoCallObserver that receives accept notifications in
				// notifyVideoCallAccept is handed to the reject handler.
				ChatMessageEventProcessor.handleVideoCallReject(context, dataContent, videoCallObserver);
			}
			else if (typeu == 17)
			{
				ChatMessageEventProcessor.handleVideoCallRequest(context, dataContent, videoCallRequestObserver);
			}
			else if (typeu == 18)
			{
				ChatMessageEventProcessor.handleVideoCallCancel(context, dataContent, videoCallCancelObserver);
			}
			else if (typeu == VoiceCallService.TYPE_VOICE_CALL_END)
			{
				ChatMessageEventProcessor.handleRealtimeVoiceEnd(context, dataContent);
			}
			else if (typeu == VoiceCallService.TYPE_VOICE_CALL_REJECT)
			{
				// 对方拒绝了实时语音请求（主叫方收到 0）
			    ChatMessageEventProcessor.handleRealtimeVoiceReject(context, dataContent, voiceCallResponseObserver);
			}
			else if (typeu == VoiceCallService.TYPE_VOICE_CALL_ACCEPT && voiceCallResponseObserver != null)
			{
				// 对方同意了实时语音请求（主叫方收到 1）
				voiceCallResponseObserver.update(null, 1);
			}
			else if (typeu == VoiceCallService.TYPE_VOICE_CALL_REQUEST) {
			    // An accept packet reaches this check too when voiceCallResponseObserver is null,
			    // since the accept branch above requires a listener. It then falls through the
			    // remaining comparisons to the undefined-type log, unless it equals one of the
			    // later constants.
			    ChatMessageEventProcessor.handleRealtimeVoiceRequest(context, dataContent, voiceCallObserver, voiceCallRequestFallbackObserver);
			} else if (typeu == VoiceCallService.TYPE_VOICE_CALL_CANCEL) {
			    // 对方取消了实时语音请求
                ChatMessageEventProcessor.handleRealtimeVoiceCancel(context, dataContent, voiceCallCancelObserver);
            }
			else if (typeu == 3) {
				// 耗时操作，异步处理以免界面卡住（按到达的顺序逐条处理）
				BackgroundExecutor.executeInOrder(new Runnable()
				{
					public void run()
					{
						ChatMessageEventProcessor.handleOneToOneMessage(context, fromId, fingerPrintOfProtocal, dataContent, giftReceivedObserver, chatObserver);
					}
				});
			}
			else
			{
				AppLog.logDebug(TAG, "【非法】来自"+fromId + "的未定义typeu="+typeu+"数据包，无法继续处理，请核实协议定义！！！");
			}
			// This fires right after dispatch, while the queued handler for typeu 3 or 45 may not
			// have run yet, so the observer gets only the sender id, not the stored message.
			if (messageObserver != null && (typeu == 3 || typeu == 45))
				messageObserver.update(null, fromId);
		}
		catch(Exception e)
		{
			// Only the message text is logged, so the stack trace of a failed synchronous branch
			// is lost.
			AppLog.logError(TAG, e.getMessage());
		}
	}

	@Override
	public void onError(int errorCode, String errorMsg) {
		// Server errors are only logged; no observer or state is changed.
		AppLog.logDebug(TAG, "收到了服务端返回的错误信息：errorCode="+errorCode+", errorMsg="+errorMsg);
	}

	@Override
	public void onReceiveEvent(int from, long timestamp, byte[] body) {
	}

	/**
	 * Called only for typeu 19. It signals acceptance by passing 1 as the update argument, the
	 * same value the voice-call accept branch sends.
	 */
	private void notifyVideoCallAccept(final String fromId) {
		if(fromId == null)
			return;
		
		if(videoCallObserver != null)
		{
			videoCallObserver.update(null, 1);
		}	
		else
		{
			AppLog.logVerbose(TAG, "收到了来自"+fromId+"的同意视频聊天请求，但videoCallOutObserver==null，无法进入视频聊天!");
		}	
	}
	
	/**
	 * The setters below store the listener as given and do not notify it of packets received
	 * earlier.
	 */
	public void setVoiceCallCancelObserver(Observer voiceCallCancelObserver) {
        this.voiceCallCancelObserver = voiceCallCancelObserver;
    }
	
	public void setVoiceCallResponseObserver(Observer voiceCallResponseOb) {
		voiceCallResponseObserver = voiceCallResponseOb;
	}

	public void setVoiceCallObserver(Observer voiceCallOb) {
		voiceCallObserver = voiceCallOb;
	}

	public void setVoiceCallRequestFallbackObserver(Observer voiceCallRequestFallbackOb) {
		voiceCallRequestFallbackObserver = voiceCallRequestFallbackOb;
	}
	
	public void setChatObserver(Observer chatObserver) {
		this.chatObserver = chatObserver;
	}

	public void setGiftReceivedObserver(Observer giftReceivedObserver) {
		this.giftReceivedObserver = giftReceivedObserver;
	}
	
	public void setVideoCallCancelObserver(Observer videoCallCancelObserver) {
		this.videoCallCancelObserver = videoCallCancelObserver;
	}
	
	public void setVideoCallObserver(Observer videoCallOutObserver) {
		this.videoCallObserver = videoCallOutObserver;
	}
	
	public void setMessageObserver(Observer messageOb) {
		messageObserver = messageOb;
	}

	public void setVideoCallRequestObserver(Observer videoCallRequestOb) {
		videoCallRequestObserver = videoCallRequestOb;
	}
}
