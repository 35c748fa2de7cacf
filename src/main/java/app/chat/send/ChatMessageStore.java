/*
 * Feeds group messages into the group message store and the conversation list. Incoming messages
 * and group notifications go through addGroupMessage, which stores the message, bumps the unread
 * count, and plays a sound and shows a notification subject to the per-group tip setting. Tips
 * produced by the user's own actions go through addLocalGroupTip, which stores a system message
 * and refreshes the preview only. saveGroupMessage is the batched variant for offline messages,
 * and addChatMessage and saveMessage store outgoing messages. Every path reads the ChatAppManager
 * from AppContext and stores nothing when it is absent.
 */
package app.chat.send;

import android.content.Context;

import com.renvovan.rainbowchat.ChatAppManager;
import com.renvovan.rainbowchat.bean.Message2;
import com.renvovan.rainbowchat.bean.MsgBody4Group2;
import com.renvovan.rainbowchat.http.logic.dto.GroupEntity;
import com.renvovan.rainbowchat.im.dto.MsgType;
import com.renvovan.rainbowchat.logic.chat_root.model.MessageExt;

import alarm.AlarmItem;
import app.AppContext;
import app.alarm.AlarmManager;
import app.alarm.GroupMessageStore;
import app.util.AppLog;
import app.util.NotificationUtils;
import app.util.PreferenceStore;
import app.util.SoundPlayer;
import text.StringUtils;

/**
 * 收到的群消息/群系统通知的统一入口：放入群聊消息列表并存库，更新会话列表（内容、时间、未读数），
 * 按设置播放提示音并发出系统通知.
 */
public class ChatMessageStore {

    private static final String TAG = ChatMessageStore.class.getSimpleName();

    /**
     * 本方发出一条群聊消息：放入群聊消息列表（并登记到待应答列表）、存库.
     */
    public static void addChatMessage(Context context, String gid, Message2 msg) {
        ChatAppManager manager = AppContext.getChatAppManager();
        GroupMessageStore store = manager == null ? null : manager.getGroupChatMessageCache();
        // 群消息以父指纹识别（撤回、引用、置顶），本方发出的消息体里父指纹就是它的指纹
        if (msg != null && msg.getFingerPrintOfParent() == null)
            msg.setFingerPrintOfParent(msg.getFingerPrintOfProtocal());
        // The parent fingerprint is filled in only when missing, so a value the caller already set
        // survives. Nothing is stored when either the store or the message is null.
        if (store != null && msg != null)
            store.sendMessage(context, gid, msg);
    }

    /**
     * 收到一条群聊消息.
     *
     * @param fp               消息指纹（可为null，如群系统通知）
     * @param mb               群消息体
     * @param time             发送时间，<=0 时取当前时间
     * @param playSound        是否播放提示音
     * @param showNotification 是否发出系统通知
     */
    public static void addGroupChatMessage(Context context, String fp, String gid, String gname,
                                           MsgBody4Group2 mb, long time, boolean playSound, boolean showNotification) {
        // A null body returns before a message is built, so nothing downstream sees a null.
        if (mb == null)
            return;
        // The message is built from the body's F, nickname, M, Ty and H fields. The protocol
        // fingerprint may stay null, while the parent fingerprint always comes from the body.
        Message2 msg = MessageExt.prepareChatMessageData_incoming(mb.getF(), mb.getNickName(), mb.getM(),
                context, time, mb.getTy(), mb.getH());
        msg.setFingerPrintOfProtocal(fp);
        msg.setFingerPrintOfParent(mb.getParentFp());
        // The raw M content and the Ty type are passed on so that addGroupMessage can build the
        // preview text itself.
        addGroupMessage(context, gid, gname, msg, mb.getTy(), mb.getM(), playSound, showNotification);
    }

    /**
     * 收到一条群系统通知（如群名被修改），以系统消息的形式显示在群聊中.
     */
    public static void addGroupSystemNotification(Context context, String gid, String gname, String text,
                                                  long time, boolean playSound, boolean showNotification) {
        // System notifications use "0" as the sender and carry no fingerprint, so they cannot be
        // matched by recall or quote.
        Message2 msg = MessageExt.createChatMsgEntity_INCOME_SYSTEAMINFO("0", text, time);
        addGroupMessage(context, gid, gname, msg, MsgType.TYPE_SYSTEM_INFO, text, playSound, showNotification);
    }

    /**
     * This is the shared tail of both incoming paths. If the ChatAppManager is missing it returns
     * before storing anything, and a missing store still lets the conversation row and the alerts
     * go ahead.
     */
    private static void addGroupMessage(Context context, String gid, String gname, Message2 msg, int msgType,
                                        String content, boolean playSound, boolean showNotification) {
        ChatAppManager manager = AppContext.getChatAppManager();
        if (manager == null)
            return;
        GroupMessageStore store = manager.getGroupChatMessageCache();
        if (store != null)
            store.sendMessage(context, gid, msg);

        // 更新会话列表：内容与时间，未读数加一
        String preview = MessageExt.parseMessageContentPreview(context, content, msgType);
        // 世界频道在会话列表顶部有固定的一栏，不进会话列表
        AlarmManager alarms = GroupEntity.isWorldChat(gid) ? null : manager.getDataStore();
        if (alarms != null) {
            AlarmManager.createGroupAlarm(null, msgType, gid, gname, preview);
            AlarmItem item = alarms.getAlarm(AlarmManager.ALARM_TYPE_GROUP_CHAT, gid);
            // The unread count is read back from the row's flag number and written as that plus
            // one. Example: a flag of "3" gives 4, while a missing row or a non-numeric flag
            // counts from 0 and gives 1.
            int unread = item == null ? 0 : StringUtils.toInt(item.getFlagNum(), 0);
            alarms.updateUnreadCount(AlarmManager.ALARM_TYPE_GROUP_CHAT, gid, unread + 1, true);
        }

        // The per-group tip preference is read once and gates both the sound and the notification,
        // so the caller's flags can only narrow it.
        boolean tipEnabled = PreferenceStore.isGroupMessageTipEnabled(context, gid);
        if (playSound && tipEnabled)
            SoundPlayer.playMsgSound(context);
        if (showNotification && tipEnabled)
            NotificationUtils.showGroupNotification(context, gid);
        AppLog.logVerbose(TAG, "群" + gid + "收到新消息：" + preview);
    }

    /**
     * 群名被本方修改后：更新本地群列表与会话列表中的群名，并在群聊中插入一条系统提示.
     */
    public static void updateGroupName(Context context, String gid, String newGroupName) {
        ChatAppManager manager = AppContext.getChatAppManager();
        if (manager == null)
            return;
        // Only the cached group entity is renamed, in place. When the group is not found, the
        // conversation title and the tip are still updated.
        com.renvovan.rainbowchat.bean.GroupEntity2 ge = manager.getGroupsProvider().findGroupById(gid);
        if (ge != null)
            ge.setG_name(newGroupName);
        AlarmManager alarms = manager.getDataStore();
        if (alarms != null)
            alarms.updateAlarmTitleAt(AlarmManager.ALARM_TYPE_GROUP_CHAT, gid, newGroupName, true);
        // The new name is also passed as the group name, so the conversation preview created by
        // the tip shows it.
        addLocalGroupTip(context, gid, newGroupName, "你修改群名为“" + newGroupName + "”");
    }

    /**
     * 本方邀请成员（或新建群）成功后，在群聊中插入“你邀请了xx加入了群聊”的系统提示.
     */
    public static void addMembersInvitedMessage(Context context, java.util.ArrayList<com.renvovan.rainbowchat.http.logic.dto.GroupMemberEntity> members,
                                                String gid, String gname) {
        // joinMemberNames returns "" for a null or all-null list, which leaves nothing between the
        // two verbs of the tip.
        addLocalGroupTip(context, gid, gname, "你邀请了" + joinMemberNames(members) + "加入了群聊");
    }

    /**
     * 本方移除成员成功后，在群聊中插入“你将xx移出了群聊”的系统提示.
     */
    public static void addMembersRemovedMessage(Context context, java.util.ArrayList<com.renvovan.rainbowchat.http.logic.dto.GroupMemberEntity> members,
                                                String gid, String gname) {
        addLocalGroupTip(context, gid, gname, "你将" + joinMemberNames(members) + "移出了群聊");
    }

    /**
     * 本方转让群主成功后，在群聊中插入“你已将群主转让给xx”的系统提示.
     */
    public static void addOwnerTransferredMessage(Context context, String newOwnerName, String gid, String gname) {
        addLocalGroupTip(context, gid, gname, "你已将群主转让给“" + newOwnerName + "”");
    }

    /**
     * 本方通过分享（二维码/名片）加入群聊后，在群聊中插入一条加群提示.
     *
     * @param sharedByNickname 分享者昵称，null表示未知
     * @param memberCount      加入后的群人数（<=0 表示未知）
     */
    public static void addJoinGroupTipsMessage(Context context, String sharedByNickname, String gid, String gname, int memberCount) {
        // Example: a null nickname with memberCount 0 gives just "你加入了群聊". A nickname "A" with
        // memberCount 5 names "A" as the sharer and appends "，群内现有5人".
        String text = (StringUtils.isEmpty(sharedByNickname, true) ? "你加入了群聊" : "你通过“" + sharedByNickname + "”的分享加入了群聊")
                + (memberCount > 0 ? "，群内现有" + memberCount + "人" : "");
        addLocalGroupTip(context, gid, gname, text);
    }

    /** 本方操作产生的群提示：插入群聊并更新会话预览，不计未读、不提示音. */
    private static void addLocalGroupTip(Context context, String gid, String gname, String text) {
        ChatAppManager manager = AppContext.getChatAppManager();
        if (manager == null || gid == null)
            return;
        // The tip is stamped with the local clock, and the preview below is the raw text rather
        // than the output of parseMessageContentPreview.
        long time = System.currentTimeMillis();
        Message2 msg = MessageExt.createChatMsgEntity_INCOME_SYSTEAMINFO("0", text, time);
        GroupMessageStore store = manager.getGroupChatMessageCache();
        if (store != null)
            store.sendMessage(context, gid, msg);
        AlarmManager.createGroupAlarm(null, MsgType.TYPE_SYSTEM_INFO, gid, gname, text);
    }

    /** 成员显示名（群昵称优先）以顿号连接. */
    private static String joinMemberNames(java.util.List<com.renvovan.rainbowchat.http.logic.dto.GroupMemberEntity> members) {
        // Each name is wrapped in quotes, with the nickname and the in-group nickname resolved by
        // pickNicknameOrDefault. Null entries are skipped, so members A, null, B give “A”、“B”.
        StringBuilder sb = new StringBuilder();
        if (members != null) {
            for (com.renvovan.rainbowchat.http.logic.dto.GroupMemberEntity m : members) {
                if (m == null)
                    continue;
                // The separator is added only before the second and later names, so there is never
                // a leading or trailing one.
                if (sb.length() > 0)
                    sb.append("、");
                sb.append("“").append(app.alarm.GroupListManager.pickNicknameOrDefault(m.getNickname(), m.getNickname_ingroup())).append("”");
            }
        }
        return sb.toString();
    }

    /**
     * 保存一条（离线拉取到的）群聊消息：放入群聊消息存储（待写库的行收集在 execList 中，由调用方一次性执行），
     * updateLastRecord 为 true 时同时更新会话列表（内容、时间，未读数加一），并按设置播放提示音、发出通知.
     *
     * @param fp               消息指纹
     * @param time             发送时间，<=0 时取当前时间
     * @param updateLastRecord 是否用本条消息更新会话列表
     * @param execList         本批离线消息待执行的数据库操作
     * @param groupChatMsgs    本批已处理的群聊消息（用于指纹去重）
     */
    public static void saveGroupMessage(Context context, String fp, String gid, String gname, MsgBody4Group2 mb,
                                        long time, boolean playSound, boolean showNotification, boolean updateLastRecord,
                                        java.util.List<com.renvovan.rainbowchat.bean.OfflineMsgSqlBean> execList,
                                        java.util.List<com.renvovan.rainbowchat.room.entity.GroupChatMsg> groupChatMsgs) {
        ChatAppManager manager = AppContext.getChatAppManager();
        // Unlike addGroupMessage, a null body and a missing manager are both checked up front,
        // before the message is built.
        if (mb == null || manager == null)
            return;
        Message2 msg = MessageExt.prepareChatMessageData_incoming(mb.getF(), mb.getNickName(), mb.getM(),
                context, time, mb.getTy(), mb.getH());
        msg.setFingerPrintOfProtocal(fp);
        msg.setFingerPrintOfParent(mb.getParentFp());
        GroupMessageStore store = manager.getGroupChatMessageCache();
        if (store != null)
            store.sendMessageWithOffline(context, gid, msg, execList, groupChatMsgs);

        // With updateLastRecord false the message is only stored: there is no conversation update,
        // no sound and no notification.
        if (!updateLastRecord)
            return;
        String preview = MessageExt.parseMessageContentPreview(context, mb.getM(), mb.getTy());
        // Unlike addGroupMessage, this path does not exclude the world channel, and it calls
        // createGroupAlarm before checking the data store.
        AlarmManager.createGroupAlarm(null, mb.getTy(), gid, gname, preview);
        AlarmManager alarms = manager.getDataStore();
        if (alarms != null) {
            // The row time is overwritten only for a positive time, so with a time of 0 or less
            // the existing row time stays.
            if (time > 0)
                alarms.updateAlarmTime(AlarmManager.ALARM_TYPE_GROUP_CHAT, gid, preview, time, false);
            AlarmItem item = alarms.getAlarm(AlarmManager.ALARM_TYPE_GROUP_CHAT, gid);
            int unread = item == null ? 0 : StringUtils.toInt(item.getFlagNum(), 0);
            alarms.updateUnreadCount(AlarmManager.ALARM_TYPE_GROUP_CHAT, gid, unread + 1, true);
        }
        boolean tipEnabled = PreferenceStore.isGroupMessageTipEnabled(context, gid);
        if (playSound && tipEnabled)
            SoundPlayer.playMsgSound(context);
        if (showNotification && tipEnabled)
            NotificationUtils.showGroupNotification(context, gid);
    }

    /**
     * 本方发出的一条群聊消息（图片、语音、文件、短视频等，上传前先显示）：放入群聊消息列表并存库，
     * 返回这条消息，以便上传完成后更新它的状态.
     */
    public static com.renvovan.rainbowchat.logic.chat_root.model.Message saveMessage(Context context, String gid, Message2 msg) {
        // The same object passed in is returned, possibly with its parent fingerprint filled in by
        // addChatMessage; a null msg comes back as null.
        addChatMessage(context, gid, msg);
        return msg;
    }
}
