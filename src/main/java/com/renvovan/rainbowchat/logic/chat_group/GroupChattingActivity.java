/*
 * Runs the group chat screen: it shows one group's messages, pages through older and newer history
 * as the user scrolls, and sends text, @-mention, reply, red packet, media and file messages.
 * History comes from the group message store as an ArrayListObservable; GroupChattingListAdapter
 * reads that same list through getChattingDatas, so the history loaders change it in place and
 * then notify the adapter. Loading is split across threads: resetTopMsgAndLoad reads the store in
 * the background, and onHistoryLoaded applies the result on the main thread. onHistoryLoaded then
 * prefetches an older page into prevPageMessages, and the scroll listener inserts that page when
 * the user nears the top. initListeners dereferences chatAdapter, which initViews creates, so it
 * has to run after initViews. Server lookups for group info, mute state, pinned messages, members
 * and wallet details run as inner ProgressAsyncTask classes that write their results back into
 * this activity's views and preferences.
 */
package com.renvovan.rainbowchat.logic.chat_group;

import app.AppContext;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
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
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.selsatec.android.ArrayListObservable;
import com.selsatec.android.InputUtils;
import com.selsatec.android.ObserverAdapter;
import com.selsatec.android.widget.ProgressAsyncTask;
import com.selsatec.android.widget.WebviewFloatMenuLayout;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.framework.dto.DataFromServer;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.utils.ToastUtils;
import com.renvovan.rainbowchat.ChatAppManager;
import com.renvovan.rainbowchat.Constants;
import com.renvovan.rainbowchat.InputEditText;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.UrlConfig;
import com.renvovan.rainbowchat.adapter.GroupPAdapter;
import com.renvovan.rainbowchat.bean.FaceEmojiBean;
import com.renvovan.rainbowchat.bean.GroupEntity2;
import com.renvovan.rainbowchat.bean.GroupMemberEntity2;
import com.renvovan.rainbowchat.bean.GroupRedPakNoticeItem;
import com.renvovan.rainbowchat.bean.GroupRedPakNoticeResp;
import com.renvovan.rainbowchat.bean.Message2;
import com.renvovan.rainbowchat.bean.TopMsgBean;
import com.renvovan.rainbowchat.global.ChatHisLogCache;
import com.renvovan.rainbowchat.http.logic.dto.GroupEntity;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.im.dto.MsgType;
import com.renvovan.rainbowchat.kt.CoroutineManager;
import com.renvovan.rainbowchat.logic.chat_root.AbstractChattingActivity;
import com.renvovan.rainbowchat.logic.chat_root.AbstractChattingListAdapter;
import com.renvovan.rainbowchat.logic.chat_root.AbstractChattingListAdapterExt;
import com.renvovan.rainbowchat.logic.chat_root.CMsgType;
import com.renvovan.rainbowchat.logic.chat_root.OnItemEnterOrExitVisibleHelper;
import com.renvovan.rainbowchat.logic.chat_root.ReRedPakActivity;
import com.renvovan.rainbowchat.logic.chat_root.SendMultiImgActivity;
import com.renvovan.rainbowchat.logic.chat_root.TopMsgListActivity;
import com.renvovan.rainbowchat.logic.chat_root.UserChooseActivity;
import com.renvovan.rainbowchat.logic.chat_root.config.GroupConfig;
import com.renvovan.rainbowchat.logic.chat_root.face.EmojiUtil;
import com.renvovan.rainbowchat.logic.chat_root.face.FaceBoardView;
import com.renvovan.rainbowchat.logic.chat_root.impl.UnreadMessageBallonWrapper;
import com.renvovan.rainbowchat.logic.chat_root.model.ATMeta;
import com.renvovan.rainbowchat.logic.chat_root.model.CMessage;
import com.renvovan.rainbowchat.logic.chat_root.model.Message;
import com.renvovan.rainbowchat.logic.chat_root.model.MultiTypeMeta;
import com.renvovan.rainbowchat.logic.chat_root.model.RedPakMeta;
import com.renvovan.rainbowchat.logic.chat_root.model.ReplyMeta;
import com.renvovan.rainbowchat.logic.chat_root.sendfile.SendFileHelper;
import com.renvovan.rainbowchat.logic.chat_root.sendimg.PreviewAndSendActivity;
import com.renvovan.rainbowchat.logic.chat_root.sendimg.SendImageHelper;
import com.renvovan.rainbowchat.logic.chat_root.sendimg.SendImageWrapper;
import com.renvovan.rainbowchat.logic.chat_root.sendlocation.utils.LocationSPUtils;
import com.renvovan.rainbowchat.logic.chat_root.sendvoice.SendVoiceDialog;
import com.renvovan.rainbowchat.network.http.RainbowHttpApi;
import com.renvovan.rainbowchat.utils.Tags;
import com.renvovan.rainbowchat.widgt.FilpConstraintLayout;
import com.renvovan.rainbowchat.widgt.MyTextSwitcher;
import com.renvovan.rainbowchat.widgt.SendChatVoicePopupNew;

import app.remote.GroupInfoTask;

import app.util.AppLog;
import app.util.AppletListHolder;
import app.util.DeviceInfo;
import app.util.IntentFactory;
import app.util.PreferenceStore;

import app.alarm.AlarmManager;
import app.alarm.GroupMessageStore;
import app.alarm.MessageCache;
import app.alarm.GroupListManager;

import app.avatar.AvatarCache;

import app.chat.send.ChatMessageSender;
import app.chat.send.MessageResender;

import app.remote.GroupRedPakNoticeTask;

import cleanup.AppDataCleaner;
import chatui.MoreUIWrapper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import filepicker.FilePicker;

import graphics.BitmapUtils;

import settings.AppSettings;

import net.x52im.mobileimsdk.server.protocal.Protocal;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import executor.BackgroundExecutor;

import permission.PermissionHelper;

/**
 * Inherits txtMsg, llBackLastMsg, rvAtList, flAtCount, tvAtCount, llReplyUi, viewLiveStatus,
 * moreUIWrapper, toId and toName from the base chatting activity; initViews assigns most of the
 * views.
 */
public class GroupChattingActivity extends AbstractChattingActivity {
    /**
     * The message list; chatAdapter is attached to it in initListViewAndAdapter and it is also
     * handed to the @ list container so the two can be laid out together.
     */
    ListView listView;
    /**
     * Slide-up layout animation, applied by the message observer only when the last row was
     * visible at the time of an update.
     */
    private LayoutAnimationController listAnimation;
    private GroupPAdapter memberAdapter;
    private Button openFaceBtn;
    FaceBoardView faceBoardView;
    /**
     * Set to true whenever a delete key press goes down in the input box.
     */
    private boolean deleteKeyPressed;
    GroupChattingListAdapter chatAdapter;
    /**
     * Read for the member count by showNormalTitle and onRedPakClick; both check it for null.
     */
    GroupEntity2 groupEntity;

    /**
     * When true, loadGroupMembers puts the everyone entry at the top of the @ candidates; it is
     * also passed on to TopMsgListActivity.
     */
    boolean isGroupManager;
    /**
     * Members picked through the @ list, an avatar long press or the member chooser for the
     * current draft; created lazily and set back to null after every send by
     * sendPendingMessageText.
     */
    private ArrayList<GroupMemberEntity2> atMemberList;
    public WebviewFloatMenuLayout webviewFloatMenu;
    private TextView tapToVoiceView;
    /**
     * Recording popup made fresh on each permission grant; onVoiceTouch forwards touch events to
     * it so the press-and-hold gesture reaches the recorder.
     */
    private SendChatVoicePopupNew voicePopup;
    /**
     * Last mute flag cached in preferences ("1" or "0"), applied at startup before the server
     * answer arrives.
     */
    private String forbidState;
    private TextView titleView;
    private MyTextSwitcher redPakNoticeSwitcher;
    private ImageView silentIconView;
    private LinearLayout redPakNoticeBox;

    /**
     * 语音按钮
     */
    private Button sendVoiceBtn;
    /**
     * @成员列表的根布局
     */
    private FilpConstraintLayout atRootLayout;

    Button sendBtn;
    private Button plusBtn;
    private TextView prohibitText;

    int pendingLoadCount = 0;
    /**
     * Index used by onDownScroll to keep the same row on screen after older messages are inserted
     * above it.
     */
    int firstVisiblePos = 0;

    // 标记是否有@成员
    boolean hasAtMention = false;
    // 标记是否@所有人
    boolean atEveryone = false;

    /**
     * Group id from the intent; it also forms the preference keys for the draft, the members
     * cache, the mute flag and the pinned list.
     */
    String groupId = null;
    /**
     * 当前群名称
     */
    private String groupName = null;
    /**
     * Last seen nickname-display setting; onResume refreshes the list only when this value
     * changes.
     */
    private boolean showNickName = true;
    private Button backBtn = null;
    private ViewGroup userHintForBBS = null;
    private ViewGroup silenceLayout = null;
    private CheckBox silenceBtn = null;
    private ViewGroup groupInfoLayout = null;
    private Button groupInfoBtn = null;
    private ViewGroup topMsgLayout = null;
    private TextView topMsgTitle = null;
    private TextView topMsgContent = null;
    private ImageView pinTopMsgIcon = null;
    /**
     * Full @ candidate list with the logged-in user removed; filterAtMembers filters it on each
     * keystroke.
     */
    private ArrayList<GroupMemberEntity2> groupMembers = new ArrayList<>();
    /**
     * Older page fetched ahead of time by loadPrevPage and held until onDownScroll inserts it; set
     * to null once inserted, and each new fetch replaces it.
     */
    private ArrayList<Message2> prevPageMessages = new ArrayList<>();
    /**
     * Unread mention entries, each carrying the list index of its message in atMsgPos;
     * updateAtCount rebuilds it and jumpToNextAtMessage consumes it from the front.
     */
    private CopyOnWriteArrayList<GroupMemberEntity2> atMessageList = new CopyOnWriteArrayList<>();
    /**
     * Keeps a second loadPrevPage from starting while one AsyncTask is still running.
     */
    private boolean isLoadingPrev = false;
    private UnreadMessageBallonWrapper unreadBalloon = null;
    private LinearLayout rootLayout = null;
    private SendImageWrapper sendImageWrapper = null;
    private SendVoiceDialog sendVoiceDialog = null;
    private FrameLayout bottomContentFL = null;
    private View bottomBorderView = null;
    /**
     * Message list shared with the adapter; it starts as an empty placeholder and is replaced
     * whenever history is read again from the store.
     */
    private ArrayListObservable<Message2> messageObservable = null;
    /**
     * Observer currently registered on messageObservable; it is unregistered before a new one is
     * registered so updates are not handled twice.
     */
    private ObserverAdapter messageObserver = null;

    private List<TopMsgBean> topMsgList = new ArrayList<>();
    /**
     * Only ever compared with -1, which marks that no older history is left and stops further
     * previous-page loads.
     */
    private int prevPageIndex = 0;
    /**
     * First visible position at which an older-page load was last started; it stops the same
     * scroll position from firing repeated loads.
     */
    private int lastPrevLoadPos = 0;
    private boolean isLoadingNext = false;
    /**
     * Cleared when a newer page comes back with fewer than 80 messages; after that,
     * requestNextPage does nothing for the life of the screen.
     */
    private boolean hasMoreNext = true;

    /**
     * True while the list holds a store slice starting at a pinned message rather than the latest
     * history; the back-to-latest button then reloads through resetTopMsgAndLoad.
     */
    private boolean topMsgLoaded = false;
    /**
     * Built during field initialization, before chatAdapter exists, which works because the
     * adapter is only read when the observer fires; onResume registers it with the message status
     * provider.
     */
    private ObserverAdapter refreshObserver = createRefreshObserver();

    /**
     * Only logs the positions that scroll into and out of view.
     */
    private OnItemEnterOrExitVisibleHelper.OnScrollStatusListener scrollStatusListener = new OnItemEnterOrExitVisibleHelper.OnScrollStatusListener() {

        @Override
        public void onSelectEnterPosition(int position) {
            AppLog.logWarn("xhw", "进入Enter：" + position);
        }

        @Override
        public void onSelectExitPosition(int position) {
            AppLog.logWarn("xhw", "退出Exit：" + position);
        }
    };

    /**
     * Message chosen for pinning; doSetTopMessage stores it and SetTopMsgTask reads it on its
     * background thread.
     */
    private Message topMessage = null;

    /**
     * 异步加载下一页消息
     */
    private void loadNextPageAsync(String lastMsgId) {
        if (getChatAppManager() != null) {
            GroupMessageStore ms = getChatAppManager().getGroupChatMessageCache();
            if (ms != null) {
                // "-1" means the list is empty or the last message has no id; null is still posted
                // so the loading flag is reset.
                if ("-1".equals(lastMsgId)) {
                    BackgroundExecutor.runOnMain(() -> onNextPageLoaded(null));
                    return;
                }
                AppLog.logVerbose("group----", "自动加载下一页的ID:" + lastMsgId);
                // Loads the messages that follow lastMsgId for this group, which become the next
                // page appended below the list.
                ArrayList<Message2> msgs = ms.loadGroupHistory(this, groupId, lastMsgId);
                BackgroundExecutor.runOnMain(() -> onNextPageLoaded(msgs));
            }
        }
    }

    /**
     * 检查录音权限
     */
    private void checkVoiceRecordPermission() {
        if (GroupConfig.isUserInGroupNoSay(groupId)) {
            WidgetUtils.showToast(this, AppContext.getContext().getString(R.string.text_group_no_say_no_send_msg));
            return;
        }

        if (!AppDataCleaner.getInstance().getLimiter(groupId).isProhibited()) {
            PermissionHelper.requestRecordAudioPermission(this, this::onVoiceSendPermissionGranted, null);
        } else {
            showProhibitHint();
        }
    }

    /**
     * 加载消息
     */
    private void loadMessages(String gid, Runnable onProcessCompleteListener) {
        MessageCache cache = getChatAppManager().getGroupChatMessageCache();
        if (cache != null) {
            this.messageObservable = cache.getOrLoadObservable(this, gid);
            if (this.messageObservable != null && this.messageObserver != null) {
                this.messageObservable.unregisterObserver(this.messageObserver);
            }
        }
        if (onProcessCompleteListener != null) {
            BackgroundExecutor.runOnMain(onProcessCompleteListener);
        }
    }

    /**
     * Gaining focus in the input box closes the more-functions panel so the keyboard and the panel
     * never show together.
     */
    private void onInputFocusChanged(View v, boolean hasFocus) {
        if (hasFocus) {
            moreUIWrapper.hide();
        }
    }

    /**
     * DOWN and UP first close an open @ list and then fall through to the MOVE break, so all three
     * actions hide the keyboard, the more panel and the face board; any other action returns at
     * once. It always returns false so the list still receives the touch and scrolls.
     */
    private boolean onListTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
                if (rvAtList != null && rvAtList.getVisibility() == View.VISIBLE) {
                    atRootLayout.setVisibility(View.GONE);
                }
            case MotionEvent.ACTION_MOVE:
                break;
            default:
                return false;
        }

        InputUtils.hideKeyboard(GroupChattingActivity.this, txtMsg);
        moreUIWrapper.hide();
        faceBoardView.hideLayout();
        return false;
    }


    /**
     * 加载群组用户数据
     */
    private void loadGroupUserData() {
        String groupMemberData = PreferenceStore.getStringPref(
                AppContext.getContext(),
                "group_user_data_json_" + this.groupId,
                ""
        );
        if (!TextUtils.isEmpty(groupMemberData)) {
            loadGroupMembersFromJson(groupMemberData);
        } else {
            new GroupMembersLoadTask().execute();
        }
    }

    /**
     * 置顶消息点击事件
     */
    private void onTopMsgClick(View v) {
        Object tag = topMsgLayout.getTag();
        if (tag != null) {
            int index = (int) tag;
            String msgContent = topMsgList.get(index).getMsgContent();
            if (!TextUtils.isEmpty(msgContent)) {
                String parentFp = null;
                try {
                    // A parse failure leaves parentFp null, and then no row can match and the
                    // database lookup is skipped.
                    JSONObject jsonObject = new JSONObject(msgContent);
                    parentFp = jsonObject.optString("parent_fp");
                } catch (Exception e) {
                }
                // 先在当前数据源中找
                int pos = -1;
                List<Message2> list = chatAdapter.getListData();
                if (list != null && list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        String tempFp = list.get(i).getFingerPrintOfParent();
                        if (!TextUtils.isEmpty(tempFp) &&
                                !TextUtils.isEmpty(parentFp) &&
                                tempFp.equals(parentFp)
                        ) {
                            pos = i;
                            break;
                        }
                    }
                }
                // When the pinned message is not in memory, the database is queried; the list is
                // rebuilt to start at that message and searched again.
                if (pos != -1) {
                    scrollToTopMsg(pos);
                } else if (!TextUtils.isEmpty(parentFp) && getChatAppManager() != null) {
                    String gid = groupId;
                    // 查询置顶消息
                    GroupMessageStore cache = getChatAppManager().getGroupChatMessageCache();
                    if (cache != null) {
                        // 查询置顶数据
                        Message2 message2 = cache.loadMessageFromDb(gid, parentFp);
                        // A message without an id string is treated as not found locally.
                        if (message2 != null && !TextUtils.isEmpty(message2.getIdStr())) {
                            // 查询置顶消息+置顶消息之后的消息
                            List<Message2> messages = cache.loadMessagesAfterFp(gid, message2.getIdStr(), getFirstMsgId());
                            // Takes the stored messages from the pinned one onward, passing the
                            // current first id as the second bound.
                            if (messages != null && messages.size() > 0) {
                                topMsgLoaded = true;
                                // The shared list is emptied and refilled in place, so the
                                // adapter, which reads it through getChattingDatas, sees the new
                                // rows without a new list being set.
                                messageObservable.getDataList().clear();
                                messageObservable.getDataList().addAll(messages);
                                AppLog.logVerbose("topMsg", "点击置顶消息 从DB查到的数据大小是:" + messages.size());
                                // 刷新列表
                                if (chatAdapter != null) {
                                    chatAdapter.notifyDataSetChanged();
                                    // 再找位置
                                    list = GroupChattingActivity.this.chatAdapter.getListData();
                                    if (list != null && list.size() > 0) {
                                        AppLog.logVerbose("topMsg", "点击置顶消息 从DB查到的数据 刷新列表后的数据大小:" + list.size());
                                        pos = -1;
                                        for (int i = 0; i < list.size(); i++) {
                                            String tempFp = list.get(i).getFingerPrintOfParent();
                                            if (!TextUtils.isEmpty(tempFp) &&
                                                    !TextUtils.isEmpty(parentFp) &&
                                                    tempFp.equals(parentFp)
                                            ) {
                                                pos = i;
                                                break;
                                            }
                                        }
                                        // 找到了
                                        if (pos != -1) {
                                            scrollToTopMsg(pos);
                                        }
                                    }
                                }
                            }

                        }
                    }
                }
            }

            // Cycles through the pins: with 3 pins, a click at index 0 shows #2 next, and a click
            // at index 2 wraps back to index 0, shown as #1.
            int nextIndex = 0;
            if (index < topMsgList.size() - 1) {
                nextIndex = index + 1;
            }
            topMsgLayout.setTag(nextIndex);
            // 展示下一条置顶消息
            topMsgTitle.setText(String.format(Locale.CHINA, "置顶消息 #%d", nextIndex + 1));
            showTopMsgPreview(topMsgList.get(nextIndex));
        }
    }

    /**
     * 返回最后一条消息点击事件
     */
    private void onBackLastMsgClick(View v) {
        llBackLastMsg.setVisibility(View.GONE);
        if (topMsgLoaded) {
            resetTopMsgAndLoad();
        } else {
            listView.postDelayed(() -> chatAdapter.showLastItem(), 300);
        }
    }

    /**
     * 语音长按事件
     */
    private boolean onVoiceLongClick(View v) {
        checkVoiceRecordPermission();
        return true;
    }

    /**
     * 语音触摸事件
     */
    private boolean onVoiceTouch(View v, MotionEvent event) {
        if (voicePopup != null) {
            voicePopup.onTouchEvent(event);
        }
        return false;
    }

    /**
     * 语音短按事件
     */
    private void onVoiceShortClick(View v) {
        // A plain tap on the hold-to-talk view only shows a tip that the recording was too short.
        ToastUtils.showToast(GroupChattingActivity.this, getResources().getString(R.string.text_record_short_tip));
    }

    /**
     * 语音切换按钮点击事件
     */
    private void onVoiceToggleClick(View v) {
        if (tapToVoiceView.getVisibility() == View.VISIBLE) {
            txtMsg.setVisibility(View.VISIBLE);
            txtMsg.callOnClick();
            hideVoice();
        } else {
            InputUtils.hideKeyboard(GroupChattingActivity.this, txtMsg);
            moreUIWrapper.hide();
            faceBoardView.hideLayout();
            txtMsg.setVisibility(View.GONE);
            showVoice();
        }
    }

    /**
     * 发送按钮点击事件
     */
    void onSendClick(View v) {
        if (GroupConfig.isUserInGroupNoSay(groupId)) {
            WidgetUtils.showToast(this, AppContext.getContext().getString(R.string.text_group_no_say_no_send_msg));
            return;
        }
        hasAtMention = false;
        sendBtn.setEnabled(false);

        // The emptiness check uses trimmed text, while sendPendingMessage reads the input again as
        // typed.
        String msg = txtMsg.getText().toString().trim();
        if (!TextUtils.isEmpty(msg)) {
            if (!AppDataCleaner.getInstance().getLimiter(groupId).isProhibited()) {
                sendPendingMessage(new ObserverAdapter() {
                    @Override
                    public void updateInMain(Observable o, Object arg) {
                        sendBtn.setEnabled(true);
                        txtMsg.setText("");
                        // Reports the send to the per-group rate limiter, which drives
                        // onSpeakLimitChanged.
                        AppDataCleaner.getInstance().getLimiter(groupId).onMessageSent();
                    }
                });
            } else {
                sendBtn.setEnabled(true);
                showProhibitHint();
            }
        } else {
            sendBtn.setEnabled(true);
            txtMsg.setText("");
        }
    }

    /**
     * 发言限制提示点击事件
     */
    private void onProhibitTextClick(View v) {
        showProhibitHint();
    }

    /**
     * 返回按钮点击事件
     */
    private void onBackClick(View v) {
        finish();
    }

    /**
     * 世界静音切换事件
     */
    private void onWorldSilentChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            PreferenceStore.setGroupMessageTip(self(), false, "-1");
            silenceBtn.setBackgroundResource(R.drawable.multi_chatting_list_view_silence_on);
            silenceBtn.setGravity(Gravity.RIGHT | Gravity.CENTER);
            WidgetUtils.showToast(self(), "世界频道静音模式已开启！", WidgetUtils.ToastType.OK);
        } else {
            PreferenceStore.setGroupMessageTip(self(), true, "-1");
            silenceBtn.setBackgroundResource(R.drawable.multi_chatting_list_view_silence_off);
            silenceBtn.setGravity(Gravity.LEFT | Gravity.CENTER);
            WidgetUtils.showToast(self(), "世界频道静音模式已关闭！", WidgetUtils.ToastType.OK);
        }
    }

    /**
     * 群信息按钮点击事件
     */
    private void onGroupInfoClick(View v) {
        GroupInfoTask.openGroupInfo(self(), groupId, null);
    }

    /**
     * 网络变化观察者
     */
    private void onNetworkChanged(Object isNetworkConnect) {
        updateLiveStatus();
    }

    /**
     * @成员列表条目点击事件
     */
    private void onAtMemberSelected(BaseQuickAdapter adapter, View view, int position) {
        GroupMemberEntity2 userDTO = memberAdapter.getItem(position);
        if (userDTO != null) {
            if (atMemberList == null) {
                atMemberList = new ArrayList<>();
            }
            atMemberList.add(userDTO);
            String inputText = txtMsg.getText().toString();
            int lastAtIndex = inputText.lastIndexOf("@");
            String textBeforeAt = inputText.substring(0, lastAtIndex);
            //@成员
            txtMsg.setText(textBeforeAt + "@" + userDTO.getNickname());
            txtMsg.setSelection(txtMsg.getText().length());
            atRootLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 置顶消息列表点击事件
     */
    private void onTopMsgListClick(View v) {
        Intent intent = new Intent(this, TopMsgListActivity.class);
        intent.putExtra("gidFromIntent", this.groupId);
        intent.putExtra("isGroupManager", this.isGroupManager);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * 发言限制变化观察者
     */
    private void onSpeakLimitChanged(Observable o, Object arg) {
        int[] data = (int[]) arg;
        if (data != null && data.length == 2) {
            if (data[0] == 0) {
                //发言限制
                prohibitText.setVisibility(View.VISIBLE);
                prohibitText.setText(String.valueOf(10));
            } else if (data[0] == 1) {
                //解除发言限制
                prohibitText.setVisibility(View.GONE);
                WidgetUtils.showToast(GroupChattingActivity.this,
                        "发言限制已经解除，请勿继续刷屏哦！", WidgetUtils.ToastType.OK);
            } else if (data[0] == 2) {
                //继续发言限制
                if (prohibitText.getVisibility() != View.VISIBLE) {
                    prohibitText.setVisibility(View.VISIBLE);
                }
                prohibitText.setText(data[1] + "");
            }
        }
    }

    /**
     * 红包池点击事件
     */
    private void onRedPakPoolClick(View v) {
        String webBaseUrl = UrlConfig.getHelpBaseUrl() + "/claimRecorderDetails.html";
        startActivity(
                IntentFactory.newCommonWebSafeIntent(this, webBaseUrl, "排行榜", true,
                        true));
    }

    /**
     * 红包公告关闭事件
     */
    private void onRedPakNoticeClose(View v) {
        redPakNoticeBox.setVisibility(View.GONE);
        redPakNoticeSwitcher.setTexts(null, 0L);
        String rprn = LocationSPUtils.getString(this, GroupRedPakNoticeTask.prefKey);
        if (!TextUtils.isEmpty(rprn)) {
            GroupRedPakNoticeResp rpn = new Gson().fromJson(rprn, GroupRedPakNoticeResp.class);
            List<GroupRedPakNoticeItem> list = rpn.getList();
            if (list != null && !list.isEmpty()) {
                for (GroupRedPakNoticeItem item : list) {
                    item.setDelete(true);
                }
                LocationSPUtils.putString(this, GroupRedPakNoticeTask.prefKey, new Gson().toJson(rpn));
            }
        }
    }

    /**
     * 消息加载完成后（在主线程执行）
     */
    private void onHistoryLoaded(int lastClickPosition) {
        if (messageObservable != null) {
            processMessagesAsync(messageObservable.getDataList());
            // The old observer is removed before a fresh one is registered, so a reload does not
            // leave two observers handling each update.
            if (messageObserver != null) {
                messageObservable.unregisterObserver(messageObserver);
            }
            messageObserver = createMessageObserver();
            messageObservable.registerObserver(messageObserver);
            List<Message2> mData = messageObservable.getDataList();
            if (mData != null && mData.size() > 0) {
                if (mData.size() < 80) {
                    prevPageIndex = -1;
                }
            } else {
                prevPageIndex = -1;
            }
            chatAdapter.setListData(mData);
            chatAdapter.notifyDataSetChanged();
            updateAtCount();

            // 没有需要高亮定位的消息时
            if (!doHighlightOnceMessage(listView)) {
                // 如果有最后点击的位置，需要跳转到最后点击位置
                if (lastClickPosition > -1) {
                    llBackLastMsg.setVisibility(View.VISIBLE);
                    listView.setSelection(lastClickPosition);
                    chatAdapter.isNoScrollBottom = true;
                    ChatHisLogCache.INSTANCE.remove(groupId);
                } else {
                    chatAdapter.showLastItem();
                }
            }
            // 首次加载后，判断是否需要加载上一页
            if (prevPageIndex != -1) {
                loadPrevPage();
            }
        }
    }

    /**
     * 从存储加载消息
     */
    private void loadMessagesFromStore(GroupMessageStore store) {
        AppLog.logVerbose(Tags.TRACE.name(), String.format("进入群组[%s]getMessages开始", groupId));

        messageObservable = store.getOrLoadObservable(this, groupId);

        AppLog.logVerbose(Tags.TRACE.name(), String.format("进入群组[%s]getMessages结束", groupId));
        // 记录最后点击的位置
        String clickMsgId = ChatHisLogCache.INSTANCE.get(groupId);
        int lastClickPosition = -1;
        if (clickMsgId != null) {
            for (int i = 0; i < messageObservable.getDataList().size(); i++) {
                if (TextUtils.equals(messageObservable.getDataList().get(i).getIdStr(), clickMsgId)) {
                    lastClickPosition = i;
                    break;
                }
            }
        }
        int finalLastClickPosition = lastClickPosition;
        BackgroundExecutor.runOnMain(() -> onHistoryLoaded(finalLastClickPosition));
    }

    /**
     * 处理消息
     */
    private void processMessages(List mData) {
        if (mData != null) {
            for (int i = 0; i < mData.size(); i++) {
                preloadMedia(this, (Message2) mData.get(i));
            }
        }
    }

    /**
     * 重新加载消息
     */
    private void reloadMessages(GroupMessageStore store) {
        messageObservable = store.getOrLoadObservable(this, groupId);
        messageObservable.registerObserver(messageObserver);
        List<Message2> mData = messageObservable.getDataList();
        if (mData != null && mData.size() > 0) {
            if (mData.size() < 80) {
                prevPageIndex = -1;
            }
            chatAdapter.setListData(mData);
            updateAtCount();
            chatAdapter.showLastItem();
            // 首次加载后，判断是否需要加载上一页
            if (prevPageIndex != -1) {
                loadPrevPage();
            }
        }
    }

    /**
     * Sets this group's unread count to zero in the data store; onResume launches it through the
     * coroutine manager for groups other than the world channel.
     */
    private void requestGroupSync() {
        getChatAppManager().getDataStore().updateUnreadCount(AlarmManager.ALARM_TYPE_GROUP_CHAT, groupId, 0, true);
    }

    /**
     * 在浏览器中打开小程序
     */
    private void openAppletInBrowser(String url, String appletId, DialogInterface dialog, int which) {
        String gitUrl = AppletListHolder.buildCouponUrl(AppletListHolder.fetchCouponData(), url, appletId);
        if (gitUrl.contains(AppContext.getContext().getResources().getString(R.string.general_network_faild))) {
            return;
        }
        Uri uri = Uri.parse(gitUrl);

        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    /**
     * 判断是否为当前用户
     */
    private static boolean isSameUser(String usedId, GroupMemberEntity2 memberEntity) {
        return memberEntity.getUser_uid().equals(usedId);
    }

    /**
     * 加载群组成员数据
     */
    private void loadGroupMembers(String groupMemberData) {
        if (!TextUtils.isEmpty(groupMemberData)) {
            groupMembers = RainbowHttpApi.parseGroupMemberList(groupMemberData);
            if (groupMembers != null && groupMembers.size() != 0) {
                if (isGroupManager) {
                    // "333333" 代表@所有人
                    GroupMemberEntity2 groupMemberEntity = new GroupMemberEntity2();
                    groupMemberEntity.setG_id(groupId);
                    groupMemberEntity.setUser_uid("333333");
                    groupMemberEntity.setNickname(AppContext.getContext().getString(R.string.text_all_person));
                    GroupMemberEntity2 memberEntity = groupMembers.get(0);
                    if (!AppContext.getContext().getString(R.string.text_all_person).equals(memberEntity.getNickname())) {
                        groupMembers.add(0, groupMemberEntity);
                    }
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && getLoginUser() != null) {
                    String usedId = getLoginUser().getUser_uid();
                    if (!TextUtils.isEmpty(usedId)) {
                        groupMembers.removeIf(memberEntity -> isSameUser(usedId, memberEntity));
                    }
                }
                memberAdapter.setList(groupMembers);
            }
        }
    }

    /**
     * 请求下一页数据（加载下一页的时候）
     */
    @SuppressLint("StaticFieldLeak")
    private void requestNextPage() {
        if (isLoadingNext || !hasMoreNext) {
            return;
        }
        String lastId = getLastMsgId();
        if ("-1".equals(lastId)) {
            return;
        }
        isLoadingNext = true;
        CoroutineManager.INSTANCE.submitTask(() -> loadNextPageAsync(lastId));
    }

    /**
     * 设置列表选择
     */
    private void setListSelection(int position) {
        listView.setSelection(position);
    }

    /**
     * 加载上一页数据（加载上一页的时候）
     */
    private void loadPrevPage() {
        if (isLoadingPrev) {
            return;
        }
        isLoadingPrev = true;
        final String firstMsgId = getFirstMsgId();
        new AsyncTask<String, Object, ArrayList<Message2>>() {

            @Override
            protected ArrayList<Message2> doInBackground(String... strings) {
                if (getChatAppManager() != null) {
                    MessageCache ms = getChatAppManager().getGroupChatMessageCache();
                    if (ms != null) {
                        AppLog.logVerbose("group----", "自动加载上一页的ID:" + firstMsgId);
                        if ("-1".equals(firstMsgId)) {
                            return null;
                        }
                        ArrayList<Message2> messages = ms.loadHistoryMessages(GroupChattingActivity.this,
                                groupId, firstMsgId);
                        return messages;
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(ArrayList<Message2> messages) {
                super.onPostExecute(messages);
                if (messages != null && messages.size() > 0) {
                    // Fewer than 80 rows means the start of the history was reached; an empty or
                    // null result means the same.
                    if (messages.size() < 80) {
                        prevPageIndex = -1;
                    }
                    AppLog.logVerbose("group----", "自动加载上一页拿到的数据:" + messages.size());
                    prevPageMessages = messages;
                    processMessagesAsync(messages);
                } else {
                    prevPageIndex = -1;
                }
                // Cleared on every outcome so the next scroll near the top can start another load.
                isLoadingPrev = false;
            }
        }.execute();
    }

    /**
     * 录音权限获取后显示语音录制弹窗
     */
    private void onVoiceSendPermissionGranted(Observable o, Object arg) {
        if (faceBoardView != null) {
            faceBoardView.hideLayout();
        }
        if (moreUIWrapper != null) {
            moreUIWrapper.hide();
        }
        chatAdapter.showLastItem();
        voicePopup = new SendChatVoicePopupNew(GroupChattingActivity.this, GroupChattingActivity.this, groupId, Constants.CHAT_TYPE_GROUP);
        new com.lxj.xpopup.XPopup.Builder(GroupChattingActivity.this)
                .dismissOnTouchOutside(Boolean.FALSE)
                .asCustom(voicePopup)
                .show();
    }

    /**
     * 过滤@成员
     */
    private void filterAtMembers(String str) {
        if (str.endsWith("@")) {
            if (groupMembers != null && groupMembers.size() > 0) {
                // Resets the adapter to the whole list because an earlier keystroke may have left
                // it filtered.
                memberAdapter.setList(groupMembers);
                // 显示列表
                atRootLayout.setVisibility(View.VISIBLE);
                updateAtListHeight(groupMembers.size());
            }
        } else if (str.endsWith("\n")) {
            atRootLayout.setVisibility(View.GONE);
        } else {
            if (str.contains("@")) {
                // 开始过滤
                String lastAtMember = str.substring(str.lastIndexOf("@"));
                // lastAtMember always starts with '@', so it is never empty here; the emptiness
                // check only matters in theory.
                AppLog.logVerbose("lastAtUserNickName", "最后@的用户昵称：" + lastAtMember);
                if (TextUtils.isEmpty(lastAtMember) || groupMembers == null) {
                    atRootLayout.setVisibility(View.GONE);
                } else {
                    List<GroupMemberEntity2> members = new ArrayList<>();
                    for (GroupMemberEntity2 groupMemberEntity : groupMembers) {
                        String atUser = "@" + groupMemberEntity.getNickname();
                        if (atUser.contains(lastAtMember)) {
                            members.add(groupMemberEntity);
                        }
                    }
                    if (members.size() > 0) {
                        memberAdapter.setList(members);
                        // 显示列表
                        atRootLayout.setVisibility(View.VISIBLE);
                        updateAtListHeight(members.size());
                    } else {
                        atRootLayout.setVisibility(View.GONE);
                    }
                }
            } else {
                atRootLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 未连网时显示连接中状态
     */
    private void updateLiveStatus() {
        boolean isNetworkConnect = AppSettings.getInstance().isNetworkConnected();
        if (!isNetworkConnect) {
            viewLiveStatus.setText(getResources().getString(R.string.general_connecting));
            viewLiveStatus.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 创建消息观察者
     */
    private ObserverAdapter createMessageObserver() {
        return new ObserverAdapter() {
            @Override
            public void updateInMain(Observable o, Object arg) {
                if (chatAdapter.isLastItemVisible()) {
                    listView.setLayoutAnimation(listAnimation);
                }
                chatAdapter.notifyDataSetChanged(); // 刷新列表

                // System messages have sender "0"; the group-muted text triggers a fresh group
                // info query, and the mute-lifted text turns the input back on at once.
                if (arg != null) {
                    ArrayListObservable.UpdateDataToObserver updateData = (ArrayListObservable.UpdateDataToObserver) arg;
                    // 这里是系统消息，仅仅是为了更新群状态，就不用弹任何提示
                    if (updateData.getData() != null && "0".equals(((Message) updateData.getData()).getSenderId())) {
                        if ("群已被禁言".equals(((Message) updateData.getData()).getText())) {
                            // 重新查询群组信息
                            new GroupInfoLoadTask().execute();
                        } else if ("群禁言已解封".equals(((Message) updateData.getData()).getText())) {
                            setForbidden(false);
                        }
                    }

                    // A message the user just sent always scrolls to the bottom; an incoming one
                    // keeps the list pinned to the bottom only if the last row is already visible.
                    // Otherwise each added message adds one to the unread balloon.
                    if (updateData.getData() != null && ((Message) updateData.getData()).isOutgoing()) {
                        // 刚发的消息，滚动到底部
                        if (chatAdapter != null) {
                            chatAdapter.showLastItem();
                        }
                    } else {
                        // 如果列表显示到了底部
                        if (chatAdapter.isLastItemVisible()) {
                            // 刷新列表（锁定在底部）
                            if (chatAdapter != null) {
                                chatAdapter.showLastItem();
                            }
                        } else {
                            if (updateData.getUpdateType() == ArrayListObservable.UpdateTypeToObserver.add) {
                                // 添加未读消息数
                                if (unreadBalloon != null) {
                                    unreadBalloon.addUnreadCount(1);
                                }
                            }
                        }
                    }
                    // 更新@数量和位置
                    updateAtCount();
                }
            }
        };
    }

    /**
     * 显示小程序对话框
     */
    private void showAppletDialog(String url, String appletId) {
        new AlertDialog.Builder(GroupChattingActivity.this)
                .setTitle("提示")
                .setMessage("您所选小程序将跳转至浏览器打开")
                .setPositiveButton("立即打开", (dialog, which) -> openAppletInBrowser(url, appletId, dialog, which))
                .setNegativeButton(getResources().getString(R.string.general_cancel), null)
                .show();
    }

    /**
     * 初始化列表视图和适配器
     */
    private void initListViewAndAdapter() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        rvAtList.setLayoutManager(layoutManager);
        memberAdapter = new GroupPAdapter();
        rvAtList.setAdapter(memberAdapter);
        // Member loading is launched through the coroutine manager so the preference read and the
        // parsing happen away from view setup.
        CoroutineManager.INSTANCE.launch(this::loadGroupUserData);

        if (messageObservable == null) {
            messageObservable = new ArrayListObservable<>();
        }

        unreadBalloon = new UnreadMessageBallonWrapper(this,
                R.id.tv_back_last_msg_text, llBackLastMsgText, llBackLastMsg) {
            @Override
            protected void fireOnClickBallon() {
                if (GroupChattingActivity.this.chatAdapter != null) {
                    GroupChattingActivity.this.chatAdapter.showLastItem();
                }
            }
        };

        GroupChattingListAdapter adapter = new GroupChattingListAdapter(this, listView);
        chatAdapter = adapter;
        chatAdapter.setOnHeadAvatarLongPressListener(new AbstractChattingListAdapter.OnHeadAvatarLongPressListener() {
            @Override
            public void onUserHeadLongPress(Message message) {
                // A long press on an avatar does nothing in guest mode or when the text already
                // holds "@" plus that sender's name; otherwise the sender is recorded as a mention
                // and the tag is appended.
                if (AppContext.isGuestMode()) {// 游客模式不支持
                    return;
                }
                if (txtMsg.getText().toString().contains("@" + message.getSenderDisplayName())) {
                    return;
                }
                if (atMemberList == null) {
                    atMemberList = new ArrayList<>();
                }
                GroupMemberEntity2 groupMemberEntity2 = new GroupMemberEntity2();
                groupMemberEntity2.setNickname(message.getSenderDisplayName());
                groupMemberEntity2.setUser_uid(message.getSenderId());
                atMemberList.add(groupMemberEntity2);
                txtMsg.append("@" + message.getSenderDisplayName());
                hideVoice();
            }
        });
        chatAdapter.setOnListViewScrollListener(new AbstractChattingListAdapter.OnListViewScrollListener() {
            @Override
            public void onDownScroll(int firstVisibleItem) {
                // The first row's top offset is captured now so the same row can be put back at
                // the same pixel offset after older rows are inserted.
                GroupChattingActivity.this.firstVisiblePos = listView.getFirstVisiblePosition();
                int offsetToFirstVisiblePos = -1;
                View firstChild = listView.getChildAt(0);
                if (firstChild == null) {
                    offsetToFirstVisiblePos = 0;
                } else {
                    offsetToFirstVisiblePos = firstChild.getTop();
                }
                // Both blocks compare against lastPrevLoadPos before the second one updates it, so
                // at position 40 or less the buffered page is inserted and the next older page is
                // requested in the same call.
                if (GroupChattingActivity.this.lastPrevLoadPos != firstVisibleItem) {
                    if (firstVisibleItem <= 40) {
                        if (GroupChattingActivity.this.prevPageMessages != null && GroupChattingActivity.this.prevPageMessages.size() > 0) {
                            AppLog.logVerbose("group----", "【预加载上一页了】数据大小是：" + prevPageMessages.size());
                            // Inserting at index 0 of the shared list adds the rows without
                            // replacing the adapter's data.
                            GroupChattingActivity.this.messageObservable.getDataList().addAll(0, GroupChattingActivity.this.prevPageMessages);
                            int finalOffsetToFirstVisiblePos = offsetToFirstVisiblePos;
                            GroupChattingActivity.this.listView.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (GroupChattingActivity.this.prevPageMessages != null) {
                                        // Shifts the kept row down by the inserted count plus one;
                                        // for example, first visible 30 with 80 inserted rows
                                        // reselects 111 at the old offset.
                                        // notifyDataSetChangedNotSelectLastLine keeps the refresh
                                        // from jumping to the bottom.
                                        firstVisiblePos += (GroupChattingActivity.this.prevPageMessages.size()) + 1;
                                        GroupChattingActivity.this.prevPageMessages.clear();
                                        GroupChattingActivity.this.prevPageMessages = null;
                                        GroupChattingActivity.this.chatAdapter.notifyDataSetChangedNotSelectLastLine();
                                        GroupChattingActivity.this.listView.setSelectionFromTop(
                                                firstVisiblePos, finalOffsetToFirstVisiblePos
                                        );
                                    }
                                }
                            });
                        }
                    }
                }
                if (GroupChattingActivity.this.lastPrevLoadPos != firstVisibleItem) {
                    // The load trigger sits at 50, above the insert threshold of 40, so a page is
                    // usually buffered before the user reaches the insert point.
                    if (firstVisibleItem <= 50) {
                        AppLog.logVerbose("group----", "【加载上一页了】" + firstVisibleItem);
                        GroupChattingActivity.this.lastPrevLoadPos = firstVisibleItem;
                        GroupChattingActivity.this.loadPrevPage();
                    }
                }
            }

            @Override
            public void onScroll(int firstVisibleItem) {
                // With 100 rows, first visible 98 leaves 2 and shows the back-to-latest bar with
                // the date header; first visible 99 leaves 1 and hides it.
                if ((chatAdapter.getCount() - firstVisibleItem) > 1) {
                    // 显示返回最新消息箭头
                    llBackLastMsg.setVisibility(View.VISIBLE);
                    showChatDate(listView, chatAdapter);
                } else {
                    llBackLastMsg.setVisibility(View.GONE);
                }
            }

            @Override
            public void onUpScroll(int lastVisibleItem) {
                if (GroupChattingActivity.this.chatAdapter != null) {
                    // Requests the next newer page once the last visible row is within 20 of the
                    // end: with 200 rows, last visible 185 leaves 15 and triggers it.
                    if ((chatAdapter.getCount() - lastVisibleItem) <= 20) {
                        if (!GroupChattingActivity.this.isLoadingNext) {
                            AppLog.logVerbose("group----", "【加载下一页了】位置" + lastVisibleItem);
                            requestNextPage();
                        }
                    }
                }
            }
        });
        chatAdapter.setGrouData(groupId, groupName);
        listView.setAdapter(chatAdapter);
        // Raising the scroll friction eight times shortens flings, so the thresholds above are
        // crossed less abruptly.
        listView.setFriction(ViewConfiguration.getScrollFriction() * 8);
    }

    /**
     * 创建刷新观察者
     */
    private ObserverAdapter createRefreshObserver() {
        return new ObserverAdapter() {
            @Override
            protected void updateInMain(Observable o, Object arg) {
                chatAdapter.notifyDataSetChanged();
            }
        };
    }

    /**
     * 从JSON加载成员数据
     */
    private void loadGroupMembersFromJson(String groupMemberData) {
        CoroutineManager.INSTANCE.launch(() -> loadGroupMembers(groupMemberData));
    }

    /**
     * 异步加载消息
     */
    private void loadMessagesAsync(String gid, Runnable onProcessCompleteListener) {
        if (getChatAppManager() != null) {
            BackgroundExecutor.runInBackground(() -> loadMessages(gid, onProcessCompleteListener));
        }
    }

    /**
     * 预加载媒体文件
     */
    public static void preloadMedia(Context context, Message2 message2) {
        if (message2.getMsgType() == MsgType.TYPE_IMAGE) {
            preloadImage(context, message2.getText());
        } else if (message2.getMsgType() == CMsgType.TYPE_IMG_VIDEO_TEXT_MSG) {
            MultiTypeMeta multiTypeMeta = MultiTypeMeta.fromJSON(message2.getText());
            if (multiTypeMeta != null) {
                String imageType = multiTypeMeta.getType();
                List<MultiTypeMeta.MIVTFileItem> files = multiTypeMeta.getFiles();
                if (!"1".equals(imageType) && files != null) {
                    for (MultiTypeMeta.MIVTFileItem item : files) {
                        preloadImage(context, item.getFileMd5());
                    }
                }
            }
        }

        if (!TextUtils.isEmpty(message2.getHeadUrl())) {
            loadImage(context, AvatarCache.getUserAvatarUrl(message2.getHeadUrl()));
        }
    }

    /**
     * 清除缓存
     */
    private void clearCache() {
        if (getChatAppManager() != null) {
            MessageCache cache = getChatAppManager().getGroupChatMessageCache();
            if (cache != null) {
                cache.removeChatCache(groupId);
            }
        }
    }

    /**
     * 预加载图片
     */
    private static void preloadImage(Context context, String fileMd5) {
        loadImage(context, SendImageHelper.getListImageDownloadURL(fileMd5, true));
    }

    /**
     * 处理红包点击事件
     */
    private void onRedPakClick() {
        if (GroupConfig.isUserInGroupNoSay(groupId)) {
            WidgetUtils.showToast(this, AppContext.getContext().getString(R.string.text_group_no_say_no_send_msg));
            return;
        }
        if (sendVoiceDialog != null) {
            sendVoiceDialog.hide();
            sendVoiceDialog.dismiss();
            sendVoiceDialog = null;
        }
        Intent intent = new Intent(this, ReRedPakActivity.class);
        if (groupEntity != null) {
            intent.putExtra("numPeo", groupEntity.getG_member_count());
        }
        startActivityForResult(intent, 1099);
    }

    /**
     * Static and shared by every instance: each URL is preloaded through Glide into its disk cache
     * at most once while it stays in loadedImageUrls.
     */
    public static void loadImage(Context context, String url) {
        if (!loadedImageUrls.contains(url)) {
            com.bumptech.glide.Glide.with(context)
                    .load(url)
                    .skipMemoryCache(false)
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).preload();
            loadedImageUrls.add(url);
        }
    }

    public static Set<String> loadedImageUrls = new HashSet<>();

    /**
     * 更新@数量
     */
    private void updateAtCount() {
        if (messageObservable == null) {
            return;
        }
        List<Message2> msgs = messageObservable.getDataList();
        if (msgs == null) {
            return;
        }
        atMessageList.clear();
        RosterElementEntity currentUserEntity = getLoginUser();
        String myUserUid = "";
        if (currentUserEntity != null) {
            myUserUid = currentUserEntity.getUser_uid();
        }
        int index = 0;
        for (Message2 message2 : msgs) {
            int msgType = message2.getMsgType();
            if (msgType == CMsgType.TYPE_AT_MSG) {
                String appAt = message2.getText();
                if (!TextUtils.isEmpty(appAt)) {
                    ATMeta atMeta = ATMeta.fromJSON(appAt);
                    if (atMeta != null) {
                        List<GroupMemberEntity2> userDTOS = atMeta.getSelect_obj();
                        if (userDTOS != null) {
                            long lastSeenAtMessageTime = PreferenceStore.getLongPref(this, "lastSeeAtMsgTime", 0L);
                            // An @ message that names both the everyone uid "333333" and the user
                            // adds two entries, so it counts twice on the badge.
                            for (GroupMemberEntity2 userDTO : userDTOS) {
                                // "333333" 代表@所有人
                                if (("333333".equals(userDTO.getUser_uid()) || myUserUid.equals(userDTO.getUser_uid()))
                                        && message2.getDate() > lastSeenAtMessageTime) {
                                    userDTO.setAtMsgPos(index);
                                    atMessageList.add(userDTO);
                                }
                            }
                        }
                    }
                }
            } else if (msgType == CMsgType.TYPE_REPLY_MSG) {
                String mReplay = message2.getText();
                if (!TextUtils.isEmpty(mReplay)) {
                    ReplyMeta meta = ReplyMeta.fromJSON(mReplay);
                    if (meta != null) {
                        // A reply counts as a mention when the quoted message's author is the
                        // logged-in user; the entry is a blank member that only carries the
                        // position.
                        String from = meta.getFrom().getUid();
                        if (currentUserEntity != null && !TextUtils.isEmpty(from)) {
                            if (from.equals(myUserUid)) {
                                long lastSeenAtMessageTime = PreferenceStore.getLongPref(this, "lastSeeAtMsgTime", 0L);
                                if (message2.getDate() > lastSeenAtMessageTime) {
                                    GroupMemberEntity2 groupMemberEntity = new GroupMemberEntity2();
                                    groupMemberEntity.setAtMsgPos(index);
                                    atMessageList.add(groupMemberEntity);
                                }
                            }
                        }
                    }
                }
            }
            index++;
        }

        // The badge shows the exact count up to 99 and "99+" beyond; for example, 120 entries show
        // "99+".
        if (atMessageList.size() > 0) {
            flAtCount.setVisibility(View.VISIBLE);
            String at = atMessageList.size() > 99 ? "99+" : String.valueOf(atMessageList.size());
            tvAtCount.setText(at);
            flAtCount.setOnClickListener(v -> jumpToNextAtMessage());
        } else {
            flAtCount.setVisibility(View.GONE);
        }
    }

    /**
     * 更新标题
     */
    private void updateTitle() {
        AppLog.logVerbose("groupName", groupName + "," + (titleView == null));
        if (groupName != null) {
            titleView.setText(groupName);
        }
    }

    /**
     * 获取第一个消息ID
     */
    private String getFirstMsgId() {
        if (messageObservable == null) {
            return "-1";
        }
        List<Message2> msgs = messageObservable.getDataList();
        if (msgs == null || msgs.size() == 0) return "-1";
        Message2 message2 = msgs.get(0);
        if (TextUtils.isEmpty(message2.getIdStr())) {
            return "-1";
        }
        return message2.getIdStr();
    }

    /**
     * 滚动到置顶消息
     */
    private void scrollToTopMsg(int pos) {
        listView.post(() -> setListSelection(pos));
        // 记录位置
        PreferenceStore.putLongPref(AppContext.getContext(), "top_msg_high_pos", pos);
        chatAdapter.notifyDataSetChanged(listView, pos);
    }

    /**
     * 获取最后一条消息ID
     */
    private String getLastMsgId() {
        if (messageObservable == null) {
            return "-1";
        }
        List<Message2> msgs = messageObservable.getDataList();
        if (msgs == null || msgs.size() == 0) return "-1";
        Message2 message2 = msgs.get(msgs.size() - 1);
        if (TextUtils.isEmpty(message2.getIdStr())) {
            return "-1";
        }
        return message2.getIdStr();
    }

    /**
     * 显示发言限制提示
     */
    private void showProhibitHint() {
        WidgetUtils.showToast(self(), $$(R.string.bbs_send_message_prohibit_hint), WidgetUtils.ToastType.INFO);
    }

    /**
     * 发送红包请求
     */
    private void sendRedPakRequest(String id, String dbAmountPool) {
        if (GroupConfig.isUserInGroupNoSay(groupId)) {
            WidgetUtils.showToast(this, AppContext.getContext().getString(R.string.text_group_no_say_no_send_msg));
            return;
        }

        new RedPakSendTask(id, dbAmountPool).execute();
    }

    /**
     * 处理红包响应
     */
    private void handleRedPakResponse(String resp, String walletPassword) {
        if (!TextUtils.isEmpty(resp)) {
            try {
                JSONObject jsonObject = new JSONObject(resp);
                JSONObject dataObj = jsonObject.optJSONObject("data");
                String headImage = "";
                if (getLoginUser() != null) {
                    headImage = getLoginUser().getUserAvatarFileName();
                }
                RedPakMeta cMessage = RedPakMeta.fromWalletDetail(dataObj, headImage, walletPassword);
                ChatMessageSender.sendRedPak(this, groupId, cMessage,
                        new ObserverAdapter() {
                            @Override
                            public void updateInMain(Observable o, Object arg) {
                                sendBtn.setEnabled(true);
                                txtMsg.setText("");
                                AppDataCleaner.getInstance().getLimiter(groupId).onMessageSent();
                            }
                        });
            } catch (JSONException e) {
                WidgetUtils.showToast(this, "红包发送失败，请重试", WidgetUtils.ToastType.INFO);
            }
        }
    }

    /**
     * Wires the plus button, the input box and the list touch handler; the TextWatcher below also
     * saves the draft and drives the @ list.
     */
    private void bindInputListeners() {
        plusBtn.setOnClickListener(v -> {
            // 切换“更多”功能面板
            faceBoardView.hideLayout();
            InputUtils.hideKeyboard(GroupChattingActivity.this, txtMsg);
            // Uses the bottom container's visibility as the panel state, so each tap opens or
            // closes it.
            if (bottomContentFL.getVisibility() == View.VISIBLE) {
                moreUIWrapper.hide();
            } else {
                moreUIWrapper.show();
            }
        });
        txtMsg.setOnClickListener(v -> {
            moreUIWrapper.hide();
            faceBoardView.hideLayout();
        });
        txtMsg.setOnFocusChangeListener(this::onInputFocusChanged);
        txtMsg.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DEL) {
                        deleteKeyPressed = true;
                    }
                }
                return false;
            }
        });

        txtMsg.setDelKeyEventListener(new InputEditText.DelKeyEventListener() {
            @Override
            public void onDelEvent() {
            }
        });

        txtMsg.addTextChangedListener(new TextWatcher() {
            // Shows the send button while there is text and the plus button otherwise; it runs
            // both before and after each change so the two buttons stay in step.
            private void updateButtons() {
                String str = txtMsg.getText().toString();
                if (str != null && str.length() > 0) {
                    sendBtn.setVisibility(View.VISIBLE);
                    plusBtn.setVisibility(View.GONE);
                } else {
                    sendBtn.setVisibility(View.GONE);
                    plusBtn.setVisibility(View.VISIBLE);
                }
            }

            // Stores non-empty text under "chat_draft_" plus the group id, which initViews reads
            // back, and removes the key when the box is empty.
            private void saveDraft() {
                // 保存草稿
                String str = GroupChattingActivity.this.txtMsg.getText().toString();
                if (str != null && str.length() > 0) {
                    PreferenceStore.putStringPref(GroupChattingActivity.this, "chat_draft_" + groupId, str);
                } else {
                    PreferenceStore.removePref(GroupChattingActivity.this, "chat_draft_" + groupId);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateButtons();
                // The save is posted 30 ms later and reads the box at that moment, so it stores
                // the text as it is then.
                GroupChattingActivity.this.txtMsg.postDelayed(this::saveDraft, 30);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                updateButtons();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                System.currentTimeMillis();
                String msg = GroupChattingActivity.this.txtMsg.getText().toString();
                if (msg != null && msg.length() > 0) {
                    filterAtMembers(msg);
                } else {
                    atRootLayout.setVisibility(View.GONE);
                }
            }

        });

        listView.setOnTouchListener(this::onListTouch);
    }

    /**
     * Maps each action code from the more panel to a feature; most codes check the no-say state
     * first and return without hiding the panel when the user may not speak. Results come back in
     * onActivityResult under request codes 1006, 1004, 1011 and 1013.
     */
    private void initMoreUI() {
        moreUIWrapper = new MoreUIWrapper(this, bottomContentFL,
                bottomBorderView) {
            private void startCameraRecord(Observable o, Object arg) {
                ActivityCompat.startActivityForResult(GroupChattingActivity.this.self(),
                        IntentFactory.newShortVideoRecordIntent(GroupChattingActivity.this.self()),
                        1006,
                        null);
            }

            @Override
            protected void fireChatFunctionsAction(int action) {
                switch (action) {
                    case 1: {
                        GroupChattingActivity.this.choosePhoto(true, groupId, groupName);
                        hide();
                        break;
                    }
                    case 2: {
                        if (GroupConfig.isUserInGroupNoSay(groupId)) {
                            WidgetUtils.showToast(GroupChattingActivity.this,
                                    AppContext.getContext().getString(R.string.text_group_no_say_no_send_msg));
                            return;
                        }
                        sendImageWrapper.doTakePhoto();
                        hide();
                        break;
                    }
                    case 3: {
                        if (GroupConfig.isUserInGroupNoSay(groupId)) {
                            WidgetUtils.showToast(GroupChattingActivity.this,
                                    AppContext.getContext().getString(R.string.text_group_no_say_no_send_msg));
                            return;
                        }
                        // On Android 10 and up the file picker is used with request code 1004;
                        // older versions use the file chooser helper.
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                            FilePicker.open(GroupChattingActivity.this, 1004);
                        } else {
                            SendFileHelper.openFileChooser(GroupChattingActivity.this);
                        }
                        hide();
                        break;
                    }
                    case 4: {
                        if (GroupConfig.isUserInGroupNoSay(groupId)) {
                            WidgetUtils.showToast(GroupChattingActivity.this,
                                    AppContext.getContext().getString(R.string.text_group_no_say_no_send_msg));
                            return;
                        }
                        // Recording starts only after the camera permission callback runs
                        // startCameraRecord.
                        PermissionHelper.requestCameraPermission(GroupChattingActivity.this, this::startCameraRecord, null);
                        hide();
                        break;
                    }
                    case 5: {
                        if (GroupConfig.isUserInGroupNoSay(groupId)) {
                            WidgetUtils.showToast(GroupChattingActivity.this,
                                    AppContext.getContext().getString(R.string.text_group_no_say_no_send_msg));
                            return;
                        }

                        Intent mIntent1 = IntentFactory.newUserChooseIntent(
                                GroupChattingActivity.this.self(),
                                UserChooseActivity.USED_FOR_SEND_CONTACT_MESSAGE,
                                Constants.CHAT_TYPE_GROUP,
                                groupId
                        );
                        ActivityCompat.startActivityForResult(
                                GroupChattingActivity.this.self(),
                                mIntent1,
                                1011,
                                null
                        );
                        hide();
                        break;
                    }
                    case 6: {
                        if (GroupConfig.isUserInGroupNoSay(groupId)) {
                            WidgetUtils.showToast(GroupChattingActivity.this,
                                    AppContext.getContext().getString(R.string.text_group_no_say_no_send_msg));
                            return;
                        }
                        Intent intent = IntentFactory.newGetLocationIntent(GroupChattingActivity.this.self());
                        ActivityCompat.startActivityForResult(
                                GroupChattingActivity.this.self(),
                                intent,
                                1013,
                                null
                        );
                        hide();
                        break;
                    }
                    case 7: {
                        onRedPakClick();
                        hide();
                        break;
                    }
                    case 10: {
                        if (GroupConfig.isUserInGroupNoSay(groupId)) {
                            WidgetUtils.showToast(GroupChattingActivity.this,
                                    AppContext.getContext().getString(R.string.text_group_no_say_no_send_msg));
                            return;
                        }
                        GroupChattingActivity.this.sendDeviceInfo();
                        hide();
                        break;
                    }
                    case 11: {
                        if (GroupConfig.isUserInGroupNoSay(groupId)) {
                            WidgetUtils.showToast(GroupChattingActivity.this,
                                    AppContext.getContext().getString(R.string.text_group_no_say_no_send_msg));
                            return;
                        }

                        sendImageWrapper.choiceVideo();
                        hide();
                        break;
                    }
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Goes through sendPendingMessageText, so the device info text follows the same @ handling and
     * input clearing as a typed message.
     */
    private void sendDeviceInfo() {
        sendPendingMessageText(DeviceInfo.getDeviceInfoText(), new ObserverAdapter() {
            @Override
            protected void updateInMain(Observable o, Object arg) {
            }
        });
    }

    /**
     * Needs txtMsg to be assigned already, since the board writes emoji into it; initViews calls
     * this after finding all input views.
     */
    private void initFaceBoard() {
        openFaceBtn = ((Button) findViewById(R.id.multi_chatting_list_view_openFaceBtn));
        faceBoardView = ((FaceBoardView) findViewById(R.id.i_faceboard));
        faceBoardView.setInputEt(txtMsg);
        faceBoardView.setOnImgResult(null, true);
        // 表情面板发出的表情带上“群聊”标记，本界面的 onMessageEvent(FaceEmojiBean) 只处理群聊的
        faceBoardView.setIsGroup(true);
        super.initFaceListenersImpl(this, faceBoardView, txtMsg);
        faceBoardView.setOnToolBoxListener(new FaceBoardView.OnToolBoxListener() {
            @Override
            public void onHideFace() {
                GroupChattingActivity.this.chatAdapter.showLastItem();
                GroupChattingActivity.this.openFaceBtn
                        .setBackgroundResource(R.drawable.chat_emoji);
            }

            // Opening the emoji board also switches from voice back to the text box and closes the
            // more panel, so only one bottom panel shows at a time.
            @Override
            public void onShowFace() {
                GroupChattingActivity.this.moreUIWrapper.hide();
                GroupChattingActivity.this.showTextInput();

                // 显示的时候滚动屏幕以确保最后一个item是可见的
                GroupChattingActivity.this.chatAdapter.showLastItem();
                GroupChattingActivity.this.openFaceBtn
                        .setBackgroundResource(R.drawable.chat_keyboard);
            }
        });

        this.openFaceBtn.setOnClickListener(this.faceBoardView.getFunctionBtnListener(1));
    }

    /**
     * Saves the flag under "group_forbid_" plus the group id for the next start, then enables the
     * input views before choosing a state. Mute and guest mode both show the forbid bar and
     * disable the buttons; when both hold, the guest text replaces the mute text.
     */
    final void setForbidden(boolean forbidden) {
        AppLog.logVerbose("setForbid", forbidden + "");
        PreferenceStore.putStringPref(
                AppContext.getContext(),
                "group_forbid_" + groupId,
                forbidden ? "1" : "0"
        );
        txtMsg.setEnabled(true);
        openFaceBtn.setEnabled(true);
        sendVoiceBtn.setEnabled(true);
        plusBtn.setEnabled(true);
        if (forbidden || AppContext.isGuestMode()) {
            findViewById(R.id.rl_bottom_forbid).setVisibility(View.VISIBLE);
            EditText layout = findViewById(R.id.rl_bottom_forbid_et);
            if (forbidden) {
                layout.setText(getString(R.string.text_no_say_loading));
            }
            if (AppContext.isGuestMode()) {
                layout.setText("游客模式禁止发言，请先登录");
            }
            findViewById(R.id.ll_bottom_send_msg).setVisibility(View.GONE);
            findViewById(R.id.multi_chatting_list_view_openFaceBtn).setEnabled(false);
            findViewById(R.id.multi_chatting_list_view_sendVoiceBtn).setEnabled(false);
            findViewById(R.id.multi_chatting_list_view_plusBtn).setEnabled(false);
        } else {
            findViewById(R.id.rl_bottom_forbid).setVisibility(View.GONE);
            findViewById(R.id.ll_bottom_send_msg).setVisibility(View.VISIBLE);
            findViewById(R.id.multi_chatting_list_view_openFaceBtn).setEnabled(true);
            findViewById(R.id.multi_chatting_list_view_sendVoiceBtn).setEnabled(true);
            findViewById(R.id.multi_chatting_list_view_plusBtn).setEnabled(true);
        }
    }

    /**
     * The limiter observer is cleared again in onDestroy so the limiter no longer calls back into
     * a finished screen.
     */
    private void observeSpeakLimit() {
        // 监听发言限制状态
        AppDataCleaner.getInstance().getLimiter(groupId).setObserver(this::onSpeakLimitChanged);
    }

    /**
     * Shows the member count followed by a suffix when the group is known, and hides the status
     * view otherwise.
     */
    final void showNormalTitle() {
        if (groupEntity != null) { //成员数
            viewLiveStatus.setVisibility(View.VISIBLE);
            viewLiveStatus.setText(
                    groupEntity.getG_member_count() + getResources().getString(R.string.text_ren)
            );
        } else {
            viewLiveStatus.setText("");
            viewLiveStatus.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the cached notices at once, then fetches the latest ones and refreshes the banner when
     * the task finishes.
     */
    private void initRedPakNotice() {
        this.redPakNoticeSwitcher = (MyTextSwitcher) findViewById(R.id.red_pak_pool_notice_tvs);
        this.redPakNoticeBox = ((LinearLayout) findViewById(R.id.group_red_pak_notice_box));
        this.redPakNoticeBox.setOnClickListener(AppContext.throttle(this::onRedPakPoolClick));

        // 关闭按钮
        ImageView closeBtn = (ImageView) findViewById(R.id.red_pak_pool_notice_close);
        closeBtn.setOnClickListener(this::onRedPakNoticeClose);
        updateRedPakNotice();
        // 从服务端取最新的群红包喊话（fetchDefaultConfig），存下后刷新
        new GroupRedPakNoticeTask(this) {
            @Override
            protected void onPostExecuteImpl(Object result) {
                super.onPostExecuteImpl(result);
                updateRedPakNotice();
            }
        }.execute();
    }

    /**
     * Picks the preview from the "msgType" code in the pin's JSON. Codes "0" and "12" show their
     * text with newlines removed, and the others show a fixed label. An unknown code or bad JSON
     * leaves the previous preview.
     */
    private void showTopMsgPreview(TopMsgBean topMsgBean) {
        String msgContent = topMsgBean.getMsgContent();
        if (!TextUtils.isEmpty(msgContent)) {
            try {
                JSONObject jsonObject = new JSONObject(msgContent);
                String msgType = jsonObject.optString("msgType");
                switch (msgType) {
                    case "0":
                        String msgContentN = jsonObject.optString("msgContent");
                        if (!TextUtils.isEmpty(msgContentN)) {
                            msgContentN = msgContentN.replace("\n", "");
                        }
                        topMsgContent.setText(msgContentN);
                        break;
                    case "1":
                        topMsgContent.setText("[图片消息]");
                        break;
                    case "2":
                        topMsgContent.setText("[语音消息]");
                        break;
                    case "5":
                        topMsgContent.setText("[文件消息]");
                        break;
                    case "6":
                        topMsgContent.setText("[短视频消息]");
                        break;
                    case "7":
                        topMsgContent.setText("[个人名片]");
                        break;
                    case "90":
                        topMsgContent.setText("[系统消息]");
                        break;
                    case "91":
                        topMsgContent.setText("[撤回消息]");
                        break;
                    case "9":
                        topMsgContent.setText("[小程序消息]");
                        break;
                    case "10":
                        topMsgContent.setText("[红包消息]");
                        break;
                    case "11":
                        topMsgContent.setText(AppContext.getContext().getString(R.string.text_chat_reply_msg_text_t));
                        break;
                    case "12":
                        String at = jsonObject.optString("msgContent");
                        if (!TextUtils.isEmpty(at)) {
                            ATMeta userDTO = ATMeta.fromJSON(at);
                            if (userDTO == null) {
                                break;
                            }
                            // Emoji in an @ message preview are drawn at 1.2 times the text size:
                            // 20 px text gives 24 px icons.
                            int d = (int) (topMsgContent.getTextSize() * 1.2);
                            String txt = userDTO.getOrigin_text();
                            if (!TextUtils.isEmpty(txt)) {
                                txt = txt.replace("\n", "");
                            }
                            SpannableString ss = EmojiUtil.replaceEmoticons(this, txt, d, d, 0);
                            topMsgContent.setText(ss);
                        }
                        break;
                    case "13":
                        topMsgContent.setText("[图文消息]");
                        break;
                    default:
                        break;
                }
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Used at startup and when returning from a pinned-message slice; it drops the slice flag and
     * the saved highlight position, then reads the latest history in the background.
     */
    private void resetTopMsgAndLoad() {
        topMsgLoaded = false;
        // 清除置顶位置
        PreferenceStore.removePref(AppContext.getContext(), "top_msg_high_pos");
        // 处理加载最新消息
        if (getChatAppManager() != null) {
            GroupMessageStore ms = getChatAppManager().getGroupChatMessageCache();
            if (ms != null) {
                BackgroundExecutor.runInBackground(() -> loadMessagesFromStore(ms));
            }
        }
    }

    /**
     * Expects a JSON array of [uid, fingerprint, join time] arrays. Pins whose message cannot be
     * found in the local database are skipped, and the first remaining one is shown with tag 0. An
     * empty string keeps the current pins; an empty array hides the bar.
     */
    private void parseTopMsgList(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            JSONArray jsonArray = (JSONArray) JSON.parse(msg);
            if (jsonArray != null && jsonArray.size() > 0) {
                topMsgList.clear();
                for (int i = 0; i < jsonArray.size(); i++) {
                    JSONArray array = (JSONArray) jsonArray.get(i);
                    String uid = (String) array.get(0);
                    String fp = (String) array.get(1);
                    String join_time = (String) array.get(2);
                    // 本地找不到该消息的跳过
                    if (getChatAppManager() != null) {
                        GroupMessageStore cache = getChatAppManager().getGroupChatMessageCache();
                        if (cache != null) {
                            Message2 message2 = cache.loadMessageFromDb(groupId, fp);
                            if (message2 == null || TextUtils.isEmpty(message2.getIdStr())) {
                                continue;
                            }
                        }
                    }
                    topMsgList.add(new TopMsgBean(uid, fp, join_time));
                }
                if (topMsgList != null && topMsgList.size() > 0) {
                    topMsgLayout.setVisibility(View.VISIBLE);
                    // 默认显示第一条
                    topMsgTitle.setText(String.format(Locale.CHINA, "置顶消息 #%d", 1));
                    topMsgLayout.setTag(0);
                    showTopMsgPreview(topMsgList.get(0));
                } else {
                    topMsgLayout.setVisibility(View.GONE);
                }
            } else {
                topMsgList.clear();
                topMsgLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 下一页加载完成
     */
    private void onNextPageLoaded(ArrayList<Message2> messages) {
        if (messages != null && messages.size() > 0) {
            if (messages.size() < 80) {
                hasMoreNext = false;
            }
            AppLog.logVerbose("group----", "自动加载下一页拿到的数据:" + messages.size());
            messageObservable.getDataList().addAll(messages);
            chatAdapter.notifyDataSetChangedNotSelectLastLine();
        }

        isLoadingNext = false;
    }


    /**
     * 更新红包公告
     */
    private void updateRedPakNotice() {
        String rprn = LocationSPUtils.getString(this, GroupRedPakNoticeTask.prefKey);
        if (!TextUtils.isEmpty(rprn)) {
            GroupRedPakNoticeResp rpn = new Gson().fromJson(rprn, GroupRedPakNoticeResp.class);
            List<String> gids = rpn.getGids();
            if (gids != null && gids.contains(groupId)) {
                List<String> texts = new ArrayList<>();
                List<GroupRedPakNoticeItem> list = rpn.getList();
                if (list != null && !list.isEmpty()) {
                    for (GroupRedPakNoticeItem item : list) {
                        if (!item.isDelete()) {
                            String text = String.format("用户%s，获得%.2f元锦鲤红包大奖",
                                    item.getNickname(), item.getAmount().intValue() / 100.0F);
                            texts.add(text);
                        }
                    }
                    if (!texts.isEmpty()) {
                        redPakNoticeBox.setVisibility(View.VISIBLE);
                        redPakNoticeSwitcher.setTextAppearance(R.style.red_pak_notice_text_view);
                        redPakNoticeSwitcher.setTexts(texts, 3000L);
                    }
                }
            }
        }
    }

    /**
     * Takes the entry at the front, which is the earliest position because updateAtCount scans
     * from the top, scrolls to it and removes it from the badge count.
     */
    public void jumpToNextAtMessage() {
        if (atMessageList != null && atMessageList.size() > 0) {
            if (listView == null || tvAtCount == null || flAtCount == null) {
                return;
            }
            GroupMemberEntity2 item = atMessageList.get(0);
            // Records the time of the visited mention. After this, updateAtCount counts only
            // mentions after it, so the badge does not come back for ones already seen.
            List<Message2> rows = messageObservable.getDataList();
            // The list may have changed since updateAtCount ran, so the stored position is checked
            // against its size before its date is read. Because updateAtCount only counts later
            // dates, older unread mentions also drop off on the next rebuild.
            if (item.getAtMsgPos() < rows.size())
                PreferenceStore.putLongPref(this, "lastSeeAtMsgTime", rows.get(item.getAtMsgPos()).getDate());
            listView.post(new Runnable() {
                @Override
                public void run() {
                    listView.setSelection(item.getAtMsgPos());
                }
            });
            chatAdapter.setAtSeePos(item.getAtMsgPos());
            chatAdapter.notifyDataSetChanged(listView, item.getAtMsgPos());
            atMessageList.remove(0);
            String at = atMessageList.size() > 99 ? "99+" : String.valueOf(atMessageList.size());
            tvAtCount.setText(at);
            if (atMessageList.size() > 0) {
                flAtCount.setVisibility(View.VISIBLE);
            } else {
                flAtCount.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The chosen message is stored before the task starts, because SetTopMsgTask reads topMessage
     * on its background thread.
     */
    @Override
    public void doSetTopMessage(Message message) {
        super.doSetTopMessage(message);
        this.topMessage = message;
        new SetTopMsgTask().execute();
    }

    /**
     * Gives each row 36 dp and caps the total at 200 dp: 3 rows give 108 dp, while 6 rows would be
     * 216 dp, so -1 is passed and the cap applies.
     */
    public void updateAtListHeight(int count) {
        int rowHeight = BitmapUtils.dpToPx(this, 36.0f);
        int listHeight = rowHeight * count;
        if (listHeight < BitmapUtils.dpToPx(this, 200.0f)) {
            applyAtListHeight(listHeight);
        } else {
            applyAtListHeight(-1);
        }
    }

    public void processMessagesAsync(List mData) {
        CoroutineManager.INSTANCE.submitTask(() -> processMessages(mData));
    }

    @Override
    protected void hideVoice() {
        showTextInput();
        focusInputMsg();
    }

    /**
     * The group extras are a list with the id at index 0 and the name at index 1; both are copied
     * into toId and toName as well.
     */
    @Override
    protected void initDataFromIntent() {
        super.initDataFromIntent();
        ArrayList list = IntentFactory.getGroupChattingExtras(getIntent());
        groupId = (String) list.get(0);
        groupName = (String) list.get(1);
        toId = groupId;
        toName = groupName;
    }

    /**
     * Needs chatAdapter and memberAdapter, both built in initViews. The world channel gets the
     * silence switch, and other groups get the throttled group-info button.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void initListeners() {
        updateLiveStatus();
        getNetConnectionChangeLiveData().observe(this, this::onNetworkChanged);
        BaseQuickAdapter adapter = memberAdapter;
        if (adapter != null) {
            adapter.setOnItemClickListener(this::onAtMemberSelected);
        }
        chatAdapter.setOnReplySrcClickListener(new AbstractChattingListAdapter.OnReplySrcClickListener() {
            @Override
            public void onReplyListener(String fp) {
                // Clicking a quoted source finds the first row whose parent fingerprint equals fp,
                // saves that index under "reply_scroller_pos" and scrolls to it smoothly.
                if (!TextUtils.isEmpty(fp)) {
                    List<Message2> list = chatAdapter.getChattingDatas().getDataList();
                    if (list != null && list.size() > 0) {
                        int pos = -1;
                        for (int i = 0; i < list.size(); i++) {
                            Message message = list.get(i);
                            if (message != null) {
                                String fingerPrintOfParent = message.getFingerPrintOfParent();
                                if (!TextUtils.isEmpty(fingerPrintOfParent) && fp.equals(fingerPrintOfParent)) {
                                    pos = i;
                                    break;
                                }
                            }
                        }
                        if (pos != -1) {
                            PreferenceStore.putLongPref(AppContext.getContext(), "reply_scroller_pos", pos);
                            listView.smoothScrollToPosition(pos);
                            chatAdapter.notifyDataSetChanged(listView, pos);
                        }
                    }
                }
            }

            @Override
            public void onReplyLongListener(int position, View view) {
                showLongPressMenu(GroupChattingActivity.this, chatAdapter, position, view);
            }
        });
        pinTopMsgIcon.setOnClickListener(this::onTopMsgListClick);
        topMsgLayout.setOnClickListener(this::onTopMsgClick);
        llBackLastMsg.setOnClickListener(this::onBackLastMsgClick);
        tapToVoiceView.setOnLongClickListener(this::onVoiceLongClick);
        tapToVoiceView.setOnTouchListener(this::onVoiceTouch);
        tapToVoiceView.setOnClickListener(this::onVoiceShortClick);
        sendVoiceBtn.setOnClickListener(this::onVoiceToggleClick);
        sendBtn.setOnClickListener(this::onSendClick);
        prohibitText.setOnClickListener(this::onProhibitTextClick);
        backBtn.setOnClickListener(this::onBackClick);
        if (isWorldChat()) {
            // The switch starts checked when tips are disabled for "-1"; the listener is attached
            // afterwards so setting the first state does not fire a toast.
            silenceBtn.setChecked(!PreferenceStore.isGroupMessageTipEnabled(this, "-1"));
            if (silenceBtn.isChecked()) {
                silenceBtn.setBackgroundResource(R.drawable.multi_chatting_list_view_silence_on);
                silenceBtn.setGravity(Gravity.RIGHT | Gravity.CENTER);
            }
            silenceBtn.setOnCheckedChangeListener(this::onWorldSilentChanged);
        } else {
            groupInfoBtn.setOnClickListener(AppContext.throttle(this::onGroupInfoClick));
        }
        bindInputListeners();
        super.initListViewListenersImpl(this, listView, chatAdapter);
    }

    /**
     * Registers with EventBus, which onDestroy undoes, and sets the layout before any view lookup.
     * The draft restore reads groupId, so initDataFromIntent must already have run.
     */
    @Override
    protected void initViews(Bundle bundle) {
        super.initViews(bundle);
        EventBus.getDefault().register(this);
        setContentView(R.layout.groupchat_chatting_list_view);
        llMsgTipsFloatView = (LinearLayout) findViewById(R.id.msg_tip_float_box);
        atRootLayout = (FilpConstraintLayout) findViewById(R.id.cl_at_root);
        flAtCount = (FrameLayout) findViewById(R.id.fl_at_count);
        rvAtList = (RecyclerView) findViewById(R.id.rv_at_list);
        DividerItemDecoration decoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        decoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.chat_at_listview_divider));
        rvAtList.addItemDecoration(decoration);
        viewLiveStatus = (TextView) findViewById(R.id.chatting_list_view_liveStatusView);
        setRvAtList(rvAtList);
        tvAtCount = (TextView) findViewById(R.id.tv_at_count);
        llReplyUi = (LinearLayout) findViewById(R.id.ll_reply_ui);
        tvChatTime = (TextView) findViewById(R.id.mv_sendtime2020);
        llBackLastMsg = findViewById(R.id.ll_back_last_msg);
        llBackLastMsgText = findViewById(R.id.ll_back_last_msg_text);
        tvBackLastMsgText = (TextView) findViewById(R.id.tv_back_last_msg_text);
        titleView = (TextView) findViewById(R.id.multi_chatting_list_view_titileView);
        silentIconView = (ImageView) findViewById(R.id.multi_chatting_list_view_silentIconView);
        txtMsg = (InputEditText) findViewById(R.id.multi_chatting_list_view_msgEdit);
        sendVoiceBtn = (Button) findViewById(R.id.multi_chatting_list_view_sendVoiceBtn);
        sendBtn = (Button) findViewById(R.id.multi_chatting_list_view_sendBtn);
        plusBtn = (Button) findViewById(R.id.multi_chatting_list_view_plusBtn);
        backBtn = (Button) findViewById(R.id.multi_chatting_list_view_backBtn);
        prohibitText = (TextView) findViewById(R.id.multi_chatting_list_view_prohibitText);
        userHintForBBS = (ViewGroup) findViewById(R.id.multi_chatting_list_view_userHintForBBS);
        silenceLayout = (ViewGroup) findViewById(R.id.multi_chatting_list_view_silenceLayout);
        silenceBtn = (CheckBox) findViewById(R.id.multi_chatting_list_view_silenceBtn);
        groupInfoLayout = (ViewGroup) findViewById(R.id.widget_title_viewGroupInfoLayout);
        groupInfoBtn = (Button) findViewById(R.id.widget_title_right_viewGroupInfoBtn);
        topMsgLayout = (ViewGroup) findViewById(R.id.multi_chatting_list_view_top_msg);
        topMsgTitle = (TextView) findViewById(R.id.tv_top_msg_title);
        topMsgContent = (TextView) findViewById(R.id.tv_top_msg_content);
        pinTopMsgIcon = (ImageView) findViewById(R.id.iv_pin_top_msg);
        tapToVoiceView = (TextView) findViewById(R.id.tap_to_voice);
        // 恢复草稿
        String draft = PreferenceStore.getStringPref(this, "chat_draft_" + groupId, "");
        // The draft is restored with emoji drawn at 50 px and the plus button hidden, because the
        // text is set before the TextWatcher is attached in bindInputListeners.
        if (!TextUtils.isEmpty(draft)) {
            SpannableString draftText = EmojiUtil.replaceEmoticons(this, draft, 50, 50, 0);
            txtMsg.setText(draftText);
            plusBtn.setVisibility(View.GONE);
        }
        setCurSendView(sendBtn);
        initReplyUI();
        if (isWorldChat()) {
            silenceLayout.setVisibility(View.VISIBLE);
            groupInfoLayout.setVisibility(View.GONE);
            userHintForBBS.setVisibility(View.VISIBLE);
        } else {
            silenceLayout.setVisibility(View.GONE);
            groupInfoLayout.setVisibility(View.VISIBLE);
            userHintForBBS.setVisibility(View.GONE);
            updateTitle();
        }
        listView = (ListView) findViewById(R.id.multi_chatting_list_view_listView);
        listAnimation = AnimationUtils.loadLayoutAnimation(listView.getContext(), R.anim.slide_up_controller);
        initListViewAndAdapter();
        atRootLayout.setRecyclerView(rvAtList);
        atRootLayout.setListView(listView);
        rootLayout = (LinearLayout) findViewById(R.id.multi_chatting_list_view_rootLL);
        bottomContentFL = (FrameLayout) findViewById(R.id.multi_chatting_list_view_bottomContentFL);
        bottomBorderView = findViewById(R.id.multi_chatting_list_view_bottomContentFL_border);
        sendImageWrapper = new SendImageWrapper(this, rootLayout, groupId, Constants.CHAT_TYPE_GROUP);
        initMoreUI();
        initFaceBoard();
        resetTopMsgAndLoad();
        observeSpeakLimit();
        // The cached mute flag is shown right away, and the server query runs in both branches, in
        // the finally block even when applying the flag fails.
        forbidState = PreferenceStore.getStringPref(AppContext.getContext(), "group_forbid_" + groupId, "");
        if (!TextUtils.isEmpty(forbidState)) {
            try {
                setForbidden("1".equals(forbidState));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                new GroupInfoLoadTask().execute();
            }
        } else {
            new GroupInfoLoadTask().execute();
        }
        String msg = txtMsg.getText().toString();
        if (msg != null && msg.length() > 0) {
            sendBtn.setVisibility(View.VISIBLE);
        } else {
            sendBtn.setVisibility(View.GONE);
        }
        webviewFloatMenu = (WebviewFloatMenuLayout) findViewById(R.id.webview_float_menu);
        initRedPakNotice();
    }

    /**
     * Queries group info in the background for the current user and group; the result is parsed by
     * GroupInfoParseTask on a background thread before it is applied.
     */
    protected class GroupInfoLoadTask extends ProgressAsyncTask<Object, Integer, DataFromServer> {

        /**
         * Holds a reference to the enclosing activity for the parse step.
         */
        final GroupChattingActivity activity = GroupChattingActivity.this;

        public GroupInfoLoadTask() {
            super(GroupChattingActivity.this, "数据载入中...");
        }

        @Override
        protected void onPostExecuteImpl(Object b) {
            // 后台解析群组信息，再在主线程应用（成员数、管理员标志、全群禁言）
            BackgroundExecutor.runInBackground(new GroupInfoParseTask(this, b, new GroupEntity2[]{null}));
        }

        @Override
        protected DataFromServer doInBackground(Object... params) {
            ChatAppManager app = AppContext.getChatAppManager();
            if (app != null) {
                RosterElementEntity me = app.getCurrentRosterElement();

                if (me != null && !TextUtils.isEmpty(groupId)) {
                    return RainbowHttpApi.queryGroupInfo(groupId, me.getUser_uid());
                }
            }
            return null;
        }
    }

    /**
     * Run on every onResume; a non-null response is stored with GroupConfig for this group, next
     * to the no-say checks used throughout this screen.
     */
    protected class GroupSayStateLoadTask extends ProgressAsyncTask<Object, Integer, DataFromServer> {

        public GroupSayStateLoadTask() {
            super(GroupChattingActivity.this, "数据载入中...");
        }

        @Override
        protected void onPostExecuteImpl(Object b) {
            if (b != null) {
                String resp = (String) b;
                GroupConfig.setUserInfoGroupSayState(groupId, resp);
            }
        }

        @Override
        protected DataFromServer doInBackground(Object... params) {
            ChatAppManager app = AppContext.getChatAppManager();
            if (app != null) {
                RosterElementEntity me = app.getCurrentRosterElement();
                if (me != null && !TextUtils.isEmpty(groupId)) {
                    return RainbowHttpApi.queryGroupMemberStatus(me.getUser_uid(), groupId);
                }
            }
            return null;
        }
    }

    /**
     * Pins topMessage on the server. A response containing "true" counts as success: the preview
     * tag is cleared and the pinned list is fetched again.
     */
    protected class SetTopMsgTask extends ProgressAsyncTask<Object, Integer, DataFromServer> {

        public SetTopMsgTask() {
            super(GroupChattingActivity.this, "数据载入中...");
        }

        @Override
        protected void onPostExecuteImpl(Object b) {
            if (b != null) {
                String str = (String) b;
                if (str.contains("true")) {
                    try {
                        WidgetUtils.showToast(GroupChattingActivity.this,
                                AppContext.getContext().getString(R.string.text_set_top_msg_suc));
                        topMsgLayout.setTag(null);
                        new TopMsgListLoadTask().execute();
                    } catch (Exception e) {

                    }
                } else {
                    WidgetUtils.showToast(GroupChattingActivity.this,
                            AppContext.getContext().getString(R.string.text_set_top_msg_fail));
                }
            }
        }

        @Override
        protected DataFromServer doInBackground(Object... params) {
            if (topMessage == null) {
                return null;
            }
            String gid = groupId;
            RosterElementEntity me = getLoginUser();
            if (me != null && gid != null) {
                return RainbowHttpApi.setTopChatItem(me.getUser_uid(),
                        groupId,
                        topMessage.getSenderId(),
                        groupId,
                        topMessage.getFingerPrintOfProtocal());
            }
            return null;
        }
    }

    /**
     * Caches the raw pinned list under "group_top_msg_list_" plus the group id before parsing it
     * into the preview bar.
     */
    protected class TopMsgListLoadTask extends ProgressAsyncTask<Object, Integer, DataFromServer> {

        public TopMsgListLoadTask() {
            super(GroupChattingActivity.this, "数据载入中...");
        }

        @Override
        protected void onPostExecuteImpl(Object b) {
            if (b != null) {
                String resp = (String) b;
                PreferenceStore.putStringPref(AppContext.getContext(), "group_top_msg_list_" + groupId, resp);
                AppLog.logVerbose("hhhhh", "置顶消息列表" + resp);
                // 解析置顶消息后显示
                parseTopMsgList(resp);
            }
        }

        @Override
        protected DataFromServer doInBackground(Object... params) {
            ChatAppManager app = AppContext.getChatAppManager();
            if (app != null && app.getCurrentRosterElement() != null && !TextUtils.isEmpty(groupId)) {
                return RainbowHttpApi.queryTopGroupInfo(groupId);
            }
            return null;
        }
    }

    /**
     * Fetches wallet details for the chosen packet and passes the response, with the second value
     * from the red packet screen, to handleRedPakResponse.
     */
    protected class RedPakSendTask extends ProgressAsyncTask<Object, Integer, DataFromServer> {
        private String walletId;
        private String walletPassword;

        public RedPakSendTask(String id, String dbAmountPool) {
            super(GroupChattingActivity.this, "数据载入中...");
            walletId = id;
            walletPassword = dbAmountPool;
        }

        @Override
        protected void onPostExecuteImpl(Object b) {
            if (b != null) {
                String resp = (String) b;
                handleRedPakResponse(resp, walletPassword);
            }
        }

        @Override
        protected DataFromServer doInBackground(Object... params) {
            return RainbowHttpApi.queryWalletDetail(walletId);
        }
    }

    /**
     * Searches members with an empty keyword; the response is cached under the members key and
     * then parsed, both on a background runnable.
     */
    protected class GroupMembersLoadTask extends ProgressAsyncTask<Object, Integer, DataFromServer> {

        public GroupMembersLoadTask() {
            super(GroupChattingActivity.this, "数据载入中...");
        }

        @Override
        protected void onPostExecuteImpl(Object b) {
            if (b != null) {
                BackgroundExecutor.runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        String resp = (String) b;
                        AppLog.logVerbose("GroupChattingActivity", "群成员数据---->" + resp);
                        PreferenceStore.putStringPref(
                                AppContext.getContext(),
                                "group_user_data_json_" + groupId,
                                resp
                        );
                        loadGroupMembersFromJson(resp);
                    }
                });
            }
        }

        @Override
        protected DataFromServer doInBackground(Object... params) {
            return RainbowHttpApi.searchGroupMember(groupId, "");
        }
    }

    /**
     * System and revoke messages can never be revoked. The group owner can revoke any other
     * message, while other users can only revoke their own messages within the revoke time limit.
     */
    @Override
    protected boolean messageCanBeRevoke(Message message) {
        if (message == null) {
            return false;
        }
        if (message.getMsgType() == MsgType.TYPE_SYSTEM_INFO
                || message.getMsgType() == MsgType.TYPE_REVOKE) {
            return false;
        }
        if (GroupListManager.isGroupOwner(groupId)) {
            return true;
        }
        if (message.isOutgoing()) {
            return AbstractChattingActivity.messageIsNotTimeoutForRevoke(message);
        }
        return false;
    }

    @Override
    protected void notifyListDataSetChanged() {
        chatAdapter.notifyDataSetChanged();
    }

    /**
     * -1 is the marker for the 200 dp cap; the same height is set on the RecyclerView and on its
     * container so both shrink and grow together.
     */
    public void applyAtListHeight(int height) {
        int finalHeight = height == -1 ? BitmapUtils.dpToPx(this, 200.0f) : height;
        // 修改 rv 布局高度
        ViewGroup.LayoutParams rvAtLp = rvAtList.getLayoutParams();
        rvAtLp.height = finalHeight;
        rvAtList.setLayoutParams(rvAtLp);
        // 修改 cl 布局高度
        ViewGroup.LayoutParams atRootLp = atRootLayout.getLayoutParams();
        atRootLp.height = finalHeight;
        atRootLayout.setLayoutParams(atRootLp);
    }

    /**
     * Sends each request code back to the feature that started it. For 1001, 1002 and 1101 the
     * "_TAG" extra chooses video, image or the image helper.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001
                || requestCode == 1002
                || requestCode == 1101) {

            if (data == null) {
                return;
            }
            String type = data.getStringExtra("_TAG");
            if ("video".equals(type)) {
                super.onActivityResult_shortVideoRecordComplete_send(data);
            } else if ("image".equals(type)) {
                int size = data.getIntExtra("_file_size", 0);
                String path = data.getStringExtra("_file_path");
                String fileName = data.getStringExtra("_file_name");
                // The image is decoded without memory or disk caching only to read its width and
                // height, which the upload needs alongside the path, name and size.
                com.bumptech.glide.Glide.with(this).asBitmap()
                        .load(path)
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .into(new com.bumptech.glide.request.target.CustomTarget<Bitmap>() {
                            @Override
                            public void onLoadCleared(@Nullable Drawable drawable) {

                            }

                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                                int width = resource.getWidth(); //获取宽度
                                int height = resource.getHeight(); //获取高度
                                ArrayList<LocalMedia> selectList = new ArrayList<>();
                                LocalMedia media = new LocalMedia();
                                media.setRealPath(path);
                                media.setFileName(fileName);
                                media.setWidth(width);
                                media.setHeight(height);
                                media.setSize(size);
                                selectList.add(media);
                                SendMultiImgActivity.uploadImgNew(selectList, GroupChattingActivity.this,
                                        null, true, groupId, null, () -> {

                                        });
                            }
                        });

            } else {
                sendImageWrapper.onParantActivityResult(requestCode, resultCode, data);
            }
        } else if (requestCode == 1098) {
            super.onActivityResult_shortVideoComplete(data);
        } else if (requestCode == 1011) {
            onActivityResult_contactSelectedComplete(this, chatAdapter, data);
        } else if (requestCode == 1013) {
            super.onActivityResult_locationSelectedComplete(GroupChattingActivity.this, data);
        } else if (requestCode == 1004) {
            if (data != null) {
                // Marks the file result with "used" set to "1" before the file helper reads it.
                data.putExtra("used", "1");
            }
            SendFileHelper.onParantActivityResult(this,
                    requestCode, resultCode, data, Constants.CHAT_TYPE_GROUP, groupId, null);
        } else if (requestCode == 1007) {
            // Result codes 2001 and 2002 from the request 1007 screen close this chat as well.
            if (resultCode == 2001
                    || resultCode == 2002) {
                finish();
            }
        } else if (requestCode == 1006) {
            super.onActivityResult_shortVideoRecordComplete(data);
        } else if (requestCode == 1099) {//选择好红包
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    String id = data.getStringExtra("walletId");
                    String dbAmountPool = data.getStringExtra("dbAmountPool");
                    if (!TextUtils.isEmpty(id)) {
                        sendRedPakRequest(id, dbAmountPool);
                    }
                }
            }
        } else if (requestCode == 99) {
            if (resultCode == RESULT_OK) {
                String atSelectDataStr = PreferenceStore.getStringPref(this, "ATselectData", "");
                if (!TextUtils.isEmpty(atSelectDataStr)) {
                    ArrayList<GroupMemberEntity2> atSelectData = null;
                    Gson gson = new Gson();
                    atSelectData = gson.fromJson(atSelectDataStr,
                            new TypeToken<ArrayList<GroupMemberEntity2>>() {
                            }.getType());
                    if (atSelectData != null) {
                        if (atMemberList != null) {
                            atMemberList.addAll(atSelectData);
                        } else {
                            atMemberList = atSelectData;
                        }
                        for (int i = 0; i < atSelectData.size(); i++) {
                            GroupMemberEntity2 item = atSelectData.get(i);
                            // The member chooser's picks are read from preferences; the first name
                            // is appended without a leading '@' and later ones with it, so picking
                            // Alice then Bob appends "Alice@Bob".
                            if (i == 0) {
                                txtMsg.append(item.getNickname());
                            } else {
                                txtMsg.append("@" + item.getNickname());
                            }
                        }
                    }
                    PreferenceStore.removePref(this, "ATselectData");
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.chatType = 2;
        super.onCreate(savedInstanceState);
        // 群聊支持消息置顶（doSetTopMessage），长按菜单显示“置顶消息”
        setIsShowSetTop(true);
        // Loads the applet list through the coroutine manager after a 100 ms delay.
        CoroutineManager.INSTANCE.launchTask(AppletListHolder::loadApplets, 100L);
    }

    /**
     * Unregisters from EventBus and the limiter, and hands the adapter and list to ChatHisLogCache
     * for this group before the base class is destroyed.
     */
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (sendVoiceDialog != null) {
            sendVoiceDialog.dismiss();
        }
        ChatHisLogCache.INSTANCE.destroyListView(chatAdapter, listView, groupId);
        loadMessagesAsync(groupId, null);
        AppDataCleaner.getInstance().getLimiter(groupId).setObserver(null);
        super.onDestroy();
    }

    /**
     * Handles string commands posted on EventBus on the main thread; "refresh_scroll_to_bottom" is
     * accepted but does nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String content) {
        if (!TextUtils.isEmpty(content)) {
            if (content.startsWith("red_pak_complete_")) {
                if (chatAdapter != null) {
                    chatAdapter.notifyDataSetChanged();
                }
            } else if ("refresh_scroll_to_bottom".equals(content)) {
            } else if (content.startsWith("refresh_scroll_to_pos:")) {
                if (chatAdapter != null) {
                    // Skips the 22-character prefix "refresh_scroll_to_pos:", so
                    // "refresh_scroll_to_pos:15" selects row 15.
                    int pos = Integer.parseInt(content.substring(22));
                    listView.setSelection(pos);
                    chatAdapter.notifyDataSetChanged();
                }
            } else if (content.startsWith("refreshTopMsgList")) {
                new TopMsgListLoadTask().execute();
            } else if (content.startsWith("refreshAllMsg")) {
                if (chatAdapter != null) {
                    chatAdapter.notifyDataSetChanged();
                }
            } else if ("reLoadChatMsg".equals(content)) {
                if (getChatAppManager() != null) {
                    GroupMessageStore ms = getChatAppManager().getGroupChatMessageCache();
                    if (ms != null) {
                        clearCache();
                        loadMessagesAsync(groupId, () -> reloadMessages(ms));
                    }
                }
            } else if ("socket_suc_get_offline_msg".equals(content)) {
                viewLiveStatus.setText(getResources()
                        .getString(R.string.alarms_list_view_net_offline_msg_hint) + "...");
                viewLiveStatus.setVisibility(View.VISIBLE);
            } else if ("show_normal_title".equals(content)) {
                showNormalTitle();
            } else if ("group_red_pak_notice".equals(content)) {
                updateRedPakNotice();
            } else if (content.startsWith("refresh_list_by_red_pak_get")) {
                // The group id comes after '$'; the list is refreshed only when it matches this
                // screen's group.
                String gid = content.split("[$]")[1];
                if (chatAdapter != null && TextUtils.equals(gid, groupId)) {
                    chatAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Clears the front group id and, except in the world channel, the status observer set in
     * onResume; an open voice dialog is only hidden, not dismissed.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (getChatAppManager() != null) {
            getChatAppManager().setCurrentFrontGroupChattingGroupID(null);
        }
        if (!isWorldChat() && getChatAppManager() != null) {
            getChatAppManager().getMessageStatusProvider().setObserver(null);
        }
        if (sendVoiceDialog != null) {
            sendVoiceDialog.hide();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        new GroupSayStateLoadTask().execute();
        // The left operand holds the old value before the assignment on the right stores the new
        // one, so the list is refreshed only when the setting changed: old true and new false
        // gives a refresh.
        if (showNickName != (showNickName = PreferenceStore.isShowNickName(this, groupId))) {
            chatAdapter.notifyDataSetChanged();
        }
        silentIconView.setVisibility(PreferenceStore.isGroupMessageTipEnabled(this, groupId) ? View.GONE : View.VISIBLE);
        if (getChatAppManager() != null) {
            getChatAppManager().setCurrentFrontGroupChattingGroupID(groupId);
            getChatAppManager().getMessageStatusProvider().setObserver(refreshObserver);
            // The world channel resets its unread count directly; other groups do it through
            // requestGroupSync and also update the title from the local group record.
            if (isWorldChat()) {
                getChatAppManager().getDataStore().updateUnreadCount(AlarmManager.ALARM_TYPE_GROUP_CHAT, groupId, 0, true);
            } else {
                CoroutineManager.INSTANCE.launch(this::requestGroupSync);
                GroupEntity entity = getChatAppManager().getGroupsProvider().findGroupById(groupId);
                if (entity != null) {
                    groupName = entity.getG_name();
                    updateTitle();
                }
            }
        }
        // A "1" flag left in preferences by another screen forces one list refresh and is then
        // removed.
        String redPakTag = PreferenceStore.getStringPref(AppContext.getContext(), "red_pak_get_temp_tag", "");
        if (!TextUtils.isEmpty(redPakTag) && "1".equals(redPakTag)) {
            chatAdapter.notifyDataSetChanged();
            PreferenceStore.removePref(AppContext.getContext(), "red_pak_get_temp_tag");
        }
        if (faceBoardView != null) {
            faceBoardView.refreshColFace();
        }
        webviewFloatMenu.refreshWebView();
    }

    public String getGroupId() {
        return groupId;
    }

    /**
     * When the reply bar is showing, the quoted message is taken from the bar's tag. If that
     * message is itself a reply, only its inner text is quoted, so quotes do not nest. The reply
     * path does not check for @ mentions; without the bar, the text goes through
     * sendPendingMessageText.
     */
    protected void sendPendingMessage(ObserverAdapter observer) {
        if (llReplyUi.getVisibility() == View.VISIBLE) {
            Object tag = llReplyUi.getTag();
            CMessage message = new CMessage();
            if (tag != null) {
                message = (CMessage) tag;
            }
            try {
                Gson gson = new Gson();
                if (message.getMsgType() == CMsgType.TYPE_REPLY_MSG) {
                    message.setText(gson.fromJson(message.getText(), ReplyMeta.class).getTo().getText());
                    message.setMsgType(message.getMsgType());
                }
                message.setUid(message.getSenderId());
                String text = txtMsg.getText().toString();
                CMessage replyContent = new CMessage();
                replyContent.setText(text);
                ReplyMeta meta = new ReplyMeta(message, replyContent, toId);
                AppLog.logVerbose("reply_msg_content", gson.toJson(meta));
                ChatMessageSender.sendReply(this, groupId, meta, observer);
                llReplyUi.setVisibility(View.GONE);
                setTipMarginBottom(20);
                txtMsg.setText("");
            } catch (Exception e) {
                WidgetUtils.showToast(this, $$(R.string.general_faild), WidgetUtils.ToastType.WARN);
            }
        } else {
            sendPendingMessageText(txtMsg.getText().toString(), observer);
        }
    }

    protected void showTextInput() {
        txtMsg.setVisibility(View.VISIBLE);
        tapToVoiceView.setVisibility(View.GONE);
        sendVoiceBtn.setBackgroundResource(R.drawable.chat_audio);
    }

    public void sendPendingMessageText(String text, ObserverAdapter observer) {
        hasAtMention = false;
        if (atMemberList != null && atMemberList.size() > 0 && !TextUtils.isEmpty(text)) {
            for (GroupMemberEntity2 member : atMemberList) {
                if (text.contains("@" + member.getNickname())) {
                    hasAtMention = true;
                    break;
                }
            }
            // atEveryone is set when the picks include the everyone uid or the logged-in user's
            // own uid.
            if (atMemberList != null && atMemberList.size() > 0) {
                RosterElementEntity me = getLoginUser();
                for (GroupMemberEntity2 member : atMemberList) {
                    String uid = member.getUser_uid();
                    // "333333" 代表@所有人
                    if ("333333".equals(uid)) {
                        atEveryone = true;
                        break;
                    }
                    if (me != null && me.getUser_uid().equals(uid)) {
                        atEveryone = true;
                        break;
                    }
                }
            }
        }
        if (hasAtMention) {
            ATMeta meta = new ATMeta(text, groupId, atMemberList);
            ChatMessageSender.sendAtMessage(this, groupId, meta, observer);
        } else {
            ChatMessageSender.sendText(this, groupId, text, null, observer, false);
        }
        atMemberList = null;
        txtMsg.setText("");
    }

    @Override
    protected void showVoice() {
        tapToVoiceView.setVisibility(View.GONE);
        tapToVoiceView.setVisibility(View.VISIBLE);
        sendVoiceBtn.setBackgroundResource(R.drawable.chat_keyboard);
    }

    /**
     * Both url and appletId have to be present before the browser confirmation is shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Map<String, String> map) {
        if (map != null) {
            String url = map.get("url");
            String appletId = map.get("appletId");
            if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(appletId)) {
                showAppletDialog(url, appletId);
            }
        }
    }

    /**
     * Only group-flagged emoji events are handled here; emoji beans are also sent as an image
     * message with a new fingerprint, besides the PreviewAndSendActivity call.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FaceEmojiBean bean) {
        if (bean != null) {
            String key = bean.getKey();
            if (!TextUtils.isEmpty(key) && bean.isGroup()) {
                PreviewAndSendActivity.sendImage(this, groupId, Constants.CHAT_TYPE_GROUP, key);
                if (bean.isEmoji()) {
                    ChatMessageSender.sendImage(this, groupId, key, Protocal.genFingerPrint(), null);
                }
            }
        }
    }

    /**
     * Reads the activity's current messageObservable on each call, so replacing the observable in
     * the activity changes what the list shows.
     */
    public class GroupChattingListAdapter extends AbstractChattingListAdapter {

        public GroupChattingListAdapter(Activity context, ListView listView) {
            super(context, listView, null, false);
        }

        public void setCanQueryPersonInfo(boolean b) {
            this.isCanQueryPersonInfo = b;
        }

        @Override
        protected ArrayListObservable<Message2> getChattingDatas() {
            return GroupChattingActivity.this.messageObservable;
        }

        /**
         * Valid positions run from 0 to size minus 1; with 10 messages, position 10 is invalid and
         * gets view type -1 and a placeholder row.
         */
        private boolean isValidPos(int position) {
            return getChattingDatas() != null && position >= 0 && position <= getChattingDatas().getDataList().size() - 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (!isValidPos(position)) {
                return -1;
            }
            return super.getItemViewType(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (!isValidPos(position)) {
                return AbstractChattingListAdapterExt.inflateChattingListItemView(layoutInflater, -1, false, null);
            }
            return super.getView(position, convertView, parent);
        }

        @Override
        protected boolean isShowNickName() {
            return GroupChattingActivity.this.showNickName;
        }

        /**
         * Reaching the bottom resets the unread balloon started by the message observer.
         */
        @Override
        protected void onScrollToBottom() {
            if (GroupChattingActivity.this.unreadBalloon != null) {
                GroupChattingActivity.this.unreadBalloon.resetUnreadCount();
            }
        }

        @Override
        protected void reSendImpl(Message message, Observer sendResultObeserver) {
            MessageResender.resend(this.context, message,
                    gidFromIntent, sendResultObeserver);
        }

        /**
         * Failed uploads are dropped; only image and voice types are sent on, addressed to the
         * adapter's gidFromIntent.
         */
        @Override
        protected void sendImageOrVoiceMessageAsyncImpl(int type,
                                                        boolean success, String fileName, String fp) {
            if (this.context != null) {
                if (!success) {
                    return;
                }
                if (type == MsgType.TYPE_IMAGE) {
                    ChatMessageSender.sendImage(this.context,
                            gidFromIntent, fileName, fp, null);
                } else if (type == MsgType.TYPE_VOICE) {
                    ChatMessageSender.sendVoice(this.context,
                            gidFromIntent, fileName, fp, null);
                }
            }
        }
    }

}
