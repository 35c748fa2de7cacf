/*
 * Routes chat messages from one friend into the local message cache and the recent-conversation
 * data store. Live messages come in through handleIncomingMessageFromSender, which unwraps the
 * sender's envelope and passes its parts to handleIncomingMessage. Offline batch messages go
 * through handleOfflineMessage, which threads a list of offline rows down to the cache and store
 * calls. Each path branches on the message type: a revoke command marks an earlier message as
 * recalled, and any other type is stored as a new message, then the conversation preview is
 * updated. All shared state is reached through the ChatAppManager from AppContext, including the
 * current chatting id that decides whether a conversation counts as new.
 */
package app.chat3;

import android.content.Context;

import com.renvovan.rainbowchat.ChatAppManager;
import com.renvovan.rainbowchat.bean.Message2;
import com.renvovan.rainbowchat.bean.MsgBodyRoot2;
import com.renvovan.rainbowchat.bean.OfflineMsgSqlBean;
import com.renvovan.rainbowchat.bean.RosterElementEntity2;
import com.renvovan.rainbowchat.im.dto.MsgType;
import com.renvovan.rainbowchat.im.dto.RevokedMeta;
import com.renvovan.rainbowchat.logic.chat_root.CMsgType;
import com.renvovan.rainbowchat.logic.chat_root.impl.MessageRevokingManager;
import com.renvovan.rainbowchat.logic.chat_root.model.ATMeta;
import com.renvovan.rainbowchat.logic.chat_root.model.Message;
import com.renvovan.rainbowchat.logic.chat_root.model.MessageExt;

import app.AppContext;

import app.util.AppLog;
import app.util.NotificationUtils;
import app.util.PreferenceStore;
import app.util.SoundPlayer;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has only static methods and keeps no instance state, so every call works on the ChatAppManager
 * that AppContext returns at that moment.
 */
public class ChatMessageDispatcher {

    /**
     * Passed to every AppLog call in this class.
     */
    private static final String logTag = "a";

    /**
     * Parse the incoming payload envelope then dispatch the real message.
     */
    public static void handleIncomingMessageFromSender(Context context, String msgId, RosterElementEntity2 friend, String jsonString, long timestamp, boolean playSound, boolean showNotification) {
        // If parseFromSender returns null, the message is dropped without a log entry, cache entry
        // or preview update.
        MsgBodyRoot2 msgBodyRoot = MsgBodyRoot2.parseFromSender(jsonString);
        if (msgBodyRoot != null) {
            // The envelope's m, ty and h values become the message body, the message type and the
            // head image file name.
            handleIncomingMessage(
                    context,
                    msgId,
                    friend,
                    msgBodyRoot.getM(),
                    timestamp,
                    playSound,
                    showNotification,
                    msgBodyRoot.getTy(),
                    msgBodyRoot.getH()
            );
        }
    }

    /**
     * Persist the incoming message and refresh the recent-message preview.
     */
    public static void handleIncomingMessage(Context context, String msgId, RosterElementEntity2 friendInfo, String message, long timestamp, boolean playSound, boolean showNotification, int messageType, String headImgFileName) {
        ChatAppManager manager = AppContext.getChatAppManager();
        // 91: revoke command
        if (messageType == MsgType.TYPE_REVOKE) {
            AppLog.logInfo(logTag, "【这是消息撤回指令，马上处理撤回逻辑】 ==> msgType=" + messageType + "，fingerPrint = " + msgId + "，messageContent=" + message);
            // The friend's last cached message is read before processRevokeMessage changes
            // anything, so the check below compares against the latest message as it was before
            // the revoke.
            Message lastMsg = manager.getChatMessageCache().getLastMessage(friendInfo.getUser_uid());
            // Stays false when the cache has no last message or when the JSON below cannot be
            // read; updateForRevoke receives it either way.
            boolean isMyRevokeCMDOfLastMessage = false;
            if (lastMsg != null) {
                try {
                    // The revoke body is JSON whose fpForMessage names the recalled message's
                    // fingerprint. A body that is not JSON or lacks that key throws JSONException,
                    // which is printed, and the flag stays false.
                    JSONObject jsonObject = new JSONObject(message);
                    String fpForMessage = jsonObject.getString("fpForMessage");
                    isMyRevokeCMDOfLastMessage = fpForMessage.equals(lastMsg.getFingerPrintOfProtocal());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Passes chatType 0, so processRevokeMessage looks the message up in the single-chat
            // cache.
            processRevokeMessage(0, msgId, friendInfo.getUser_uid(), message);
            String msgContentPreview = MessageExt.parseMessageContentPreview(context, message, messageType);
            // Uses the plain nickname and passes -1 as the flag, where the normal path passes 1 or
            // 0.
            manager.getDataStore().updateForRevoke(context, friendInfo.getUser_uid(), friendInfo.getNickname(), msgContentPreview, -1, headImgFileName, isMyRevokeCMDOfLastMessage);
        } else {
            if (friendInfo != null) {
                Message2 chatMsgDataFromFriend = MessageExt.prepareChatMessageData_incoming(
                        friendInfo.getUser_uid(),
                        friendInfo.getNickname(),
                        message,
                        context,
                        timestamp,
                        messageType,
                        friendInfo.getHeadUrl()
                );
                // Stores the protocol fingerprint on the message so that a later revoke command
                // can find it through getMessageByFp.
                chatMsgDataFromFriend.setFingerPrintOfProtocal(msgId);
                manager.getChatMessageCache().sendMessage(context, friendInfo.getUser_uid(), chatMsgDataFromFriend);
            }

            // Sound plays only when the caller asks for it and the per-user tip preference for
            // this friend is enabled.
            if (playSound && PreferenceStore.isGroupMessageTipEnabled(context, friendInfo.getUser_uid()))
                SoundPlayer.playMsgSound(context);

            String msgContentPreview = MessageExt.parseMessageContentPreview(context, message, messageType);
            // 12: message with @ mentions
            if (messageType == CMsgType.TYPE_AT_MSG) {
                ATMeta txt = ATMeta.fromJSON(msgContentPreview);
                msgContentPreview = txt.getOrigin_text();
            }
            // Set to 1, meaning new, unless this friend's chat is open. For example, a current
            // chatting id of "u42" and a friend uid of "u42" give 0 and no notification.
            int newMsgFlag = 1;
            // A null current chatting id means no chat is open, so the message counts as new and
            // may raise a notification.
            if (manager.getCurrentChattingId() == null || !manager.getCurrentChattingId().equals(friendInfo.getUser_uid())) {
                if (showNotification && PreferenceStore.isGroupMessageTipEnabled(context, friendInfo.getUser_uid())) {
                    NotificationUtils.showSystemNotification(context, friendInfo.getUser_uid(), friendInfo.getNickNameWithRemark(), msgContentPreview);
                }
            } else {
                newMsgFlag = 0;
            }
            // Unlike the revoke branch, this uses the nickname with remark and the computed flag.
            manager.getDataStore().addOrUpdate(context, friendInfo.getUser_uid(), friendInfo.getNickNameWithRemark(), msgContentPreview, newMsgFlag, headImgFileName);
        }

    }

    /**
     * Handle one offline message from the synchronization batch.
     */
    public static void handleOfflineMessage(Context context, String fp, RosterElementEntity2 friendInfo, String message, long timestamp, boolean record, boolean notify, int messageType, String headImgFileName, List<OfflineMsgSqlBean> offlineMsgBeansToBeDel) {
        ChatAppManager manager = AppContext.getChatAppManager();

        // 91: revoke command
        if (messageType == MsgType.TYPE_REVOKE) {
            AppLog.logInfo(logTag, "【这是消息撤回指令，马上处理撤回逻辑】 ==> msgType=" + messageType + "，fingerPrint = " + fp + "，messageContent=" + message);

            // Offline revokes only queue a SQLite update through queueSQLiteUpdateForMessage. No
            // in-memory message is looked up or changed here.
            processOfflineRevokeMessage(0, fp, friendInfo.getUser_uid(), message, offlineMsgBeansToBeDel);

            String msgContentPreview = MessageExt.parseMessageContentPreview(context, message, messageType);
            // The offline revoke passes a null head image along with the offline row list, so the
            // store change goes with the rest of the batch.
            manager.getDataStore().addOrUpdateOffline(context, friendInfo.getUser_uid(), friendInfo.getNickname(), msgContentPreview, -1, null, offlineMsgBeansToBeDel);

        } else {
            if (friendInfo != null) {
                // The incoming message is built with headImgFileName where the live path uses
                // friendInfo.getHeadUrl().
                Message2 chatMsgDataFromFriend = MessageExt.prepareChatMessageData_incoming(
                        friendInfo.getUser_uid(),
                        friendInfo.getNickname(),
                        message,
                        context,
                        timestamp,
                        messageType,
                        headImgFileName);
                // The fingerprint is set so that later offline revoke commands can find this
                // message.
                chatMsgDataFromFriend.setFingerPrintOfProtocal(fp);

                // Uses the offline variant, which takes the batch's row list.
                manager.getChatMessageCache().sendMessageWithOffline(context, friendInfo.getUser_uid(), chatMsgDataFromFriend, offlineMsgBeansToBeDel, null);
            }

            String msgContentPreview = MessageExt.parseMessageContentPreview(context, message, messageType);
            // 12: message with @ mentions
            if (messageType == CMsgType.TYPE_AT_MSG) {
                ATMeta txt = ATMeta.fromJSON(msgContentPreview);
                msgContentPreview = txt.getOrigin_text();
            }
            int newMsgFlag = 1;
            // The offline path never plays a sound or shows a notification; only the new-message
            // flag depends on the open chat.
            if (manager.getCurrentChattingId() == null || !manager.getCurrentChattingId().equals(friendInfo.getUser_uid())) {

            } else {
                newMsgFlag = 0;
            }
            // Uses the same flag rule as the live path, but writes through addOrUpdateOffline with
            // the batch list.
            manager.getDataStore().addOrUpdateOffline(context, friendInfo.getUser_uid(), friendInfo.getNickNameWithRemark(), msgContentPreview, newMsgFlag, headImgFileName, offlineMsgBeansToBeDel);
        }
    }

    /**
     * Persist the single-chat message and return it.
     */
    public static Message saveOutgoingMessage(Context context, String friendUid, Message2 chatMsgToFriend) {
        // Writes through the same single-chat cache call used for incoming messages, keyed by the
        // friend's uid.
        ChatAppManager manager = AppContext.getChatAppManager();
        manager.getChatMessageCache().sendMessage(context, friendUid, chatMsgToFriend);
        // Returns the argument itself, typed as Message.
        return chatMsgToFriend;
    }

    /**
     * Mark a locally stored message as recalled after the revocation command was received.
     */
    public static void processRevokeMessage(int chatType, String fpForRevokeCmd, String uidOrGid, String textRevoked) {
        ChatAppManager manager = AppContext.getChatAppManager();
        // The revoke text is parsed into RevokedMeta. A null result or a missing fingerprint skips
        // all updates and logs an error.
        RevokedMeta messageContentObj = RevokedMeta.fromJSON(textRevoked);
        if (messageContentObj != null && messageContentObj.getFpForMessage() != null) {
            // The database is updated before the cache lookup, so the stored row is changed even
            // when the message is not in memory or the chat type is unknown.
            long result = MessageRevokingManager.updateSQLiteForMessage(chatType, messageContentObj.getFpForMessage(), messageContentObj);
            AppLog.logInfo(logTag, "【消息撤回】被撤回消息时，updateSQLiteForMessage完成，影响row=" + result + "。(messageContentObj=" + messageContentObj + "，fpForRevokeCmd=" + fpForRevokeCmd + ")");

            Message originalMessage = null;
            // Chat types 0 and 1 use the single-chat cache and 2 uses the group cache. Any other
            // value logs and returns after the database update has already run.
            switch (chatType) {
                case 0:
                case 1:
                    originalMessage = manager.getChatMessageCache().getMessageByFp(uidOrGid, messageContentObj.getFpForMessage());
                    break;
                case 2:
                    originalMessage = manager.getGroupChatMessageCache().getMessageByFp(uidOrGid, messageContentObj.getFpForMessage());
                    break;
                default:
                    AppLog.logError(logTag, "【消息撤回】未知的chatType=" + chatType + ", processRevokeMessage_incoming无法继续！");
                    return;
            }
            // A null here means the message is not in the in-memory cache. Only an error is
            // logged, because the database row was already updated.
            if (originalMessage != null) {
                // updateModelForMessage reports success as a boolean. Its result is only logged
                // and is not returned to the caller.
                if (MessageRevokingManager.updateModelForMessage(messageContentObj, originalMessage, fpForRevokeCmd, messageContentObj.getFpForMessage())) {
                    AppLog.logInfo(logTag, "【消息撤回】被撤回消息时，updateModelForMessage成功了。(messageContentObj=" + messageContentObj + "，fpForRevokeCmd=" + fpForRevokeCmd + ")");
                } else {
                    AppLog.logError(logTag, "【消息撤回】被撤回消息时，updateModelForMessage失败了！(messageContentObj=" + messageContentObj + "，originalMessage=" + originalMessage + "，fpForRevokeCmd=" + fpForRevokeCmd + ")");
                }
            } else {
                AppLog.logError(logTag, "【消息撤回】被撤回消息时，正准备updateModelForMessage，但数据为空，originalMessage=null");
            }
        } else {
            AppLog.logError(logTag, "【消息撤回】被撤回消息时，正准备updateSQLiteForMessage等，但数据为空，messageContentObj=" + messageContentObj);
        }

    }

    /**
     * Mark a locally stored message as recalled for offline import path.
     */
    public static void processOfflineRevokeMessage(int chatType, String fpForRevokeCmd, String uidOrGid, String textRevoked, List<OfflineMsgSqlBean> offlineMsgBeansToBeDel) {
        ChatAppManager manager = AppContext.getChatAppManager();
        RevokedMeta messageContentObj = RevokedMeta.fromJSON(textRevoked);
        if (messageContentObj != null && messageContentObj.getFpForMessage() != null) {
            // Queues the update against the batch's offline list instead of writing it at once, so
            // it is applied together with the rest of that batch.
            MessageRevokingManager.queueSQLiteUpdateForMessage(chatType, messageContentObj.getFpForMessage(), messageContentObj, offlineMsgBeansToBeDel);
        } else {
            AppLog.logError(logTag, "【消息撤回】被撤回消息时，正准备updateSQLiteForMessage等，但数据为空，messageContentObj=" + messageContentObj);
        }
    }

    /**
     * Mark a batch-synced message as recalled in the local database.
     */
    public static void processOfflineRevokeMessageRetry(int chatType, String fpForRevokeCmd, String uidOrGid, String textRevoked, List<OfflineMsgSqlBean> offlineMsgBeansToBeDel) {
        ChatAppManager manager = AppContext.getChatAppManager();
        RevokedMeta messageContentObj = RevokedMeta.fromJSON(textRevoked);
        if (messageContentObj != null && messageContentObj.getFpForMessage() != null) {
            // Same steps as processOfflineRevokeMessage: parse the revoke text, then queue the
            // SQLite update with the batch list, or log an error when no fingerprint is present.
            MessageRevokingManager.queueSQLiteUpdateForMessage(chatType, messageContentObj.getFpForMessage(), messageContentObj, offlineMsgBeansToBeDel);
        } else {
            AppLog.logError(logTag, "【消息撤回】被撤回消息时，正准备updateSQLiteForMessage等，但数据为空，messageContentObj=" + messageContentObj);
        }
    }
}
