package app.chat.send;

import android.content.Context;

import com.renvovan.rainbowchat.ChatAppManager;
import com.renvovan.rainbowchat.bean.Message2;
import com.renvovan.rainbowchat.bean.MsgBody4Group2;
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
        GroupMessageStore store = manager == null ? null : manager.getContentCache();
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
        if (mb == null)
            return;
        Message2 msg = MessageExt.prepareChatMessageData_incoming(mb.getF(), mb.getNickName(), mb.getM(),
                context, time, mb.getTy(), mb.getH());
        msg.setFingerPrintOfProtocal(fp);
        addGroupMessage(context, gid, gname, msg, mb.getTy(), mb.getM(), playSound, showNotification);
    }

    /**
     * 收到一条群系统通知（如群名被修改），以系统消息的形式显示在群聊中.
     */
    public static void addGroupSystemNotification(Context context, String gid, String gname, String text,
                                                  long time, boolean playSound, boolean showNotification) {
        Message2 msg = MessageExt.createChatMsgEntity_INCOME_SYSTEAMINFO("0", text, time);
        addGroupMessage(context, gid, gname, msg, 90, text, playSound, showNotification);
    }

    private static void addGroupMessage(Context context, String gid, String gname, Message2 msg, int msgType,
                                        String content, boolean playSound, boolean showNotification) {
        ChatAppManager manager = AppContext.getChatAppManager();
        if (manager == null)
            return;
        GroupMessageStore store = manager.getContentCache();
        if (store != null)
            store.sendMessage(context, gid, msg);

        // 更新会话列表：内容与时间，未读数加一
        String preview = MessageExt.parseMessageContentPreview(context, content, msgType);
        AlarmManager.createGroupAlarm(null, msgType, gid, gname, preview);
        AlarmManager alarms = manager.getDataStore();
        if (alarms != null) {
            AlarmItem item = alarms.getAlarm(AlarmManager.ALARM_TYPE_GROUP_CHAT, gid);
            int unread = item == null ? 0 : StringUtils.toInt(item.getFlagNum(), 0);
            alarms.updateUnreadCount(AlarmManager.ALARM_TYPE_GROUP_CHAT, gid, unread + 1, true);
        }

        boolean tipEnabled = PreferenceStore.isGroupMessageTipEnabled(context, gid);
        if (playSound && tipEnabled)
            SoundPlayer.playMsgSound(context);
        if (showNotification && tipEnabled)
            NotificationUtils.showGroupNotification(context, gid);
        AppLog.logVerbose(TAG, "群" + gid + "收到新消息：" + preview);
    }

    /**
     * 本方发出的一条群聊消息（图片、语音、文件、短视频等，上传前先显示）：放入群聊消息列表并存库，
     * 返回这条消息，以便上传完成后更新它的状态.
     */
    public static com.renvovan.rainbowchat.logic.chat_root.model.Message saveMessage(Context context, String gid, Message2 msg) {
        addChatMessage(context, gid, msg);
        return msg;
    }
}
