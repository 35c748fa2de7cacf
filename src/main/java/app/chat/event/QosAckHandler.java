/*
 * Settles the QoS results for sent messages. Pending messages sit in "ghost" maps keyed by
 * protocol fingerprint, one for group chat and one for one-to-one chat. An ack marks the matched
 * message received (state 1), saves that state, notifies observers and drops it from the ghost
 * map. A lost-packet report marks each matched message failed (state 0), calls onAckTimeout and
 * removes it from the caller's list, with one observer notification at the end.
 */
package app.chat.event;

import app.AppContext;

import android.content.Context;

import com.renvovan.rainbowchat.ChatAppManager;
import com.renvovan.rainbowchat.logic.chat_root.model.Message;

import app.util.AppLog;

import java.util.ArrayList;

import net.x52im.mobileimsdk.server.protocal.Protocal;

import app.alarm.GroupMessageStore;
import app.alarm.MessageCache;

public class QosAckHandler {
	private static final String TAG = "f";
	
	/**
	 * Returns true only when the fingerprint matched a pending group message; otherwise nothing is
	 * changed.
	 */
	public static boolean ackGroupMessage(Context context, String fpOfReceivedMessage) {
		GroupMessageStore groupStore = AppContext.getChatAppManager().getGroupChatMessageCache();
		// No group cache yet means nothing can match, so false is returned before any lookup.
		if (groupStore == null) return false;
		Message qe = groupStore.getGhostMessages().get(fpOfReceivedMessage);
		boolean result = false;
		if (qe != null) {
			qe.setSendStatus(Message.SendStatus.beReceived);
			qe.setSendState(1);
			groupStore.updateSendState(qe.getFingerPrintOfProtocal(), 1);
			groupStore.notifyAllObservers();
			AppLog.logVerbose(TAG, "【QoS】[BBS/群聊]指纹是"+fpOfReceivedMessage+"的应答包在待决聊天消息ghost列表里，本次成功匹配到应答包目标哦.");
			result = true;
		} else {
			AppLog.logError(TAG, "【QoS】[BBS/群聊]指纹是"+fpOfReceivedMessage+"的应答包不在待决聊天消息ghost列表里.");
		}
		if (result) {
			// Removal comes after saving and notifying, so observers still see the entry in the
			// ghost map, already marked received.
			groupStore.removeGhostMessage(fpOfReceivedMessage);
		}
		return result;
	}
	
	/**
	 * 处理正常聊天消息的QoS应答：匹配到待决消息后更新发送状态，并从ghost列表移除.
	 *
	 * @return 是否成功匹配
	 * */
	public static boolean ackChatMessage(Context context, String fpOfReceivedMessage)
	{
		ChatAppManager cad = AppContext.getChatAppManager();
		Message qe = cad.getChatMessageCache().getGhostMessages().get(fpOfReceivedMessage);
		boolean result = false;			
		 
		if(qe != null)
		{
			qe.setSendStatus(Message.SendStatus.beReceived);
			qe.setSendState(1);
			cad.getChatMessageCache().updateSendState(context, qe.getFingerPrintOfProtocal(), 1);
			cad.getChatMessageCache().notifyAllObservers();
			
			AppLog.logVerbose(TAG, "【QoS】[正式聊天]指纹是"+fpOfReceivedMessage+"的应答包在待决聊天消息ghost列表里，本次成功匹配到应答包目标哦.");
			result = true;
		}
		else
		{
			AppLog.logError(TAG, "【QoS】[正式聊天]指纹是"+fpOfReceivedMessage+"的应答包不在待决聊天消息ghost列表里.");
		}
		
		if(result)
		// 把ghost正式列表里的本条目移除
		cad.getChatMessageCache().removeGhostMessage(fpOfReceivedMessage);
		
		return result;
	}
	
	public static void handleLostGroupMessages(Context context, ArrayList<Protocal> losePackets){
		MessageCache messageCache = AppContext.getChatAppManager().getGroupChatMessageCache();

		if(messageCache == null)
			return;
		
		boolean changedForAllFriendGhostMessages = false;
		
		// 把处理完的指纹从丢包列表中删除
		int i = losePackets.size()-1;
		// Iterating from the end lets remove(i) work without shifting entries not yet visited,
		// e.g. with size 3, removing index 2 and then index 0 leaves index 1 intact.
		for (; i >= 0; i--) {
			Protocal receivedProtocal = losePackets.get(i);
			// Null entries are skipped and left in the list.
			if (receivedProtocal == null) {
				continue;
			}

			boolean shouldRemoveFromLostQueue = false;
			int type = receivedProtocal.getType();
			// Only data packets are matched; packets of other types stay in the caller's list.
			if (type == Protocal.TYPE_DATA) {
				AppLog.logVerbose(TAG, "【QoS】[BBS/群聊]====当前待决消息ghost列表中共有" + messageCache.getGhostMessages().size() + "条未决的消息=====");
				Message gMessageEntity = messageCache.getGhostMessages().get(receivedProtocal.getFp());
				if(gMessageEntity != null)
				{
					// 标记为发送失败
					gMessageEntity.setSendStatus(Message.SendStatus.sendFaild);
					gMessageEntity.setSendState(0);
					messageCache.onAckTimeout(context, gMessageEntity.getFingerPrintOfProtocal());
					changedForAllFriendGhostMessages = true;
					
					shouldRemoveFromLostQueue = true;
					AppLog.logVerbose(TAG, "【QoS】[BBS/群聊]指纹是"+receivedProtocal.getFp()+"的丢包在待决消息ghost列表里，本次成功匹配到丢包目标哦.");
				}
				else
				{
					// Unmatched data packets also stay in the list, so the caller can see which
					// losses were not settled here.
					AppLog.logError(TAG, "【QoS】[BBS/群聊]指纹是"+receivedProtocal.getFp()+"的丢包不在AllFriendsMessagesGhostForNoReceived的消息记录里.");
				}
			} else {
				AppLog.logError(TAG, "【QoS】[BBS/群聊]目前不能支持协议类型=" + receivedProtocal.getType() + "的丢包处理哦~！！");
			}
			
			if(shouldRemoveFromLostQueue)
				losePackets.remove(i);
		}

		// Observers are notified once per call, and only if at least one message changed, not once
		// per packet.
		if(changedForAllFriendGhostMessages)
			messageCache.notifyAllObservers();
	}
	
	/**
	 * 处理正常聊天消息的丢包：匹配到待决消息后标记为发送失败，并从丢包列表中移除.
	 * */
	public static void handleLostChatMessages(Context context, ArrayList<Protocal> losePackets) {
		ChatAppManager cadm = AppContext.getChatAppManager();
		
		boolean changedForAllFriendGhostMessages = false;
		
		// 把处理完的指纹从丢包列表中删除
		for(int i = losePackets.size()-1; i >= 0; i--)
		{
			// Same logic as the group version, but against the one-to-one chat cache, with no null
			// check on it.
			Protocal receivedProtocal = losePackets.get(i);
			if(receivedProtocal != null)
			{
				boolean shouldRemoveFromLostQueue = false;
				
				if(receivedProtocal.getType() == Protocal.TYPE_DATA)
				{
					AppLog.logVerbose(TAG, "【QoS】[正式聊天]====当前待决消息ghost列表中共有"+ cadm.getChatMessageCache().getGhostMessages().size() +"条未决的消息=====");
					Message gMessageEntity = cadm.getChatMessageCache().getGhostMessages().get(receivedProtocal.getFp());
					if(gMessageEntity != null)
					{
						// 标记为发送失败
						gMessageEntity.setSendStatus(Message.SendStatus.sendFaild);
						gMessageEntity.setSendState(0);
						cadm.getChatMessageCache().onAckTimeout(context, gMessageEntity.getFingerPrintOfProtocal());
						changedForAllFriendGhostMessages = true;
						
						shouldRemoveFromLostQueue = true;
						AppLog.logVerbose(TAG, "【QoS】[正式聊天]指纹是"+receivedProtocal.getFp()+"的丢包在待决消息ghost列表里，本次成功匹配到丢包目标哦.");
					}
					else
					{
						AppLog.logError(TAG, "【QoS】[正式聊天][正式聊天]指纹是"+receivedProtocal.getFp()+"的丢包不在AllFriendsMessagesGhostForNoReceived的消息记录里.");	
					}
				}
				else
				{
					AppLog.logError(TAG, "【QoS】[正式聊天]目前不能支持协议类型="+receivedProtocal.getType()+"的丢包处理哦~！！");
				}
				
				if(shouldRemoveFromLostQueue)
					losePackets.remove(i);
			}
		}
		
		if(changedForAllFriendGhostMessages)
			cadm.getChatMessageCache().notifyAllObservers();
	}
	
	
}
