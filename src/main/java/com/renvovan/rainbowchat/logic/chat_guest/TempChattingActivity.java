/*
 * Runs the chat screen for a peer who is not yet a friend. Messages come from the chat message
 * cache as an observable list: the list observer refreshes the adapter and either scrolls to the
 * end or counts unread messages in a balloon. Text, image, voice and panel actions go to
 * TempChatMessageSender or to child screens whose results come back through onActivityResult. Most
 * send paths first call handleAlreadyFriend, which offers to switch to the friend chat. initViews
 * needs friendId from initDataFromIntent, and initListeners needs the views and listAdapter that
 * initViews builds.
 */
package com.renvovan.rainbowchat.logic.chat_guest;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.selsatec.android.ArrayListObservable;
import com.selsatec.android.InputUtils;
import com.selsatec.android.ObserverAdapter;
import com.selsatec.android.widget.WidgetUtils;
import com.renvovan.rainbowchat.Constants;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.bean.Message2;
import com.renvovan.rainbowchat.im.dto.MsgType;
import com.renvovan.rainbowchat.logic.chat_root.AbstractChattingActivity;
import com.renvovan.rainbowchat.logic.chat_root.AbstractChattingListAdapter;
import com.renvovan.rainbowchat.logic.chat_root.UserChooseActivity;
import com.renvovan.rainbowchat.logic.chat_root.face.FaceBoardView;
import com.renvovan.rainbowchat.logic.chat_root.impl.AbstractMoreUIWrapper;
import com.renvovan.rainbowchat.logic.chat_root.impl.UnreadMessageBallonWrapper;
import com.renvovan.rainbowchat.logic.chat_root.model.Message;
import com.renvovan.rainbowchat.logic.chat_root.sendfile.SendFileHelper;
import com.renvovan.rainbowchat.logic.chat_root.sendimg.SendImageWrapper;
import com.renvovan.rainbowchat.logic.chat_root.sendvoice.SendVoiceDialog;
import com.renvovan.rainbowchat.logic.sns_friend.FriendInfoActivity;

import functions.ChatFunctionsWrapper;

import app.alarm.AlarmManager;
import app.chat2.MessageResender;
import app.chat2.TempChatMessageSender;

import permission.PermissionHelper;

import app.util.AppletListHolder;
import app.util.IntentFactory;
import app.util.SharedPrefsUtils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * 临时会话界面的功能控制器（UI交互）类。
 *
 * @see AbstractChattingActivity
 */
public class TempChattingActivity extends AbstractChattingActivity {

    /**
     * 左上角的返回按钮.
     */
    private Button backBtn = null;
    /**
     * 标题栏上的查看更多按钮.
     */
    private Button seeMoreBtn = null;

    /**
     * 发语音按钮.
     */
    private Button sendVoiceBtn;
    /**
     * 发送按钮.
     */
    private Button sendBtn;
    /**
     * “+”号更多功能按钮.
     */
    private Button plusBtn;
    /**
     * 消息输入框.
     */
    private EditText msgEdit;
    /**
     * 标题栏上的昵称.
     */
    private TextView nickNameView;
    /**
     * 标题栏上的提示文字.
     */
    private TextView titleHintView;
    /**
     * 聊天消息列表.
     */
    private ListView listView;

    /**
     * @see TempChattingListAdapter
     * @see AbstractChattingListAdapter
     */
    TempChattingListAdapter listAdapter;
    /**
     * 聊天ListView上的“新消息提示”控制包装器。
     */
    private UnreadMessageBallonWrapper unreadBallonWrapper = null;

    /**
     * 聊天界面根布局（LinearLayout）容器。
     */
    private LinearLayout rootLayout = null;

    /**
     * 聊天发图片和拍照的功能的辅助类封装。
     *
     * @see SendImageWrapper
     */
    SendImageWrapper sendImageWrapper = null;
    /**
     * 发语音对话框实例。
     */
    SendVoiceDialog sendVoiceDialog = null;
    /**
     * 底部更多功能面板的容器。
     */
    private FrameLayout bottomContentLayout = null;

    /**
     * “更多功能”按钮点击弹出的面板View的控制器引用.
     */
    AbstractMoreUIWrapper moreUIWrapper = null;

    /**
     * 聊天界面的消息实体引用.
     */
    private ArrayListObservable<Message2> chattingDatas = null;

    /**
     * 聊天信息列表数据的观察者.
     */
    private ObserverAdapter chattingDataObserver = null;

    /**
     * Peer id taken from the intent. It keys the message cache lookup, is the target of every
     * send, and becomes the current chatting id while the screen is resumed.
     */
    String friendId = null;
    /**
     * 此属性仅作UI显示用
     */
    private String friendName = null;
    /**
     * 此属性仅作UI显示用
     */
    private int friendSource = 0;


    /**
     * 刷新聊天消息列表的观察者.
     */
    private ObserverAdapter refreshObserver = createRefreshObserver();


    /**
     * A peer counts as a friend when the friends-list provider has their id cached. In that case
     * the keyboard is hidden and a confirm dialog shows the friend's name. Callers return early on
     * true, so nothing is sent as a temporary message.
     */
    final boolean handleAlreadyFriend() {
        final boolean areadyfriend = this.isFriend();
        if (areadyfriend) {
            InputUtils.hideSoftInput(this.self(), msgEdit);
            final TempChattingActivity activity = TempChattingActivity.this;
            // Confirming goes to onAlreadyFriendConfirmed, which ignores the value. It opens the
            // friend chat and finishes this screen; no cancel handler is given.
            WidgetUtils.showConfirmDialog(this,
                    MessageFormat.format($$(R.string.temp_chat_has_already_be_friend_confirm), this.friendName),
                    $$(R.string.temp_chat_has_already_be_friend_confirm_title),
                    value -> activity.onAlreadyFriendConfirmed(value), null);
        }

        return areadyfriend;
    }


    /**
     * 聊天消息列表数据变动的观察者.
     */
    private ObserverAdapter createListObserver() {
        // Every change redraws the list. When the event names an element, the code then decides
        // between scrolling and counting an unread message.
        return new ObserverAdapter() {
            @Override
            public void updateInMain(Observable o, final Object arg) {
                listAdapter.notifyDataSetChanged();

                // A null argument means only a redraw, with no scrolling and no unread count.
                if (arg != null) {
                    ArrayListObservable.UpdateEvent change = (ArrayListObservable.UpdateEvent) arg;

                    Message msg = (Message) change.getElement();
                    // 刚发出来的是自己的消息，总是滚动到消息列表的最底部，否则只有在当前显示着最后几条消息时才自动滚动到最底部
                    if (msg != null && msg.isOutgoing()) {// 我发出去的消息
                        if (listAdapter != null) {
                            listAdapter.showLastItem();
                        }
                    }
                    //别人发了条消息进来
                    else {
                        // For incoming messages while the user has scrolled away from the end,
                        // only add events raise the balloon count, so updates to existing items do
                        // not. Example: three incoming messages arrive while older history is on
                        // screen, so the balloon reaches 3 until onScrollToBottom resets it.
                        if (!listAdapter.isLastItemVisible()) {
                            // 如果是增加记录才弹出提示
                            if (change.getUpdateType() == ArrayListObservable.UpdateTypeToObserver.add) {
                                // 通知listview更新右下角的"n条未读"提示条
                                if (TempChattingActivity.this.unreadBallonWrapper != null) {
                                    // 新增条数就直接加上即可哈
                                    unreadBallonWrapper.addUnreadCount(1);
                                }
                            }
                        } else {
                            if (listAdapter != null) {
                                listAdapter.showLastItem();
                            }
                        }
                    }
                }
            }
        };
    }

    /**
     * 只刷新聊天消息列表的观察者.
     */
    private ObserverAdapter createRefreshObserver() {
        // Installed as the big-file upload manager's observer in onResume and removed in onPause.
        // Its notifications only redraw the list and never scroll it.
        return new ObserverAdapter() {
            @Override
            public void updateInMain(Observable o, Object data) {
                listAdapter.notifyDataSetChanged();
            }
        };
    }

    /**
     * 移除聊天消息列表的数据监听观察者实例。
     *
     * @param peerFpForChattingData 聊天对象的id
     */
    private void unregisterChattingObserver(String peerFpForChattingData) {
        // The list is fetched again through the same cache call used in loadChattingData, so the
        // observer is removed from the list the cache holds for this peer.
        chattingDatas = getChatAppManager().getChatMessageCache().getOrLoadObservable(this, peerFpForChattingData);
        if (chattingDatas != null && chattingDataObserver != null)
            chattingDatas.unregisterObserver(chattingDataObserver);
    }

    /**
     * 打开与好友的聊天界面.
     */
    private void openChattingAndClose() {
        // Only starts the friend chat screen; onAlreadyFriendConfirmed finishes this one right
        // after.
        Intent i = IntentFactory.newFriendChattingIntent(
                TempChattingActivity.this,
                this.friendId);
        startActivity(i);
    }

    /**
     * 绑定事件监听器.
     */
    private void bindEvents() {
        final TempChattingActivity activity = this;
        // bottom
        plusBtn.setOnClickListener((View.OnClickListener) v -> activity.onPlusButtonClicked(v));
        msgEdit.setOnClickListener((View.OnClickListener) v -> activity.onMsgEditClicked(v));
        msgEdit.setOnFocusChangeListener((View.OnFocusChangeListener) (v, focus) -> activity.onMsgEditFocusChanged(v, focus));
        // The send button is shown only when the input holds text and is checked in all three
        // callbacks. When the first character is typed, beforeTextChanged still sees "" and hides
        // the button, then onTextChanged sees "a" and shows it.
        msgEdit.addTextChangedListener(new TextWatcher() {
            private void updateSendButtonVisibility() {
                String currentMessage = msgEdit.getText().toString();

                if (currentMessage == null || currentMessage.length() <= 0) {
                    sendBtn.setVisibility(View.GONE);
                }
                else {
                    sendBtn.setVisibility(View.VISIBLE);
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
                updateSendButtonVisibility();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                updateSendButtonVisibility();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSendButtonVisibility();
            }

        });

        // onListTouched always returns false, so the ListView still scrolls and handles item taps
        // after the panels close.
        listView.setOnTouchListener((View.OnTouchListener) (v, event) -> activity.onListTouched(v, event));
    }

    /**
     * 初始化聊天附加功能.
     */
    private void initChatFunctions() {
        final TempChattingActivity activity = this;
        // The panel reports the chosen action as a type number, and every listed type hides the
        // panel after starting its action. The request codes passed here must match the branches
        // in onActivityResult, or the results are not handled.
        this.moreUIWrapper = new ChatFunctionsWrapper(this, bottomContentLayout) {
            private void startShortVideoRecord(Observable o, Object data) {
                ActivityCompat.startActivityForResult(activity.self(), IntentFactory.newShortVideoRecordIntent(activity.self()),
                        1006, null);
            }

            @Override
            protected void fireChatFunctionsAction(int type) {
                // The friend check runs before any panel action, so an already-friended peer gets
                // no photo, file, video, card or location flow here.
                if (activity.handleAlreadyFriend())
                    return;

                switch (type) {
                    // 相册
                    case 1: {
                        sendImageWrapper.doChoosePhoto();
                        hide();
                    }
                    break;
                    // 拍照
                    case 2: {
                        sendImageWrapper.doTakePhoto();
                        hide();
                    }
                    break;
                    // 文件
                    case 3: {
                        SendFileHelper.openFileChooser(activity.self());
                        hide();
                    }
                    break;
                    // 短视频
                    case 4: {
                        // The recorder starts only from the permission callback, while the panel
                        // is hidden at once whatever the permission result is.
                        PermissionHelper.checkShortVideoPermissions(activity.self(),
                                (o, data) -> startShortVideoRecord(o, data), null);
                        hide();
                    }
                    break;
                    // 名片
                    case 5: {
                        Intent intent = IntentFactory.newUserChooseIntent(activity, UserChooseActivity.USED_FOR_SEND_CONTACT_MESSAGE,
                                Constants.CHAT_TYPE_NORMAL_CHAT_VALUE, activity.friendId);
                        ActivityCompat.startActivityForResult(activity.self(), intent, 1011, null);

                        hide();
                    }
                    break;
                    // 位置
                    case 6: {
                        Intent intent = IntentFactory.newGetLocationIntent(activity);
                        ActivityCompat.startActivityForResult(activity.self(), intent, 1013, null);

                        hide();
                    }
                    break;
                }
            }
        };
    }


    /**
     * 表情按钮.
     */
    private Button openFaceBtn;
    /**
     * 表情面板.
     */
    private FaceBoardView faceBoard;

    /**
     * Needs msgEdit, moreUIWrapper and listAdapter to be set, because the face-board callbacks use
     * them. initViews calls this after initChatFunctions for that reason.
     */
    private void initFaceBoard() {
        // 表情按钮的事件
        openFaceBtn = (Button) findViewById(R.id.temp_chatting_list_view_openFaceBtn);
        // 表情面板相关
        faceBoard = (FaceBoardView) findViewById(R.id.i_faceboard);
        faceBoard.setInputEt(msgEdit);
        super.initFaceListenersImpl(this, faceBoard, msgEdit);
        // Showing the face board hides the more-functions panel so only one bottom panel is open,
        // and the face button switches between keyboard and face icons.
        faceBoard.setOnToolBoxListener(new FaceBoardView.OnToolBoxListener() {
            @Override
            public void onShowFace() {
                moreUIWrapper.hide();
                listAdapter.showLastItem();

                // 更换表情键盘按钮背景
                TempChattingActivity.this.openFaceBtn.setBackgroundResource(R.drawable.bbs_chatting_keyboard_btn);
            }

            @Override
            public void onHideFace() {
                listAdapter.showLastItem();

                // 更换表情键盘按钮背景
                TempChattingActivity.this.openFaceBtn.setBackgroundResource(R.drawable.bbs_chatting_face_btn);
            }
        });
        openFaceBtn.setOnClickListener(faceBoard.getFunctionBtnListener(1));

        // 相册按钮
        findViewById(R.id.chatting_list_view_imgBtn).setOnClickListener(new ChoosePhotoClickListener(this));
    }

    /**
     * 加载聊天数据.
     */
    private void loadChattingData() {
        // 设置标题栏信息
        nickNameView.setText(friendName);

        // The observer is registered before the adapter gets the list, so changes made from here
        // on trigger a redraw. The adapter is given the cache's own data list rather than a
        // separate list.
        chattingDataObserver = createListObserver();
        chattingDatas = getChatAppManager().getChatMessageCache().getOrLoadObservable(this, friendId);
        chattingDatas.registerObserver(chattingDataObserver);

        listAdapter.setListData(chattingDatas.getDataList());
        listAdapter.notifyDataSetChanged();

        // 定位到要高亮的消息处
        boolean doHighlightMessage = doHighlightOnceMessage(listView);
        // 没有要高亮的消息时才滚动到列表底部
        if(!doHighlightMessage){
            // When a message was highlighted, the list stays at that message instead of jumping to
            // the end.
            listAdapter.showLastItem();
        }
    }

    private boolean isFriend() {
        return getChatAppManager().getFriendsListProvider().isCached(this.friendId);
    }

    private void onAlreadyFriendConfirmed(Object obj) {
        // 既然是已经是好友了，就无须再浏览此临时会话界面喽
        this.openChattingAndClose();
        this.finish();
    }

    /**
     * Hides the keyboard and face board, toggles the more-functions panel with auto, and keeps the
     * newest message visible.
     */
    private void onPlusButtonClicked(View v) {
        InputUtils.hideSoftInput(TempChattingActivity.this, msgEdit);
        moreUIWrapper.auto();
        faceBoard.hideLayout();
        listAdapter.showLastItem();
    }

    private void onMsgEditClicked(View v) {
        listAdapter.showLastItem();
        moreUIWrapper.hide();
    }

    private void onMsgEditFocusChanged(View v, boolean focus) {
        if (focus)
            moreUIWrapper.hide();
    }

    /**
     * Down, move and up events all close the keyboard, the more-functions panel and the face
     * board.
     */
    private boolean onListTouched(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN
                || event.getAction() == MotionEvent.ACTION_MOVE
                || event.getAction() == MotionEvent.ACTION_UP) {
            InputUtils.hideSoftInput(TempChattingActivity.this, msgEdit);
            moreUIWrapper.hide();
            faceBoard.hideLayout();
        }

        return false;
    }

    private void onTitleClicked(View v) {
        Intent intent = IntentFactory.newChatInfoIntent(self(), this.friendId, nickNameView.getText().toString());
        startActivity(intent);
    }

    /**
     * Passed to the sender as an Observer, so the input is cleared only when the sender notifies
     * it.
     */
    private void clearMsgEdit(Observable o, Object data) {
        msgEdit.setText("");
    }

    /**
     * Wired to sendBtn in initListeners, so it sends the typed text after the friend check.
     */
    private void onVoiceButtonClicked(View v) {
        // 是好友了？
        if (handleAlreadyFriend())
            return;

        TempChattingActivity activity = TempChattingActivity.this;
        activity.sendInputText(activity::clearMsgEdit);
    }

    private void onBackClicked(View v) {
        TempChattingActivity.this.finish();
    }

    private void onAddFriendClicked(View v) {
        FriendInfoActivity.showAddFriendDialog(self(), friendId, friendName, friendSource);
    }

    /**
     * 聊天信息ListView的数据适配器.
     *
     * @see TempChattingListAdapter
     */
    private void initListViewAndAdapter() {
        // Until loadChattingData swaps in the cache's list, an empty placeholder stands in. The
        // adapter reads this field through getChattingDatas on each call, so it sees the
        // replacement.
        if (this.chattingDatas == null) {
            chattingDatas = new ArrayListObservable<Message2>();
        }

        // Tapping the unread balloon scrolls to the newest message, and onScrollToBottom then
        // resets its count.
        this.unreadBallonWrapper = new UnreadMessageBallonWrapper(this, R.id.temp_chatting_list_view_unreadBallonBtn, null, null) {

            @Override
            protected void fireOnClickBallon() {
                if (TempChattingActivity.this.listAdapter != null)
                    listAdapter.showLastItem();
            }
        };

        listAdapter = new TempChattingListAdapter(TempChattingActivity.this, listView, friendId);
        listView.setAdapter(listAdapter);
    }


    public void sendTextMessage(String msg, Observer observer) {
        TempChatMessageSender.sendText(this, this.friendId, this.friendName, msg, observer);
    }

    /**
     * The raw text of the input is sent as it is, with no trimming and no empty check here.
     */
    protected void sendInputText(Observer observer) {
        String messageContent = msgEdit.getText().toString();
        this.sendTextMessage(messageContent, observer);
    }

    /**
     * 首先从Intent对象中获得本次聊天对象的各种重要属性值：
     *
     * <pre>
     * 1）聊天对象的id（字符串）。
     * 2）聊天对象的昵称（字符串）。
     * 3）聊天对象的来源（整数）。
     * </pre>
     */
    @Override
    protected void initDataFromIntent() {
        // The base setup runs first. The intent extras are then read by position (0 id, 1 name, 2
        // source), and id and name are copied into the base toId and toName fields.
        super.initDataFromIntent();

        // 获得启动本界面时从Intent中传进来的各种重要参数
        final ArrayList<Object> extras = IntentFactory.getTempChattingExtras(this.getIntent());
        this.friendId = (String) extras.get(0);
        this.friendName = (String) extras.get(1);
        // The source is cast to Integer and unboxed, so index 2 must hold a non-null Integer.
        this.friendSource = (Integer) extras.get(2);

        // 保存到基类才好统一处理
        this.toId = friendId;
        this.toName = friendName;
    }

    @Override
    protected void initListeners() {
        final TempChattingActivity activity = this;
        // The nickname, the hint text and the see-more button share one listener that opens the
        // chat info screen.
        View.OnClickListener titleClickListener = (View.OnClickListener) v -> activity.onTitleClicked(v);
        nickNameView.setOnClickListener(titleClickListener);
        titleHintView.setOnClickListener(titleClickListener);
        seeMoreBtn.setOnClickListener(titleClickListener);

        // 发语音按钮点击事件
        sendVoiceBtn.setOnClickListener(new SendVoiceClickListener(this));
        // 发消息按钮点击事件
        sendBtn.setOnClickListener((View.OnClickListener) v -> activity.onVoiceButtonClicked(v));

        // 【返回】按钮
        backBtn.setOnClickListener((View.OnClickListener) v -> activity.onBackClicked(v));

        View.OnClickListener addFriendClick = (View.OnClickListener) v -> activity.onAddFriendClicked(v);

        // 顶部的【添加为好友】模拟按钮点击事件
        ((Button) findViewById(R.id.temp_chatting_list_view_hint_addFriendBtn)).setOnClickListener(addFriendClick);

        bindEvents();

        // This uses listAdapter, so initViews must already have built it.
        super.initListViewListenersImpl(this, listView, listAdapter);
    }

    /**
     * 先调用父类实现，然后再初始化TempChattingActivity的视图资源.
     */
    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);

        // The layout is inflated after the base initViews and before any findViewById below.
        setContentView(R.layout.temp_chatting_list_view);

        /**
         * 以下id为temp_chatting_list_view.xml中的id，相关变量分别赋值.
         */
        msgEdit = (EditText) this.findViewById(R.id.temp_chatting_list_view_msgEdit);
        sendVoiceBtn = (Button) findViewById(R.id.temp_chatting_list_view_sendVoiceBtn);
        sendBtn = (Button) findViewById(R.id.temp_chatting_list_view_sendBtn);
        plusBtn = (Button) this.findViewById(R.id.temp_chatting_list_view_plusBtn);

        nickNameView = (TextView) findViewById(R.id.temp_chatting_list_view_nickNameView);
        backBtn = (Button) this.findViewById(R.id.temp_chatting_list_view_backBtn);
        seeMoreBtn = (Button) this.findViewById(R.id.temp_chatting_list_view_seeMoreBtn);
        titleHintView = (TextView) this.findViewById(R.id.temp_chatting_list_view_titleHintView);

        silentIconView = (ImageView) this.findViewById(R.id.temp_chatting_list_view_silentIconView);

        /** 聊天内容的相关实现 */
        this.listView = (ListView) this.findViewById(R.id.temp_chatting_list_view_listView);
        // listView and friendId must be set before this call, because the adapter is built with
        // both.
        this.initListViewAndAdapter();

        this.rootLayout = (LinearLayout) this.findViewById(R.id.chatting_list_view_rootLL);
        this.bottomContentLayout = (FrameLayout) this.findViewById(R.id.temp_chatting_list_view_bottomContentFL);

        // 发送消息行的【发送图片】和【拍照】
        this.sendImageWrapper = new SendImageWrapper(this, rootLayout, friendId, Constants.CHAT_TYPE_NORMAL_CHAT_VALUE);

        // "+"号更多功能处理
        this.initChatFunctions();
        // 表情点选相关实现
        this.initFaceBoard();

        // This runs last because it needs nickNameView, listView, listAdapter and the registered
        // observers.
        this.loadChattingData();
    }

    /**
     * @see TempChattingListAdapter#notifyDataSetChanged()
     */
    @Override
    protected void notifyListDataSetChanged() {
        this.listAdapter.notifyDataSetChanged();
    }

    /**
     * 此界面所有子窗体（子Intent）的统一处理在这个地方.
     *
     * @param requestCode 启动子Intent时传入的请求requestCode值
     * @param resultCode  子Intent处理完成后的返回代码，常见取值如：Activity.RESULT_OK
     * @param data        回传数据
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are routed by the request code that started the child screen. 1001 and 1002 go
        // to sendImageWrapper, and 1006, 1011 and 1013 match the codes used in initChatFunctions.
        // Any other code gets only the base handling.
        super.onActivityResult(requestCode, resultCode, data);

        // 处理【发送图片】和【拍照】功能中，启动子窗口返回来的图片信息
        if (requestCode == 1001 || requestCode == 1002)
            sendImageWrapper.onParantActivityResult(requestCode, resultCode, data);
        else if (requestCode == 1004) {
            // 处理【文件聊天】窗口的回调
            SendFileHelper.onParantActivityResult(this, requestCode, resultCode, data,
                    Constants.CHAT_TYPE_NORMAL_CHAT_VALUE, friendId, friendName);
        } else if (requestCode == 1006) {
            super.onActivityResult_shortVideoRecordComplete(data);
        } else if (requestCode == 1011) {
            super.onActivityResult_contactSelectedComplete(this, this.listAdapter, data);
        } else if (requestCode == 1013) {
            super.onActivityResult_locationSelectedComplete(this, data);
        }
    }

    /**
     * 初始化activity.
     *
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The chat type is set before super.onCreate so the base setup sees it.
        this.chatType = 1;
        super.onCreate(savedInstanceState);

        // 在后台线程中加载应用列表
        new Thread(AppletListHolder::loadApplets).start();
    }

    /**
     * 回收资源.
     */
    @Override
    protected void onDestroy() {
        // The dialog is dismissed, the adapter is released and the list observer is removed before
        // the base teardown.
        if (this.sendVoiceDialog != null)
            this.sendVoiceDialog.dismiss();
        if (listAdapter != null)
            listAdapter.forParentDestraoy();

        // 移除聊天消息列表的数据观察者
        this.unregisterChattingObserver(this.friendId);

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // This undoes what onResume sets, so the screen is not treated as the current chat while
        // paused and no longer gets upload notifications.
        getChatAppManager().setCurrentChattingId(null);
        getChatAppManager().getBigFileUploadManager().setObserver(null);

        // 对话框资源释放
        if (this.sendVoiceDialog != null)
            this.sendVoiceDialog.hide();
    }

    /**
     * Assigned in initViews and read in onResume, so onResume needs initViews to have run.
     */
    private ImageView silentIconView;

    @Override
    protected void onResume() {
        // The silent icon is visible when message tips are disabled for this peer.
        super.onResume();

        // 静音图标显示
        this.silentIconView.setVisibility(!SharedPrefsUtils.isGroupMessageTipEnabled(TempChattingActivity.this, this.friendId) ? View.VISIBLE : View.GONE);

        getChatAppManager().setCurrentChattingId(this.friendId);
        getChatAppManager().getBigFileUploadManager().setObserver(refreshObserver);

        // The guest-chat unread count for this peer is set to 0 on each resume.
        getChatAppManager().getDataStore().updateUnreadCount(AlarmManager.ALARM_TYPE_GUEST_CHAT, this.friendId, 0, true);
    }


    /**
     * Reads chattingDatas from the activity on each call, and sends images and voice as temporary
     * messages to the current peer.
     */
    class TempChattingListAdapter extends AbstractChattingListAdapter {

        public TempChattingListAdapter(Activity context, ListView lv, String dataIdentify) {
            super(context, lv, dataIdentify, true);
        }

        @Override
        protected ArrayListObservable<Message2> getChattingDatas() {
            return TempChattingActivity.this.chattingDatas;
        }

        @Override
        protected void sendImageOrVoiceMessageAsyncImpl(int currentChattingContentCategory, boolean voiceDeleteAfterSent, String filePath, String extName) {
            // Nothing is sent unless voiceDeleteAfterSent is true. Categories other than image and
            // voice are ignored.
            if(voiceDeleteAfterSent) {
                if (currentChattingContentCategory == MsgType.TYPE_IMAGE)
                    TempChatMessageSender.sendImage(context, TempChattingActivity.this.friendId, TempChattingActivity.this.friendName, filePath, extName, null);
                else if (currentChattingContentCategory == MsgType.TYPE_VOICE)
                    TempChatMessageSender.sendVoice(context, TempChattingActivity.this.friendId, TempChattingActivity.this.friendName, filePath, extName, null);
            }
        }


        @Override
        protected void onScrollToBottom() {
            // Reaching the bottom clears the balloon count that the list observer increments.
            if (TempChattingActivity.this.unreadBallonWrapper != null)
                unreadBallonWrapper.resetUnreadCount();
        }

        @Override
        protected void reSendImpl(Message msg, Observer o) {
            // The resend uses the activity's peer id and name; the observer o is not passed on.
            MessageResender.resend(this.context, msg, TempChattingActivity.this.friendId, TempChattingActivity.this.friendName);
        }


    }
}
