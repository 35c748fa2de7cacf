/*
 * Turns one offline group message into a parameterized INSERT OR REPLACE statement and appends it
 * to a caller-owned list. The database is not touched here; the caller runs the whole batch later.
 */
package groupchat;

import com.renvovan.rainbowchat.bean.Message2;
import com.renvovan.rainbowchat.bean.OfflineMsgSqlBean;
import com.renvovan.rainbowchat.room.DBExtKt;
import com.renvovan.rainbowchat.room.entity.GroupChatMsg;
import com.renvovan.rainbowchat.room.service.DBService;

import java.util.List;

/**
 * 群聊离线消息的本地存储：生成插入语句放进列表，拉取完成后由 DBService.execute 统一执行.
 */
public class GroupChatDbHelper {

    /**
     * With OR REPLACE, a row that collides with an existing unique key replaces that row, so
     * processing the same message again overwrites it instead of failing. The 14 placeholders must
     * match the bindArgs array position by position.
     */
    private static final String INSERT_SQL = "INSERT OR REPLACE INTO groupchat_msg_new "
            + "(_acount_uid,_gid,senderId,senderDisplayName,date,msgType,finger_print_of_protocal,"
            + "finger_print_of_parent,user_head_url,send_state,text,ex1,ex2,_update_time) "
            + "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

    /**
     * 把一条群离线消息的插入语句加入待执行列表.
     *
     * @param ownerUid 当前登录用户uid
     * @param gid      群id
     */
    public static void handleMessage(String ownerUid, String gid, Message2 message, List<OfflineMsgSqlBean> sqlList) {
        // A null message or a null list is skipped silently, and nothing is added.
        if (message == null || sqlList == null)
            return;
        GroupChatMsg e = DBExtKt.mapToGDO(message, ownerUid, gid);
        OfflineMsgSqlBean bean = new OfflineMsgSqlBean();
        bean.sql = INSERT_SQL;
        // The values follow the column list exactly; the last one is the current time from
        // DBService, stored as _update_time.
        bean.bindArgs = new Object[]{e.getAccountUid(), e.getGid(), e.getSenderId(), e.getSenderDisplayName(),
                e.getDate(), e.getMsgType(), e.getFingerPrintOfProtocal(), e.getFingerPrintOfParent(),
                e.getUserHeadUrl(), e.getSendState(), e.getText(), e.getEx1(), e.getEx2(), DBService.INSTANCE.now()};
        sqlList.add(bean);
    }
}
