/*
 * Composes one text message and sends it to each member of a list of people passed in the intent,
 * one after another, then closes the screen. initDataFromIntent turns the "f-list" JSON array into
 * groupMembers, and initViews then lists their nicknames in a header. The send button's listener
 * calls startSending, which opens a progress dialog and starts at member 0. Each send reports back
 * through an Observer, and that callback moves the progress text forward and starts the next
 * member. The loop therefore stays strictly sequential, and it ends by clearing the input, setting
 * result 9999 and finishing.
 */
package com.renvovan.rainbowchat.logic.chat_friend;

import app.AppContext;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selsatec.android.ArrayListObservable;
import com.selsatec.android.ObserverAdapter;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.http.logic.dto.GroupMemberEntity;
import com.renvovan.rainbowchat.logic.chat_root.AbstractChattingActivity;
import com.renvovan.rainbowchat.logic.chat_root.face.FaceBoardView;
import com.renvovan.rainbowchat.logic.chat_root.impl.AbstractMoreUIWrapper;
import com.renvovan.rainbowchat.logic.chat_root.impl.UnreadMessageBallonWrapper;
import com.renvovan.rainbowchat.logic.chat_root.model.Message;
import com.renvovan.rainbowchat.logic.chat_root.sendimg.SendImageWrapper;
import com.renvovan.rainbowchat.logic.chat_root.sendvoice.SendVoiceDialog;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import app.chat3.OutgoingMessageHelper;

/**
 * 多人组发的聊天界面。
 */
public class Group2ChattingActivity extends AbstractChattingActivity
{
    /**
     * View references are looked up in initViews; initListeners and the send loop dereference
     * them, so views must be bound before listeners are attached.
     */
    private EditText messageEdit = null;
    private Button sendButton = null;
    private TextView friendView = null;
    private TextView nickNameView = null;
    private Button backButton = null;
    private Button extraButton = null;
    private Button secondaryButton = null;
    private UnreadMessageBallonWrapper unreadMessageBalloonWrapper = null;
    private SendImageWrapper sendImageWrapper = null;
    private SendVoiceDialog sendVoiceDialog = null;
    private LinearLayout rootLayout = null;
    private String extraText = null;
    private ArrayListObservable<Message> messageList = null;
    private ObserverAdapter dataAdapter = null;
    private BroadcastReceiver broadcastReceiver = null;
    private FrameLayout bottomContentLayout = null;
    private AbstractMoreUIWrapper moreUIWrapper = null;

    // 添加表情控件
    private Button faceToggleButton;
    private FaceBoardView faceBoardView;

    /**
     * Recipients in intent order; the send loop walks it by index, and its size is the denominator
     * of every progress message.
     */
    private ArrayList<GroupMemberEntity> groupMembers = null;

    final void startSending(){
        // The dialog starts at "1/N" because member 0 is being sent; onMessageSent later rewrites
        // the count after each completion.
        sendMessageAt(ProgressDialog.show(this, "消息发送中", "已发送(1/"+groupMembers.size()+")"), 0);
    }

    /**
     * 显示提交按钮，并注册输入框的内容监听器。
     */
    private void initInputWatcher() {
        sendButton.setVisibility(View.VISIBLE);
        messageEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                onInputChanged();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                onInputChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {
                onInputChanged();
            }

            private void onInputChanged() {
            }
        });
    }

    /**
     * 初始化表情
     *
     */
    private void initFaceBoard()
    {
        // 初始化表情按钮
        faceToggleButton = (Button) findViewById(R.id.chatting_list_view_openFaceBtn);
        // 初始化表情视图布局
        faceBoardView = findViewById(R.id.i_faceboard);
        // 初始化表情工具箱
        faceBoardView.setInputEt(messageEdit);
        super.initFaceListenersImpl(this, faceBoardView, messageEdit);
        // 初始化【表情】、【更多】切换监听
        faceBoardView.setOnToolBoxListener(new FaceBoardView.OnToolBoxListener() {
            @Override
            public void onHideFace() {
                faceToggleButton.setBackgroundResource(R.drawable.chat_face_btn);
            }

            @Override
            public void onShowFace() {
                faceToggleButton.setBackgroundResource(R.drawable.chat_keyboard_btn);
            }

        });
        // 初始化【表情】按钮事件
        faceToggleButton.setOnClickListener(faceBoardView.getFunctionBtnListener(1));

    }

    /**
     * 发给某位成员的消息处理完成后的回调：更新发送进度提示，并继续发送给下一位成员。
     *
     * @param dialog 发送进度框
     * @param messagePosition 刚处理完的成员下标
     * @param observable
     * @param o
     */
    private void onMessageSent(ProgressDialog dialog, int messagePosition, Observable observable, Object o) {
        // Worked count for 3 members: after member 0 reports, the text is 1/3 and member 1 starts;
        // after member 1 it is 2/3; after member 2 it is 3/3 and sendMessageAt(3) takes the
        // finishing branch.
        dialog.setMessage("已发送("+(messagePosition+1)+"/"+groupMembers.size()+")");
        sendMessageAt(dialog, messagePosition+1);
    }

    @Override
    public void finish(){
        super.finish();
    }

    @Override
    protected void notifyListDataSetChanged() {
    }

    @Override
    protected void initDataFromIntent() {
        super.initDataFromIntent();
        JSONArray list;
        // Each array element must be an object; missing keys yield null fields through getString,
        // and every member starts unselected.
        list = JSON.parseArray(getIntent().getStringExtra("f-list"));
        ArrayList<GroupMemberEntity> linkedAdd = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            JSONObject item = list.getJSONObject(i);
            GroupMemberEntity member = new GroupMemberEntity();
            member.setUser_uid(item.getString("user_uid"));
            member.setNickname(item.getString("nickname"));
            member.setSelected(false);
            member.setUserAvatarFileName(item.getString("userAvatarFileName"));
            linkedAdd.add(member);
        }
        this.groupMembers = linkedAdd;
    }

    @Override
    protected void initListeners() {
        // 设置提交按钮的监听器
        sendButton.setOnClickListener(new SendClickListener(this));


        // 标题栏上
        backButton.setOnClickListener(new BackClickListener(this));

        // 初始化输入框的输入内容监听器
        initInputWatcher();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);

        // 设置本Activity用到的主ContentView
        this.setContentView(R.layout.group_2_chatting_list_view);

        messageEdit = (EditText) findViewById(R.id.chatting_list_view_msgEdit);
        sendButton = (Button) findViewById(R.id.chatting_list_view_sendBtn);
        nickNameView = (TextView) findViewById(R.id.chatting_list_view_nickNameView);
        friendView = (TextView) findViewById(R.id.chatting_friend);

        backButton = (Button) findViewById(R.id.chatting_list_view_backToFriendsBtn);
        rootLayout = (LinearLayout) findViewById(R.id.chatting_list_view_rootLL);
        this.bottomContentLayout = (FrameLayout) findViewById(R.id.chatting_list_view_bottomContentFL);

        // When the intent held no members, the list is null or empty, so the header text is left
        // as the layout defines it.
        if(groupMembers!=null && groupMembers.size()>0){
            // Nicknames are joined with "、", for example A, B, C becomes "A、B、C", and this follows
            // a prefix built from two string resources, the member count and a blank line.
            String names = "";
            for (int i = 0; i < this.groupMembers.size(); i++) {
                if(names.length() == 0) {
                    names = this.groupMembers.get(i).getNickname();
                }
                else {
                    names = names + "、" + this.groupMembers.get(i).getNickname();
                }
            }
            names = AppContext.getInstance().getString(R.string.chat_send_message) + this.groupMembers.size() + AppContext.getInstance().getString(R.string.text_friends)+"：\n\n" + names;
            this.friendView.setText(names);
        }
        // Runs after setContentView and after messageEdit is bound, since the face board attaches
        // to that input box.
        initFaceBoard();


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request codes 1001 and 1002 are forwarded, and only when an image-sending wrapper
        // exists.
        if((requestCode == 1001 || requestCode == 1002) && sendImageWrapper != null)
            sendImageWrapper.onParantActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the value is already in place during whatever setup
        // that call performs.
        chatType = 0;

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /** 参考{@link SendClickListener}，定位到数组{@link #groupMembers}指定下角标位置，发送指定的消息；全部发送完后关闭界面 */
    protected void sendMessageAt(ProgressDialog dialog, int atPosition) {
        // The message text is read from the input box again for each member, so it must stay
        // unchanged until the loop ends, where it is cleared. With an empty member list this
        // branch is skipped at once and the screen closes straight away.
        if(atPosition < groupMembers.size()) {
            Group2ChattingActivity that = this;
            // The next member is only started from this callback, so at most one send is in flight
            // at a time.
            sendChatMessage(messageEdit.getText().toString(), groupMembers.get(atPosition).getUser_uid(),
                    (observable, o) -> that.onMessageSent(dialog, atPosition, observable, o));
        }
        else {
            // 任务完成
            dialog.dismiss();
            Toast.makeText(this, "发送完成", 1000).show();
            messageEdit.setText("");
            // Result code 9999 tells the calling screen that the group send finished.
            setResult(9999);
            finish();
        }
    }

    public void sendChatMessage(String messageContentStr, String userUid, final Observer observer)
    {
        // Sends plain text to a single user uid, with null for the extra argument and FALSE for
        // the last flag; completion is reported to the given observer.
        OutgoingMessageHelper.sendTextOrApplet(this, userUid, messageContentStr, null, observer, Boolean.FALSE);
    }
}
