/*
 * Persists and queries group-chat messages for the logged-in user through DBService. The per-chat
 * in-memory lists (chatObservables) inherited from MessageCache serve the lookups that need no
 * database. Each database-facing method first fetches the local user from AppContext and returns
 * an empty result when none is logged in. Database exceptions are caught and logged rather than
 * rethrown. History reads refresh red-packet state and show-time flags, then reverse the DAO order
 * before returning. Incoming messages pass through sendMessageWithOffline, which drops red-packet
 * duplicates before handing the rest to GroupChatDbHelper.
 */
package app.alarm;

import app.AppContext;

import android.content.Context;
import android.text.TextUtils;

import com.selsatec.android.ArrayListObservable;
import com.renvovan.rainbowchat.bean.Message2;
import com.renvovan.rainbowchat.bean.OfflineMsgSqlBean;
import com.renvovan.rainbowchat.global.RedPakLogCache;
import com.renvovan.rainbowchat.http.logic.dto.GroupEntity;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.chat_root.CMsgType;
import com.renvovan.rainbowchat.logic.chat_root.model.Message;
import com.renvovan.rainbowchat.room.entity.GroupChatMsg;
import com.renvovan.rainbowchat.room.service.DBService;
import com.renvovan.rainbowchat.utils.Tags;

import groupchat.GroupChatDbHelper;

import app.util.AppLog;

import java.util.ArrayList;
import java.util.List;

public class GroupMessageStore extends MessageCache {
    private static String TAG = "h";

    /**
     * This is static, so it can be called without an instance. It clears the stored head-image URL
     * for the given user, and a database error is only logged.
     */
    public static void clearUserHeadUrl(String userId) {
        try {
            DBService.INSTANCE.clearGChatUserHeadUrl(userId);
        } catch (Exception e) {
            AppLog.logDebug(Tags.ROOM_DB.name(), e.getMessage());
        }
    }

    @Override
    public void onAckTimeout(Context ct, String fingerPrint) {
        // A null fingerprint is ignored. Otherwise the message's send state is set to 0 through
        // updateSendState, and the log reports the size of the inherited ghostMessages collection.
        if (fingerPrint != null) {
            updateSendState(fingerPrint, 0);
            AppLog.logError(TAG, "【QoS------------R2】fingerPrint=" + fingerPrint + "未收到应答且超时了，已从ghost中删除！" + ghostMessages.size());
        }
    }

    public Message findParentReply(String chatterId, String parentReplyFingerprintId) {
        // Scans only the chatter's in-memory list, not the database, and returns the first message
        // whose parent fingerprint equals the given id. A null id, an unknown chatter or no match
        // all give null.
        if (parentReplyFingerprintId != null) {
            ArrayListObservable<Message2> list = chatObservables.get(chatterId);
            if (list != null && list.getDataList().size() > 0) {
                for (Message2 messageEntity : list.getDataList()) {
                    if (parentReplyFingerprintId.equals(messageEntity.getFingerPrintOfParent()))
                        return messageEntity;
                }
            }
        }
        return null;
    }

    public ArrayList<Message2> loadGroupHistory(Context context, String gid, String lastMsgId) {
        ArrayList<Message2> localList = new ArrayList<Message2>();

        RosterElementEntity currentUser = AppContext.getInstance().getLocalUserInfo();
        if (currentUser == null) {
            return localList;
        }

        try {
            // The final true flag is the only difference in the DAO call from queryLocalHistory,
            // which passes false.
            List<Message2> dbList = DBService.INSTANCE.listGChatHistory(currentUser.getUser_uid(), gid, lastMsgId, true);
            if (dbList != null && dbList.size() > 0) {
                // 更新红包状态缓存
                for (int idx = dbList.size() - 1; idx >= 0; idx--) {
                    Message2 messageEntity = dbList.get(idx);
                    RedPakLogCache.INSTANCE.putM(messageEntity);
                    Message2 nextMsg = idx == dbList.size() - 1 ? null : dbList.get(idx + 1);
                    updateShowTopTime(messageEntity, nextMsg);
                }

                // Inserting at index 0 reverses the DAO order, so [A, B, C] is returned as [C, B,
                // A]. An exception before this loop leaves the returned list empty.
                for (Message2 messageEntity : dbList) {
                    localList.add(0, messageEntity);
                }

            }
        } catch (Exception e) {
            AppLog.logError(TAG, e.getMessage());
        }

        return localList;
    }

    public void updateSendState(String fingerPrint, int state) {
        try {
            // A failure is logged under the ROOM_DB tag and otherwise ignored, so the caller gets
            // no signal that the state was not written.
            DBService.INSTANCE.updateGChatMsgSendState(fingerPrint, state);
        } catch (Exception e) {
            AppLog.logDebug(Tags.ROOM_DB.name(), e.getMessage());
        }

    }

    @Override
    protected void deleteChatHistory(Context context, String chatterId) {
        RosterElementEntity currentUser = AppContext.getInstance().getLocalUserInfo();
        // A null user or a null chatter id makes this a no-op.
        if (currentUser == null || chatterId == null)
            return;

        try {
            DBService.INSTANCE.deleteGChatHistory(currentUser.getUser_uid(), chatterId);
        } catch (Exception e) {
            AppLog.logDebug(Tags.ROOM_DB.name(), e.getMessage());
        }
    }

    @Override
    protected void deleteChatHistoryWithFp(Context context, String gid) {
        RosterElementEntity currentUser = AppContext.getInstance().getLocalUserInfo();
        if (currentUser == null || gid == null)
            return;
        try {
            DBService.INSTANCE.deleteGChatHistoryWithFp(currentUser.getUser_uid(), gid);
        } catch (Exception e) {
            AppLog.logDebug(Tags.ROOM_DB.name(), e.getMessage());
        }
    }

    @Override
    public List<Message2> loadMessagesAfterFp(String gid, String fromFp, String lastMsgId) {
        // If the query throws, the empty list created here is returned rather than null.
        List<Message2> dbList = new ArrayList<>();
        RosterElementEntity currentUser = AppContext.getInstance().getLocalUserInfo();
        if (currentUser == null)
            return dbList;

        try {
            dbList = DBService.INSTANCE.findGChatHisFpAfter(currentUser.getUser_uid(), gid, fromFp, lastMsgId);
        } catch (Exception e) {
            AppLog.logDebug(Tags.ROOM_DB.name(), e.getMessage());
        }
        return dbList;
    }

    @Override
    public Message2 loadMessageFromDb(String gid, String fromFp) {
        // A new empty Message2 is returned, not null, when no user is logged in or the lookup
        // throws.
        Message2 chatMsg = new Message2();
        RosterElementEntity currentUser = AppContext.getInstance().getLocalUserInfo();
        if (currentUser == null)
            return chatMsg;

        try {
            chatMsg = DBService.INSTANCE.getGChatMsgDbByFp(currentUser.getUser_uid(), fromFp);
        } catch (Exception e) {
            AppLog.logDebug(Tags.ROOM_DB.name(), e.getMessage());
        }
        return chatMsg;
    }


    @Override
    public Message2 getLastMessage(String chatterId) {

        // Returns the final element of the chatter's in-memory list, or null when the chatter has
        // no list or it is empty. The database is not consulted.
        ArrayListObservable<Message2> list = chatObservables.get(chatterId);
        if (list != null && list.getDataList() != null && !list.getDataList().isEmpty()) {
            return list.getDataList().get(list.getDataList().size() - 1);
        }

        return null;
    }

    @Override
    protected ArrayList<Message2> queryLocalHistory(Context context, String chatterId, String lastMsgId) {
        ArrayList<Message2> localList = new ArrayList<Message2>();
        RosterElementEntity currentUser = AppContext.getInstance().getLocalUserInfo();
        if (currentUser == null) {
            return localList;
        }

        try {
            AppLog.logVerbose("DDDDDDD", "【DDDDDDD】开始打开数据库：" + System.currentTimeMillis());

            // This follows the same flow as loadGroupHistory, but passes false as the last flag.
            List<Message2> dbList = DBService.INSTANCE.listGChatHistory(currentUser.getUser_uid(), chatterId, lastMsgId, false);
            if (dbList.size() > 0) {
                AppLog.logVerbose("DDDDDDD", "【DDDDDDD】从db里面查询到了数据：" + System.currentTimeMillis());
                // 更新红包状态缓存
                for (int idx = dbList.size() - 1; idx >= 0; idx--) {
                    Message2 messageEntity = dbList.get(idx);
                    RedPakLogCache.INSTANCE.putM(messageEntity);
                    Message2 nextMsg = idx == dbList.size() - 1 ? null : dbList.get(idx + 1);
                    updateShowTopTime(messageEntity, nextMsg);
                }

                for (Message2 messageEntity : dbList) {
                    localList.add(0, messageEntity);
                }

            }
        } catch (Exception e) {
            AppLog.logError(TAG, e.getMessage());
        }

        return localList;
    }

    @Override
    public void sendMessage(Context context, String wantToSendToUserUid, Message2 entity) {
        // Only delegates to MessageCache.sendMessage and adds no group-specific handling.
        super.sendMessage(context, wantToSendToUserUid, entity);
    }

    @Override
    public void sendMessageWithOffline(Context context, String gid, Message2 messageEntity,
                                       List<OfflineMsgSqlBean> dbOfflineList, List<GroupChatMsg> dbList) {
        RosterElementEntity currentUser = AppContext.getInstance().getLocalUserInfo();
        if (currentUser == null) {
            return;
        }
        // Messages of type TYPE_SYSTEM_INFO_RED_PAK_GET are dropped here and never reach
        // GroupChatDbHelper.
        if (messageEntity.getMsgType() != CMsgType.TYPE_SYSTEM_INFO_RED_PAK_GET) {
            if (messageEntity.getMsgType() == CMsgType.TYPE_RED_PAK) {
                // 已在本批数据或数据库中存在的同一指纹消息不再处理
                boolean unique = false;
                try {
                    if (dbList != null) {
                        for (int i = dbList.size() - 1; i >= 0; i--) {
                            if (TextUtils.equals(dbList.get(i).getFingerPrintOfProtocal(), messageEntity.getFingerPrintOfProtocal())) {
                                unique = true;
                                break;
                            }
                        }
                    }
                    if (!unique) {
                        unique = DBService.INSTANCE.exist(messageEntity.getFingerPrintOfProtocal());
                    }

                } catch (Exception e) {
                    // If the existence check throws, the flag keeps its last value. A message not
                    // matched in the batch is therefore still handled.
                    AppLog.logDebug(Tags.ROOM_DB.name(), e.getMessage());
                }
                if (!unique) {
                    GroupChatDbHelper.handleMessage(currentUser.getUser_uid(), gid, messageEntity, dbOfflineList);
                }
            } else {
                // Every other message type is handed on without a duplicate check.
                GroupChatDbHelper.handleMessage(currentUser.getUser_uid(), gid, messageEntity, dbOfflineList);
            }
        }
    }

    /**
     * 将消息添加到本地存储.
     */
    @Override
    protected void insertHistory(final Context context, final String conversationId, final Message2 message) {
        // Conversations that GroupEntity.isWorldChat reports are kept out of the database. Storing
        // also needs a logged-in user.
        boolean saveDb = !GroupEntity.isWorldChat(conversationId);
        if (saveDb) {
            RosterElementEntity currentUser = AppContext.getInstance().getLocalUserInfo();
            if (currentUser != null) {
                try {
                    DBService.INSTANCE.insertGChatHistory(currentUser.getUser_uid(), conversationId, message);
                } catch (Exception e) {
                    AppLog.logError(TAG, e.getMessage());
                }
            }
        }
    }
}
