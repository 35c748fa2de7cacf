/*
 * Applies a message revoke locally. revokeStart files the message under the revoke command's own
 * fingerprint before sending. When the command's delivery ack arrives, revokeEnd takes that entry
 * out and rewrites the stored row and the in-memory message to type 91, with the RevokedMeta JSON
 * as text. It then broadcasts so chat screens refresh. The static helpers do the same rewrite for
 * callers that already hold the data, including a queued variant for offline batch imports; the
 * concurrent map is the only shared state.
 */
package com.renvovan.rainbowchat.logic.chat_root.impl;

import app.AppContext;

import android.content.Context;

import com.renvovan.rainbowchat.bean.OfflineMsgSqlBean;
import com.renvovan.rainbowchat.bean.RosterElementEntity2;
import com.renvovan.rainbowchat.im.dto.RevokedMeta;
import com.renvovan.rainbowchat.logic.chat_root.model.Message;
import com.renvovan.rainbowchat.room.RoomDB;

import app.util.AppLog;
import app.util.BroadcastHelper;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 消息撤回管理器.
 * <p>
 * 负责撤回消息在本地的落地：把被撤回的消息在 SQLite 与内存模型中改为“撤回”类型（91），
 * 内容换成 RevokedMeta 的 JSON；并登记本方已发出、尚待送达的撤回指令。
 */
public class MessageRevokingManager {
    private static final String TAG = MessageRevokingManager.class.getSimpleName();

    /** 撤回消息的消息类型. */
    public static final int MSG_TYPE_REVOKED = 91;

    /** 已发出的撤回指令：key 为撤回指令本身的指纹. */
    private final ConcurrentHashMap<String, MessageBeRevoke> revokingMessages = new ConcurrentHashMap<>();

    /**
     * 登记一条即将发出的撤回指令（发送前登记，送达回调时据指纹找到被撤回的消息）.
     */
    public void revokeStart(String fpForRevoking, MessageBeRevoke messageBeRevoke) {
        // Null keys or values are skipped because ConcurrentHashMap rejects nulls; a second
        // registration under the same fingerprint replaces the first.
        if (fpForRevoking != null && messageBeRevoke != null)
            revokingMessages.put(fpForRevoking, messageBeRevoke);
    }

    /**
     * 撤回指令已送达（收到其QoS应答）时调用：把登记的被撤回消息在 SQLite 与内存中改为撤回消息，
     * 并广播通知聊天界面刷新.
     *
     * @return fpForRevoking 是已登记的撤回指令时返回true
     */
    public boolean revokeEnd(Context context, String fpForRevoking) {
        // remove is atomic, so if the ack arrives twice only the first call rewrites and
        // broadcasts, and the second returns false.
        MessageBeRevoke m = fpForRevoking == null ? null : revokingMessages.remove(fpForRevoking);
        if (m == null)
            return false;
        String fpForMessage = m.revokedMeta.getFpForMessage();
        // Storage is updated before the model and the broadcast, so anything that reloads from the
        // database after the broadcast finds the revoked row.
        updateSQLiteForMessage(m.chatType, fpForMessage, m.revokedMeta);
        updateModelForMessage(m.revokedMeta, m.message, fpForRevoking, fpForMessage);
        BroadcastHelper.sendRevokeCommand(context, fpForRevoking, fpForMessage);
        return true;
    }

    /** 清空全部待决的撤回登记（登出时）. */
    public void clear() {
        revokingMessages.clear();
    }

    /**
     * 构造本方作为撤回操作者的撤回元数据.
     *
     * @param fpForMessage 被撤回消息的指纹
     * @param beUid        被撤回消息的发送者uid（撤回他人的群消息时才有，否则为null）
     * @param beNickName   被撤回消息的发送者昵称（同上）
     * @return 本地用户未登录时返回null
     */
    public static RevokedMeta constructRevokedMetaForOperator(String fpForMessage, String beUid, String beNickName) {
        // The operator uid and nickname come from the logged-in user; the revoked-sender pair is
        // passed through unchanged and may be null.
        RosterElementEntity2 localUser = AppContext.getInstance().getLocalUserInfo();
        if (localUser == null || fpForMessage == null) {
            AppLog.logError(TAG, "【消息撤回】构造RevokedMeta失败，localUser=" + localUser + ", fpForMessage=" + fpForMessage);
            return null;
        }
        return new RevokedMeta(fpForMessage, localUser.getUser_uid(), localUser.getNickname(), beUid, beNickName);
    }

    /**
     * 把 SQLite 中被撤回的消息改为撤回消息.
     *
     * @param chatType 0 好友聊天，1 临时聊天，2 群聊
     * @return 影响的行数（-1 表示未登录或无效的chatType）
     */
    public static long updateSQLiteForMessage(int chatType, String fpForMessage, RevokedMeta revokedMeta) {
        String localUid = localUid();
        if (localUid == null || fpForMessage == null || revokedMeta == null)
            return -1;
        // Example: chatType 0 or 1 writes the one-to-one table through chatMsgDAO, 2 writes the
        // group table, and any other value such as 3 logs and returns -1. The row is matched by
        // local account uid plus message fingerprint.
        String json = RevokedMeta.toJSON(revokedMeta);
        // msgType is written as text, so 91 is stored as "91".
        String msgType = String.valueOf(MSG_TYPE_REVOKED);
        switch (chatType) {
            case 0:
            case 1:
                return RoomDB.INSTANCE.chatMsgDAO().updateForRevoke(msgType, json, localUid, fpForMessage);
            case 2:
                return RoomDB.INSTANCE.groupChatMsgDAO().updateForRevoke(msgType, json, localUid, fpForMessage);
            default:
                AppLog.logError(TAG, "【消息撤回】updateSQLiteForMessage时无效的chatType=" + chatType);
                return -1;
        }
    }

    /**
     * 同 {@link #updateSQLiteForMessage}，但只把更新语句加入批量执行列表（离线消息批量导入时使用）.
     */
    public static void queueSQLiteUpdateForMessage(int chatType, String fpForMessage, RevokedMeta revokedMeta, List<OfflineMsgSqlBean> sqlList) {
        String localUid = localUid();
        if (localUid == null || fpForMessage == null || revokedMeta == null || sqlList == null)
            return;
        String table;
        // Same mapping as updateSQLiteForMessage: 0 and 1 go to chat_msg_new, 2 to
        // groupchat_msg_new, and anything else logs and adds nothing.
        if (chatType == 0 || chatType == 1)
            table = "chat_msg_new";
        else if (chatType == 2)
            table = "groupchat_msg_new";
        else {
            AppLog.logError(TAG, "【消息撤回】updateSQLiteForMessage2时无效的chatType=" + chatType);
            return;
        }
        OfflineMsgSqlBean bean = new OfflineMsgSqlBean();
        // Values travel as bind arguments in the order of the four placeholders, so the JSON text
        // needs no escaping; only the table name is concatenated, and it is one of the two fixed
        // names above.
        bean.sql = "update " + table + " set msgType = ?, text = ? where _acount_uid = ? and finger_print_of_protocal = ?";
        bean.bindArgs = new Object[]{String.valueOf(MSG_TYPE_REVOKED), RevokedMeta.toJSON(revokedMeta), localUid, fpForMessage};
        // Nothing runs here; the statement waits in sqlList until the caller executes the batch.
        sqlList.add(bean);
    }

    /**
     * 把内存中的原消息改为撤回消息.
     *
     * @return 原消息的指纹与被撤回的指纹一致并已更新时返回true
     */
    public static boolean updateModelForMessage(RevokedMeta revokedMeta, Message originalMessage, String fpForRevokeCmd, String fpForMessage) {
        if (revokedMeta == null || originalMessage == null || fpForMessage == null)
            return false;
        // Matching either the protocol fingerprint or the parent fingerprint lets a revoke reach a
        // message known by its parent's fingerprint; if neither matches, the message stays as it
        // was.
        if (!fpForMessage.equals(originalMessage.getFingerPrintOfProtocal())
                && !fpForMessage.equals(originalMessage.getFingerPrintOfParent())) {
            AppLog.logError(TAG, "【消息撤回】原消息指纹不匹配，fpForMessage=" + fpForMessage + ", fpForRevokeCmd=" + fpForRevokeCmd);
            return false;
        }
        // Type and text are changed on this object in place, so every holder of the same reference
        // sees the revoked form.
        originalMessage.setMsgType(MSG_TYPE_REVOKED);
        originalMessage.setText(RevokedMeta.toJSON(revokedMeta));
        return true;
    }

    /**
     * Returns null when nobody is logged in, which the update methods treat as a reason to do
     * nothing.
     */
    private static String localUid() {
        RosterElementEntity2 localUser = AppContext.getInstance().getLocalUserInfo();
        return localUser == null ? null : localUser.getUser_uid();
    }

    /**
     * 一条正在被撤回的消息（撤回指令发出到送达之间登记用）.
     */
    public static class MessageBeRevoke {
        private final int chatType;
        private final Message message;
        private final RevokedMeta revokedMeta;

        private MessageBeRevoke(int chatType, Message message, RevokedMeta revokedMeta) {
            this.chatType = chatType;
            this.message = message;
            this.revokedMeta = revokedMeta;
        }

        /**
         * @return message为null时返回null
         */
        public static MessageBeRevoke create(int chatType, Message message, RevokedMeta revokedMeta) {
            // Returns null for a null message, and revokeStart then skips the registration;
            // chatType and revokedMeta are not checked.
            return message == null ? null : new MessageBeRevoke(chatType, message, revokedMeta);
        }
    }
}
