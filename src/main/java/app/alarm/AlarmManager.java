package app.alarm;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import app.AppContext;
import app.util.AppLog;

import com.renvovan.rainbowchat.ChatAppManager;
import com.renvovan.rainbowchat.bean.OfflineMsgSqlBean;
import com.renvovan.rainbowchat.bean.RosterElementEntity2;
import com.renvovan.rainbowchat.im.dto.MsgType;
import com.renvovan.rainbowchat.logic.chat_root.CMsgType;
import com.renvovan.rainbowchat.logic.chat_root.model.MessageExt;
import com.renvovan.rainbowchat.room.DBExtKt;
import com.renvovan.rainbowchat.room.RoomDB;
import com.renvovan.rainbowchat.room.dao.AlarmHistoryDAO;
import com.renvovan.rainbowchat.room.entity.AlarmsHistory;
import com.selsatec.android.ArrayListObservable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import alarm.AlarmItem;
import alarmdata.GuestHelper;

/**
 * 首页会话列表（“提醒”）的数据管理者.
 * <p>
 * 在内存中维护会话列表（置顶的在前，其余按最近消息时间倒序）、各会话的未读数与置顶状态，
 * 并同步保存到 Room 的 alarms_history_new 表（按当前登录账号区分）。
 * 提醒类型：1 好友请求，4 好友聊天，8 陌生人（临时）聊天，9 群聊。
 */
public class AlarmManager {
    private static final String TAG = AlarmManager.class.getSimpleName();

    public static final int ALARM_TYPE_FRIEND_REQUEST = 1;
    public static final int ALARM_TYPE_FRIEND_CHAT = 4;
    public static final int ALARM_TYPE_GUEST_CHAT = 8;
    public static final int ALARM_TYPE_GROUP_CHAT = 9;

    /** 会话列表：置顶的在前，其余按时间倒序. */
    private final ArrayListObservable<AlarmItem> alarmList = new ArrayListObservable<>();

    /** 陌生人消息提醒辅助. */
    private final GuestHelper guestHelper = new GuestHelper();

    private final Application context;

    /** 本地数据是否已加载过. */
    private boolean loaded = false;

    public AlarmManager(Application context) {
        this.context = context;
    }

    /* ------------------------------------------------------------------ 取数据 */

    public ArrayListObservable<AlarmItem> getAlarmList() {
        return alarmList;
    }

    public GuestHelper getGuestHelper() {
        return guestHelper;
    }

    /**
     * 从本地数据库加载会话列表（每次登录只加载一次）.
     */
    public synchronized void loadDatasOnce() {
        if (loaded)
            return;
        String uid = localUid();
        AlarmHistoryDAO dao = dao();
        if (uid == null || dao == null)
            return;
        try {
            dao.removeAlarmRepeatMsg();
            List<AlarmItem> items = new ArrayList<>(DBExtKt.mapToAlarmDTOList(dao.listHistory(uid)));
            Collections.sort(items, ORDER);
            alarmList.putData(items, true);
            for (AlarmItem item : items) {
                if (item.getAlarmType() == ALARM_TYPE_GUEST_CHAT) {
                    guestHelper.onGuestAlarmChanged(item);
                    break;
                }
            }
            loaded = true;
        } catch (Exception e) {
            AppLog.logError(TAG, "加载本地会话列表失败：" + e.getMessage());
        }
    }

    /** 找到指定类型与id的会话，没有时返回null. */
    public synchronized AlarmItem getAlarm(int alarmType, String dataId) {
        int i = indexOf(alarmType, dataId);
        return i >= 0 ? alarmList.get(i) : null;
    }

    public synchronized boolean isAlwaysTop(int alarmType, String dataId) {
        AlarmItem item = getAlarm(alarmType, dataId);
        return item != null && item.getAlwaysTop();
    }

    /** 全部会话的未读数之和. */
    public synchronized int getTotalUnread() {
        int total = 0;
        for (AlarmItem item : alarmList.getDataList())
            total += unreadOf(item);
        return total;
    }

    /* ------------------------------------------------------------------ 修改 */

    /** 清空全部会话的未读数. */
    public synchronized void clearAllUnread(Context ctx, boolean notify) {
        for (AlarmItem item : alarmList.getDataList())
            item.setFlagNum("0");
        String uid = localUid();
        AlarmHistoryDAO dao = dao();
        if (uid != null && dao != null) {
            try {
                dao.clearAllUnread(uid);
            } catch (Exception e) {
                AppLog.logError(TAG, "清空未读数失败：" + e.getMessage());
            }
        }
        if (notify)
            alarmList.notifyUpdate(null);
    }

    /** 设置指定会话的未读数（进入聊天界面时清零）. */
    public synchronized void updateUnreadCount(int alarmType, String dataId, int count, boolean notify) {
        AlarmItem item = getAlarm(alarmType, dataId);
        if (item == null)
            return;
        item.setFlagNum(String.valueOf(Math.max(count, 0)));
        save(item);
        changed(item, notify);
    }

    /** 删除列表中指定位置的会话. */
    public synchronized void removeAlarm(Context ctx, int index, boolean notify) {
        AlarmItem removed = alarmList.remove(index, notify);
        if (removed != null)
            delete(removed);
    }

    /** 删除指定id的全部会话（如退群、解散群后）. */
    public synchronized void removeItem(String dataId) {
        List<AlarmItem> list = alarmList.getDataList();
        for (int i = list.size() - 1; i >= 0; i--) {
            AlarmItem item = list.get(i);
            if (item.getDataId() != null && item.getDataId().equals(dataId)) {
                alarmList.remove(i, true);
                delete(item);
            }
        }
    }

    /** 更新会话的标题与头像（如好友资料有变）. */
    public synchronized void updateAlarmSub(int alarmType, String dataId, String title, String avatarFileName, boolean notify) {
        AlarmItem item = getAlarm(alarmType, dataId);
        if (item == null)
            return;
        item.setTitle(title);
        item.setUserHeadUrl(avatarFileName);
        save(item);
        changed(item, notify);
    }

    /** 更新会话的标题（如好友备注修改后）. */
    public synchronized void updateAlarmTitleAt(int alarmType, String dataId, String title, boolean notify) {
        AlarmItem item = getAlarm(alarmType, dataId);
        if (item == null)
            return;
        item.setTitle(title);
        save(item);
        changed(item, notify);
    }

    /**
     * 更新会话的预览内容与时间（content为null表示清空预览，time小于0表示不改时间）.
     */
    public synchronized void updateAlarmTime(int alarmType, String dataId, String content, long time, boolean notify) {
        AlarmItem item = getAlarm(alarmType, dataId);
        if (item == null)
            return;
        item.setAlarmContent(content == null ? "" : content);
        if (time >= 0)
            item.setDate(time);
        save(item);
        resort(item, notify);
    }

    /**
     * 记录好友请求.
     *
     * @param accumulate true 表示在原未读数上累加，false 表示以 count 作为未读数
     */
    public synchronized void addFriendRequestRecord(String uid, String nickName, long time, int count, boolean notify, boolean accumulate) {
        AlarmItem item = findFirst(ALARM_TYPE_FRIEND_REQUEST);
        int unread = count;
        if (item != null) {
            if (accumulate)
                unread += unreadOf(item);
            // 好友请求只保留最新的一条
            alarmList.remove(alarmList.getDataList().indexOf(item), false);
            delete(item);
        }
        item = newItem(ALARM_TYPE_FRIEND_REQUEST, uid, nickName, "请求添加你为好友", time > 0 ? time : System.currentTimeMillis());
        item.setFlagNum(String.valueOf(Math.max(unread, 0)));
        insert(item, notify);
    }

    /** 保存离线好友请求中最新的一条（未读数为离线请求中的未读总数）. */
    public void saveLatestFriendRequest(String uid, String nickName, long time, int unreadCount, boolean notify, boolean accumulate) {
        addFriendRequestRecord(uid, nickName, time, unreadCount, notify, accumulate);
    }

    /** 记录“对方拒绝了你的加好友请求”. */
    public synchronized void addFriendRejectedRecord(String uid, String nickName) {
        AlarmItem item = findFirst(ALARM_TYPE_FRIEND_REQUEST);
        int unread = 1;
        if (item != null) {
            unread += unreadOf(item);
            alarmList.remove(alarmList.getDataList().indexOf(item), false);
            delete(item);
        }
        item = newItem(ALARM_TYPE_FRIEND_REQUEST, uid, nickName, "拒绝了你的加好友请求", System.currentTimeMillis());
        item.setFlagNum(String.valueOf(unread));
        insert(item, true);
    }

    /** 新好友添加成功：在会话列表中加入与该好友的会话. */
    public synchronized void addFriendAcceptedRecord(Context ctx, String uid, String nickName, String headUrl) {
        AlarmItem item = getAlarm(ALARM_TYPE_FRIEND_CHAT, uid);
        if (item == null) {
            item = newItem(ALARM_TYPE_FRIEND_CHAT, uid, nickName, "", 0);
            alarmList.add(item, false);
        }
        item.setTitle(nickName);
        item.setUserHeadUrl(headUrl);
        item.setAlarmContent("我们已经是好友了，现在开始聊天吧！");
        item.setDate(System.currentTimeMillis());
        item.setFlagNum(String.valueOf(unreadOf(item) + 1));
        save(item);
        resort(item, true);
    }

    /** 本方发出一条消息后更新（或新建）对应会话. */
    private synchronized void onMessageSent(int alarmType, String dataId, String title, int msgType, String content, String headUrl) {
        if (dataId == null)
            return;
        AlarmItem item = getAlarm(alarmType, dataId);
        if (item == null) {
            item = newItem(alarmType, dataId, title, "", 0);
            alarmList.add(item, false);
        }
        if (title != null)
            item.setTitle(title);
        if (headUrl != null)
            item.setUserHeadUrl(headUrl);
        item.setAlarmContent(previewOf(msgType, content));
        item.setDate(System.currentTimeMillis());
        save(item);
        resort(item, true);
    }

    /** 设置置顶（没有该会话时新建一个空会话）. */
    private synchronized void setTop(boolean top, int alarmType, String dataId, String title) {
        AlarmItem item = getAlarm(alarmType, dataId);
        if (item == null) {
            item = newItem(alarmType, dataId, title, "", System.currentTimeMillis());
            alarmList.add(item, false);
        }
        item.setAlwaysTop(top);
        save(item);
        resort(item, true);
    }

    /** 清除内存中该用户会话的头像（头像有更新时）. */
    private synchronized void clearHeadUrl(String uid) {
        for (AlarmItem item : alarmList.getDataList()) {
            if (uid.equals(item.getDataId()))
                item.setUserHeadUrl(null);
        }
    }

    /* ------------------------------------------------------------------ 静态入口 */

    /** 本方给好友发出消息后更新会话列表. */
    public static void createFriendAlarm(Activity activity, int msgType, String friendUid, String displayName, String content, String headUrl) {
        AlarmManager m = current();
        if (m != null)
            m.onMessageSent(ALARM_TYPE_FRIEND_CHAT, friendUid, displayName, msgType, content, headUrl);
    }

    /** 本方在群中发出消息后更新会话列表. */
    public static void createGroupAlarm(Activity activity, int msgType, String gid, String gName, String content) {
        AlarmManager m = current();
        if (m != null)
            m.onMessageSent(ALARM_TYPE_GROUP_CHAT, gid, gName, msgType, content, null);
    }

    /** 本方给陌生人发出临时聊天消息后更新会话列表. */
    public static void createStrangeAlarm(Activity activity, int msgType, String uid, String nickName, String content) {
        AlarmManager m = current();
        if (m != null)
            m.onMessageSent(ALARM_TYPE_GUEST_CHAT, uid, nickName, msgType, content, null);
    }

    /** 置顶或取消置顶一个会话. */
    public static void setAlwaysTop(Context ctx, boolean top, int alarmType, String dataId, String title) {
        AlarmManager m = current();
        if (m != null)
            m.setTop(top, alarmType, dataId, title);
    }

    /**
     * 清空一个会话的聊天记录（内存中的消息列表，persist 为 true 时连同本地数据库）.
     *
     * @param chatType 9 为群聊，其它为单聊
     */
    public static void notifyAlarm(Context ctx, int chatType, String dataId, boolean persist, boolean notify) {
        ChatAppManager cam = AppContext.getChatAppManager();
        if (cam == null)
            return;
        MessageCache cache = (chatType == ALARM_TYPE_GROUP_CHAT) ? cam.getGroupChatMessageCache() : cam.getChatMessageCache();
        if (cache != null)
            cache.resetChat(ctx, dataId, persist, notify);
    }

    /** 清除该用户在会话列表中的头像缓存（内存与数据库）. */
    public static void clearUserHeadUrls(String uid) {
        AlarmManager m = current();
        if (m != null)
            m.clearHeadUrl(uid);
        AlarmHistoryDAO dao = dao();
        if (dao != null) {
            try {
                dao.clearUserHeadUrl(uid);
            } catch (Exception e) {
                AppLog.logError(TAG, "清除会话头像失败：" + e.getMessage());
            }
        }
    }

    /* ------------------------------------------------------------------ 内部 */

    /** 置顶的在前，其余按时间倒序. */
    private static final Comparator<AlarmItem> ORDER = (a, b) -> {
        if (a.getAlwaysTop() != b.getAlwaysTop())
            return a.getAlwaysTop() ? -1 : 1;
        return Long.compare(b.getDate(), a.getDate());
    };

    private static AlarmManager current() {
        ChatAppManager cam = AppContext.getChatAppManager();
        return cam == null ? null : cam.getDataStore();
    }

    private int indexOf(int alarmType, String dataId) {
        if (dataId == null)
            return -1;
        List<AlarmItem> list = alarmList.getDataList();
        for (int i = 0; i < list.size(); i++) {
            AlarmItem item = list.get(i);
            if (item.getAlarmType() == alarmType && dataId.equals(item.getDataId()))
                return i;
        }
        return -1;
    }

    private AlarmItem findFirst(int alarmType) {
        for (AlarmItem item : alarmList.getDataList()) {
            if (item.getAlarmType() == alarmType)
                return item;
        }
        return null;
    }

    private static AlarmItem newItem(int alarmType, String dataId, String title, String content, long date) {
        AlarmItem item = new AlarmItem();
        item.setAlarmType(alarmType);
        item.setDataId(dataId);
        item.setTitle(title);
        item.setAlarmContent(content);
        item.setDate(date);
        item.setFlagNum("0");
        return item;
    }

    private static int unreadOf(AlarmItem item) {
        try {
            return item.getFlagNum() == null ? 0 : Integer.parseInt(item.getFlagNum().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** 消息在会话列表中的预览文字. */
    private static String previewOf(int msgType, String content) {
        switch (msgType) {
            case MsgType.TYPE_IMAGE: return "[图片]";
            case MsgType.TYPE_VOICE: return "[语音]";
            case MsgType.TYPE_FILE: return "[文件]";
            case MsgType.TYPE_SHORTVIDEO: return "[短视频]";
            case MsgType.TYPE_CONTACT: return "[名片]";
            case MsgType.TYPE_LOCATION: return "[位置]";
            case CMsgType.TYPE_APPLET: return "[小程序]";
            case CMsgType.TYPE_RED_PAK: return "[红包]";
            case MsgType.TYPE_REVOKE: return "[消息已撤回]";
            default: return content == null ? "" : content;
        }
    }

    private void insert(AlarmItem item, boolean notify) {
        alarmList.add(item, false);
        save(item);
        resort(item, notify);
    }

    /** 重新排序并通知. */
    private void resort(AlarmItem item, boolean notify) {
        Collections.sort(alarmList.getDataList(), ORDER);
        changed(item, notify);
    }

    private void changed(AlarmItem item, boolean notify) {
        if (notify)
            alarmList.notifyUpdate(null);
        if (item.getAlarmType() == ALARM_TYPE_GUEST_CHAT)
            guestHelper.onGuestAlarmChanged(item);
    }

    /** 新增或覆盖保存（dataId 唯一索引，REPLACE）. */
    private void save(AlarmItem item) {
        String uid = localUid();
        AlarmHistoryDAO dao = dao();
        if (uid == null || dao == null)
            return;
        try {
            AlarmsHistory entity = DBExtKt.mapToAlarmDO(item, uid);
            entity.setUpdateTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            dao.insert(entity);
        } catch (Exception e) {
            AppLog.logError(TAG, "保存会话失败：" + e.getMessage());
        }
    }

    private void delete(AlarmItem item) {
        String uid = localUid();
        AlarmHistoryDAO dao = dao();
        if (uid == null || dao == null || item.getDataId() == null)
            return;
        try {
            dao.deleteHistory(String.valueOf(item.getAlarmType()), item.getDataId(), uid);
        } catch (Exception e) {
            AppLog.logError(TAG, "删除会话失败：" + e.getMessage());
        }
    }

    private static String localUid() {
        AppContext ac = AppContext.getInstance();
        RosterElementEntity2 u = ac == null ? null : ac.getLocalUserInfo();
        return u == null ? null : u.getUser_uid();
    }

    /** 本地会话表的DAO（数据库由 MyApplication 启动时打开）；不可用时返回null（只用内存数据）. */
    private static AlarmHistoryDAO dao() {
        try {
            return RoomDB.INSTANCE.alarmHistoryDAO();
        } catch (Exception e) {
            AppLog.logError(TAG, "本地数据库不可用：" + e.getMessage());
            return null;
        }
    }

    /* ------------------------------------------------------------------ 好友请求提醒（sns_friend） */

    /** 调整提醒的未读数（dataId 为 null 时取该类型的第一条，如好友请求），delta 可为负，最小为0. */
    public synchronized void updateSnsFriendRequestCount(int alarmType, String dataId, int delta) {
        AlarmItem item = dataId == null ? findFirst(alarmType) : getAlarm(alarmType, dataId);
        if (item == null)
            return;
        item.setFlagNum(String.valueOf(Math.max(unreadOf(item) + delta, 0)));
        save(item);
        changed(item, true);
    }

    /** 删除会话列表中的全部好友请求提醒（内存与数据库）. */
    public synchronized void removeAllSnsFriendRequests() {
        List<AlarmItem> list = alarmList.getDataList();
        for (int i = list.size() - 1; i >= 0; i--) {
            AlarmItem item = list.get(i);
            if (item.getAlarmType() == ALARM_TYPE_FRIEND_REQUEST) {
                alarmList.remove(i, true);
                delete(item);
            }
        }
    }

    /* ------------------------------------------------------------------ 收到单聊消息（ChatMessageDispatcher） */

    /**
     * 收到好友的一条消息后更新（或新建）与该好友的会话.
     *
     * @param newMsgFlag 1 表示新消息（未读数加一），0 表示正在与其聊天（未读数不变），-1 表示撤回指令
     */
    public synchronized void addOrUpdate(Context ctx, String friendUid, String title, String preview, int newMsgFlag, String headImgFileName) {
        AlarmItem item = incoming(friendUid, title, preview, newMsgFlag, headImgFileName);
        if (item == null)
            return;
        save(item);
        resort(item, true);
    }

    /**
     * 离线消息同步时更新（或新建）与该好友的会话：内存中立即更新，数据库写入语句加入 sqlList，
     * 由拉取完成后统一执行（sqlList 为 null 时直接写库）.
     */
    public synchronized void addOrUpdateOffline(Context ctx, String friendUid, String title, String preview, int newMsgFlag, String headImgFileName, List<OfflineMsgSqlBean> sqlList) {
        AlarmItem item = incoming(friendUid, title, preview, newMsgFlag, headImgFileName);
        if (item == null)
            return;
        String uid = localUid();
        if (sqlList == null || uid == null)
            save(item);
        else {
            AlarmsHistory e = DBExtKt.mapToAlarmDO(item, uid);
            OfflineMsgSqlBean bean = new OfflineMsgSqlBean();
            bean.sql = "INSERT OR REPLACE INTO alarms_history_new (date,extra_string1,alarmType,user_head_url,dataId,"
                    + "flag_num,alarm_content,_acount_uid,is_always_top,_update_time,title) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
            bean.bindArgs = new Object[]{e.getDate(), e.getExtraString1(), e.getAlarmType(), e.getUserHeadUrl(), e.getDataId(),
                    e.getFlagNum(), e.getAlarmContent(), e.getAccountUid(), e.isAlwaysTop(),
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), e.getTitle()};
            sqlList.add(bean);
        }
        resort(item, true);
    }

    /**
     * 好友撤回了一条消息：被撤回的是最后一条消息时，会话预览改为撤回提示；否则会话不变.
     */
    public synchronized void updateForRevoke(Context ctx, String friendUid, String title, String preview, int newMsgFlag, String headImgFileName, boolean revokedIsLast) {
        if (!revokedIsLast)
            return;
        addOrUpdate(ctx, friendUid, title, preview, newMsgFlag, headImgFileName);
    }

    /**
     * 收到陌生人（临时聊天）的一条消息或撤回指令后更新（或新建）与其的会话（GuestMessageReceiver）.
     *
     * @param newMsgFlag 1 表示新消息（未读数加一），0 表示正在与其聊天，-1 表示撤回指令
     */
    public synchronized void notifyMessageReceived(Context ctx, int msgType, String uid, String nickName, String content, long time, int newMsgFlag) {
        String preview = MessageExt.parseMessageContentPreview(ctx, content, msgType);
        AlarmItem item = incoming(ALARM_TYPE_GUEST_CHAT, uid, nickName, preview, newMsgFlag, null);
        if (item == null)
            return;
        if (time > 0)
            item.setDate(time);
        save(item);
        resort(item, true);
    }

    /** @return 与该好友的聊天会话的未读数（没有该会话时为0） */
    public synchronized int getUnreadCount(String friendUid) {
        AlarmItem item = getAlarm(ALARM_TYPE_FRIEND_CHAT, friendUid);
        return item == null ? 0 : unreadOf(item);
    }

    private AlarmItem incoming(String friendUid, String title, String preview, int newMsgFlag, String headImgFileName) {
        return incoming(ALARM_TYPE_FRIEND_CHAT, friendUid, title, preview, newMsgFlag, headImgFileName);
    }

    /** 收到消息：在内存中更新（或新建）会话的标题、头像、预览、时间与未读数. */
    private AlarmItem incoming(int alarmType, String friendUid, String title, String preview, int newMsgFlag, String headImgFileName) {
        if (friendUid == null)
            return null;
        // 先载入本地的会话：之后的载入会以库中内容替换内存列表，离线同步尚未写库的会话就丢了
        loadDatasOnce();
        AlarmItem item = getAlarm(alarmType, friendUid);
        if (item == null) {
            item = newItem(alarmType, friendUid, title, "", 0);
            alarmList.add(item, false);
        }
        if (title != null)
            item.setTitle(title);
        if (headImgFileName != null)
            item.setUserHeadUrl(headImgFileName);
        item.setAlarmContent(preview == null ? "" : preview);
        item.setDate(System.currentTimeMillis());
        if (newMsgFlag > 0)
            item.setFlagNum(String.valueOf(unreadOf(item) + newMsgFlag));
        return item;
    }
}
