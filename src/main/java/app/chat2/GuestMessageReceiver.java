/*
 * Handles one incoming temporary-chat message body. A revoke instruction goes to revoke
 * processing. Any other type becomes a local incoming message, which is stored through saveMessage
 * and may trigger a sound and a system notification. Both branches end by reporting the message to
 * the data store's notifyMessageReceived listener. saveMessage is also the store path that
 * TempChatMessageSender uses for outgoing entities after a successful send.
 */
package app.chat2;

import app.AppContext;

import android.content.Context;

import app.chat3.ChatMessageDispatcher;
import app.util.AppHelper;
import app.util.AppLog;
import app.util.NotificationUtils;
import app.util.PreferenceStore;
import app.util.SoundPlayer;

import com.renvovan.rainbowchat.bean.Message2;
import com.renvovan.rainbowchat.im.dto.MsgBody4Guest;
import com.renvovan.rainbowchat.im.dto.MsgType;
import com.renvovan.rainbowchat.logic.chat_root.model.Message;
import com.renvovan.rainbowchat.logic.chat_root.model.MessageExt;

public class GuestMessageReceiver {
    private static final String TAG = "a";

    public static void receiveGuestMessage(Context ctx, String fingerPrint, MsgBody4Guest wmb, long timestamp, boolean processAtUIChatting, boolean playSound) {
        // 类型91为消息撤回指令
        if(wmb.getTy() == MsgType.TYPE_REVOKE) {
            AppLog.logInfo(TAG, "【这是消息撤回指令，马上处理撤回逻辑】 ==> msgType="+wmb.getTy()+"，fingerPrint = " + fingerPrint + "，messageContent=" + wmb.getM());
            // The fingerprint, sender and content are passed on and no new message is stored in
            // this branch; the listener call below gets -1 as its last argument.
            ChatMessageDispatcher.processRevokeMessage(1, fingerPrint, wmb.getF(), wmb.getM());

            // 通知外部调用者发生了“XXX撤回了一条信息”的事件
            AppContext.getChatAppManager().getDataStore().notifyMessageReceived(ctx, wmb.getTy(), wmb.getF(), wmb.getNickName(), wmb.getM(), timestamp, -1);
        }
        else {
            Message2 msgDto = null;
            // 存入聊天记录的昵称
            String nicknameInLocalMsg = wmb.getNickName();

            // 生成接收消息对象
            msgDto = MessageExt.prepareChatMessageData_incoming(wmb.getF(), nicknameInLocalMsg, wmb.getM(), ctx, (timestamp<=0?AppHelper.getCurrentTimeMillis():timestamp), wmb.getTy(), null);
            // A timestamp of zero or below is replaced with the current time only when building
            // the message, while the listener below still gets the raw value. If preparation
            // returns null, nothing is stored, but the sound, notification and listener steps
            // still run.
            if(msgDto != null) {
                // 设置协议指纹
                msgDto.setFingerPrintOfProtocal(fingerPrint);

                // 保存消息
                saveMessage(ctx, wmb.getF(), msgDto);
            }

            // 收到消息时的提示音
		    if(playSound) {
                // A sound needs both the caller's playSound flag and the per-sender tip setting.
                if (PreferenceStore.isGroupMessageTipEnabled(ctx, wmb.getF())) {
                    SoundPlayer.playMsgSound(ctx);
                }
            }

            // 在【正在聊天界面外】的情况下的消息通知
            // 仅当不在与该用户的聊天界面、且通知开关打开时才通知
            boolean needToNotifyForThisMessage = (AppContext.getChatAppManager().getCurrentChattingId() == null || AppContext.getChatAppManager().getCurrentChattingId() != null && !AppContext.getChatAppManager().getCurrentChattingId().equals(wmb.getF()));
            // needToNotifyForThisMessage is true when no chat is open or the open chat is not this
            // sender. For example, chatting with "u1" while "u2" writes gives true. The system
            // notification also needs processAtUIChatting and the tip setting, and the listener
            // gets 1 or 0 from this flag.
            if(needToNotifyForThisMessage) {
                // 查看是否要提示消息
                if(processAtUIChatting && PreferenceStore.isGroupMessageTipEnabled(ctx, wmb.getF())) {
                    // 消息通知
                    NotificationUtils.showSystemNotification(ctx, wmb.getF(), wmb.getNickName(), MessageExt.parseMessageContentPreview(ctx, wmb.getM(), wmb.getTy()));
                }
            }

            // 通知外部调用者有新消息到了
            AppContext.getChatAppManager().getDataStore().notifyMessageReceived(ctx, wmb.getTy(), wmb.getF(), wmb.getNickName(), wmb.getM(), timestamp, (needToNotifyForThisMessage?1:0));
        }
    }

    public static Message saveMessage(Context context, String session_id, Message2 entity)
    {
        // Hands the entity to the chat message cache under session_id and returns the same object
        // to the caller.
        AppContext.getChatAppManager().getChatMessageCache().sendMessage(context, session_id, entity);
        return entity;
    }
}
