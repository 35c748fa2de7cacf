/*
 * Turns one received offline chat message into a parameterized insert and appends it to a batch
 * owned by the caller, instead of writing it at once.
 */
package chatdb;

import com.renvovan.rainbowchat.bean.Message2;
import com.renvovan.rainbowchat.bean.OfflineMsgSqlBean;
import com.renvovan.rainbowchat.room.DBExtKt;
import com.renvovan.rainbowchat.room.entity.ChatMsg;
import com.renvovan.rainbowchat.room.service.DBService;

import java.util.List;

/**
 * 单聊离线消息的本地存储：离线消息较多时不逐条写库，而是先生成插入语句放进列表，
 * 拉取完成后由 DBService.execute 在一个事务里统一执行.
 */
public class FriendChatDbHelper {

    /**
     * INSERT OR REPLACE makes SQLite replace a row that collides on a unique key instead of
     * failing, so such a conflict does not abort the batch.
     */
    private static final String INSERT_SQL = "INSERT OR REPLACE INTO chat_msg_new "
            + "(_acount_uid,_uid,senderId,senderDisplayName,date,msgType,finger_print_of_protocal,"
            + "user_head_url,send_state,text,_update_time) VALUES (?,?,?,?,?,?,?,?,?,?,?)";

    /**
     * 把一条离线消息的插入语句加入待执行列表.
     *
     * @param ownerUid 当前登录用户uid
     * @param uid      聊天对方uid
     */
    public static void saveOfflineMessage(String ownerUid, String uid, Message2 message, List<OfflineMsgSqlBean> sqlList) {
        // A null message or list is skipped without any error.
        if (message == null || sqlList == null)
            return;
        ChatMsg e = DBExtKt.mapToFDO(message, ownerUid, uid);
        OfflineMsgSqlBean bean = new OfflineMsgSqlBean();
        bean.sql = INSERT_SQL;
        // The eleven values follow the column order of INSERT_SQL exactly; the update time is
        // taken when the statement is queued, not when it runs.
        bean.bindArgs = new Object[]{e.getAccountUid(), e.getUid(), e.getSenderId(), e.getSenderDisplayName(),
                e.getDate(), e.getMsgType(), e.getFingerPrintOfProtocal(), e.getUserHeadUrl(),
                e.getSendState(), e.getText(), DBService.INSTANCE.now()};
        sqlList.add(bean);
    }
}
