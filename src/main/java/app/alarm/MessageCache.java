/*
 * Keeps an in-memory, observable message list for each chat uid, filled lazily from the database
 * history through DBService, and a map of sent messages still waiting for an acknowledgement.
 * Sending goes through sendMessage, which writes the message to the database history on the
 * calling thread. It posts the list append and the pending-ack registration to BackgroundExecutor.
 * Lookups by fingerprint scan the cached list, and removals take a message out of the list first
 * and out of the database only when that worked. Database errors are logged and swallowed
 * throughout, so callers get empty results rather than exceptions. getOrLoadObservable,
 * removeMessageAt and the append in sendMessage synchronize on the cache instance.
 */
package app.alarm;

import app.AppContext;

import android.content.Context;

import app.chat.event.QosAckHandler;
import app.util.LogUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selsatec.android.ArrayListObservable;
import com.google.gson.Gson;
import com.renvovan.rainbowchat.bean.Message2;
import com.renvovan.rainbowchat.bean.OfflineMsgSqlBean;
import com.renvovan.rainbowchat.global.RedPakLog;
import com.renvovan.rainbowchat.global.RedPakLogCache;
import com.renvovan.rainbowchat.global.RedPakLogItem;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.chat_root.CMsgType;
import com.renvovan.rainbowchat.logic.chat_root.model.Message;
import com.renvovan.rainbowchat.logic.chat_root.model.RedPakMeta;
import com.renvovan.rainbowchat.room.entity.GroupChatMsg;
import com.renvovan.rainbowchat.room.service.DBService;
import com.renvovan.rainbowchat.utils.Tags;

import chatdb.FriendChatDbHelper;

import executor.BackgroundExecutor;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class MessageCache {
    private static final String LOG_TAG = "m";

    /**
     * Sets the day-header flag of currentMessage. With no message before it the flag is cleared,
     * and when its day differs from lastMessage's the flag is set. On the same day the flag keeps
     * whatever value it already had. A null currentMessage is ignored.
     */
    public static void updateShowTopTime(Message currentMessage, Message lastMessage) {
        if (currentMessage != null) {
            if (lastMessage != null) {
                if (!isSameDay(currentMessage.getDate(), lastMessage.getDate())) {
                    currentMessage.setShowTopTime(true);
                }
                return;
            }
            currentMessage.setShowTopTime(false);
        }
    }

    /**
     * Lets the Runnable in sendMessage log under the same tag as the cache.
     */
    static String getLogTag() {
        return LOG_TAG;
    }


    /**
     * Clears the stored head image URL of this user in the friend-chat data; a database failure is
     * only logged.
     */
    public static void clearUserHeadUrl(String user_uid) {
        try {
            DBService.INSTANCE.clearFChatUserHeadUrl(user_uid);
        } catch (Exception e) {
            LogUtils.logDebug(Tags.ROOM_DB.name(), e.getMessage());
        }
    }

    /**
     * Outcome of removeMessageAt. At most one neighbour is filled: previousMessage when the
     * removed item was last in the list, nextMessage otherwise. When deleted is false, the other
     * fields stay null or false.
     */
    public static class RemoveResult {
        private boolean deleted = false;
        private Message nextMessage;
        private Message previousMessage;
        private Message removedMessage;
        private boolean last = false;

        public Message getNextMessage() {
            return this.nextMessage;
        }

        public Message getRemovedMessage() {
            return this.removedMessage;
        }

        public Message getPreviousMessage() {
            return this.previousMessage;
        }

        public boolean isDeleted() {
            return this.deleted;
        }

        public boolean isLast() {
            return this.last;
        }


        /**
         * Returns void, unlike the other setters, so it has to come last in a chain, as
         * removeMessageAt places it.
         */
        public void setNextMessage(Message nextMessage) {
            this.nextMessage = nextMessage;
        }

        public RemoveResult setRemovedMessage(Message removedMessage) {
            this.removedMessage = removedMessage;
            return this;
        }

        public RemoveResult setDeleted(boolean deleted) {
            this.deleted = deleted;
            return this;
        }

        public RemoveResult setLast(boolean last) {
            this.last = last;
            return this;
        }

        public RemoveResult setPreviousMessage(Message previousMessage) {
            this.previousMessage = previousMessage;
            return this;
        }
    }

    /**
     * Pairs a cached message with its position in the chat's list at the time of the scan; the
     * index no longer holds once that list changes.
     */
    public static class IndexedMessage {
        private int index;
        private Message message;

        public int getIndex() {
            return this.index;
        }

        public Message getMessage() {
            return this.message;
        }

        public IndexedMessage(Message msg, int index) {
            this.index = -1;
            this.message = msg;
            this.index = index;
        }
    }
    /**
     * Loaded message list of each chat, keyed by chat uid. Entries are created by
     * getOrLoadObservable or reloadMessages and dropped only by removeChatCache.
     */
    protected ConcurrentHashMap<String, ArrayListObservable<Message2>> chatObservables = new ConcurrentHashMap();

    // Sent messages still waiting for an acknowledgement, keyed by fingerprint
    protected ConcurrentHashMap<String, Message> ghostMessages = new ConcurrentHashMap();

    // Acknowledgements that arrived before their message entered ghostMessages (the server may ack
    // before sendMessage's registration runs), by fingerprint
    public static final Set<String> ACKED_BEFORE_GHOST = ConcurrentHashMap.newKeySet();

    /**
     * Compares the calendar year and day of year of two millisecond timestamps in the device's
     * default time zone. So 23:59 on one day and 00:01 on the next have different DAY_OF_YEAR
     * values and give false. 31 December against 1 January fails on the year.
     */
    public static boolean isSameDay(long day1, long day2) {
        Date d1 = new Date(day1);
        Date d2 = new Date(day2);
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(d1);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(d2);
        boolean isSameYear = cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR);
        // Holds only when both year and day of year match, that is on the same calendar day.
        boolean isSameMonth = isSameYear && cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);
        return isSameMonth;
    }

    /**
     * Handles a fingerprint whose acknowledgement timed out by writing send state 0 for it in the
     * database; a null fingerprint does nothing.
     */
    public void onAckTimeout(Context context, String fingerPrint) {
        if (fingerPrint != null) {
            updateSendState(context, fingerPrint, 0);
            LogUtils.logError(LOG_TAG, "【QoS------------R2】fingerPrint=" + fingerPrint + "未收到应答且超时了，已从ghost中删除！" + this.ghostMessages.size());
        }
    }

    /**
     * Only the database row with this fingerprint changes; cached Message objects are not updated
     * here, and a failure is logged under the ROOM_DB tag.
     */
    public void updateSendState(Context context, String mFingerPrint, int sendState) {
        try {
            DBService.INSTANCE.updateFChatMsgSendState(mFingerPrint, sendState);
        } catch (Exception e) {
            LogUtils.logDebug(Tags.ROOM_DB.name(), e.getMessage());
        }
    }

    /**
     * Deletes the whole stored history of one chat for the logged-in user; dataContent is the chat
     * uid, as resetChat passes it. Without a logged-in user or with a null uid, nothing happens.
     */
    protected void deleteChatHistory(Context context, String dataContent) {
        RosterElementEntity loginInfo = AppContext.getInstance().getLocalUserInfo();
        if (loginInfo != null && dataContent != null)
            try {
                DBService.INSTANCE.deleteFChatHistory(loginInfo.getUser_uid(), dataContent);
            } catch (Exception e) {
                LogUtils.logDebug(Tags.ROOM_DB.name(), e.getMessage());
            }
    }

    /**
     * Deletes the one stored message whose fingerprint is dataContent, as removeMessage passes it,
     * under the same guards as deleteChatHistory.
     */
    protected void deleteChatHistoryWithFp(Context context, String dataContent) {
        RosterElementEntity loginInfo = AppContext.getInstance().getLocalUserInfo();
        if (loginInfo != null && dataContent != null) {
            try {
                DBService.INSTANCE.deleteFChatHistoryWithFp(loginInfo.getUser_uid(), dataContent);
            } catch (Exception e) {
                LogUtils.logDebug(Tags.ROOM_DB.name(), e.getMessage());
            }
        }
    }

    /**
     * Reads from the database the friend-chat messages after the one with fpForMessage. Without a
     * logged-in user, or when the query throws, the empty list made up front is returned.
     */
    public List<Message2> loadMessagesAfterFp(String friendUid, final String fpForMessage, final String friendNickName) {
        List<Message2> dataArray = new ArrayList<>();
        RosterElementEntity RosterElementEntity = AppContext.getInstance().getLocalUserInfo();
        if (null == RosterElementEntity) {
            return dataArray;
        }
        try {
            dataArray = DBService.INSTANCE.findFChatHisFpAfter(RosterElementEntity.getUser_uid(), friendUid, fpForMessage, friendNickName);
        } catch (Exception e) {
            LogUtils.logDebug(Tags.ROOM_DB.name(), e.getMessage());
        }
        return dataArray;
    }

    /**
     * Gives -1 when the fingerprint is null, the chat has no loaded list, or nothing matches.
     */
    public int indexOfFingerPrint(String chatUid, String fp) {
        IndexedMessage in = findMessageLocation(chatUid, fp);
        if (in != null) {
            return in.getIndex();
        }
        return -1;
    }

    public Message getMessageByFp(String chatUid, String fp) {
        IndexedMessage in = findMessageLocation(chatUid, fp);
        if (in != null) {
            return in.getMessage();
        }
        return null;
    }

    /**
     * Linear scan of the chat's cached list for the first item whose protocol fingerprint equals
     * fp. Cost grows with list size, and only loaded messages are found, never rows still only in
     * the database.
     */
    public IndexedMessage findMessageLocation(String chatUid, String fp) {
        if (fp != null) {
            ArrayListObservable<Message2> dataObservable = this.chatObservables.get(chatUid);
            if (dataObservable != null && dataObservable.getDataList().size() > 0) {
                for (int i = 0; i < dataObservable.getDataList().size(); i++) {
                    Message anItem = (Message) dataObservable.getDataList().get(i);
                    String fpp = anItem.getFingerPrintOfProtocal();
                    if (fpp != null && fp.equals(fpp)) {
                        return new IndexedMessage(anItem, i);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Looks up a stored message by fingerprint for the logged-in user. With no user, or when the
     * query throws, a new empty Message2 is returned instead of a database row.
     */
    public Message2 loadMessageFromDb(String chatUid, String fp) {
        Message2 dataObject = new Message2();
        RosterElementEntity RosterElementEntity = AppContext.getInstance().getLocalUserInfo();
        if (null == RosterElementEntity) {
            return dataObject;
        }
        try {
            dataObject = DBService.INSTANCE.getFChatMsgDbByFp(RosterElementEntity.getUser_uid(), fp);
        } catch (Exception e) {
            LogUtils.logDebug(Tags.ROOM_DB.name(), e.getMessage());
        }
        return dataObject;
    }

    /**
     * Runs once an acknowledgement arrives. Removing a fingerprint that is not in the map does
     * nothing and logs nothing.
     */
    public void removeGhostMessage(String fp) {
        if (fp != null && this.ghostMessages.remove(fp) != null) {
            LogUtils.logError(LOG_TAG, "【QoS------------R1】fingerPrint=" + fp + "已收到应答，已从ghost中删除！" + this.ghostMessages.size());
        }
    }

    /**
     * Hands out the live map; changes a caller makes to it affect this cache.
     */
    public ConcurrentHashMap<String, Message> getGhostMessages() {
        return this.ghostMessages;
    }

    /**
     * Gives the newest message of a loaded chat, or null when the chat has no list or its list is
     * empty. It never loads from the database.
     */
    public Message2 getLastMessage(String chatUid) {
        ArrayListObservable dataObservable = this.chatObservables.get(chatUid);
        if (dataObservable != null && dataObservable.getDataList() != null && !dataObservable.getDataList().isEmpty()) {
            return (Message2) dataObservable.get(dataObservable.getDataList().size() - 1);
        }
        return null;
    }

    /**
     * Returns the chat's list, loading history from the database when the list is missing or
     * empty. An existing but empty list also triggers the load, so a chat cleared by resetChat
     * without deleting its history gets its old rows back here. Each add notifies observers.
     */
    public synchronized ArrayListObservable<Message2> getOrLoadObservable(Context context, String chatUid) {
        ArrayListObservable dataObservable = this.chatObservables.get(chatUid);
        if (dataObservable == null) {
            dataObservable = new ArrayListObservable();
        }
        if (dataObservable.getDataList().isEmpty()) {
            // Passes "0" as lastLocalHisFp, the same starting point reloadMessages uses.
            ArrayList<Message2> dataList = queryLocalHistory(context, chatUid, "0");
            for (Message2 anItem : dataList) {
                dataObservable.add(anItem);
            }
            // Put only after filling, so a new list appears in the map already loaded; a brand-new
            // list is stored even when no rows were found.
            this.chatObservables.put(chatUid, dataObservable);
        }
        return dataObservable;
    }


    /**
     * Rebuilds the chat's list from the database in place, without notifying observers of the
     * clear or the adds. Reusing the existing ArrayListObservable keeps its observers attached.
     * Unlike getOrLoadObservable, it is not synchronized.
     */
    public ArrayListObservable<Message2> reloadMessages(Context context, String chatUid) {
        ArrayList<Message2> dataList = queryLocalHistory(context, chatUid, "0");
        ArrayListObservable<Message2> dataObservable = (ArrayListObservable) this.chatObservables.get(chatUid);
        if (dataObservable == null) {
            dataObservable = new ArrayListObservable();
        }
        dataObservable.clear(false);
        for (Message2 anItem : dataList) {
            dataObservable.add(anItem, false);
        }
        this.chatObservables.put(chatUid, dataObservable);
        return dataObservable;
    }

    /**
     * Reads further back in the stored history; the result is returned only and not added to the
     * cached list.
     */
    public ArrayList<Message2> loadHistoryMessages(Context context, String chatUid, String lastLocalHisFp) {
        return queryLocalHistory(context, chatUid, lastLocalHisFp);
    }

    /**
     * The loops treat the database list as reverse display order. The first loop sets each row's
     * day-header flag against the row after it, which is the message shown just before it. The
     * second loop reverses the rows into r. Example: rows [C, B, A] give A no header, B compared
     * with A, C compared with B, and r = [A, B, C]. With no user or on an exception, r comes back
     * empty.
     */
    protected ArrayList<Message2> queryLocalHistory(Context context, String chatUid, String lastLocalHisFp) {
        ArrayList<Message2> r = new ArrayList<>();
        RosterElementEntity loginInfo = AppContext.getInstance().getLocalUserInfo();
        if (null == loginInfo) {
            return r;
        }
        try {
            List<Message2> _resultHistory = DBService.INSTANCE.listFChatHistory(loginInfo.getUser_uid(), chatUid, lastLocalHisFp, false);
            if (_resultHistory != null && _resultHistory.size() > 0) {
                for (int index = _resultHistory.size() - 1; index >= 0; index--) {
                    Message previous = null;
                    if (index != _resultHistory.size() - 1) {
                        previous = (Message) _resultHistory.get(index + 1);
                    }
                    Message lastMessage = previous;
                    updateShowTopTime((Message) _resultHistory.get(index), lastMessage);
                }
                for (Message2 item : _resultHistory) {
                    r.add(0, item);
                }
                LogUtils.logInfo(LOG_TAG, "与uid:" + chatUid + "本地历史记录读取完成，读取的行数为：" + _resultHistory.size());
            } else {
                LogUtils.logInfo(LOG_TAG, "与uid:" + chatUid + "本地历史记录读取完成，但没有数据记录.");
            }
        } catch (Exception e) {
            LogUtils.logDebug(Tags.ROOM_DB.name(), e.getMessage());
        }
        return r;
    }

    /**
     * Sends every loaded chat list an update of type unknow with no data attached.
     */
    public void notifyAllObservers() {
        for (String uid : this.chatObservables.keySet()) {
            ArrayListObservable dataObservable = this.chatObservables.get(uid);
            if (dataObservable != null) {
                dataObservable.notifyUpdate(new ArrayListObservable.UpdateData(ArrayListObservable.UpdateTypeToObserver.unknow, null));
            }
        }
    }

    /**
     * Records an outgoing message. The history insert happens on the calling thread; the list
     * append, day-header flag and ghost registration happen in the posted task. Red packet claim
     * notices never reach the list or the history, but they are still registered as ghosts when
     * they carry a fingerprint.
     */
    public void sendMessage(Context context, String chatUid, final Message2 message) {
        MessageCache cache = this;
        // The list is loaded on the calling thread, but the add and the ghost registration run
        // later on the main thread (the chat list's adapter reads this list, so it changes only
        // there). So insertHistory and the ex1 assignment below may happen before the message
        // appears in the list, and the list may have loaded it from the database by then; its
        // acknowledgement may also have arrived already (ACKED_BEFORE_GHOST).
        final ArrayListObservable<Message2> chatObservable = cache.getOrLoadObservable(context, chatUid);
        BackgroundExecutor.post(new Runnable() {
            @Override
            public void run() {
                if (message.getMsgType() != CMsgType.TYPE_SYSTEM_INFO_RED_PAK_GET) {
                    if (chatObservable != null) {
                        Message lastMessage = null;
                        int size = chatObservable.getDataList().size();
                        if (size > 0) {
                            lastMessage = (Message) chatObservable.get(size - 1);
                        }
                        // The flag is computed against the list's last item just before the
                        // append, so it reflects the order at append time.
                        MessageCache.updateShowTopTime(message, lastMessage);
                        // Not again when the list already holds it: a later message's
                        // getOrLoadObservable may have loaded it from the database meanwhile
                        // (that load holds the cache's lock, so it can't come between check and add).
                        synchronized (cache) {
                            if (message.getFingerPrintOfProtocal() == null || cache.indexOfFingerPrint(chatUid, message.getFingerPrintOfProtocal()) < 0)
                                chatObservable.add(message);
                        }
                    }
                }
                if (message.getFingerPrintOfProtocal() != null) {
                    ghostMessages.put(message.getFingerPrintOfProtocal(), message);
                    LogUtils.logError(MessageCache.getLogTag(), "【QoS------------A0】fingerPrint=" + message.getFingerPrintOfProtocal() + "已发出，正在放入ghost列表中哦." + ghostMessages.size());
                    // An ack that came in early is replayed now that the message is a ghost. It is
                    // tried first as a one-to-one chat ack, and only when that returns false as a
                    // group ack.
                    if (ACKED_BEFORE_GHOST.remove(message.getFingerPrintOfProtocal())
                            && !QosAckHandler.ackChatMessage(context, message.getFingerPrintOfProtocal()))
                        QosAckHandler.ackGroupMessage(context, message.getFingerPrintOfProtocal());
                }
            }
        });

        // Red packet: keep its wallet id in ex1
        if (message.getMsgType() == CMsgType.TYPE_RED_PAK) {
            // The wallet id is read from the message's JSON body. This has to run before
            // insertHistory so the stored row carries ex1.
            message.setEx1(new Gson().fromJson(message.getText(), RedPakMeta.class).getWalletId());
        }

        // Red packet claim notice: only the claim log is updated, nothing is stored in the history
        if (message.getMsgType() == CMsgType.TYPE_SYSTEM_INFO_RED_PAK_GET) {
            // The text is a JSON object carrying the claimer's nickName and userId, the wallet id
            // under wid and a session id under t.
            JSONObject map = JSON.parseObject(message.getText());
            String nickNameOfGetRedPakUser = map.getString("nickName");
            String uidOfGetRedPakUser = map.getString("userId");
            String walletId = map.getString("wid");
            String sessionId = map.getString("t");
            // Loads any stored log for this wallet into the cache first, so the put below works on
            // that log instead of on nothing.
            if (RedPakLogCache.INSTANCE.get(walletId) == null) {
                try {
                    RedPakLog log = DBService.INSTANCE.getRedPakLog(walletId);
                    if (log != null) {
                        RedPakLogCache.INSTANCE.put(walletId, log);
                    }
                } catch (Exception e) {
                    LogUtils.logDebug(Tags.ROOM_DB.name(), e.getMessage());
                }
            }
            // put returns the wallet's log, which is then written back to the database.
            RedPakLog redPakLog = RedPakLogCache.INSTANCE.put(walletId, new RedPakLogItem(uidOfGetRedPakUser, nickNameOfGetRedPakUser));
            try {
                DBService.INSTANCE.updateRedPakLog(walletId, redPakLog);
            } catch (Exception e) {
                LogUtils.logDebug(Tags.ROOM_DB.name(), e.getMessage());
            }
            // A plain string event with the session id appended after a dollar sign.
            EventBus.getDefault().post("refresh_list_by_red_pak_get$" + sessionId);
            // Returning here skips insertHistory, so the claim notice is never stored as history.
            return;
        }
        cache.insertHistory(context, chatUid, message);
    }

    /**
     * Only stores the message as offline data through FriendChatDbHelper. It is not added to the
     * cached list and not registered as a ghost.
     */
    public void sendMessageWithOffline(Context context, String chatUid, final Message2 message, List<OfflineMsgSqlBean> mOfflineMsgInfo, List<GroupChatMsg> mGroupChatInfo) {
        saveOfflineMessage(context, chatUid, message, mOfflineMsgInfo);
    }


    /**
     * Dropping the list makes the next getOrLoadObservable build and load a new one from the
     * database.
     */
    public void removeChatCache(String chatUid) {
        if (this.chatObservables != null)
            this.chatObservables.remove(chatUid);
    }


    /**
     * A fingerprint not in the loaded list gives index -1, which removeMessageAt rejects, so the
     * database row is kept even with persistence true.
     */
    public RemoveResult removeMessage(Context context, String chatUid, String fingerprintOfMessageToDelete, boolean persistence) {
        int index = indexOfFingerPrint(chatUid, fingerprintOfMessageToDelete);
        RemoveResult result = removeMessageAt(chatUid, index);
        if (result.isDeleted()) {
            if (persistence) {
                deleteChatHistoryWithFp(context, fingerprintOfMessageToDelete);
            }
        } else {
            LogUtils.logError(LOG_TAG, "removeMessage时，removeResult.isDeletedSucess()?" + result.isDeleted() + ".");
        }
        return result;
    }

    /**
     * Synchronized with getOrLoadObservable, so the list can't be refilled mid-removal. Example:
     * in a list of 3, index 2 is last, so previousMessage is item 1 and next stays null; index 0
     * gives nextMessage item 1 and no previous. An index past the end falls through with deleted
     * false, as does a chat with no loaded list, whose failure inside the try is only logged.
     */
    public synchronized RemoveResult removeMessageAt(String chatUid, int index) {
        RemoveResult result = new RemoveResult();
        try {
            if (index >= 0) {
                ArrayListObservable<Message2> dataObservable = this.chatObservables.get(chatUid);
                int countBeforeDel = dataObservable.getDataList().size();
                if (countBeforeDel > 0 && index <= countBeforeDel - 1) {
                    boolean isLastMessage = index == countBeforeDel - 1;
                    Message2 previousMessage = null;
                    Message2 nextMessage = null;
                    if (isLastMessage) {
                        if (index - 1 >= 0) {
                            previousMessage = dataObservable.get(index - 1);
                        }
                    } else if (index + 1 <= countBeforeDel - 1) {
                        nextMessage = dataObservable.get(index + 1);
                    }

                    // Passing true makes the list notify its observers of the removal.
                    Message2 removedMessage = dataObservable.remove(index, true);
                    if (removedMessage != null) {
                        result.setDeleted(true)
                                .setRemovedMessage(removedMessage)
                                .setLast(isLastMessage)
                                .setPreviousMessage(previousMessage)
                                .setNextMessage(nextMessage)
                        ;
                    }
                    return result;
                }
            } else {
                LogUtils.logError(LOG_TAG, "removeMessage时，无效的index=" + index + "，无法完成删除操作！");
            }
        } catch (Exception e) {
            LogUtils.logError(LOG_TAG, e.getMessage());
        }

        return result;
    }


    /**
     * Empties the chat's cached list but leaves it in the map. With isPersistent false the
     * database keeps its rows, so the next getOrLoadObservable refills the list from them.
     */
    public void resetChat(Context context, String chatUid, boolean isPersistent, boolean isNotify) {
        ArrayListObservable<Message2> dataObservable = (ArrayListObservable) this.chatObservables.get(chatUid);
        if (dataObservable != null) {
            dataObservable.clear(isNotify);
        }
        if (isPersistent) {
            deleteChatHistory(context, chatUid);
        }
    }

    /**
     * dataContent is the chat uid. Nothing is written without a logged-in user, and a failed
     * insert is only logged.
     */
    protected void insertHistory(Context context, String dataContent, Message2 message) {
        RosterElementEntity loginInfo = AppContext.getInstance().getLocalUserInfo();
        if (null == loginInfo)
            return;
        try {
            DBService.INSTANCE.insertFChatHistory(loginInfo.getUser_uid(), dataContent, message);
        } catch (Exception e) {
            LogUtils.logDebug(Tags.ROOM_DB.name(), e.getMessage());
        }
    }


    /**
     * Without a logged-in user the message is dropped without any log.
     */
    protected void saveOfflineMessage(Context context, String uid, final Message2 message, List<OfflineMsgSqlBean> mOfflineMsgInfo) {
        RosterElementEntity loginInfo = AppContext.getInstance().getLocalUserInfo();
        if (null == loginInfo)
            return;
        FriendChatDbHelper.saveOfflineMessage(loginInfo.getUser_uid(), uid, message, mOfflineMsgInfo);
    }

}
