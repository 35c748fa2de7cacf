/*
 * Static handlers that turn server-pushed chat commands, each delivered as a string payload, into
 * local state changes and UI notices. Group commands parse the payload into a group message body
 * and resolve the target group, either as a freshly built world-channel entity or by lookup in the
 * groups provider. They then record the message in the group chat store and adjust the group list;
 * messages for unknown groups are only logged. Friend and presence handlers change roster entries
 * through the friends-list provider and post string events on the default EventBus. Call handlers
 * hand the sender uid to a caller-supplied Observer when there is one, else fall back to a system
 * notification or a log line, and gift messages start a gift-data load whose callback notifies the
 * gift and chat observers.
 */
package app.chat.event;

import app.AppContext;

import android.content.Context;
import android.text.TextUtils;

import app.chat.send.ChatMessageSender;
import app.chat.send.ChatMessageStore;

import com.selsatec.android.ArrayListObservable;
import com.renvovan.rainbowchat.ChatAppManager;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.bean.GroupEntity2;
import com.renvovan.rainbowchat.bean.GroupMemberEntity2;
import com.renvovan.rainbowchat.bean.MsgBody4Group2;
import com.renvovan.rainbowchat.bean.MsgBodyRoot2;
import com.renvovan.rainbowchat.bean.RosterElementEntity2;
import com.renvovan.rainbowchat.http.logic.dto.GroupEntity;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.im.dto.CMDBody4GroupNameChangedNotification;
import com.renvovan.rainbowchat.im.dto.MsgType;
import com.renvovan.rainbowchat.logic.chat_friend.gift.model.GiftInPackageMeta;
import com.renvovan.rainbowchat.logic.chat_friend.gift.model.GiftsMeta;
import com.renvovan.rainbowchat.logic.chat_root.CMsgType;
import com.renvovan.rainbowchat.logic.chat_root.model.ATMeta;
import com.renvovan.rainbowchat.logic.chat_root.model.CMessage;
import com.renvovan.rainbowchat.logic.chat_root.model.ReplyMeta;

import app.chat2.GuestMessageReceiver;
import app.chat2.TempChatMessageSender;

import app.util.AppLog;
import app.util.NotificationUtils;
import app.util.SharedPrefsUtils;
import app.util.SoundPlayer;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

import text.StringUtils;

import app.alarm.GroupListManager;

import executor.BackgroundExecutor;

import org.greenrobot.eventbus.EventBus;

import app.gift.ui.GiftDataManager;

import app.chat3.ChatMessageDispatcher;
import app.chat3.OutgoingMessageHelper;

import voice.CurrentUser;

/**
 * Has no instance state; handlers reach shared state through AppContext rather than through
 * fields, so every method can be called statically with just the context, payload and any
 * observers.
 */
public class ChatMessageEventProcessor {

    /**
     * Log tag used by most log calls here; a few calls pass their own literal tag instead.
     */
    private static final String TAG = "e";

    /**
     * Handles the group-dismissed command: the system notice goes into the group's chat first, and
     * only then is the group removed from the local group list, using the id read from the entity
     * found before removal.
     */
    public static void processGroupDismissed(Context context, String from, String dataObj) {
        ChatAppManager chatAppManager = AppContext.getChatAppManager();

        AppLog.logVerbose(
                "processMT48_OF_GROUP$SYSCMD_DISMISSED_FROM$SERVER",
                "!!!!!!收到服务端发过来的群聊聊天信息-48：" + dataObj);
        // The group id lives in the body's t field, read just below; world-chat ids skip the
        // provider lookup and get a newly built world-channel entity.
        MsgBody4Group2 mb = ChatMessageSender.parseGroupChatMsg(dataObj);
        AppLog.logVerbose(TAG, (null == mb ? null : mb.toString()));

        String gid = mb.getT();
        GroupEntity ge = null;
        if (GroupEntity.isWorldChat(gid)) {
            ge = GroupListManager.createWorldChannelEntity();
        } else {
            ge = chatAppManager.getGroupsProvider().findGroupById(gid);
        }
        // The notice is stored with no protocol fingerprint and a time of 0, unlike
        // handleGroupChatMessage, which forwards the fingerprint and the parsed sm time.
        if (ge != null) {
            // 将群系统通知显示到UI上
            ChatMessageStore.addGroupChatMessage(context, null,
                    ge.getG_id(),
                    ge.getG_name(),
                    mb, 0, true, true);

            // 再维护一下本地群列表
            chatAppManager.getGroupsProvider().removeGroup(ge.getG_id());
        } else {
            // A group that is neither world chat nor in the provider ends here: nothing is stored
            // and the group list is untouched.
            AppLog.logError(TAG, "来自userid=" + from + "的群聊系统MT48指令/通知虽收到，但目标群" + gid + "并不在我的群列表里，本条群消息将被忽略！！");
        }

    }

    /**
     * Same flow as processGroupDismissed for command 49: resolve the group, store the notice with
     * no fingerprint and time 0, then remove the group from the local list.
     */
    public static void processGroupMT49(Context context, String from, String dataObj) {
        ChatAppManager chatAppManager = AppContext.getChatAppManager();

        AppLog.logVerbose(
                "processMT49",
                "!!!!!!收到服务端发过来的群聊聊天信息-49：" + dataObj);
        MsgBody4Group2 mb = ChatMessageSender.parseGroupChatMsg(dataObj);
        AppLog.logVerbose(TAG, (null == mb ? null : mb.toString()));

        String gid = mb.getT();
        GroupEntity ge = null;
        if (GroupEntity.isWorldChat(gid)) {
            ge = GroupListManager.createWorldChannelEntity();
        } else {
            ge = chatAppManager.getGroupsProvider().findGroupById(gid);
        }
        if (ge != null) {
            //将群系统通知显示到UI上
            ChatMessageStore.addGroupChatMessage(context, null, ge.getG_id(),
                    ge.getG_name(), mb, 0, true, true);

            //再维护一下本地群列表
            AppContext.getChatAppManager().getGroupsProvider().removeGroup(
                    ge.getG_id());

        } else {
            AppLog.logError(TAG, "来自userid=" + from + "的群聊系统MT49指令/通知虽收到，但目标群" + gid + "并不在我的群列表里，本条群消息将被忽略！！");
        }


    }


    /**
     * Same resolve-and-store flow for command 50, but the group is kept and passed to updateGroup
     * instead of being removed.
     */
    public static void processGroupMT50(Context context, String from, String dataObj) {
        ChatAppManager chatAppManager = AppContext.getChatAppManager();

        AppLog.logVerbose(
                "processMT50",
                "!!!!!!收到服务端发过来的群聊聊天信息-50：" + dataObj);
        MsgBody4Group2 mb = ChatMessageSender.parseGroupChatMsg(dataObj);
        AppLog.logVerbose(TAG, (null == mb ? null : mb.toString()));

        String gid = mb.getT();
        GroupEntity ge = null;
        if (GroupEntity.isWorldChat(gid)) {
            ge = GroupListManager.createWorldChannelEntity();
        } else {
            ge = chatAppManager.getGroupsProvider().findGroupById(gid);
        }
        if (ge != null) {
            //将群系统通知显示到UI上
            ChatMessageStore.addGroupChatMessage(context, null, ge.getG_id(),
                    ge.getG_name(), mb, 0, true, true);

            // The entity handed to updateGroup is the one just found (or the new world-channel
            // entity); this method does not change any of its fields first.
            AppContext.getChatAppManager().getGroupsProvider().updateGroup(ge);


        } else {
            AppLog.logError(TAG, "来自userid=" + from + "的群聊系统MT50指令/通知虽收到，但目标群" + gid + "并不在我的群列表里，本条群消息将被忽略！！");
        }


    }

    /**
     * Unlike the MT48–MT50 handlers there is no world-chat branch, so only groups already in the
     * groups provider are renamed.
     */
    public static void processGroupNameChanged(Context context, String dataObj) {

        ChatAppManager chatAppManager = AppContext.getChatAppManager();

        CMDBody4GroupNameChangedNotification cmdBody = ChatMessageSender.parseGroupNameChangedCmd(dataObj);
        AppLog.logVerbose(TAG, (null == cmdBody ? null : cmdBody.toString()));

        String gid = cmdBody.getGid();
        GroupEntity ge = chatAppManager.getGroupsProvider().findGroupById(gid);
        // The new name is set on the in-memory entity only, and only when StringUtils reports it
        // non-empty; no provider update call follows. Because the notice below reads
        // ge.getG_name() after the rename, a change from "A" to "B" stores the notice under "B".
        if (ge != null) {
            // 修改本地群聊对象的群名称
            if (!StringUtils.isEmpty(cmdBody.getNnewGroupName(), true))
                ge.setG_name(cmdBody.getNnewGroupName());

            // 在聊天UI界面上显示本条群系统通知
            String notificationStr = cmdBody.getNotificationContent();
            // The notice text comes from the command itself, and it is stored with time 0 like the
            // other system notices.
            ChatMessageStore.addGroupSystemNotification(context, ge.getG_id(),
                    ge.getG_name(), notificationStr, 0,
                    true, true);


        } else {
            AppLog.logError(TAG, "来自gid="
                    + gid + "的群名被改通知，但ge==null，本条通知将被忽略！！");
        }
    }

    /**
     * Expects JSON such as {"userId":"u1","isOnline":1}. Only the value 1 marks the friend online;
     * 0, any other number or a missing field (optInt defaults to 0) marks them offline.
     */
    public static void updateFriendOnlineStatus(Context context, String dataContent) {
        try {
            JSONObject obj = new JSONObject(dataContent);
            String userId = obj.optString("userId");
            int isOnline = obj.optInt("isOnline");
            RosterElementEntity2 user = AppContext.getChatAppManager().getFriendsListProvider().getByUid(userId);
            // Users not in the friends list are ignored, and then neither EventBus event is
            // posted.
            if (user != null) {
                if (isOnline == 1) {
                    user.online();
                } else {
                    user.offline();
                }
                // The changed state is persisted before the two string events are posted, so
                // listeners that reload from the provider see the new flag.
                AppContext.getChatAppManager().getFriendsListProvider().persistEntry(user);
                EventBus.getDefault().post("refresh_friends_alarm_list");
                // 通知UI层对应的用户上线或下线
                EventBus.getDefault().post("updateOnlineNotice");
            }
        } catch (Exception e) {

        }
    }

    /**
     * Callback used by loadGiftsThenNotify when the package meta reported isHasLoaded as false; it
     * only relays the ident and package meta, the gift observer first and the chat observer
     * second.
     */
    private static void notifyGiftObservers(Observer observer, String giftIdent,
                                            GiftInPackageMeta giftInPackageMeta, Observer
                                                    chatObserver, Observable o, Object arg) {
        // Each observer gets its own Object[2] of {giftIdent, meta}, so one cannot alter the other's
        // array. The arg from the load task is not forwarded.
        if (observer != null) {
            Object[] tmp = new Object[2];
            tmp[0] = giftIdent;
            tmp[1] = giftInPackageMeta;
            observer.update(o, tmp);
        }

        if (chatObserver != null) {
            Object[] tmp = new Object[2];
            tmp[0] = giftIdent;
            tmp[1] = giftInPackageMeta;
            chatObserver.update(o, tmp);
        }
    }

    /**
     * Callback used by loadGiftsThenNotify when the package meta was already loaded. arg must be
     * the GiftsMeta the load task hands back, because it is cast directly. The gift matching
     * giftIdent is recorded in the package meta before either observer hears of it.
     */
    private static void notifyGiftReceived(String giftIdent, GiftInPackageMeta giftInPackageMeta,
                                           Observer observer, Observer chatObserver, Observable
                                                   o, Object arg) {
        GiftsMeta giftsMeta = (GiftsMeta) arg;
        giftInPackageMeta.receivedNewGift(giftsMeta.getGift(giftIdent));

        // Each observer gets its own {giftIdent, giftInPackageMeta} array, in the same order as
        // notifyGiftObservers.
        if (observer != null) {
            Object[] tmp = new Object[2];
            tmp[0] = giftIdent;
            tmp[1] = giftInPackageMeta;
            observer.update(o, tmp);
        }

        if (chatObserver != null) {
            Object[] tmp = new Object[2];
            tmp[0] = giftIdent;
            tmp[1] = giftInPackageMeta;
            chatObserver.update(o, tmp);
        }
    }

    /**
     * Any exception from the app manager is logged and turned into null, so callers such as
     * handleOneToOneMessage must check for null.
     */
    public static RosterElementEntity2 getCurrentRosterEntity() {
        try {
            return AppContext.getChatAppManager().getCurrentRosterElement();
        } catch (Exception e) {
            AppLog.logError(TAG, e.getMessage());
        }
        return null;
    }

    /**
     * Expects JSON with id, type and url. For "PERSON" the first roster entry whose uid equals id
     * gets the new avatar file name; for "GROUP" the first group whose id matches does. Any other
     * type changes nothing. Missing fields come back as "" from optString, and every exception is
     * swallowed.
     */
    public static void updateAvatarFileName(Context context, String dataContent) {
        try {
            JSONObject obj = new JSONObject(dataContent);

            String id = obj.optString("id");
            String type = obj.optString("type");
            String avatarUrl = obj.optString("url");

            // The change is made on the in-memory entries returned by the providers; nothing here
            // persists it.
            if ("PERSON".equals(type)) {
                ArrayListObservable<RosterElementEntity2>
                        mRoster = AppContext.getChatAppManager().getFriendsListProvider().getRoster(AppContext.getContext(),
                        false);
                if (mRoster != null && mRoster.getDataList().size() > 0) {
                    for (RosterElementEntity2 entity : mRoster.getDataList()) {
                        if (entity.getUser_uid().equals(id)) {
                            entity.setUserAvatarFileName(avatarUrl);
                            break;
                        }
                    }
                }
            } else if ("GROUP".equals(type)) {
                List<GroupEntity2> groupRoster =
                        AppContext.getChatAppManager().getGroupsProvider().getGroupList(null, false).getDataList();
                if (groupRoster != null && groupRoster.size() > 0) {
                    for (GroupEntity2 groupEntity : groupRoster) {
                        if (id.equals(groupEntity.getG_id())) {
                            groupEntity.setGroup_avatar_file_name(avatarUrl);
                            break;
                        }
                    }
                }
            }
            // Runs for every type, including unknown ones, so the cached bitmap keyed by the id is
            // dropped even when no entry was updated.
            MyApplication.removeCachedBitmap(id);
        } catch (Exception e) {
        }
    }

    /**
     * Only flips the in-memory flag of a known friend; unlike updateFriendOnlineStatus it neither
     * persists the entry nor posts EventBus events.
     */
    public static void setFriendOnline(Context context, String data) {
        String friendUuid = OutgoingMessageHelper.onUserOnline(data);
        RosterElementEntity2 u = AppContext.getChatAppManager().getFriendsListProvider().getByUid(friendUuid);
        if (u != null) {
            u.online();
        }
    }

    /**
     * Offline counterpart of setFriendOnline with the same limits: unknown uids are ignored and
     * nothing is persisted or posted.
     */
    public static void setFriendOffline(String data) {
        String friendUuid = OutgoingMessageHelper.onUserOffline(data);
        RosterElementEntity2 u = AppContext.getChatAppManager().getFriendsListProvider().getByUid(friendUuid);
        if (u != null) {
            u.offline();
        }
    }

    /**
     * Only messages from uids in the friends list are handled; others are logged and dropped. A
     * payload that parses to null is dropped without a log.
     */
    public static void handleOneToOneMessage(Context context, String friendUuid, String fingerPrintOfProtocal, String data,
                                             Observer giftReceivedObserver, Observer chatObserver) {
        RosterElementEntity2 u = AppContext.getChatAppManager().getFriendsListProvider().getByUid(friendUuid);
        if (u != null) {
            MsgBodyRoot2 mb = MsgBodyRoot2.parseFromSender(data);
            // Type 3 carries a gift. The message is dispatched first, then the gift data is
            // reloaded, with the message content (the gift ident) passed on.
            if (mb != null && mb.getTy() == MsgType.TYPE_GIFT_SEND) {
                // The gift ident is taken from the message content before dispatch, so the gift
                // load below works on the same value.
                String m = mb.getM();

                // The sm field is the send time as a decimal string, so "12345" becomes 12345L; an
                // empty or null sm gives 0.
                ChatMessageDispatcher.handleIncomingMessageFromSender(context, fingerPrintOfProtocal,
                        u, data, (!TextUtils.isEmpty(mb.getSm()) ? Long.parseLong(mb.getSm()) : 0), true, true);

                // 如果收到礼物，则加载礼物列表，刷新
                loadGiftsThenNotify(context, m,
                        giftReceivedObserver, chatObserver);
            } else {
                if (null != mb) {
                    // Same sm-to-long rule as the gift branch, computed once and used by the
                    // dispatch at the end of this branch.
                    long sendDate = !TextUtils.isEmpty(mb.getSm()) ? Long.parseLong(mb.getSm()) : 0;

                    if (mb.getTy() == CMsgType.TYPE_REPLY_MSG) {
                        // 回复类消息
                        String m = mb.getM();

                        // The reply marker is only written while a current roster element exists;
                        // without one the reply is still dispatched, just unmarked.
                        RosterElementEntity currentChat = getCurrentRosterEntity();

                        if (!TextUtils.isEmpty(m) && currentChat != null) {
                            ReplyMeta replyMeta = ReplyMeta.fromJSON(m);
                            if (replyMeta != null) {
                                String mid = replyMeta.getGid();
                                currentChat.getUser_uid();

                                if (!TextUtils.isEmpty(mid)) {
                                    // Writes under a prefixed key, so a reply whose meta gid is
                                    // "m9" stores "m9" under "friend_chat_remind_m9". The group
                                    // handler instead uses the bare gid as the key.
                                    SharedPrefsUtils.putStringPref(AppContext.getContext(), "friend_chat_remind_" +
                                            mid, mid);
                                }
                            }
                        }
                    }

                    // Every non-null, non-gift message reaches the dispatcher, whether or not it
                    // was a reply.
                    ChatMessageDispatcher.handleIncomingMessageFromSender(context, fingerPrintOfProtocal,
                            u, data, sendDate, true, true);
                }
            }
        } else {
            AppLog.logError(TAG, "来自userid="
                    + friendUuid + "的一对一聊天消息虽收到，但此此人不在好友列表中，本条消息处将被忽略！");
        }


    }

    /**
     * Both branches capture the same giftInPackageMeta instance, so the observers receive the
     * object the tasks worked on. A package that isHasLoaded reports as unloaded is loaded in
     * full; otherwise only the gifts meta is reloaded and the new gift is added to the package.
     */
    private static void loadGiftsThenNotify(Context context, String giftIdent, Observer observer, Observer chatObserver) {
        GiftInPackageMeta giftInPackageMeta = GiftDataManager.getInstance().getGiftInPackageMeta(false, context);
        if (!giftInPackageMeta.isHasLoaded()) {
            // 加载礼物列表，不显示进度条
            Observer observer1 = (o, arg) -> {
                notifyGiftObservers(observer, giftIdent, giftInPackageMeta, chatObserver, o, arg);
            };
            // The lambda passes the observer it receives and the task's arg on to
            // notifyGiftObservers, which ignores arg.
            new GiftDataManager.GiftInPackageLoadTask(context).execute(giftInPackageMeta, observer1);
        } else {
            // 重新加载礼物数据
            Observer observer1 = (o, arg) -> {
                notifyGiftReceived(giftIdent, giftInPackageMeta, observer, chatObserver, o, arg);
            };
            // The GiftsMeta from getGiftsMeta(false) is what the task loads; notifyGiftReceived
            // then expects that GiftsMeta as its arg.
            new GiftDataManager.GiftsMetaLoadTask(context).execute(GiftDataManager.getInstance().getGiftsMeta(false),
                    observer1);
        }
    }

    /**
     * The user is told through a notification first, then a request record is saved with status 1,
     * and finally the friend-request badge is incremented.
     */
    public static void processFriendRequest(Context context, String dataObj) {
        ChatAppManager chatAppManager = AppContext.getChatAppManager();
        RosterElementEntity2 friendRequestFrom = OutgoingMessageHelper.parseFriendRequest(dataObj);

        AppLog.logVerbose(TAG, "收到了来自" + friendRequestFrom.getNickname() + "("
                + friendRequestFrom.getUser_uid() + ")的加好友请求！！！");
        NotificationUtils.showFriendRequestNotification(context, friendRequestFrom);

        // 保存此好友请求记录
        long processTime = StringUtils.toLong(friendRequestFrom.getEx10());
        chatAppManager.getDataStore().addFriendRequestRecord(friendRequestFrom.getUser_uid(),
                friendRequestFrom.getNickname(), processTime, 1, true, true);

        chatAppManager.getFriendRequestBadge().increment(true);
    }

    /**
     * The new friend is persisted and then added to the in-memory list, before the online-notice
     * event fires, so listeners find the entry when they react.
     */
    public static void onFriendAdded(Context context, String dataObj) {
        ChatAppManager chatAppManager = AppContext.getChatAppManager();

        RosterElementEntity2 friendAdded = OutgoingMessageHelper.parseNewFriend(dataObj);
        String friendUid = friendAdded.getUser_uid();
        String friendNickName = friendAdded.getNickname();


        AppLog.logVerbose(TAG, "新好友" + friendAdded.getNickname() + "("
                + friendAdded.getUser_uid() + ")已成功添加在好友列表中，可以聊天了！");
        chatAppManager.getFriendsListProvider().persistEntry(friendAdded);
        chatAppManager.getFriendsListProvider().addEntry(friendAdded);

        // 通知UI层对应的用户上线或下线
        EventBus.getDefault().post("updateOnlineNotice");

        // 播放一个新好友提示音
        SoundPlayer.playNewFriendSound(context);

        //发送系统通知
        NotificationUtils.sendAddFriendSuccessNotification(context, friendNickName, friendUid);

        // 保存此好友请求成功记录
        chatAppManager.getDataStore().addFriendAcceptedRecord(context, friendUid,
                friendNickName,
                friendAdded.getHeadUrl());
    }

    /**
     * A rejection leaves the roster alone: it plays a prompt sound, shows a notification and saves
     * a rejection record, in that order.
     */
    public static void onFriendRejected(Context context, String dataObj) {
        ChatAppManager chatAppManager = AppContext.getChatAppManager();
        RosterElementEntity2 friendReject = OutgoingMessageHelper.parseFriendRejected(dataObj);
        String friendRejectedUid = friendReject.getUser_uid();
        String friendRejectedNickName = friendReject.getNickname();

        AppLog.logVerbose(TAG, friendRejectedNickName + "("
                + friendRejectedUid + ")拒绝了你的加好友请求哦！");
        // 播放一个提示音哦
        SoundPlayer.playPromptSound(context);
        // 发送一个系统通知
        NotificationUtils.sendAddFriendRejectNotification(context, friendReject);
        // 保存此好友请求被拒绝的记录
        chatAppManager.getDataStore().addFriendRejectedRecord(friendRejectedUid,
                friendRejectedNickName);

    }

    /**
     * With an active call session, the partner-left hint is shown before finish() is called on it.
     * Without a session the command is only logged, and the uid is used for nothing else.
     */
    public static void handleVideoChatEnd(Context context, String dataObj) {

        ChatAppManager appManager = AppContext.getChatAppManager();
        String uid = OutgoingMessageHelper.keepUid(dataObj);

        CurrentUser currentUser = appManager.getCurrentUser();
        if (currentUser != null) {
            currentUser.showHint(context.getString(R.string.partnet_exit_talk), true);
            currentUser.finish();

        } else {
            AppLog.logVerbose(TAG, "收到了来自" + uid + "的视频聊天：结束本次音视频聊天指令.");

        }

    }

    /**
     * Only an active call session is told to drop video; otherwise the command is just logged.
     */
    public static void switchVideoToAudio(Context context, String dataObj) {
        ChatAppManager appManager = AppContext.getChatAppManager();

        String from = OutgoingMessageHelper.keepUid(dataObj);

        CurrentUser currentUser = appManager.getCurrentUser();
        if (currentUser != null) {
            // 告知音视频界面哦（这样它就知道要切到纯音频模式了）
            currentUser.switchToAudioOnly(true);

        } else {
            AppLog.logVerbose(TAG, "收到了来自" + from + "的视频聊天：切换到纯音频聊天模式.");

        }

    }

    /**
     * Reverse of switchVideoToAudio: an active session switches back to video, and without one the
     * command is only logged.
     */
    public static void switchAudioToVideo(Context context, String dataObj) {

        ChatAppManager appManager = AppContext.getChatAppManager();
        String from = OutgoingMessageHelper.keepUid(dataObj);

        CurrentUser currentUser = appManager.getCurrentUser();
        if (currentUser != null) {
            // 告知音视频界面哦（这样它就知道要切回音视频聊天模式了）
            currentUser.switchToVideo(true);

        } else {
            AppLog.logVerbose(TAG, "收到了来自" + from + "的视频聊天：切换回音视频聊天模式.");

        }

    }

    /**
     * A given observer takes priority and receives the sender uid as arg with a null Observable.
     * Otherwise a notification is shown using the friend's nickname with remark, or "null(u7)" for
     * an unknown uid "u7".
     */
    public static void handleVideoCallRequest(Context context, String dataObj, Observer observer) {

        ChatAppManager appManager = AppContext.getChatAppManager();
        String fromUid = OutgoingMessageHelper.keepUid(dataObj);


        if (fromUid != null) {

            // 优先通知指定UI界面（如果指定界面有通知能力）
            if (observer != null) {
                observer.update(null, fromUid);
            } else {
                // 通知用户
                RosterElementEntity u = appManager.getFriendsListProvider().getByUid(fromUid);
                NotificationUtils.showAlertNotification(context, fromUid,
                        (u != null ? u.getNickNameWithRemark()
                                : "null(" + fromUid + ")"));
            }

        } else {
            AppLog.logError(TAG, "收到了好友的视频聊天请求，但传过来的UID="
                    + fromUid + ",这中间肯定出错了！");
        }

    }

    /**
     * The observer receives the sender uid; with no observer the cancel is only logged.
     */
    public static void handleVideoCallCancel(Context context, String dataObj, Observer observer) {
        String from = OutgoingMessageHelper.keepUid(dataObj);

        // 优先通知指定UI界面（如果指定界面有通知能力）
        if (observer != null) {
            // 通知视频聊天发起者（对方取消了视频请求）
            observer.update(null, from);
        } else {
            AppLog.logVerbose(TAG, "收到了来自"
                    + from + "的取消视频聊天请求，但videoCallOutObserver==null，无法通知上层界面!");
        }
    }

    /**
     * The observer receives the Integer 0 rather than the sender uid; the uid only appears in the
     * fallback log.
     */
    public static void handleVideoCallReject(Context context, String dataObj, Observer observer) {

        AppLog.logVerbose("ChatMessageEventProcessor", "NTMD:收到拒绝了！！！！！！！！！！！！！！");
        String from = OutgoingMessageHelper.keepUid(dataObj);

        // 优先通知指定UI界面（如果指定界面有通知能力）
        if (observer != null) {
            // 通知视频聊天发起者（对方拒绝了视频聊天请求）
            observer.update(null, 0);
        } else {
            AppLog.logVerbose(TAG, "收到了来自"
                    + from + "的同意视频聊天请求，但videoCallOutObserver==null，无法进入视频聊天!");
        }
    }

    /**
     * Delivery order is the realtime-voice observer, then the chat observer, then an offline
     * notification; only the first one present is used, and each observer gets the sender uid.
     */
    public static void handleRealtimeVoiceRequest(Context context, String dataObj, Observer realtimeVoiceObserver, Observer chatObserver) {

        ChatAppManager chatAppManager = AppContext.getChatAppManager();
        // 取得要呼叫的对方的UID
        String fromUid = OutgoingMessageHelper.keepUid(dataObj);


        if (fromUid != null) {

            // 优先通知指定UI界面（有的话）
            if (realtimeVoiceObserver != null) {
                realtimeVoiceObserver.update(null, fromUid);
            } else if (chatObserver != null) {
                chatObserver.update(null, fromUid);
            } else {

                // 通知用户
                RosterElementEntity u = chatAppManager.getFriendsListProvider().getByUid(fromUid);
                // Unknown senders are labelled "null(uid)", as in handleVideoCallRequest.
                NotificationUtils.showOfflineNotification(context, fromUid,
                        (u != null ? u.getNickNameWithRemark() : "null(" + fromUid
                                + ")"));
            }

        } else {
            AppLog.logError(TAG, "收到了好友的实时语音聊天请求，但传过来的UID="
                    + fromUid + ",这中间肯定出错了！");
        }

    }

    /**
     * Same pattern as handleVideoCallCancel: the observer gets the sender uid, and without an
     * observer the cancel is only logged.
     */
    public static void handleRealtimeVoiceCancel(Context context, String dataObj, Observer observer) {

        // 取发起方的UID（以显示到LOG上）
        String from = OutgoingMessageHelper.keepUid(dataObj);


        // 优先通知指定UI界面（如果指定界面有通知能力）
        if (observer != null) {
            observer.update(null, from);
        } else {
            AppLog.logVerbose(TAG, "收到了来自"
                    + from + "的取消实时语音聊天请求，但realTimeVoiceCallComeObserver==null，无法通知上层界面!");
        }

    }

    public static void handleRealtimeVoiceReject(Context context, String dataObj, Observer observer) {

        // 取发起方的UID
        String from = OutgoingMessageHelper.keepUid(dataObj);

        // 优先通知指定UI界面（如果指定界面有通知能力）
        if (observer != null) {
            // The observer receives 0, not the sender uid, as in handleVideoCallReject.
            observer.update(null, 0);
        } else {
            AppLog.logVerbose(TAG, "收到了来自"
                    + from + "的同意实时语音聊天请求，但realTimeVoiceCallOutObserver==null，无法进入实时语音聊天!");
        }

    }

    /**
     * Same steps as handleVideoChatEnd: show the partner-left hint and finish an active session,
     * or log when there is none.
     */
    public static void handleRealtimeVoiceEnd(Context context, String dataObj) {

        ChatAppManager appManager = AppContext.getChatAppManager();

        // 取得状态改变的对方的UID
        String from = OutgoingMessageHelper.keepUid(dataObj);

        // 收到了服务器发来的“结束实时语音聊天”指令
        CurrentUser currentUser = appManager.getCurrentUser();
        if (currentUser != null) {
            currentUser.showHint(context.getString(R.string.partnet_exit_talk), true);
            currentUser.finish();

        } else {
            AppLog.logVerbose(TAG, "收到了来自" + from + "的实时语音聊天：结束本次实时语音聊天指令.");

        }

    }

    /**
     * Guest messages bypass the friends-list check and always pass 0 as the time, unlike friend
     * and group messages, which parse sm. The payload is parsed once for the log and again for the
     * receiver.
     */
    public static void handleChatMessage(Context context, String fingerPrintOfProtocal, String dataObj) {

        AppLog.logVerbose(TAG, TempChatMessageSender.parseGuestMessage(dataObj).toString());
        GuestMessageReceiver.receiveGuestMessage(context,
                fingerPrintOfProtocal, TempChatMessageSender.parseGuestMessage(dataObj), 0,
                true, true);

    }

    /**
     * Resolves the group the same way as the system-command handlers. It marks @-mentions and
     * replies for the current roster element in shared preferences, then stores the message with
     * its fingerprint and sm time.
     */
    public static void handleGroupChatMessage(Context context, String fingerPrintOfProtocal, String dataContent) {

        ChatAppManager chatAppManager = AppContext.getChatAppManager();

        MsgBody4Group2 mb = ChatMessageSender.parseGroupChatMsg(dataContent);
        String gid = mb.getT();
        GroupEntity ge = null;
        if (GroupEntity.isWorldChat(gid)) {
            ge = GroupListManager.createWorldChannelEntity();
        } else {
            ge = chatAppManager.getGroupsProvider().findGroupById(gid);
        }
        if (ge != null) {
            RosterElementEntity currentChat = AppContext.getChatAppManager().getCurrentRosterElement();
            // currentUid stays "" when there is no current roster element, so the uid comparisons
            // below never throw.
            String currentUid = "";
            if (currentChat != null) {
                currentUid = currentChat.getUser_uid();
            }

            // The @ metadata is JSON in the message content. The first selected member whose uid
            // is "333333" or the current uid causes the meta gid to be stored under itself as key,
            // and the loop stops.
            if (mb.getTy() == CMsgType.TYPE_AT_MSG) {
                // @的消息
                String m = mb.getM();

                if (!TextUtils.isEmpty(m)) {
                    ATMeta atMeta = ATMeta.fromJSON(m);
                    if (atMeta != null) {
                        List<GroupMemberEntity2> contactMembers = atMeta.getSelect_obj();
                        if (contactMembers != null) {
                            for (GroupMemberEntity2 cm : contactMembers) {
                                if ("333333".equals(cm.getUser_uid()) || currentUid.equals(cm.getUser_uid())) {
                                    String mid = atMeta.getGid();
                                    SharedPrefsUtils.putStringPref(AppContext.getContext(), mid, mid);
                                    break;
                                }
                            }
                        }
                    }
                }
            } else if (mb.getTy() == CMsgType.TYPE_REPLY_MSG) {
                // 回复类消息
                String m = mb.getM();

                // A reply is marked only when the quoted message's sender uid is non-empty and
                // equals currentUid; like the @ case, the gid is stored under itself.
                if (!TextUtils.isEmpty(m)) {
                    ReplyMeta replyMeta = ReplyMeta.fromJSON(m);
                    if (replyMeta != null) {
                        CMessage from1 = replyMeta.getFrom();
                        String mid = replyMeta.getGid();
                        String uid = from1.getUid();

                        if (!TextUtils.isEmpty(uid) && uid.equals(currentUid)) {
                            SharedPrefsUtils.putStringPref(AppContext.getContext(), mid, mid);
                        }
                    }
                }
            }
            // Storage happens for every message of a known group, marked or not; sm "12345" gives
            // time 12345L and an empty sm gives 0.
            ChatMessageStore.addGroupChatMessage(context, fingerPrintOfProtocal,
                    ge.getG_id(), ge.getG_name(), mb,
                    !TextUtils.isEmpty(mb.getSm()) ? Long.parseLong(mb.getSm()) : 0, true, true);
        } else {
            // The log names the sender from the message body, not from an argument.
            AppLog.logError(TAG,
                    "来自userid="
                            + mb.getF() + "的群聊消息虽收到，但目标群" + gid + "并不在我的群列表里，本条群消息将被忽略！！");
        }

    }


    /**
     * A null parse result is logged with the raw payload and nothing else happens. Otherwise the
     * group is added to the local list before its notice is stored.
     */
    public static void handleGroupJoined(Context context, String dataObj) {

        ChatAppManager chatAppManager = AppContext.getChatAppManager();
        // 加群成功，服务端已通知过来呢

        final GroupEntity2 ge = ChatMessageSender.parseGroupInvitedCmd(dataObj);
        // The dataObj argument holds the command payload, which is parsed here as the group the user
        // was invited to.
        AppLog.logVerbose(TAG, (null == ge ? null : ge.toString()));
        if (ge != null) {
            // 将新群聊加入本地群列表
            chatAppManager.getGroupsProvider().addGroup(ge);

            // 发送一个系统通知
            BackgroundExecutor.execute(new Runnable() {
                // The notification is posted on the background executor, so it may appear after
                // the chat notice below has been stored.
                @Override
                public void run() {
                    NotificationUtils.sendGroupJoinedNotification(context, ge.getG_name(), ge.getG_id());
                }
            });

            // The inviter's nickname is quoted, so a nickname X yields the text "X" followed by
            // the invitation wording; the notice is stored with time 0.
            String notificationStr = ("\"" + ge.getInitveBeNickName() + "\"邀请您加入了群聊");

            // 在聊天UI界面上显示本条群系统通知哦
            ChatMessageStore.addGroupSystemNotification(context, ge.getG_id(),
                    ge.getG_name(), notificationStr,
                    0, true, true);

        } else {
            AppLog.logError(TAG,
                    "来自gid="
                            + dataObj
                            + "的加群成功后通知，但ge==null，本条通知将被忽略！！");
        }

    }


}
