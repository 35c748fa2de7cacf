/*
 * Runs the one-to-one chat screen with a single friend. It loads the conversation from the local
 * message cache into an observable list, shows it through an inner list adapter, and pages older
 * and newer rows in as the user scrolls. Text, replies, images, voice, files, red packets and
 * emoji are sent through OutgoingMessageHelper and related helpers. Incoming changes arrive
 * through observers on the cached list, roster live-status notifications, EventBus events and a
 * remark broadcast. A strip of pinned messages is fetched from the server under a key built from
 * both uids, filtered against the local database, and cycled on tap. Observers and the current
 * chatting id are registered in onResume and cleared again in onPause and onDestroy.
 */
package com.renvovan.rainbowchat.logic.chat_friend;

import app.AppContext;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.selsatec.android.ArrayListObservable;
import com.selsatec.android.InputUtils;
import com.selsatec.android.ObserverAdapter;
import com.selsatec.android.widget.ProgressAsyncTask;
import com.selsatec.android.widget.WebviewFloatMenuLayout;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.android.widget.alert.dialog.AlertDialogBuilder;
import com.selsatec.framework.dto.DataFromServer;
import com.google.gson.Gson;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.utils.ToastUtils;
import com.renvovan.rainbowchat.ChatAppManager;
import com.renvovan.rainbowchat.GlobalConstants;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.bean.FaceEmojiBean;
import com.renvovan.rainbowchat.bean.GroupMemberEntity2;
import com.renvovan.rainbowchat.bean.Message2;
import com.renvovan.rainbowchat.bean.RosterElementEntity2;
import com.renvovan.rainbowchat.bean.TopMsgBean;
import com.renvovan.rainbowchat.global.ChatHisLogCache;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.im.dto.MsgType;
import com.renvovan.rainbowchat.logic.chat_friend.vv.RealTimeCallOutDialog;
import com.renvovan.rainbowchat.logic.chat_root.AbstractChattingActivity;
import com.renvovan.rainbowchat.logic.chat_root.AbstractChattingListAdapter;
import com.renvovan.rainbowchat.logic.chat_root.CMsgType;
import com.renvovan.rainbowchat.logic.chat_root.ReRedPakActivity;
import com.renvovan.rainbowchat.logic.chat_root.model.RedPakMeta;
import com.renvovan.rainbowchat.logic.chat_root.SendMultiImgActivity;
import com.renvovan.rainbowchat.logic.chat_root.UserChooseActivity;
import com.renvovan.rainbowchat.logic.chat_root.face.EmojiUtil;
import com.renvovan.rainbowchat.logic.chat_root.face.FaceBoardView;
import com.renvovan.rainbowchat.logic.chat_root.impl.UnreadMessageBallonWrapper;
import com.renvovan.rainbowchat.logic.chat_root.model.ATMeta;
import com.renvovan.rainbowchat.logic.chat_root.model.CMessage;
import com.renvovan.rainbowchat.logic.chat_root.model.Message;
import com.renvovan.rainbowchat.logic.chat_root.model.ReplyMeta;
import com.renvovan.rainbowchat.logic.chat_root.sendfile.SendFileHelper;
import com.renvovan.rainbowchat.logic.chat_root.sendimg.PreviewAndSendActivity;
import com.renvovan.rainbowchat.logic.chat_root.sendimg.SendImageWrapper;
import com.renvovan.rainbowchat.logic.chat_root.sendvoice.SendVoiceDialog;
import com.renvovan.rainbowchat.network.http.RainbowHttpApi;
import com.renvovan.rainbowchat.room.service.DBService;
import com.renvovan.rainbowchat.widgt.SendChatVoicePopupNew;

import permission.PermissionHelper;

import app.util.AppLog;
import app.util.AppletListHolder;
import app.util.BroadcastHelper;
import app.util.DeviceInfo;
import app.util.IntentFactory;
import app.util.PreferenceStore;
import app.chat.event.ChatDataReceiver;
import app.alarm.AlarmManager;
import app.alarm.MessageCache;
import app.alarm.RosterProvider;
import app.gift.ui.GiftPopupWindow;
import app.chat3.GiftReceivedHandler;
import app.chat3.MessageResendHelper;
import app.chat3.OutgoingMessageHelper;
import app.chat3.UserStatusHandler;
import app.chat3.VoiceCallRequestObserver;
import voice.VoiceCallCallback;
import voice.VoiceCallController;

import moreui.MoreUIWrapper;

import settings.AppSettings;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import net.x52im.mobileimsdk.server.protocal.Protocal;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ClickableViewAccessibility")
public class FriendChattingActivity extends AbstractChattingActivity {
    private static final String TAG = "FriendChattingActivity";

    /**
     * List adapter bound to this activity's state. It reads the activity's current chatMsgList
     * rather than keeping its own copy, so reassigning chatMsgList in the activity also changes
     * what the adapter reads. The final true argument passed to the base constructor is left to
     * the base class.
     */
    public class FriendChattingListAdapter extends AbstractChattingListAdapter {
        public FriendChattingListAdapter(Activity context, ListView listView, String friendUID) {
            super(context, listView, friendUID, true);
        }

        /**
         * Returns whatever chatMsgList holds at call time. After reLoadChatMsg or unbindChatList
         * swaps the observable, the adapter follows the new one without being rebuilt.
         */
        @Override
        protected ArrayListObservable<Message2> getChattingDatas() {
            return chatMsgList;
        }

        /**
         * Called by the base adapter when the list reaches the last row. The unread balloon's
         * counter is cleared because the user can now see every new message. The null check covers
         * the time before initListViewAndAdapter has created the balloon.
         */
        @Override
        protected void onScrollToBottom() {
            if (unreadBalloon != null) {
                unreadBalloon.resetUnreadCount();
            }
        }

        /**
         * Sends only when extraResult is true. Type 1 goes out as an image message, type 2 as a
         * voice message, and any other type is ignored.
         */
        @Override
        protected void sendImageOrVoiceMessageAsyncImpl(int dataContentType, boolean extraResult, String theOne, String content) {
            if (this.context != null && extraResult) {
                if (dataContentType == MsgType.TYPE_IMAGE) {
                    OutgoingMessageHelper.sendImage(this.context, FriendChattingActivity.this.friendUid, theOne, content, null);
                }
                else if(dataContentType == MsgType.TYPE_VOICE) {
                    OutgoingMessageHelper.sendVoice(this.context, FriendChattingActivity.this.friendUid, theOne, content, null);
                }
            }
        }

        /**
         * Resends a failed message to this adapter's friendUID. The observer is handed through so
         * the caller learns how the resend ended.
         */
        @Override
        protected void reSendImpl(Message toReSendP, Observer observer) {
            MessageResendHelper.reSend(this.context, toReSendP, this.friendUID, observer);
        }
    }

    // 返回按钮，退出聊天界面，回到“好友列表”界面
    private Button backToFriendsBtn = null;
    private Button seeMoreBtn = null;
    private Button redPakBtn = null;
    /**
     * Pinned-message bar. Its view tag holds the Integer index into topMsgs of the item being
     * shown, or null when no item is selected. onTopMsgClick only acts when the tag is non-null.
     */
    private ViewGroup topMsgBox = null;
    private TextView topMsgTitleView = null;
    private TextView topMsgContentView = null;
    private ImageView pinTopMsgIcon = null;

    // 在“按住 说话”和“文字编辑框”直接切换的声音波按钮
    private Button voiceRecordBtn = null;

    // 聊天信息列表内容UI相关
    // 气泡控件包装对象
    private UnreadMessageBallonWrapper unreadBalloon = null;

    /**
     * Handles camera and gallery flows. onActivityResult forwards request codes 1001, 1002 and
     * 1101 to it when the result carries no "_TAG" of video or image.
     */
    private SendImageWrapper sendImageWrapper = null;

    private SendVoiceDialog sendVoiceDialog = null;

    private LinearLayout rootLayout = null;

    /**
     * Uid of the friend being chatted with, read from the launching intent in initDataFromIntent.
     * It is the key for drafts, unread counts, the pinned-message key and every send call in this
     * class.
     */
    String friendUid = null;
    private SendChatVoicePopupNew voicePopup;

    //查看好友在线状态UI控件
    private TextView liveStatusView;

    /**
     * Both this observer and liveStatusChangeObs come from createLiveStatusObserver. onResume
     * registers both with RosterElementEntity, and unbindChatList removes both.
     */
    private final Observer liveStatusObserver = createLiveStatusObserver();

    TextView nickNameView;

    private final ObserverAdapter liveStatusChangeObs = createLiveStatusObserver();

    private Button sendBtn, plusBtn, openFaceBtn;

    FaceBoardView faceBoard;

    /**
     * True when the screen was opened from a notification. Together with notificationTime,
     * initViews uses it to decide whether a pending voice-call request has expired.
     */
    private boolean fromNotification = false;

    private long notificationTime = 0;

    private ImageView silentIconView;

    private TextView tapToVoiceView;

    /**
     * Observable list of the loaded conversation, oldest first. It is created empty in
     * initListViewAndAdapter and then replaced by the cache's observable in loadChatHistory and
     * reLoadChatMsg. Paging adds to its data list directly and then refreshes the adapter by hand.
     */
    private ArrayListObservable<Message2> chatMsgList = null;
    private ObserverAdapter chatMsgListObs = null;
    /**
     * Guards loadPrevPage so only one older-page query runs at a time. It is cleared in that
     * task's onPostExecute whatever the result.
     */
    private boolean loadingPrevPage = false;

    private BroadcastReceiver connectionReceiver = null;

    private FrameLayout bottomContentLayout = null;

    private View bottomBorderView = null;

    private GiftPopupWindow functionPopup = null;

    /**
     * Registered with the ChatDataReceiver in onCreate and set back to null there in onDestroy.
     */
    private Observer chatObserver = new GiftReceivedHandler(this);

    /**
     * Created in initViews. finish, onDestroy and both call-starting paths check isChatting on it.
     * It stays null until initViews runs, which is why those paths test it for null.
     */
    private VoiceCallCallback voiceChatState = null;

    private Observer voiceObserver = null;

    /**
     * Given to the big-file upload manager in onResume and removed in onPause. Any upload event
     * simply refreshes the adapter.
     */
    private ObserverAdapter chatEventObserver = createRefreshObserver();
    /**
     * Pinned messages currently shown, in server order. The tag on topMsgBox indexes into this
     * list. TopMsgLoadTask refills it and CancelTopMsgTask removes entries from it.
     */
    private List<TopMsgBean> topMsgs = new ArrayList<>();
    /**
     * Older messages fetched ahead of time by loadPrevPage. They are not shown until the user
     * scrolls near the top, when onDownScroll adds them to the front of chatMsgList.
     */
    private ArrayList<Message2> prevPageMsgs = new ArrayList<>();

    ListView listView;
    private LayoutAnimationController listAnimation;
    FriendChattingListAdapter adapter;
    /**
     * Set once a pinned-message tap has replaced the list contents with rows loaded from the
     * database around that message.
     */
    boolean topMsgLoaded = false;


    public WebviewFloatMenuLayout webviewFloatMenu;

    /**
     * Fetches the pinned messages for this conversation and fills the bar. doInBackground builds
     * the pair key and queries the server. onPostExecuteImpl parses the reply and drops any pin
     * whose message no longer exists in the local database.
     */
    protected class TopMsgLoadTask extends ProgressAsyncTask<Object, Integer, DataFromServer> {
        public TopMsgLoadTask() {
            super(FriendChattingActivity.this, "数据载入中...");
        }

        /**
         * A null result leaves topMsgs and the bar unchanged. An empty or unparsable-to-array
         * reply clears both. Otherwise the first surviving pin is shown with tag 0.
         */
        @Override
        protected void onPostExecuteImpl(Object dataFromServer) {
            if (dataFromServer != null) {
                String json = (String) dataFromServer;
                AppLog.logVerbose("hhhhh","置顶消息列表"+json);

                // The reply is a JSON array of arrays. Each inner array is read by position as
                // [topId, topMsgId, content]. For example, [["t1","fp9","{...}"]] yields one
                // TopMsgBean for fingerprint fp9.
                JSONArray jsonArray = (JSONArray) JSON.parse(json);
                if (jsonArray != null && jsonArray.size() > 0) {
                    // 先清空，避免一直追加
                    topMsgs.clear();
                    for (int i = 0; i < jsonArray.size(); i++) {
                        // Each entry is cast without checks, so an entry with fewer than three
                        // elements, or with non-string elements, throws here.
                        JSONArray jsonArray1 = (JSONArray) jsonArray.get(i);
                        String topId = (String) jsonArray1.get(0);
                        String topMsgId = (String) jsonArray1.get(1);
                        String msgContent = (String) jsonArray1.get(2);
                        // 此处需要查询该消息是否已被删除
                        if (getChatAppManager() != null) {
                            MessageCache msgCache = getChatAppManager().getChatMessageCache();
                            if (msgCache != null) {
                                // 根据fp查询聊天记录
                                Message2 msg = msgCache.loadMessageFromDb(friendUid, topMsgId);
                                // Skips pins whose message was deleted locally, meaning the lookup
                                // returns null or a row without an id. If the manager or cache is
                                // unavailable, the pin is kept unchecked.
                                if (msg == null || TextUtils.isEmpty(msg.getIdStr())) {
                                    continue;
                                }
                            }
                        }
                        TopMsgBean topMsgBean = new TopMsgBean(topId, topMsgId, msgContent);
                        topMsgs.add(topMsgBean);
                    }

                    // All pins may be filtered out even though the server sent some. In that case
                    // the bar is hidden, the same as for an empty reply.
                    if (topMsgs != null && topMsgs.size() > 0) {
                        // 有数据并显示第1个
                        topMsgBox.setVisibility(View.VISIBLE);
                        topMsgTitleView.setText(String.format(Locale.CHINA, "置顶消息 #%d", 1));
                        // 当前展示的是第几个置顶消息
                        topMsgBox.setTag(0);
                        TopMsgBean topMsgBeanFrist = topMsgs.get(0);
                        showTopMsgPreview(topMsgBeanFrist);
                    } else {
                        // 无数据隐藏
                        topMsgBox.setVisibility(View.GONE);
                    }

                } else {
                    // An empty server array means nothing is pinned any more, so stale pins from
                    // an earlier load are dropped and the bar is hidden.
                    topMsgs.clear();
                    topMsgBox.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Returns null, which leaves the bar untouched, when there is no chat manager, no
         * logged-in user or no friend uid.
         */
        @Override
        protected DataFromServer doInBackground(Object... objects) {
            ChatAppManager imc = AppContext.getChatAppManager();
            if (imc != null) {
                RosterElementEntity bean = imc.getCurrentRosterElement();
                if(bean != null && !TextUtils.isEmpty(friendUid)) {
                    String friendUid = FriendChattingActivity.this.friendUid;
                    String self_uid = bean.getUser_uid();
                    //因为唯一ID设计两个用户，小的在前，大的在后
                    String topKey;
                    // The key puts the lexically smaller uid first, so both users compute the same
                    // key. For example, self "200" and friend "1000": "200".compareTo("1000") is
                    // positive because '2' > '1', so the key is "1000_200".
                    if (self_uid.compareTo(FriendChattingActivity.this.friendUid) > 0) {
                        topKey = FriendChattingActivity.this.friendUid  + "_" + self_uid;
                    } else {
                        topKey = self_uid + "_" + FriendChattingActivity.this.friendUid;
                    }

                    DataFromServer result = RainbowHttpApi.queryTopGroupInfo(topKey);
                    return result;
                }
            }
            return null;
        }
    }

    // 置顶消息 列表滚动 起始
    private int topScrollPos = 0;
    private int prevPageState = 0; // -1 表示没有更多上一页
    /**
     * First visible row at which the last older-page load was triggered. Repeated scroll callbacks
     * at the same row do not start another load or insert the prefetched page again.
     */
    private int lastPreloadPos = 0;

    /**
     * Counts messages that mention the current user and are newer than the
     * "friend_chat_lastSeeAtMsgTime" preference. These are replies to one of the user's messages,
     * and AT messages whose selection includes the user or the uid "333333". It then shows or
     * hides the counter badge. Each entry stores its row index, so the click listener can jump to
     * it.
     */
    private void refreshAtCount() {
        if (this.chatMsgList != null) {
            List<Message2> chatMsgList = this.chatMsgList.getDataList();
            if (chatMsgList != null) {
                List<GroupMemberEntity2> atList = new ArrayList<>();
                //当前自己的uid
                RosterElementEntity rosterElementEntity = getLoginUser();
                String selfInfo = "";
                if (rosterElementEntity != null) {
                    selfInfo = rosterElementEntity.getUser_uid();
                }
                int postion = 0;
                for (Message2 msg : chatMsgList) {
                    int msgType = msg.getMsgType();
                    // For reply messages, the JSON text is parsed into ReplyMeta. The message
                    // counts when the replied-to message's sender is the current user. Without a
                    // logged-in user, selfInfo stays "" and no reply is counted.
                    if (msgType == CMsgType.TYPE_REPLY_MSG) {
                        String content = msg.getText();
                        if (!TextUtils.isEmpty(content)) {
                            //解析回复内容
                            ReplyMeta replyMeta = ReplyMeta.fromJSON(content);
                            if(replyMeta != null){
                                String replyUid = replyMeta.getFrom().getUid();
                                // The cut-off timestamp is read from preferences inside the loop,
                                // once per matching message. A message dated exactly at the
                                // timestamp is not counted, since the test is strictly greater.
                                if (rosterElementEntity != null && !TextUtils.isEmpty(replyUid) && replyUid.equals(selfInfo)) {
                                    long timestamp = PreferenceStore.getLongPref(FriendChattingActivity.this, "friend_chat_lastSeeAtMsgTime", 0L);
                                    if (msg.getDate() > timestamp) {
                                        GroupMemberEntity2 member = new GroupMemberEntity2();
                                        member.setAtMsgPos(postion);
                                        atList.add(member);
                                    }
                                }
                            }
                        }
                    } else if (msgType == CMsgType.TYPE_AT_MSG) {
                        // AT messages carry an ATMeta whose select_obj list names the mentioned
                        // members. Each matching member object itself is added to atList after its
                        // row index is set.
                        String content = msg.getText();
                        if (!TextUtils.isEmpty(content)) {
                            //解析内容
                            ATMeta replyMeta = ATMeta.fromJSON(content);
                            if (replyMeta != null) {
                                //@他人的列表,谁在@我
                                List<GroupMemberEntity2> select_obj = replyMeta.getSelect_obj();
                                if (select_obj != null) {
                                    long timestamp = PreferenceStore.getLongPref(FriendChattingActivity.this, "friend_chat_lastSeeAtMsgTime", 0L);
                                    for (GroupMemberEntity2 member : select_obj) {
                                        // A single AT message can add more than one entry here if
                                        // both the "333333" uid and the user's own uid appear in
                                        // its selection.
                                        if ("333333".equals(member.getUser_uid()) || selfInfo.equals(member.getUser_uid())) {
                                            if (msg.getDate() > timestamp) {
                                                member.setAtMsgPos(postion);
                                                atList.add(member);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    postion++;
                }
                // The badge caps its label at 99. For example, 120 matches show "99+" and 7 show
                // "7". The listener is rebuilt each time, so it always gets the latest list of
                // positions.
                if (atList.size() > 0) {
                    flAtCount.setVisibility(View.VISIBLE);
                    String countStr = "";
                    if (atList.size() > 99) {
                        countStr = "99+";
                    } else {
                        countStr = atList.size() + "";
                    }
                    tvAtCount.setText(countStr);
                    flAtCount.setOnClickListener(new FriendChattingActivity$AtMsgClickListener(this, atList));
                } else {
                    flAtCount.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Pins selectedTopMsg on the server under the same pair key, then reloads the pinned list when
     * the reply reports success.
     */
    protected class SetTopMsgTask extends ProgressAsyncTask<Object, Integer, DataFromServer> {
        public SetTopMsgTask() {
            super(FriendChattingActivity.this, "数据载入中...");
        }

        @Override
        protected void onPostExecuteImpl(Object dataFromServer) {
            if (dataFromServer != null) {
                // 设置成功则需要刷新置顶消息列表
                String info = (String) dataFromServer;
                // Success is decided by the reply containing the text "true" anywhere in it. Any
                // other non-null reply shows the failure toast.
                boolean result = info.contains("true");
                if (result) {
                    try {
                        WidgetUtils.showToast(FriendChattingActivity.this, AppContext.getContext().getString(R.string.text_set_top_msg_suc));
                        //刷新置顶消息列表
                        topMsgBox.setTag(null);
                        // The tag is cleared first, so the bar has no selected index until
                        // TopMsgLoadTask sets it back to 0.
                        new TopMsgLoadTask().execute();
                    } catch (Exception e) {

                    }
                } else {
                    WidgetUtils.showToast(FriendChattingActivity.this, AppContext.getContext().getString(R.string.text_set_top_msg_fail));
                }
            }
        }

        /**
         * The fourth argument to setTopChatItem is the friend uid when the pinned message was sent
         * by this user, and the user's own uid when it was received. The last argument is the
         * message's protocol fingerprint. Without a login or friend uid, nothing is sent.
         */
        @Override
        protected DataFromServer doInBackground(Object... objects) {
            if (selectedTopMsg == null) return null;

            String friendUid = FriendChattingActivity.this.friendUid;

            String topKey = null;
            RosterElementEntity element = getLoginUser();
            if (element != null && friendUid != null) {
                String self_uid = element.getUser_uid();
                //因为唯一ID设计两个用户，小的在前，大的在后
                if (self_uid.compareTo(friendUid) > 0) {
                    topKey = friendUid + "_" + self_uid;
                } else {
                    topKey = self_uid + "_" + friendUid;
                }
                DataFromServer result = RainbowHttpApi.setTopChatItem(self_uid, topKey,
                        selectedTopMsg.getSenderId(), selectedTopMsg.isOutgoing() ? FriendChattingActivity.this.friendUid : self_uid,
                        selectedTopMsg.getFingerPrintOfProtocal());
                return result;
            }
            else {
                return null;
            }
        }
    }

    /**
     * Message chosen in the long-press menu, set by doSetTopMessage or doCancelTopMessage just
     * before their task runs. Both tasks return null when it is still null.
     */
    private Message selectedTopMsg = null;


    /**
     * Fills the content line of the pinned bar from one pin's stored JSON. setTopListMsg(topMsgs)
     * is called first, so the base class receives the current list even when the content is empty
     * or fails to parse.
     */
    private void showTopMsgPreview(TopMsgBean topMsgBeanFrist) {

        setTopListMsg(topMsgs);

        String topMsgContent = topMsgBeanFrist.getMsgContent();
        if (!TextUtils.isEmpty(topMsgContent)) {
            try {
                JSONObject jsonObject = new JSONObject(topMsgContent);
                String msgType = jsonObject.optString("msgType");
                // The "msgType" string picks a bracketed label for non-text types. Type "11" uses
                // a string resource. Any unlisted type leaves the previous text in place, and so
                // does a JSON parse failure, which is ignored.
                switch (msgType) {
                    case "90":
                        topMsgContentView.setText("[系统消息]");
                        break;
                    case "1":
                        topMsgContentView.setText("[图片消息]");
                        break;
                    case "2":
                        topMsgContentView.setText("[语音消息]");
                        break;
                    case "5":
                        topMsgContentView.setText("[文件消息]");
                        break;
                    case "6":
                        topMsgContentView.setText("[短视频消息]");
                        break;
                    // Plain text is shown with its newlines removed, so the preview stays on one
                    // line.
                    case "0":
                        String msgContent = jsonObject.optString("msgContent");
                        //将文本中的换行符去掉
                        if (!TextUtils.isEmpty(msgContent)) {
                            msgContent = msgContent.replace("\n", "");
                        }
                        topMsgContentView.setText(msgContent);
                        break;
                    case "7":
                        topMsgContentView.setText("[个人名片]");
                        break;
                    case "91":
                        topMsgContentView.setText("[撤回消息]");
                        break;
                    case "9":
                        topMsgContentView.setText("[小程序消息]");
                        break;
                    case "13":
                        topMsgContentView.setText("[图文消息]");
                        break;
                    case "10":
                        topMsgContentView.setText("[红包消息]");
                        break;
                    case "11":
                        topMsgContentView.setText(
                                AppContext.getContext().getString(R.string.text_chat_reply_msg_text_t));
                        break;
                    // For AT messages, the inner msgContent is parsed again as ATMeta, and only
                    // its origin_text is shown with emoticons rendered. If that parse returns
                    // null, the old text stays.
                    case "12":
                        String msgContent2 = jsonObject.optString("msgContent");
                        if (!TextUtils.isEmpty(msgContent2)) {
                            //解析内容
                            ATMeta replyMeta = ATMeta.fromJSON(msgContent2);
                            if (replyMeta == null) {
                                break;
                            }
                            // Emoji are drawn at 1.2 times the text size. For example, 30 px text
                            // gives 36 px emoji, with the result truncated to an int.
                            int emojiSize = (int) (topMsgContentView.getTextSize() * 1.2);
                            String origin_text = replyMeta.getOrigin_text();

                            //将文本中的换行符去掉
                            if (!TextUtils.isEmpty(origin_text)) {
                                origin_text = origin_text.replace("\n", "");
                            }
                            //表情转换
                            SpannableString spannableString = EmojiUtil.replaceEmoticons(this, origin_text, emojiSize, emojiSize, 0);
                            topMsgContentView.setText(spannableString);
                        }
                        break;
                    default:
                        break;
                }

            } catch (JSONException e) {
                // 不处理
            }
        }
    }

    /**
     * Jumps the list to a row and marks it for highlighting. The selection is posted, so it runs
     * after any pending layout from a data change made just before. The index is also written to
     * the "top_msg_high_pos" preference, which the adapter's notify call can use.
     */
    private void scrollToTopMsg(int index) {
        listView.post(()-> selectListPosition(index));
        PreferenceStore.putLongPref(AppContext.getContext(), "top_msg_high_pos", index);
        adapter.notifyDataSetChanged(listView, index);
    }

    private void selectListPosition(int index) {
        listView.setSelection(index);
    }

    /**
     * Must run before loadChatHistory, which uses the adapter created here. It creates an empty
     * list if none exists yet, builds the unread balloon whose tap scrolls to the newest row,
     * attaches the scroll listener that drives paging, and sets the adapter on the list.
     */
    private void initListViewAndAdapter() {
        if (chatMsgList == null) {
            chatMsgList = new ArrayListObservable<>();
        }

        // The balloon's tap handler checks adapter for null because the balloon is created one
        // step before the adapter.
        this.unreadBalloon = new UnreadMessageBallonWrapper(this, R.id.tv_back_last_msg_text, llBackLastMsgText, llBackLastMsg) {
            @Override
            protected void fireOnClickBallon() {
                if(adapter != null)
                    adapter.showLastItem();
            }
        };

        // friendUid is already set at this point, because initDataFromIntent runs before initViews
        // in the base class flow shown by initViews' use of friendUid.
        this.adapter = new FriendChattingListAdapter(this, listView, friendUid);
        this.adapter.setOnListViewScrollListener(new AbstractChattingListAdapter.OnListViewScrollListener() {
            @Override
            public void onScroll(int lastVisibleItem) {
                // Shows the "back to latest" bar while more than one row lies below the last
                // visible one, and hides it when exactly one does. For example, with 100 rows and
                // last visible 98 the bar shows; at 99 it hides.
                if (adapter.getCount() - lastVisibleItem > 1) {
                    llBackLastMsg.setVisibility(View.VISIBLE);
                    showChatDate(listView, adapter);
                } else if (adapter.getCount() - lastVisibleItem >= 1) {
                    llBackLastMsg.setVisibility(View.GONE);
                }
            }

            // Scrolling toward newer rows loads the next page once the last visible row is within
            // 20 rows of the end. loadNextPage also guards against running twice at once.
            @Override
            public void onUpScroll(int lastVisibleItem) {
                //从下往上滑的加载下一页
                if (adapter != null && adapter.getCount() - lastVisibleItem <= 20) {
                    if (!loadingNextPage) {
                        AppLog.logVerbose("friend----", "【加载下一页了】" + lastVisibleItem);
                        loadNextPage();
                    }
                }
            }

            // Two-stage loading of older rows. A page already fetched into prevPageMsgs is
            // inserted at the front once the first visible row is 40 or less. A new older page is
            // fetched into prevPageMsgs once the first visible row is 50 or less, unless
            // prevPageState is -1, which means none remain.
            @Override
            public void onDownScroll(int firstVisibleItem) {
                //获取当前第一个可见列表项的顶部到可见区域顶部的距离
                View view = listView.getChildAt(0);
                // The first visible index and the top pixel offset of its view are captured before
                // the insert, so the same row can be put back at the same place afterward.
                topScrollPos = listView.getFirstVisiblePosition();
                int top = (view == null) ? 0 : view.getTop();
                // lastPreloadPos is only updated by the fetch branch below. If no fetch happens,
                // repeated callbacks at the same row can still reach this insert check.
                if (lastPreloadPos != firstVisibleItem && firstVisibleItem <= 40) {
                    if (prevPageMsgs != null && prevPageMsgs.size() > 0) {
                        AppLog.logVerbose("group----", "【预加载上一页了】数据大小是：" + prevPageMsgs.size());
                        // Rows go straight into the observable's data list, so its observers are
                        // not notified. The adapter is refreshed by hand in the posted runnable.
                        chatMsgList.getDataList().addAll(0, prevPageMsgs);
                        int finalTop = top;
                        listView.post(new Runnable() {
                            @Override
                            public void run() {
                                // 插入上一页后保持当前可见位置不变
                                topScrollPos = topScrollPos + prevPageMsgs.size() + 1;
                                // The prefetched page is consumed once: it is cleared and the
                                // field set to null, so a later scroll cannot insert it again.
                                // Adding another page needs loadPrevPage to assign a new list.
                                prevPageMsgs.clear();
                                prevPageMsgs = null;
                                adapter.notifyDataSetChangedNotSelectLastLine();
                                // The offset is the number of inserted rows plus one. For example,
                                // first visible 10 with 80 rows inserted gives row 91 at the same
                                // pixel top.
                                listView.setSelectionFromTop(topScrollPos, finalTop);
                            }
                        });
                    }
                }
                // The fetch runs after the insert check, so an insert and a new prefetch can
                // happen in the same callback.
                if (prevPageState != -1 && lastPreloadPos != firstVisibleItem && firstVisibleItem <= 50) {
                    AppLog.logVerbose("group----", "【加载上一页了】" + firstVisibleItem);
                    lastPreloadPos = firstVisibleItem;
                    loadPrevPage();
                }
            }
        });

        listView.setAdapter(adapter);
        // Raising friction to three times the platform value shortens flings. This gives the
        // paging thresholds time to react before the list runs out.
        listView.setFriction(ViewConfiguration.getScrollFriction() *  3);
    }

    /**
     * hasNextPage turns false once a newer-page query returns fewer than 80 rows. After that,
     * loadNextPage does nothing for the rest of this screen's life.
     */
    private boolean loadingNextPage = false;
    private boolean  hasNextPage = true;
    @SuppressLint("StaticFieldLeak")
    private void loadNextPage() {
        if(!loadingNextPage && hasNextPage) {
            loadingNextPage = true;
            final String lastMsgIdAtStart = getLastMsgId();
            new AsyncTask<String, Object, ArrayList<Message2>>() {
                @Override
                protected ArrayList<Message2> doInBackground(String... params) {
                    if (getChatAppManager() != null) {
                        MessageCache msgCache = getChatAppManager().getChatMessageCache();
                        if(msgCache != null) {
                            String lastMsgId = lastMsgIdAtStart;
                            if("-1".equals(lastMsgId)) {
                                return null;
                            }
                            AppLog.logVerbose("group----","自动加载下一页的ID:"+lastMsgId);
                            // The friend's rows newer than the last loaded one; they come newest first.
                            ArrayList<Message2> currentMsgArray = new ArrayList<>(DBService.INSTANCE.listFChatHistory(getLoginUser().getUser_uid(), friendUid, lastMsgId, true));
                            // The database gives newest first; reversing makes the page oldest
                            // first, matching the list's order, before it is appended to the end.
                            Collections.reverse(currentMsgArray);
                            return currentMsgArray;
                        }
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(ArrayList<Message2> msgList) {
                    super.onPostExecute(msgList);
                    // A page of 80 or more is assumed to have more after it. An empty or null
                    // result leaves hasNextPage as it was but still clears the busy flag.
                    if(msgList != null && msgList.size() > 0) {
                        if(msgList.size() < 80) {
                            hasNextPage = false;
                        }
                        AppLog.logVerbose("group----","自动加载下一页拿到的数据:"+msgList.size());
                        chatMsgList.getDataList().addAll(msgList);
                        adapter.notifyDataSetChangedNotSelectLastLine();
                    }
                    loadingNextPage = false;
                }
            }.execute();
        }
    }

    /**
     * Id of the oldest loaded row, used as the anchor for older pages. Returns "-1" when the list
     * is missing, empty, or its first row has no id string. Both page loaders treat "-1" as
     * nothing to load.
     */
    private String getFirstMsgId() {
        if(chatMsgList == null) {
            return "-1";
        }
        List<Message2> msgList = chatMsgList.getDataList();
        if(msgList != null && msgList.size() != 0) {
            Message2 oldMsg = msgList.get(0);
            String msgIdStr = oldMsg.getIdStr();
            if(TextUtils.isEmpty(msgIdStr)) {
                return "-1";
            }
            return msgIdStr;
        } else {
            return "-1";
        }
    }
    /**
     * Id of the newest loaded row, the anchor for newer pages, with the same "-1" rules as
     * getFirstMsgId.
     */
    private String getLastMsgId() {
        if(chatMsgList == null) {
            return "-1";
        }
        List<Message2> msgList = chatMsgList.getDataList();
        if(msgList != null && msgList.size() != 0) {
            Message2 oldMsg = msgList.get(msgList.size()-1);
            String msgIdStr = oldMsg.getIdStr();
            if(TextUtils.isEmpty(msgIdStr)) {
                return "-1";
            }
            return msgIdStr;
        } else {
            return "-1";
        }
    }

    /**
     * Fetches the next older page before the current first row into prevPageMsgs; onDownScroll
     * shows it later. It also checks that the friend is still in the roster. If not, a dialog is
     * shown that closes the screen. If so, the title and live status are refreshed on the UI
     * thread.
     */
    private void loadPrevPage() {
        if (loadingPrevPage) {
            return;
        }
        // The first id is read on the UI thread before the background work, the same as in
        // loadNextPage.
        loadingPrevPage = true;
        final String firstMsgId = getFirstMsgId();
        new AsyncTask<String, Object, ArrayList<Message2>>() {
            @Override
            protected ArrayList<Message2> doInBackground(String... params) {
                ArrayList<Message2> msgArr = null;
                if (getChatAppManager() != null) {
                    // When the roster lookup fails, no history is queried. msgArr stays null, and
                    // onPostExecute then marks that no older pages remain.
                    RosterProvider ip = getChatAppManager().getFriendsListProvider();
                    if (ip != null) {
                        final RosterElementEntity2 ee = ip.getByUid(friendUid);
                        if (ee == null) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isFinishing()) {
                                        new AlertDialogBuilder(FriendChattingActivity.this.self())
                                                .setTitle($$(R.string.general_prompt))
                                                .setMessage(InputUtils.formatString(FriendChattingActivity.this,
                                                        R.string.chat_has_been_not_lover_hint, friendUid))
                                                .setPositiveButton($$(R.string.general_got_it), (dialog, which) -> onConfirmed(dialog,which))
                                                .show();
                                    }
                                }

                                private void onConfirmed(DialogInterface dialog, int which) {
                                    finish();
                                }
                            });
                        } else {
                            // UI updates are posted to the main thread because this part runs in
                            // the background task. isFinishing prevents touching views of a
                            // closing screen.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isFinishing()) {
                                        setNickName(ee.getNickNameWithRemark());
                                        updateLiveStatus(friendUid, ee.isOnline());
                                    }
                                }
                            });

                            // 消息缓存
                            MessageCache msgCache = getChatAppManager().getChatMessageCache();
                            if (msgCache != null) {
                                String lastMsgId = firstMsgId;
                                // An anchor of "-1", for an empty list or a row without an id,
                                // returns null, which also ends older paging.
                                if("-1".equals(lastMsgId)) {
                                    return null;
                                }
                                AppLog.logVerbose("friend----", "【加载上一页的ID是】----"+firstMsgId);
                                // The friend's uid is taken from the roster entry, not from
                                // friendUid. The messages returned are those before firstMsgId.
                                ArrayList<Message2> currentMsgArray = msgCache.loadHistoryMessages(FriendChattingActivity.this, ee.getUser_uid(), firstMsgId);
                                return currentMsgArray;
                            }
                        }
                    }
                }
                return msgArr;
            }

            @Override
            protected void onPostExecute(ArrayList<Message2> result) {
                super.onPostExecute(result);
                // The page is only stored, not shown. A page shorter than 80 rows, or an empty
                // result, sets prevPageState to -1, so onDownScroll stops fetching.
                if (result != null && result.size() > 0) {
                    if (result.size() < 80) {
                        prevPageState = -1;
                    }
                    AppLog.logVerbose("friend----", "【加载上一页拿到的数据是】----"+result.size());
                    prevPageMsgs = result;
                } else {
                    prevPageState = -1;
                }
                loadingPrevPage = false;
            }
        }.execute();
    }

    /**
     * Builds the observer attached to chatMsgList. It refreshes the adapter on every change and
     * decides whether to follow new messages to the bottom or count them as unread. Updates run on
     * the main thread via ObserverAdapter.updateInMain.
     */
    private ObserverAdapter createChatObserver() {
        return new ObserverAdapter() {
            @Override
            protected void updateInMain(final Observable observable, final Object change) {
                // The slide-up layout animation is set only when the user is already at the
                // bottom, so rows coming in while reading history do not animate.
                if(adapter.isLastItemVisible())
                    listView.setLayoutAnimation(listAnimation);
                adapter.notifyDataSetChanged();

                // A null change refreshes the list only. The scroll handling and the at-badge
                // recount below need the change details.
                if(change != null) {
                    ArrayListObservable.UpdateDataToObserver ca = (ArrayListObservable.UpdateDataToObserver) change;
                    // A change carrying an outgoing message always scrolls to the bottom, so the
                    // user sees what they just sent.
                    if(ca.getExtraData() != null && ((Message) ca.getExtraData()).isOutgoing()) {
                        if(adapter != null)
                            adapter.showLastItem();
                    }
                    else {
                        // Incoming adds while scrolled up raise the balloon count by one per
                        // notification. Other update types, and any change while the bottom is
                        // visible, do not count. They scroll to the bottom instead.
                        if (!adapter.isLastItemVisible()) {
                            if (ca.getUpdateType() == ArrayListObservable.UpdateTypeToObserver.add) {
                                if (unreadBalloon != null)
                                    unreadBalloon.addUnreadCount(1);
                            }
                        } else {
                            if (adapter != null)
                                adapter.showLastItem();
                        }
                    }
                    // The at-badge is recounted after each list change, since the change may have
                    // added a reply or AT message that mentions the user.
                    refreshAtCount();
                }
            }
        };
    }

    /**
     * Observer used for upload progress. Every notification just redraws the whole list.
     */
    private ObserverAdapter createRefreshObserver() {
        return new ObserverAdapter() {
            @Override
            public void updateInMain(Observable observable, Object data) {
                notifyListDataSetChanged();
            }
        };
    }

    /**
     * Turns roster online and offline notifications into title updates. The user uid passed in
     * decides whether the change concerns this chat; updateLiveStatus ignores other users.
     */
    private ObserverAdapter createLiveStatusObserver() {
        return new UserStatusHandler() {
            @Override
            protected void onOffline(String fu, String userUid) {
                FriendChattingActivity.this.updateLiveStatus(userUid, false);
                AppLog.logVerbose(TAG, MessageFormat.format($$(R.string.chat_friend_off_line), fu));
            }

            @Override
            protected void onOnline(String fu, String userUid) {
                FriendChattingActivity.this.updateLiveStatus(userUid, true);
                AppLog.logInfo(TAG, MessageFormat.format($$(R.string.chat_friend_on_line), fu));
            }

        };
    }

    /**
     * Sets the status line under the nickname. While the socket is not connected, it shows
     * "connecting" with no icon (-1), whatever isOnline is. Otherwise only updates for friendUid
     * change the view.
     */
    private void updateLiveStatus(String userUid, boolean isOnline) {
        //未连接时，标题显示为连接中
        if(!AppSettings.getInstance().isConnected()) {
            this.liveStatusView.setText(R.string.general_connecting);
            WidgetUtils.setDrawableLeft(self(), -1, this.liveStatusView);
        }
        else {
            //当前聊天好友的状态变化
            if (userUid != null && userUid.equals(this.friendUid)) {
                // The uids 401462 and 400178 are always shown as online, even when isOnline is
                // false.
                if (!isOnline && !"401462".equals(userUid) && !"400178".equals(userUid)) {
                    this.liveStatusView.setText(R.string.chat_activity_livestatus_offline_desc);
                    WidgetUtils.setDrawableLeft(self(), R.drawable.sns_friend_list_form_item_status_offline_ico2, this.liveStatusView);
                } else {
                    this.liveStatusView.setText(R.string.chat_activity_livestatus_onlie_desc);
                    WidgetUtils.setDrawableLeft(self(), R.drawable.sns_friend_list_form_item_status_online_ico2, this.liveStatusView);
                }
            }
        }
    }

    /**
     * Reads the friend's current online flag from the roster. A friend missing from the roster is
     * shown as offline. This assumes the chat manager and roster provider exist, since neither is
     * null-checked here.
     */
    private void refreshLiveStatus() {
        RosterElementEntity2 ree = getChatAppManager().getFriendsListProvider().getByUid(this.friendUid);
        if(ree != null)
            this.updateLiveStatus(this.friendUid, ree.isOnline());
        else
            this.updateLiveStatus(this.friendUid, false);
    }

    /**
     * Sends the device information text as a normal text message. The observer does nothing, so
     * the input box is not cleared by its callback; sendTextMessage still clears it.
     */
    private void sendDefaultMessage() {
        this.sendTextMessage(DeviceInfo.getDeviceInfoText(), (observable,data)-> onIgnoredEvent(observable, data));
    }

    private static void onIgnoredEvent(Observable __, Object obj) {
    }

    /**
     * Needs txtMsg and moreUIWrapper in place, which is why initViews calls it after initMoreUI.
     * Opening the face board closes the more panel, switches back from voice input and shows the
     * keyboard icon; closing it restores the emoji icon.
     */
    private void initFaceBoard() {
        openFaceBtn = this.findViewById(R.id.chatting_list_view_openFaceBtn);

        this.faceBoard = this.findViewById(R.id.i_faceboard);

        // The face board writes chosen emoticons straight into the message box.
        this.faceBoard.setInputEt(this.txtMsg);
        this.faceBoard.setOnImgResult(null, false);
        super.initFaceListenersImpl(this, this.faceBoard, this.txtMsg);

        // Both callbacks scroll to the newest row, because opening or closing the board changes
        // the list's visible height.
        this.faceBoard.setOnToolBoxListener(new FaceBoardView.OnToolBoxListener() {
            @Override
            public void onShowFace() {
                FriendChattingActivity.this.moreUIWrapper.hide();
                FriendChattingActivity.this.adapter.showLastItem();
                resetInputToText();
                openFaceBtn.setBackgroundResource(R.drawable.chat_keyboard);
            }

            @Override
            public void onHideFace() {
                FriendChattingActivity.this.adapter.showLastItem();
                openFaceBtn.setBackgroundResource(R.drawable.chat_emoji);
            }
        });

        // The emoji button uses the board's own toggle listener for function 1, so the board's
        // open or closed state and the button stay in step.
        this.openFaceBtn.setOnClickListener(this.faceBoard.getFunctionBtnListener(1));
    }

    /**
     * Shows the "chat forbidden" bar instead of the input bar when the app-wide forbid flag is
     * set. It is read once, at the end of initViews.
     */
    private void updateBottomBar() {
        if (AppContext.isChatForbidden()) {
            findViewById(R.id.rl_bottom_forbid).setVisibility(View.VISIBLE);
            findViewById(R.id.rl_bottom).setVisibility(View.GONE);
        } else {
            findViewById(R.id.rl_bottom_forbid).setVisibility(View.GONE);
            findViewById(R.id.rl_bottom).setVisibility(View.VISIBLE);
        }
    }

    final void openRedPakPage(){
        // 好友是唯一的接收者；请求码须与onActivityResult中发出红包的1099分支一致
        this.startActivityForResult(new Intent(this, ReRedPakActivity.class).putExtra("numPeo", "1"), 1099);
    }

    /** 发出在红包页面包好的红包：同群聊，先查询钱包详情，再以类型10的消息发给好友. */
    private void sendRedPak(String walletId, String walletPassword) {
        // Runs the wallet query in the background with a progress dialog, then sends the
        // red-packet message built from the reply's "data" object. It uses the sender's avatar
        // file name, or "" when no user is logged in.
        new ProgressAsyncTask<Object, Integer, DataFromServer>(this, "数据载入中...") {
            @Override
            protected DataFromServer doInBackground(Object... params) {
                return RainbowHttpApi.queryWalletDetail(walletId);
            }

            @Override
            protected void onPostExecuteImpl(Object resp) {
                // An empty or null reply sends nothing and shows no message.
                if (TextUtils.isEmpty((String) resp))
                    return;
                try {
                    // If the reply is not valid JSON, the JSONException shows a warning toast and
                    // nothing is sent.
                    OutgoingMessageHelper.sendRedPak(FriendChattingActivity.this, friendUid, RedPakMeta.fromWalletDetail(
                            new JSONObject((String) resp).optJSONObject("data"), getLoginUser() != null ? getLoginUser().getUserAvatarFileName() : "", walletPassword), null);
                } catch (JSONException e) {
                    WidgetUtils.showToast(FriendChattingActivity.this, $$(R.string.general_faild), WidgetUtils.ToastType.WARN);
                }
            }
        }.execute();
    }

    /**
     * Observer used after sending from the input box. Whatever the outcome, it clears the box.
     */
    private void reloadChatList(Observable __,Object obj) {
        this.txtMsg.setText("");
    }

    // 发送输入框内容（普通消息或回复消息），发送后清空输入框
    final void doSendMessage() {
        sendMessageOrReply((observable, data) -> reloadChatList(observable, data));
    }

    /**
     * Refuses while a real-time voice call is active. Otherwise it calls sendMessageToFriend with
     * this friend's uid and shown nickname.
     */
    private void sendQuickMessage() {
        if(voiceChatState != null && voiceChatState.isChatting()) {
            new AlertDialogBuilder(self())
                    .setTitle($$(R.string.general_faild))
                    .setMessage($$(R.string.real_time_chat_request_at_real_time_voice_chating_for_source))
                    .setPositiveButton($$(R.string.general_got_it), null)
                    .show();
        } else
            sendMessageToFriend(this, friendUid, String.valueOf(nickNameView.getText()));
    }

    /**
     * Requests record permission first. The voice popup only opens from the permission callback.
     */
    private void showVoiceOptions() {
         PermissionHelper.requestRecordPermission(self(),(o,arg)->this.showVoicePopup(o,arg), null);
    }

    /**
     * Toggles between the text box and the hold-to-talk bar, using the bar's visibility as the
     * current mode. Switching to voice hides the keyboard, the more panel and the face board so
     * only the talk bar remains.
     */
    private void toggleVoiceInput(View tapToVoiceView) {
        if (this.tapToVoiceView.getVisibility() == View.VISIBLE) {
            this.txtMsg.setVisibility(View.VISIBLE);
            this.txtMsg.callOnClick();
            hideVoice();
        } else {
            InputUtils.hideSoftInput(FriendChattingActivity.this, this.txtMsg);
            this.moreUIWrapper.hide();
            this.faceBoard.hideLayout();
            this.txtMsg.setVisibility(View.GONE);
            showVoice();
        }
    }

    /**
     * Scrolls to the newest row and opens a new voice-record popup each time, which cannot be
     * closed by touching outside it. onVoiceTouch forwards touch events to the newest popup.
     */
    private void showVoicePopup(Observable __, Object o) {
        this.adapter.showLastItem();
        this.voicePopup = new SendChatVoicePopupNew(this, this, friendUid, GlobalConstants.CM_TYPE_CHAT);
        new com.lxj.xpopup.XPopup.Builder(this)
                .dismissOnTouchOutside(false)
                .asCustom(this.voicePopup)
                .show();
    }

    /**
     * Starts an outgoing real-time voice call. The checks run in order: an active call shows a
     * dialog, and a friend missing from the roster or offline gets a warning toast. Only then is
     * the call-out dialog shown, and the call starts once the friend accepts.
     */
    private void startRealtimeVoiceCall() {
        RosterElementEntity2 ree = this.getChatAppManager().getFriendsListProvider().getByUid(this.friendUid);

        if (voiceChatState != null && voiceChatState.isChatting()) {
            new AlertDialogBuilder(self())
                    .setTitle($$(R.string.general_faild))
                    .setMessage($$(R.string.real_time_chat_request_at_real_time_voice_chating_for_source))
                    .setPositiveButton($$(R.string.general_got_it), null)
                    .show();
            return;
        }
        // The warning uses the nickname currently shown, so a remark set through the broadcast
        // receiver appears in it.
        if (ree == null || !ree.isOnline()) {
            WidgetUtils.showToast(self(), MessageFormat.format($$(R.string.general_lover_offline), String.valueOf(this.nickNameView.getText())),
                    WidgetUtils.ToastType.WARN);
            return;
        }

        // Cancelling the call-out dialog needs no cleanup here; onCancelled is empty.
        new RealTimeCallOutDialog(self(), friendUid) {
            @Override
            protected void onAccepted() {
                // Starts the voice session as the caller with this friend. The final argument is
                // passed as -1.
                voiceChatState.startVoiceChat(true, FriendChattingActivity.this.friendUid, -1);
            }

            @Override
            protected void onCancelled() {
            }
        }.show();
    }

    private void setNickName(String nick) {
        this.nickNameView.setText(nick);
    }

    /**
     * chatType is assigned before super.onCreate so the value is already in place while the base
     * class's creation steps run. setIsShowSetTop(true) enables the pin entry in the long-press
     * menu.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        this.chatType = 0;
        super.onCreate(savedInstanceState);
        // 好友聊天支持消息置顶（doSetTopMessage/doCancelTopMessage），长按菜单显示“置顶消息”
        setIsShowSetTop(true);

        // Applets are loaded on a plain background thread. Nothing here waits for it, so applet
        // data may not be ready when the screen first draws.
        new Thread(){
            @Override
            public void run() {
                AppletListHolder.loadApplets();
            }
        }.start();

        // The gift handler receives chat data events while this screen exists. onDestroy sets the
        // observer back to null.
        if(this.getChatAppManager() != null) {
            ChatDataReceiver cdr = this.getChatAppManager().getChatDataReceiver();
            if (cdr != null) {
                cdr.setChatObserver(this.chatObserver);
            }
        }

        // functionPopup is still null during onCreate unless the base class created it. In the
        // usual case, showFunctionPanel registers it when it is first built.
        if(functionPopup!=null)
            functionPopup.registerObserver();
    }

    /**
     * Undoes onResume's registrations that should not outlive visibility. The current chatting id,
     * upload observer and voice-call observer are cleared. The live-status observers stay until
     * onDestroy.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (this.getChatAppManager() != null) {
            this.getChatAppManager().setCurrentChattingId(null);
            this.getChatAppManager().getBigFileUploadManager().setObserver(null);
            this.getChatAppManager().getChatDataReceiver().setVoiceCallObserver(null);
        }

        if(this.sendVoiceDialog != null)
            this.sendVoiceDialog.hide();
    }

    /**
     * Each resume reloads the pinned messages, marks this chat as the one being viewed, clears
     * unread counts, and re-registers observers that onPause removed.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Pinned messages are reloaded on every resume, so pins changed on another device or
        // screen appear when the user comes back.
        new TopMsgLoadTask().execute();

        if (this.friendUid != null) {
            // The mute icon is shown when message tips are disabled for this friend.
            this.silentIconView.setVisibility(PreferenceStore.isGroupMessageTipEnabled(this, this.friendUid) ? View.GONE : View.VISIBLE);

            if (this.getChatAppManager() != null) {
                this.getChatAppManager().setCurrentChattingId(this.friendUid);
                // Both live-status observers are added on every resume but only removed in
                // onDestroy.
                RosterElementEntity.addLiveStatusChangeObs(this.liveStatusObserver);
                this.getChatAppManager().getChatDataReceiver().setVoiceCallObserver(this.voiceObserver);

                RosterElementEntity.addLiveStatusChangeObs(this.liveStatusChangeObs);

                this.getChatAppManager().getBigFileUploadManager().setObserver(this.chatEventObserver);

                // Unread counts are reset for both the friend-chat and guest-chat alarm types,
                // because either kind of entry may exist for this uid.
                this.getChatAppManager().getDataStore().updateUnreadCount(AlarmManager.ALARM_TYPE_FRIEND_CHAT, this.friendUid, 0, true);
                this.getChatAppManager().getDataStore().updateUnreadCount(AlarmManager.ALARM_TYPE_GUEST_CHAT, this.friendUid, 0, true);

                this.refreshLiveStatus();
            }

            if (this.faceBoard != null)
                faceBoard.refreshColFace();
        }

        // The floating web menu is found in initViews and refreshed on every resume.
        webviewFloatMenu.refreshWebView();
    }

    /**
     * Left empty, so the tip margin never changes on this screen, including the call with 20 after
     * sending a reply.
     */
    @Override
    protected void setTipMarginBottom(int size) {
    }

    /**
     * Starts the activity built by IntentFactory.newVideoCallOutIntent for the friend. Only
     * context and friendUid are used.
     */
    public static void sendMessageToFriend(Activity context, String friendUid, String text) {
        context.startActivity(IntentFactory.newVideoCallOutIntent(context, friendUid));
    }

    /**
     * Opens the friend's info screen with request code 1015. onActivityResult closes this chat
     * when that screen returns result 2002.
     */
    public static void startFriendInfoForResult(Activity activity, String friendUid, String friendName) {
        activity.startActivityForResult(IntentFactory.newChatInfoIntent(activity, friendUid, friendName), 1015);
    }

    /**
     * Sends the input as a reply when the reply preview is visible, otherwise as plain text. The
     * reply target comes from the preview's tag, a CMessage, and is wrapped with the new text into
     * a ReplyMeta.
     */
    protected void sendMessageOrReply(Observer o) {
        if (llReplyUi.getVisibility() == View.VISIBLE) {
            //隐藏的时候获取tag值，判断被回复消息的类型
            Object tag = llReplyUi.getTag();
            CMessage replyMsg = new CMessage();
            // A missing tag leaves an empty CMessage as the target, so the reply is still sent,
            // with empty source fields.
            if (tag != null) {
                replyMsg = (CMessage) tag;
            }
            try {
                Gson gson = new Gson();
                //根据tag的值，获取原始被回复的消息内容
                Message replyMessage;
                // Replying to a reply unwraps one level. The target's text is parsed as the
                // CMessage it quotes, and that inner text and sender become the quoted content.
                // For a plain message, the target's own sender becomes the uid.
                if (replyMsg.getMsgType() == CMsgType.TYPE_REPLY_MSG) {
                    //回复消息内容体--CMessage
                    replyMessage = gson.fromJson(replyMsg.getText(), CMessage.class);
                    //这里得到的是回复的原消息内容，该消息内容会变成replyMsg的text
                    replyMsg.setText(replyMessage.getText());
                    replyMsg.setUid(replyMessage.getSenderId());
                } else {
                    //发送方为当前被回复消息的发送方
                    replyMsg.setUid(replyMsg.getSenderId());
                }
                // Any failure while building or sending, such as JSON in the target text that Gson
                // cannot parse, is caught below and shows a failure toast. The preview then stays
                // open and the text stays in the box.
                String contentText = txtMsg.getText().toString();
                CMessage cMessage = new CMessage();
                cMessage.setText(contentText);
                // Without a logged-in user, the reply is built with an empty sender uid.
                String uid = getLoginUser() != null ? getLoginUser().getUser_uid() : "";
                ReplyMeta replyMeta = new ReplyMeta(replyMsg, cMessage, uid);
                AppLog.logVerbose("reply_msg_content", gson.toJson(replyMeta));
                OutgoingMessageHelper.sendReply(this, this.friendUid, replyMeta, o);
                //发送回复结束之后，把reply布局关闭
                llReplyUi.setVisibility(View.GONE);
                // The preview is closed and the box cleared only after sendReply returns without
                // throwing.
                setTipMarginBottom(20);
                txtMsg.setText("");
            } catch (Exception e) {
                WidgetUtils.showToast(this, $$(R.string.general_faild), WidgetUtils.ToastType.WARN);
            }
        } else {
            // The plain-text path passes the observer through, and sendTextMessage clears the box
            // itself.
            sendTextMessage(txtMsg.getText().toString(), o);
        }
    }

    /**
     * Text and applet messages share one helper. The trailing FALSE and null arguments are passed
     * through to it. The box is cleared right after handing off, before any send result arrives.
     */
    public void sendTextMessage(String text, Observer o) {
        OutgoingMessageHelper.sendTextOrApplet(this, this.friendUid, text, null, o,Boolean.FALSE);
        this.txtMsg.setText("");
    }

    /**
     * While a real-time voice call is active, leaving the screen first asks for confirmation. Only
     * "yes" ends the call and closes the screen. "No" keeps both.
     */
    @Override
    public void finish() {
        if(voiceChatState != null && voiceChatState.isChatting()) {
            new AlertDialogBuilder(this).setTitleRes(R.string.general_prompt).setMessage(this.getString(R.string.real_time_chat_end_chatting))
                    .setPositiveButtonRes(R.string.general_yes,  (dialog, which) -> confirmEndCall(dialog, which)).setNegativeButton(this.getString(R.string.general_no), null)
                    .show();
        }
        else {
            super.finish();
        }
    }

    /**
     * Calls super.finish directly, so the active-call check in finish is not run a second time.
     */
    private void confirmEndCall(DialogInterface dialog, int which) {
        voiceChatState.endVoiceChat(true);
        super.finish();
    }

    /**
     * Creates the gift popup on first use, registering its observer and loading its data, then
     * shows it anchored at the bottom above the plus button. Later calls reuse the same popup.
     */
    public void showFunctionPanel() {
        if(functionPopup == null)
        {
            functionPopup = new GiftPopupWindow(false,this,this.friendUid);
            functionPopup.registerObserver();
            functionPopup.refreshData();
        }
        functionPopup.showAtLocation(plusBtn, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,0,0);
    }

    /** 以下代码是好友聊天界面打开其他界面选择时的回调处理 */

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Codes 1001, 1002 and 1101 carry a "_TAG" extra. "video" sends a recorded short video,
        // and "image" sends one image through the multi-image uploader. Any other tag goes to
        // sendImageWrapper. A null intent is ignored.
        if (requestCode == 1001 || requestCode == 1002 || requestCode == 1101) {
            if(data == null)
                return;
            String type = data.getStringExtra("_TAG");
            if("video".equals(type))
                super.onActivityResult_shortVideoRecordComplete_send(data);
            else if ("image".equals(type)) {
                // The file size arrives as a long and is cast to int for LocalMedia. The path and
                // name come from string extras.
                int size = (int) data.getLongExtra("_file_size", 0);
                String path = data.getStringExtra("_file_path");
                String name = data.getStringExtra("_file_name");
                // The image is decoded once, bypassing both disk and memory caches, only to read
                // its pixel width and height for the upload metadata.
                Glide.with(this).asBitmap().load(path).
                        diskCacheStrategy(DiskCacheStrategy.NONE).
                        skipMemoryCache(true).
                        into(new CustomTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource,
                                                        @Nullable Transition<? super Bitmap> transition) {
                                int width = resource.getWidth();
                                int height = resource.getHeight();
                                ArrayList<LocalMedia> imagePaths = new ArrayList<LocalMedia>();
                                LocalMedia localMedia = new LocalMedia();
                                localMedia.setRealPath(path);
                                localMedia.setFileName(name);
                                localMedia.setWidth(width);
                                localMedia.setHeight(height);
                                localMedia.setSize(size);
                                imagePaths.add(localMedia);
                                // Uploads the single image to this friend. The trailing callback
                                // does nothing.
                                SendMultiImgActivity.uploadImgNew(imagePaths,
                                        FriendChattingActivity.this,
                                        null,
                                        false,
                                        null,
                                        friendUid, () -> {
                                        });
                            }

                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {
                            }
                        });
            }
            else if(this.sendImageWrapper != null) {
                // Results from camera or gallery flows that carry no recognised tag are forwarded
                // here together with the original request code.
                this.sendImageWrapper.onParantActivityResult(requestCode, resultCode, data);
            }
        } else if (requestCode == 1006) {
            // Code 1006 comes from the short-video recorder started in onShortVideoAction.
            super.onActivityResult_shortVideoRecordComplete(data);
        } else if(requestCode == 1011) {
            // Code 1011 comes from the contact chooser started by more-panel function 8.
            onActivityResult_contactSelectedComplete(this, this.adapter, data);
        } else if (requestCode == 1003) {
            // After code 1003 returns, the gift panel's score is refreshed if the panel exists.
            if (functionPopup != null) {
                functionPopup.refreshScore();
            }
        } else if (requestCode == 1004) {
            //发送时传参的key "used"
            if (data != null) {
                data.putExtra("used", "1");
            }
            // Code 1004 comes from the system file picker started by function 6 on Android Q and
            // later. The "used" extra is set to "1" before the intent reaches SendFileHelper. A
            // null intent is passed on unchanged.
            SendFileHelper.onParantActivityResult(this, requestCode, resultCode, data, GlobalConstants.CM_TYPE_CHAT, friendUid, null);
        } else if (requestCode == 1013) {
            super.onActivityResult_locationSelectedComplete(this, data);
        } else if (requestCode == 1015) {
            // Code 1015 is the friend-info screen. A result of 2002 closes this chat as well.
            if (resultCode == 2002) {
                this.finish();
            }
        } else if (requestCode == 1099) {//选择好红包
            // Code 1099 comes from openRedPakPage. A red packet is only sent when the picker
            // returned RESULT_OK with a non-empty walletId. Its "dbAmountPool" extra is passed as
            // sendRedPak's second argument.
            if (resultCode == RESULT_OK && data != null && !TextUtils.isEmpty(data.getStringExtra("walletId")))
                sendRedPak(data.getStringExtra("walletId"), data.getStringExtra("dbAmountPool"));
        }
    }

    /**
     * Reads the friend uid, the from-notification flag and the notification time from the launch
     * intent by position (0, 1, 2). The uid is also set as the base class's target id, with no
     * target name.
     */
    @Override
    protected void initDataFromIntent() {
        super.initDataFromIntent();

        ArrayList<Object> intentDatas = IntentFactory.getFriendChattingExtras(this.getIntent());
        this.friendUid = (String) intentDatas.get(0);
        this.fromNotification = (boolean) intentDatas.get(1);
        this.notificationTime = (long) intentDatas.get(2);

        this.toId = this.friendUid;
        this.toName = null;
    }

    /**
     * Builds the whole screen in a required order. The layout is set before any lookup, the
     * adapter is built before history loads, and the voice controller is built before its observer
     * and before the notification check that uses it. It ends by setting the send button and
     * forbid bar from the current state.
     */
    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        // Registering with EventBus here is matched by unregistering at the start of onDestroy.
        EventBus.getDefault().register(this);
        this.setContentView(R.layout.chatting_list_view);
        llMsgTipsFloatView = findViewById(R.id.msg_tip_float_box);
        flAtCount = findViewById(R.id.fl_at_count);
        tvAtCount = findViewById(R.id.tv_at_count);
        llBackLastMsg = findViewById(R.id.ll_back_last_msg);
        llBackLastMsgText = findViewById(R.id.ll_back_last_msg_text);
        tvBackLastMsgText = findViewById(R.id.tv_back_last_msg_text);
        pinTopMsgIcon = this.findViewById(R.id.iv_pin_top_msg);
        tvChatTime = findViewById(R.id.mv_sendtime2020);
        this.llReplyUi = findViewById(R.id.ll_reply_ui);
        //////// 文本输入框控件

        this.txtMsg = this.findViewById(R.id.chatting_list_view_msgEdit);

        // 语音输入/键盘切换按钮
        this.voiceRecordBtn = this.findViewById(R.id.chatting_list_view_voiceRecordBtn);
        this.sendBtn = this.findViewById(R.id.chatting_list_view_sendBtn);
        this.plusBtn = this.findViewById(R.id.chatting_list_view_plusBtn);

        //////// 聊天对象昵称和状态显示控件

        // 昵称
        this.nickNameView = this.findViewById(R.id.chatting_list_view_nickNameView);
        this.silentIconView = this.findViewById(R.id.chatting_list_view_silentIconView);

        // 在线状态
        this.liveStatusView = this.findViewById(R.id.chatting_list_view_liveStatusView);


        // 返回
        this.backToFriendsBtn = this.findViewById(R.id.chatting_list_view_backToFriendsBtn);
        this.seeMoreBtn = this.findViewById(R.id.chatting_list_view_seeMoreBtn);
        this.redPakBtn = this.findViewById(R.id.chatting_list_view_red_pak_Btn);

        this.topMsgBox = this.findViewById(R.id.multi_chatting_list_view_top_msg);
        this.topMsgTitleView = this.findViewById(R.id.tv_top_msg_title);
        this.topMsgContentView = this.findViewById(R.id.tv_top_msg_content);

        this.rootLayout = this.findViewById(R.id.chatting_list_view_rootLL);

        this.bottomContentLayout = this.findViewById(R.id.chatting_list_view_bottomContentFL);

        this.bottomBorderView = this.findViewById(R.id.multi_chatting_list_view_bottomContentFL_border);

        this.listView = this.findViewById(R.id.chatting_list_view_listView);
        this.listAnimation = AnimationUtils.loadLayoutAnimation(listView.getContext(), R.anim.slide_up_controller);
        this.tapToVoiceView = this.findViewById(R.id.tap_to_voice);

        // A saved draft for this friend is restored with emoticons rendered at 50 px, and the plus
        // button is hidden because the box is not empty.
        String text = PreferenceStore.getStringPref(this, "chat_draft_" + this.friendUid, "");
        if (!TextUtils.isEmpty(text)) {
            SpannableString spannableString = EmojiUtil.replaceEmoticons(this, text, 50, 50, 0);
            txtMsg.setText(spannableString);
            plusBtn.setVisibility(View.GONE);
        }

        initReplyUI();
        // The list and adapter must exist before loadChatHistory, which gives them data and picks
        // the scroll position.
        this.initListViewAndAdapter();
        this.loadChatHistory();

        // The controller comes first because the call-request observer is built around its status
        // handler.
        this.voiceChatState = new VoiceCallController(this);
        this.voiceObserver = new VoiceCallRequestObserver(this, this.voiceChatState.getStatusHandler(), this.voiceChatState);
        // 判断是否从通知打开聊天界面
        if (this.fromNotification) {
            // 如果从通知来，并且时间已超过超时时长
            if ((System.currentTimeMillis() - this.notificationTime) > 26000L) {
                // A notification older than 26000 ms, which is 26 seconds, is treated as an
                // expired call request. The user is offered a button that sends a text message
                // instead.
                new AlertDialogBuilder(self())
					.setTitle($$(R.string.general_prompt))
					.setMessage($$(R.string.real_time_chat_be_request_from_notification_timeout_hint))
                    .setPositiveButton($$(R.string.real_time_chat_be_request_from_notification_timeout_hint_btn),
					        (dialog, which) -> onRequestTimeoutConfirmed(dialog, which))
					.setNegativeButton($$(R.string.general_cancel), null)
					.show();
            }
            else {
                // For a fresh notification, the call-request observer is fed the friend uid
                // directly, so the pending request is handled as if it had just arrived.
                if (this.voiceObserver != null) {
                    this.voiceObserver.update(null, this.friendUid);
                }
            }
        }

        this.sendImageWrapper = new SendImageWrapper(this, this.rootLayout, this.friendUid, GlobalConstants.CM_TYPE_CHAT);

        initMoreUI();

        initFaceBoard();

        // The send button's initial visibility follows the restored draft, since the text watcher
        // that normally controls it is attached later in bindInputListeners.
        String tContent = txtMsg.getText().toString();
        if (tContent != null && tContent.length() > 0)
            this.sendBtn.setVisibility(View.VISIBLE);
        else
            this.sendBtn.setVisibility(View.GONE);
        this.webviewFloatMenu = findViewById(R.id.webview_float_menu);

        updateBottomBar();
    }

    /**
     * Sends the prepared timeout text to the friend. A null observer means the result is ignored.
     */
    private void onRequestTimeoutConfirmed(DialogInterface dialog, int which) {
        this.sendTextMessage($$(R.string.real_time_chat_be_request_from_notification_timeout_hint_message), null);
    }

    /**
     * Maps each more-panel function number to an action and closes the panel after starting it.
     * Photo choice is 1 and camera 2; voice call 3 and send 4 are behind media permissions; gift
     * panel is 5, file 6, short video 7, contact 8, location 9 and device info 10. Unknown numbers
     * do nothing and leave the panel open.
     */
    private void initMoreUI() {
        this.moreUIWrapper = new MoreUIWrapper(this, this.bottomContentLayout, this.bottomBorderView) {

            @Override
            protected void fireChatFunctionsAction(int chatFunction) {
                switch(chatFunction) {
                    case 1:
                        choosePhoto(false, friendUid,nickNameView.getText().toString());
                        hide();
                        break;
                    case 2:
                        sendImageWrapper.doTakePhoto();
                        hide();
                        break;
                    case 3:
                        // The voice call only starts from the permission callback, and hide runs
                        // right away whether or not permission is granted.
                        PermissionHelper.requestMediaPermissions(FriendChattingActivity.this, (o,data)->onVoiceCallAction(o, data), null);
                        hide();
                        break;
                    case 4:
                        PermissionHelper.requestMediaPermissions(FriendChattingActivity.this, (o,data)->onSendAction(o, data), null);
                        hide();
                        break;
                    case 6:
                        // From Android Q on, the system content picker is used and returns under
                        // request code 1004. Older versions use SendFileHelper's own chooser.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            ActivityCompat.startActivityForResult(FriendChattingActivity.this, new Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE), 1004, null);
                        } else {
                            SendFileHelper.openFileChooser(FriendChattingActivity.this);
                        }
                        hide();
                        break;
                    case 10:
                        sendDefaultMessage();
                        hide();
                        break;
                    case 8:
                        Intent intent = IntentFactory.newUserChooseIntent(FriendChattingActivity.this, UserChooseActivity.USED_FOR_SEND_CONTACT_MESSAGE, GlobalConstants.CM_TYPE_CHAT, friendUid);
                        ActivityCompat.startActivityForResult(FriendChattingActivity.this.self(), intent, 1011, null);
                        hide();
                        break;
                    case 9:
                        // 位置
                        Intent intent1  = IntentFactory.newGetLocationIntent(FriendChattingActivity.this);
                        ActivityCompat.startActivityForResult(FriendChattingActivity.this.self(), intent1, 1013, null);
                        hide();
                        break;
                    case 7:
                        PermissionHelper.requestMediaPermissions(FriendChattingActivity.this, (o,data)->onShortVideoAction(o, data), null);
                        hide();
                        break;
                    case 5:
                        showFunctionPanel();
                        hide();
                        break;
                    default:
                        break;
                }
            }

            private void onSendAction(Observable o, Object data) {
                sendQuickMessage();
            }

            private void onVoiceCallAction(Observable o, Object _data) {
                startRealtimeVoiceCall();
            }

            private void onShortVideoAction(Observable o, Object data) {
                Intent rIntent = IntentFactory.newShortVideoRecordIntent(FriendChattingActivity.this);
                ActivityCompat.startActivityForResult(FriendChattingActivity.this.self(), rIntent, 1006, null);
            }
        };
    }

    /**
     * Redraws the list from the current data without changing the scroll position.
     */
    @Override
    protected void notifyListDataSetChanged() {
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Wires the input area. It toggles the send and plus buttons with the text, saves a draft
     * after every edit, closes the more panel on focus, and closes all input panels when the list
     * is touched.
     */
    private void bindInputListeners() {
        this.plusBtn.setOnClickListener(new FriendChattingActivity$ResetInputClickListener(this));

        this.txtMsg.setOnClickListener(new FriendChattingActivity$ShowLastItemClickListener(this));

        // Focusing the text box closes the more panel, so the keyboard and the panel never show
        // together.
        this.txtMsg.setOnFocusChangeListener((v,focus)->onInputFocusChanged(v, focus));

        txtMsg.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                updateButtons();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                updateButtons();
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateButtons();
                // The draft is saved 30 ms after each edit, under "chat_draft_" plus the friend
                // uid. An empty box removes the saved draft instead, so a cleared box is not
                // restored later.
                txtMsg.postDelayed(()->saveDraft(), 30);
            }
            // A non-empty box shows the send button and hides the plus button; an empty box does
            // the opposite. It is called from all three watcher callbacks, so the buttons follow
            // every edit.
            private void updateButtons() {
                String tContent = txtMsg.getText().toString();
                if (tContent!=null && tContent.length() > 0) {
                    sendBtn.setVisibility(View.VISIBLE);
                    sendBtn.setVisibility(View.VISIBLE);
                    plusBtn.setVisibility(View.GONE);
                }
                else {
                    sendBtn.setVisibility(View.GONE);
                    sendBtn.setVisibility(View.GONE);
                    plusBtn.setVisibility(View.VISIBLE);
                }
            }

            private void saveDraft() {
                String draft = txtMsg.getText().toString();
                if (draft != null && draft.length() > 0) {
                    PreferenceStore.putStringPref(FriendChattingActivity.this, "chat_draft_" + friendUid,
                            draft);
                } else {
                    PreferenceStore.removePref(FriendChattingActivity.this, "chat_draft_" + friendUid);
                }
            }
        });
        this.listView.setOnTouchListener((__,event)-> onListTouch(__, event));
    }

    private void onInputFocusChanged(View v, boolean hasFocus) {
        if (hasFocus) {
            this.moreUIWrapper.hide();
        }
    }

    /**
     * Any down, up or move on the list hides the keyboard, the more panel and the face board.
     */
    private boolean onListTouch(View v, MotionEvent event) {
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
                InputUtils.hideSoftInput(FriendChattingActivity.this, txtMsg);
                moreUIWrapper.hide();
                faceBoard.hideLayout();
                break;
        }
        // Returning false leaves the event unconsumed, so the list still scrolls and clicks
        // normally.
        return false;
    }

    /**
     * Switches back to text input. The text box is shown, the talk bar hidden and the voice button
     * icon reset, but focus and the keyboard are left alone.
     */
    protected void resetInputToText() {
        this.txtMsg.setVisibility(View.VISIBLE);
        this.tapToVoiceView.setVisibility(View.GONE);
        this.voiceRecordBtn.setBackgroundResource(R.drawable.chat_audio);
    }

    @Override
    protected void showVoice() {
        this.tapToVoiceView.setVisibility(View.GONE);
        this.tapToVoiceView.setVisibility(View.VISIBLE);
        this.voiceRecordBtn.setBackgroundResource(R.drawable.chat_keyboard);
    }

    /**
     * Binds the handlers to views and the adapter created in initViews, so it depends on those
     * being set already. It also sets the first live status and follows network changes to refresh
     * it.
     */
    @Override
    protected void initListeners() {
        this.refreshLiveStatus();

        // Network connection changes only refresh the status line. Tied to this activity's
        // lifecycle, the observation stops when the activity is destroyed.
        getNetConnectionChangeLiveData().observe(this, (o)->onNetworkChanged(o));

        pinTopMsgIcon.setOnClickListener(new FriendChattingActivity$TopMsgClickListener(this));

        // Tapping the pinned bar jumps to the pinned message and moves on to the next pin; see
        // onTopMsgClick.
        topMsgBox.setOnClickListener((v)->onTopMsgClick(v));

        // 引用内容的点击事件
        this.adapter.setOnReplySrcClickListener(new AbstractChattingListAdapter.OnReplySrcClickListener() {
            @Override
            public void onReplyListener(String replyFp) {
                // Finds the quoted source message by protocol fingerprint among the loaded rows
                // only. A source that is not loaded yet does nothing. When found, the position is
                // written to the "reply_scroller_pos" preference before scrolling, and the adapter
                // is refreshed for that row.
                if (!TextUtils.isEmpty(replyFp)) {
                    List<Message2> listData = adapter.getChattingDatas().getDataList();
                    // The loop stops at the first row whose fingerprint matches, so a duplicate
                    // fingerprint further down is never chosen.
                    int currPos = -1;
                    if (listData != null && listData.size() > 0) {
                        for (int i = 0; i < listData.size(); i++) {
                            Message2 msg = listData.get(i);
                            if (msg != null) {
                                //点击的消息
                                String fingerPrintOfProtocal = msg.getFingerPrintOfProtocal();
                                if (!TextUtils.isEmpty(fingerPrintOfProtocal) && replyFp.equals(fingerPrintOfProtocal)) {
                                    currPos = i;
                                    break;
                                }
                            }
                        }
                        //有原来的消息
                        if (currPos != -1) {
                            PreferenceStore.putLongPref(AppContext.getContext(), "reply_scroller_pos", currPos);
                            FriendChattingActivity.this.listView.smoothScrollToPosition(currPos);
                            adapter.notifyDataSetChanged(listView, currPos);
                        }
                    }
                }
            }

            @Override
            public void onReplyLongListener(int pos, View loacationView) {
                // A long press on a quoted block opens the same long-press menu as a normal
                // message row.
                showLongPressMenu(FriendChattingActivity.this, adapter, pos, loacationView);
            }
        });

        this.llBackLastMsg.setOnClickListener(new FriendChattingActivity$BackLastMsgClickListener(this));

        // The nickname, status line and "see more" button all share one click listener.
        View.OnClickListener clo = new FriendChattingActivity$OpenChatClickListener(this);
        this.liveStatusView.setOnClickListener(clo);
        this.nickNameView.setOnClickListener(clo);
        this.seeMoreBtn.setOnClickListener(clo);


        // The send button is registered with the base class as the current send view.
        this.setCurSendView(this.sendBtn);

        // 消息发送按钮事件
        this.sendBtn.setOnClickListener(new FriendChattingActivity$SendReplyClickListener(this));

        this.redPakBtn.setOnClickListener(new FriendChattingActivity$RedPakClickListener(this));

        this.backToFriendsBtn.setOnClickListener(new FriendChattingActivity$FinishClickListener(this));

        // Press-and-hold on the talk bar opens the recording popup, and its touch events are
        // passed on to that popup. A short tap only shows a "too short" toast.
        this.tapToVoiceView.setOnLongClickListener((v)->onVoiceLongClick(v));
        this.tapToVoiceView.setOnTouchListener((_v,event)->onVoiceTouch(_v, event));
        this.tapToVoiceView.setOnClickListener((v)->onVoiceClick(v));

        this.voiceRecordBtn.setOnClickListener((v)->toggleVoiceInput(v));

        this.bindInputListeners();

        // The base class's list listeners are bound last, after this class's own touch listener
        // set in bindInputListeners.
        super.initListViewListenersImpl(this, this.listView, this.adapter);
    }

    private void onNetworkChanged(Object o) {
        refreshLiveStatus();
    }

    /**
     * Jumps to the pinned message shown now, then advances the bar to the next pin. A loaded row
     * is found by fingerprint. Otherwise the rows from the pinned message up to the first loaded
     * row are read from the database and replace the list, and the search runs again on the new
     * list.
     */
    private void onTopMsgClick(View v) {
        Object o = topMsgBox.getTag();
        if (o != null) {
            // The tag is read as the index into topMsgs that was set when the bar was filled.
            int pos = (int) o;
            String msgContent = topMsgs.get(pos).getMsgContent();
            if (!TextUtils.isEmpty(msgContent)) {
                String fp = null;
                try {
                    // The row is matched through the "fingerprint" field of the stored JSON. A
                    // parse failure leaves fp null, so no row can match and only the index
                    // advances.
                    JSONObject jsonObject = new JSONObject(msgContent);
                    //根据fp 定位
                    fp = jsonObject.optString("fingerprint");
                } catch (Exception ignored) {
                }

                // -1 means not found. After the loop it decides between scrolling to the loaded
                // row and loading from the database.
                int currPos = -1;

                //确认点击的消息是否在已加载列表内
                List<Message2> listData = adapter.getListData();
                if (listData != null && listData.size() > 0) {
                    for (int i = 0; i < listData.size(); i++) {

                        String fingerPrintO = listData.get(i).getFingerPrintOfProtocal();
                        if (!TextUtils.isEmpty(fingerPrintO) && !TextUtils.isEmpty(fp) && fingerPrintO.equals(fp)) {
                            currPos = i;
                            break;
                        }
                    }
                }

                //直接平滑滚动定位
                if (currPos != -1) {
                    scrollToTopMsg(currPos);
                } else {
                    //查询DB获取ID
                    if (!TextUtils.isEmpty(fp)) {
                        if(getChatAppManager() != null) {
                            MessageCache messageCache = getChatAppManager().getChatMessageCache();
                            if(messageCache != null) {
                                // The database lookup turns the fingerprint into a message with an
                                // id. That id and the current first row's id bound the block
                                // loaded next.
                                Message2 oldMsg = messageCache.loadMessageFromDb(friendUid, fp);
                                if (oldMsg != null && !TextUtils.isEmpty(oldMsg.getIdStr())) {
                                    // A non-empty result replaces the whole list, not just the
                                    // front, so rows loaded before the jump are dropped. Paging
                                    // continues from the new first and last rows.
                                    ArrayList<Message2> msgArr = (ArrayList) messageCache.loadMessagesAfterFp(friendUid, oldMsg.getIdStr(), getFirstMsgId());
                                    if (msgArr != null && msgArr.size() > 0) {
                                        topMsgLoaded = true;
                                        //替换列表数据源
                                        chatMsgList.getDataList().clear();
                                        // The data list is changed in place, so its observers are
                                        // not notified. The adapter is refreshed directly below
                                        // before the second search.
                                        chatMsgList.getDataList().addAll(msgArr);
                                        AppLog.logVerbose("topMsg", "点击置顶消息 从DB查到的数据大小是:" + msgArr.size());
                                        //刷新列表数据后再次定位
                                        if (adapter != null) {
                                            adapter.notifyDataSetChanged();
                                            List<Message2> msgList = adapter.getListData();
                                            if (msgList != null && msgList.size() > 0) {
                                                AppLog.logVerbose("topMsg", "点击置顶消息 从DB查到的数据 刷新列表后的数据大小:" + msgList.size());
                                                for (int i = 0; i < msgList.size(); i++) {
                                                    String fingerPrintO = msgList.get(i).getFingerPrintOfProtocal();
                                                    if (!TextUtils.isEmpty(fingerPrintO) && !TextUtils.isEmpty(fp) && fingerPrintO.equals(fp)) {
                                                        currPos = i;
                                                        break;
                                                    }
                                                }
                                            }
                                            //重新定位
                                            if (currPos != -1) {
                                                scrollToTopMsg(currPos);
                                            }
                                        }
                                    }
                                }

                            }

                        }
                    }
                }
            }

            // 下标递进
            int newPos = 0;
            // The index moves forward and wraps to 0 after the last pin. For example, with 3 pins,
            // tag 2 becomes 0 and the title shows "#1".
            if (pos < topMsgs.size() - 1) {
                newPos = pos + 1;
            }
            // The index advances on every tap, including when the message could not be found.
            topMsgBox.setTag(newPos);

            topMsgTitleView.setText(String.format(Locale.CHINA, "置顶消息 #%d", newPos + 1));
            showTopMsgPreview(topMsgs.get(newPos));
        }
    }

    /**
     * Ends any voice call, drops the voice dialog, hands the list to ChatHisLogCache, detaches
     * observers, and unregisters the chat observer, gift observer and remark receiver before
     * calling super.onDestroy.
     */
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        if(this.voiceChatState != null){
            this.voiceChatState.endVoiceChat(true);
        }
        if (this.sendVoiceDialog != null) {
            this.sendVoiceDialog.dismiss();
        }
        // The adapter, list view and friend uid are passed to the history cache before the list's
        // observers are detached in unbindChatList.
        ChatHisLogCache.INSTANCE.destroyListView(adapter, listView, friendUid);
        unbindChatList(friendUid);

        // The chat data receiver's observer is cleared here because onCreate set it for this
        // screen.
        if(this.getChatAppManager() != null)
            this.getChatAppManager().getChatDataReceiver().setChatObserver(null);
        if(functionPopup != null)
            functionPopup.unregisterObserver();

        BroadcastHelper.unregisterRemarkReceiver(this, connectionReceiver);

        super.onDestroy();
    }

    /**
     * Detaches this screen's observer from the cached observable for the given uid and removes
     * both live-status observers. The observable is fetched through getOrLoadObservable and also
     * assigned to chatMsgList.
     */
    private void unbindChatList(String uid) {
        if (getChatAppManager() != null) {
            MessageCache msgCache = getChatAppManager().getChatMessageCache();
            if (msgCache != null) {
                ArrayListObservable<Message2> observable = msgCache.getOrLoadObservable(this, uid);
                this.chatMsgList = observable;
                if (observable != null && this.chatMsgListObs != null) {
                    observable.detachObserver(this.chatMsgListObs);
                }
            }
        }
        if (this.liveStatusChangeObs != null) {
            RosterElementEntity.removeLiveStatusChangeObs(this.liveStatusChangeObs);
            RosterElementEntity.removeLiveStatusChangeObs(this.liveStatusObserver);
        }
    }

    /**
     * Returning true consumes the long press, so the plain click handler does not also fire for
     * it.
     */
    private boolean onVoiceLongClick(View v) {
        showVoiceOptions();
        return true;
    }

    /**
     * Returns false so the talk bar still gets its own long-click and click handling.
     */
    private boolean onVoiceTouch(View _v, MotionEvent event) {
        if (this.voicePopup != null)
            this.voicePopup.onTouchEvent(event);
        return false;
    }

    private void onVoiceClick(View v) {
        ToastUtils.showToast(this, getResources().getString(R.string.text_record_short_tip));
    }

    /**
     * Leaving voice mode restores the text box and gives it focus.
     */
    @Override
    protected void hideVoice() {
        this.resetInputToText();
        this.focusInputMsg();
    }

    /**
     * Registers a receiver for remark changes in addition to the base class's receivers. It is
     * unregistered in onDestroy.
     */
    @Override
    protected void initBroadCastReciever() {
        super.initBroadCastReciever();

        // 初始化广播接收器，用于接收“好友备注信息已修改”的通知
        connectionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String updateFriendUid = intent.getStringExtra("friend_uid");
                String newNicknameWithRemark = intent.getStringExtra("friend_nickname_with_remark");

                AppLog.logInfo(TAG, "【好友备注更新】收到 (friendUid="+updateFriendUid+"，friendNicknameWithRemark="+newNicknameWithRemark+") 已修改完成的广播通知！");

                // 当前备注修改的就是此窗口的当前聊天对象好友时
                if (updateFriendUid != null && updateFriendUid.equals(FriendChattingActivity.this.friendUid)) {
                    // The title shows the friend's nickname together with the remark, as sent in
                    // the broadcast.
                    FriendChattingActivity.this.setNickName(newNicknameWithRemark);
                    AppLog.logInfo(TAG, "【好友备注更新】当前聊天界面标题更新成功！");
                }
            }
        };
        // The receiver field is kept so onDestroy can unregister the same instance.
        BroadcastHelper.registerRemarkReceiver(this, this.connectionReceiver);
    }

    /**
     * Receives face and emoji picks posted on the event bus, on the main thread. A null bean or an
     * empty key does nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FaceEmojiBean faceEmojiBean) {
        if (faceEmojiBean != null) {
            String nameValue = faceEmojiBean.getKey();
            if (!TextUtils.isEmpty(nameValue)) {
                boolean emoji = faceEmojiBean.isEmoji();
                // Face events from group chats are ignored here. Others are sent to this friend,
                // and emoji are also sent as an image message with a new fingerprint.
                if (faceEmojiBean.isGroup()) {
                    return;
                }
                PreviewAndSendActivity.sendImage(this, friendUid, GlobalConstants.CM_TYPE_CHAT, nameValue);
                if (emoji) {
                    OutgoingMessageHelper.sendImage(this, friendUid, nameValue, Protocal.genFingerPrint(), null);
                }
            }
        }
    }

    /**
     * Receives applet selections posted as a map. Only entries with both "url" and "appletId" open
     * the confirm dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Map<String, String> map) {
        if (map != null) {
            String appUrl = map.get("url");
            String appID = map.get("appletId");
            String appletImage = map.get("appletImage");
            String appletName = map.get("appletName");
            if (!TextUtils.isEmpty(appUrl) && !TextUtils.isEmpty(appID)) {
                //确认后用浏览器打开小程序
                showMiniAppDialog(appUrl, appID);
            }
        }
    }

    /**
     * Asks before leaving the app, because the applet is opened in an external browser.
     */
    private void showMiniAppDialog(String appUrl, String appID) {
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("您所选小程序将跳转至浏览器打开")
                .setPositiveButton("立即打开", (dialog, which) -> openMiniAppUrl(appUrl, appID, dialog, which))
                .setNegativeButton(getResources().getString(R.string.general_cancel), null)
                .show();
    }

    /**
     * Builds the applet URL from the fetched coupon data. If the built string contains the
     * network-failure text, nothing is opened.
     */
    private void openMiniAppUrl(String appUrl, String appID, DialogInterface dialog, int which) {
        String miniAppUrl;
        String couponData = AppletListHolder.fetchCouponData();
        miniAppUrl = AppletListHolder.buildCouponUrl(couponData, appUrl, appID);
         if (!miniAppUrl.contains(AppContext.getContext().getResources().getString(R.string.general_network_faild))){
             Uri uri = Uri.parse(miniAppUrl);
             startActivity(new Intent(Intent.ACTION_VIEW, uri));
         }
    }

    /**
     * Handles string events posted on the event bus, on the main thread. Each known value or
     * prefix triggers one refresh action, and unknown values are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String value) {
        if (!TextUtils.isEmpty(value)) {
            // 更改已读状态
            if (value.startsWith("set_has_read_msg_")) {
                // Read-receipt events only need a redraw, since the rows show read state from the
                // shared data.
                if(adapter != null)
                    adapter.notifyDataSetChanged();
            } else if ("refresh_scroll_to_bottom".equals(value)) {
            } else if (value.equals("updateOnlineNotice")) {
                // Online-notice events re-read the friend's status from the roster.
                refreshLiveStatus();
            } else if (value.startsWith("refreshTopMsgList")) {
                // Any value starting with "refreshTopMsgList" reloads the pinned messages from the
                // server.
                new TopMsgLoadTask().execute();
            } else if (value.startsWith("refreshAllMsg")) {
                if(adapter != null)
                    adapter.notifyDataSetChanged();
            } else if ("reLoadChatMsg".equals(value)) {
                // Rebuilds the conversation from the cache. A friend missing from the roster shows
                // the dialog that closes the screen. Otherwise the title and status are refreshed,
                // the list observer is rebuilt, and the cached list is shown from its newest row.
                if (getChatAppManager() != null) {
                    RosterProvider ip = getChatAppManager().getFriendsListProvider();
                    if (ip != null) {
                        final RosterElementEntity2 ee = ip.getByUid(friendUid);
                        if (ee == null) {
                            if (!isFinishing()) {
                                new AlertDialogBuilder(FriendChattingActivity.this.self())
                                        .setTitle($$(R.string.general_prompt))
                                        .setMessage(InputUtils.formatString(FriendChattingActivity.this,
                                                R.string.chat_has_been_not_lover_hint, friendUid))
                                        .setPositiveButton($$(R.string.general_got_it), (dialog, which) -> onFriendOfflineDismissed(dialog, which))
                                        .show();
                            }
                        } else {
                            setNickName(ee.getNickNameWithRemark());
                            updateLiveStatus(friendUid, ee.isOnline());
                            // 重建聊天记录观察者
                            if (chatMsgList != null && chatMsgListObs != null) {
                                // The old observer is detached before a new one is attached, so
                                // one change cannot notify this screen twice.
                                chatMsgList.detachObserver(chatMsgListObs);
                            }
                            chatMsgListObs = createChatObserver();
                            // 消息缓存
                            MessageCache msgCache = getChatAppManager().getChatMessageCache();
                            if (msgCache != null) {
                                // The newly attached observable becomes chatMsgList, and the inner
                                // adapter follows it through getChattingDatas.
                                chatMsgList = msgCache.getOrLoadObservable(this, ee.getUser_uid());
                                chatMsgList.attachObserver(chatMsgListObs);
                                List<Message2> dataList = chatMsgList.getDataList();
                                if (dataList != null && dataList.size() > 0) {
                                    // Fewer than 80 cached rows means the whole conversation is
                                    // already loaded, so older paging is switched off. Otherwise
                                    // an older page is prefetched right away.
                                    if (dataList.size() < 80) {
                                        prevPageState = -1;
                                    }
                                    adapter.setListData(dataList);
                                    refreshAtCount();
                                    adapter.showLastItem();
                                    if (prevPageState != -1) {
                                        loadPrevPage();
                                    }
                                }
                            }
                        }
                    }
                }
            } else if ("socket_suc_get_offline_msg".equals(value)) {
                // 修改为获取离线消息
                this.liveStatusView.setText(getResources().getString(R.string.alarms_list_view_net_offline_msg_hint) + "...");
                // The status icon is removed (-1) while offline messages are fetched. The
                // "show_normal_title" event restores the normal status.
                WidgetUtils.setDrawableLeft(self(), -1, this.liveStatusView);
            } else if ("show_normal_title".equals(value)) {
                refreshLiveStatus();
            }
        }
    }

    private void onFriendOfflineDismissed(DialogInterface dialog, int which) {
        finish();
    }

    /**
     * First load of the conversation. It checks that the friend is in the roster, sets the title
     * and status, reloads the cached messages, and chooses the scroll position. A one-time
     * highlight comes first, then a row saved in ChatHisLogCache, then the newest row. It ends by
     * prefetching the first older page.
     */
    final void loadChatHistory() {
        if (getChatAppManager() != null) {
            RosterProvider ip = getChatAppManager().getFriendsListProvider();
            if (ip != null) {
                final RosterElementEntity2 ee = ip.getByUid(friendUid);
                // A uid that is no longer in the roster gets a notice whose button closes the
                // screen. No list is loaded in that case.
                if (ee == null) {
                    if (!isFinishing()) {
                        new AlertDialogBuilder(FriendChattingActivity.this.self())
                                .setTitle($$(R.string.general_prompt))
                                .setMessage(InputUtils.formatString(FriendChattingActivity.this,
                                        R.string.chat_has_been_not_lover_hint, friendUid))
                                .setPositiveButton($$(R.string.general_got_it), (dialog, which) -> onExitConfirmed(dialog, which))
                                .show();
                    }
                } else {
                    setNickName(ee.getNickNameWithRemark());
                    this.updateLiveStatus(friendUid, ee.isOnline());
                    // The observer is created here and attached only after the highlight search
                    // below.
                    this.chatMsgListObs = createChatObserver();
                    MessageCache msgCache = getChatAppManager().getChatMessageCache();
                    if (msgCache != null) {
                        // reloadMessages is used here, while reLoadChatMsg uses
                        // getOrLoadObservable.
                        this.chatMsgList = msgCache.reloadMessages(this, friendUid);
                        String highlightId = null;
                        int highlightPos = -1;
                        // A saved message id for this friend is searched for among the reloaded
                        // rows by id string. If it is not found, highlightPos stays -1.
                        if (null != (highlightId = ChatHisLogCache.INSTANCE.get(this.friendUid))) {
                            for (int i = 0; i < this.chatMsgList.getDataList().size(); i++)
                                if (TextUtils.equals(this.chatMsgList.getDataList().get(i).getIdStr(), highlightId)) {
                                    highlightPos = i;
                                    break;
                                }
                        }
                        chatMsgList.attachObserver(chatMsgListObs);
                        adapter.setListData(chatMsgList.getDataList());
                        adapter.notifyDataSetChanged();
                        refreshAtCount();
                        // doHighlightOnceMessage takes priority. Only if it returns false is the
                        // saved row selected, with the adapter told not to jump to the bottom, and
                        // the saved id removed so it is used once. With no saved row, the list
                        // goes to the newest row.
                        if (!doHighlightOnceMessage(this.listView)) {
                            if (highlightPos > -1) {
                                listView.setSelection(highlightPos);
                                adapter.isNoScrollBottom = true;
                                ChatHisLogCache.INSTANCE.remove(this.friendUid);
                            } else
                                adapter.showLastItem();
                        }
                        // Prefetches the page before the first loaded row, so scrolling up has
                        // data ready without waiting.
                        loadPrevPage();
                    }

                }

            }
        }
    }

    private void onExitConfirmed(DialogInterface dialog, int which) {
        finish();
    }

    /**
     * Unpins selectedTopMsg on the server and, on success, removes it from the local list. The bar
     * then shows the first remaining pin, or hides when none remain.
     */
    protected class CancelTopMsgTask extends ProgressAsyncTask<Object, Integer, DataFromServer> {
        public CancelTopMsgTask() {
            super(FriendChattingActivity.this, "数据载入中...");
        }

        @Override
        protected void onPostExecuteImpl(Object dataFromServer) {
            if (dataFromServer != null) {
                // 取消成功则需要将置顶消息移除掉
                String info = (String) dataFromServer;
                // As with SetTopMsgTask, any reply containing "true" counts as success.
                boolean result = info.contains("true");
                if (result) {
                    // Every pin whose topId equals the selected message's topId is removed, so
                    // duplicates go as well.
                    Iterator<TopMsgBean> iterator = topMsgs.iterator();
                    while (iterator.hasNext()) {
                        TopMsgBean next = iterator.next();
                        if (next.getTopId().equals(selectedTopMsg.getTopId())) {
                            iterator.remove(); // 移除当前元素
                        }
                    }
                    // The bar always restarts at the first remaining pin, whichever pin was
                    // showing before.
                    if (topMsgs.size() > 0) {
                        topMsgBox.setTag(0);
                        topMsgTitleView.setText(String.format(Locale.CHINA, "置顶消息 #%d", 1));
                        showTopMsgPreview(topMsgs.get(0));
                    } else {
                        // With no pins left, the tag is cleared, so taps do nothing, and the base
                        // class is given the empty list.
                        topMsgBox.setTag(null);
                        topMsgBox.setVisibility(View.GONE);
                        setTopListMsg(topMsgs);
                    }
                } else {
                    WidgetUtils.showToast(FriendChattingActivity.this, AppContext.getContext().getString(R.string.text_cancel_top_msg_fail));
                }
            }
        }

        @Override
        protected DataFromServer doInBackground(Object... objects) {
            if (selectedTopMsg == null) return null;
            String friendUid = null;

            if (!TextUtils.isEmpty(FriendChattingActivity.this.friendUid)) {
                friendUid = FriendChattingActivity.this.friendUid;
            } else if (!TextUtils.isEmpty(FriendChattingActivity.this.friendUid)) {
                friendUid = FriendChattingActivity.this.friendUid;
            }

            String topKey = null;
            RosterElementEntity element = getLoginUser();
            if (element != null && friendUid != null) {
                // Same smaller-uid-first key rule as the load and set tasks. When getLoginUser() is null or
                // friendUid is empty, topKey stays null.
                String self_uid = element.getUser_uid();
                //因为唯一ID设计两个用户，小的在前，大的在后
                if (self_uid.compareTo(friendUid) > 0) {
                    topKey = friendUid + "_" + self_uid;
                } else {
                    topKey = self_uid + "_" + friendUid;
                }
            }

            // The cancel request uses the pin's topId together with the pair key.
            DataFromServer result = RainbowHttpApi.cancelTopGroup(selectedTopMsg.getTopId(), topKey);
            return result;
        }
    }

    /**
     * Called from the long-press menu. The message is stored for CancelTopMsgTask, which reads it
     * in the background. The str argument is not used.
     */
    @Override
    public void doCancelTopMessage(String str,Message toDel) {
        this.selectedTopMsg = toDel;
        new CancelTopMsgTask().execute();
    }

    /**
     * The base handler runs first. The message is then stored for SetTopMsgTask, which pins it on
     * the server and reloads the bar on success.
     */
    @Override
    public void doSetTopMessage(Message multi) {
        super.doSetTopMessage(multi);
        this.selectedTopMsg = multi;
        new SetTopMsgTask().execute();
    }

}
