/*
 * A bottom popup that shows an image's comments and lets the current user post a comment or reply
 * to one. onCreate finds the views, starts LoadCommentsTask and registers listeners. Tapping a
 * list item makes it the reply target and opens the keyboard. A text watcher shows the release
 * button only while the input has text. A layout listener tracks whether the keyboard is open. The
 * release button reaches sendComment through CommentClickListener; sendComment runs AddCommentTask
 * or ReplyCommentTask depending on whether a reply target is set. After a successful response
 * either task clears the input and reloads the list. Closing the keyboard drops any pending reply
 * target.
 */
package com.renvovan.rainbowchat.widgt;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.selsatec.android.ActivityStack;
import com.selsatec.android.widget.ProgressAsyncTask;
import com.selsatec.framework.dto.DataFromServer;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lxj.xpopup.core.BottomPopupView;
import com.lxj.xpopup.util.KeyboardUtils;
import com.renvovan.rainbowchat.ChatAppManager;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.adapter.CommentListAdapter;
import com.renvovan.rainbowchat.bean.CommentListBean;
import com.renvovan.rainbowchat.bean.RosterElementEntity2;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.network.http.RainbowHttpApi;

import app.AppContext;

import app.util.AppLog;

import java.util.List;
import java.util.Objects;

public class CommentListPopup extends BottomPopupView {
    public ImageView closeButton;
    private TextView titleView;// 标题
    private EditText commentInput;// 输入框
    private Button releaseButton;// 发布按钮
    private RecyclerView commentList;// 评论列表
    private CommentListAdapter adapter;//列表adapter
    private CommentListBean likedComment;//点赞评论对象
    private CommentListBean replyToComment;//回复评论对象
    /**
     * Image id passed to every server call: loading the list, adding a comment and replying.
     */
    private String imageId;
    /**
     * Last keyboard state seen by the layout listener; hints change only when a new measurement
     * differs from it.
     */
    private boolean keyboardVisible;//键盘是否可见
    /**
     * replyIndex holds the tapped position, and is set to -1 whenever the reply target is cleared.
     */
    private int likeIndex, replyIndex;
    private Context context;
    /**
     * Built on the activity at the top of ActivityStack, so an activity must be current when the
     * popup is created. The context is kept for the progress dialogs of the tasks.
     */
    protected CommentListPopup(String imageId) {
        super(ActivityStack.getCurrentActivity());
        context = getContext();
        this.imageId = imageId;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        closeButton = (ImageView) findViewById(R.id.iv_close);
        titleView = (TextView) findViewById(R.id.tv_title);
        releaseButton = (Button) findViewById(R.id.btn_release);
        commentInput = (EditText) findViewById(R.id.et_input);
        commentList = (RecyclerView) findViewById(R.id.rv_comment_list);
        // Lets requestFocus in the item-click handler succeed while the screen is in touch mode.
        commentInput.setFocusableInTouchMode(true);
        adapter = new CommentListAdapter();
        commentList.setAdapter(adapter);

        //获取数据
        getImgCommentList();
        // Only child views registered here raise item child clicks, so the like handler below
        // relies on this id being added.
        adapter.addChildClickViewIds(R.id.tv_good);
        //添加点赞事件
        adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                // Only the like view counts; the tapped item and its position are stored.
                if (view.getId() == R.id.tv_good) {
                    likedComment = CommentListPopup.this.adapter.getItem(position);
                    if (likedComment != null) {
                        likeIndex = position;
                    }
                }

            }
        });
        //添加回复事件
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                // Any tap on a row makes that comment the reply target. sendComment then takes the
                // reply path until the target is cleared.
                replyToComment = CommentListPopup.this.adapter.getItem(position);
                if (replyToComment != null) {
                    replyIndex = position;
                    //弹出输入框
                    commentInput.setHint("回复：" + replyToComment.content);
                    commentInput.requestFocus();
                    InputMethodManager imm = (InputMethodManager) commentInput.
                            getContext().
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Flag 0 asks for the keyboard explicitly for the focused input.
                    imm.showSoftInput(commentInput, 0);
                }
            }
        });

        //发布按钮的显示隐藏
        commentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the editor's full text. Empty text hides the release button entirely
                // (GONE), so nothing can be sent.
                if (!TextUtils.isEmpty(commentInput.getText().toString())) {
                    releaseButton.setVisibility(VISIBLE);
                } else {
                    releaseButton.setVisibility(GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // 评论按钮监听
        releaseButton.setOnClickListener(new CommentClickListener(this));
        //监听软键盘布局变化
        findViewById(R.id.ll_root).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                Activity activity = ActivityStack.getCurrentActivity();
                // requireNonNull throws if no activity is current when a layout pass runs.
                Objects.requireNonNull(activity).getWindow().getDecorView().getWindowVisibleDisplayFrame(r);

                // 获得屏幕整体的高度
                int h = AppContext.getContext().getResources().getDisplayMetrics().heightPixels;

                // 判断键盘是否弹出
                boolean sizeChange = (h - (r.bottom - r.top)) > h / 3;
                // The keyboard counts as open when the hidden part of the screen is more than a
                // third of the screen height. For example, with h = 2400 and a visible frame 1300
                // high, 1100 > 800 means open; a frame 2300 high hides only 100 and means closed.
                // The test passes only when this result differs from keyboardVisible, so each
                // change is handled once and not on every layout pass.
                if ((keyboardVisible && !sizeChange) || (!keyboardVisible && sizeChange)) {
                    keyboardVisible = sizeChange;
                    if (keyboardVisible) {
                        //输入法打开
                        AppLog.logVerbose("FFFF", "输入法打开");
                        // Puts the reply hint back in place when the keyboard reopens for an
                        // existing target.
                        if (replyToComment != null) {
                            commentInput.setHint("回复：" + replyToComment.content);
                        }
                    } else {
                        // Hiding the keyboard cancels the reply, so the next send posts a plain
                        // comment.
                        replyToComment = null;
                        replyIndex = -1;
                        //输入法关闭
                        AppLog.logVerbose("FFFF", "输入法隐藏");
                        commentInput.setHint("说点悄悄话…");
                    }
                }
            }
        });
    }

    // 弹出键盘
    private void showKeyboard() {
        // Uses the XPopup keyboard helper to show the keyboard for the comment input.
        KeyboardUtils.showSoftInput(commentInput);
    }

    // 发布评论
    final void sendComment() {
        // With no logged-in user, nothing is sent and nothing is shown.
        RosterElementEntity currentUser = getUserInfo();
        if (currentUser == null) {
            return;
        }
        String comment = commentInput.getText().toString();
        // Empty input is ignored, matching the hidden release button.
        if (TextUtils.isEmpty(comment)) {
            return;
        }
        // Argument order must match the indexes read in each task's doInBackground: imageId, uid,
        // nickname and text; a reply adds the target's commonId second.
        if (replyToComment == null) {
            new AddCommentTask().execute(imageId, currentUser.getUser_uid(), currentUser.getNickname(), comment);
        } else {
            new ReplyCommentTask().execute(imageId, replyToComment.commonId, currentUser.getUser_uid(), currentUser.getNickname(), comment);
        }
    }


    /**
     * Null when either the chat manager or its current user is missing, which makes sendComment do
     * nothing.
     */
    protected RosterElementEntity2 getUserInfo() {
        ChatAppManager chatAppManager = AppContext.getChatAppManager();
        return chatAppManager != null ?
                chatAppManager.getCurrentRosterElement() : null;
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // commentInput is null until onCreate has run. post queues showKeyboard so it runs after
        // the focus change has been dispatched.
        if (hasFocus && commentInput != null) {
            commentInput.post(() -> showKeyboard());
        }
    }

    @Override
    protected int getImplLayoutId() {
        // This layout must contain every id that onCreate looks up.
        return R.layout.layout_comment_list;
    }

    // 获取评论列表数据
    protected class LoadCommentsTask extends ProgressAsyncTask<String, Integer, DataFromServer> {
        public LoadCommentsTask() {
            super(CommentListPopup.this.context, "数据载入中...");
        }

        @Override
        protected DataFromServer doInBackground(String... parameters) {
            // parameters[0] is the image id given by getImgCommentList.
            DataFromServer dataFromServer = RainbowHttpApi.queryPictureComments(parameters[0]);
            return dataFromServer;
        }

        @Override
        protected void onPostExecuteImpl(Object result) {
            if (result != null) {
                // The result is handled as a JSON array of comments and parsed with Gson into
                // CommentListBean items.
                String response = (String) result;
                if (!TextUtils.isEmpty(response)) {
                    List<CommentListBean> commentList2 = new Gson().fromJson(response, new TypeToken<List<CommentListBean>>() {
                    }.getType());
                    if (commentList2 != null) {
                        // A non-empty list shows the title with its count, so 3 items give
                        // "共3条评论". An empty list hides both the title and the list.
                        if (commentList2.size() > 0) {
                            CommentListPopup.this.commentList.setVisibility(View.VISIBLE);
                            CommentListPopup.this.titleView.setVisibility(View.VISIBLE);
                            CommentListPopup.this.titleView.setText(String.format("共%d条评论", commentList2.size()));
                        } else {
                            CommentListPopup.this.titleView.setVisibility(View.GONE);
                            CommentListPopup.this.commentList.setVisibility(View.GONE);
                        }
                        // Replaces the adapter's data, even when the list is empty.
                        CommentListPopup.this.adapter.setList(commentList2);
                    }
                }
            }
        }
    }

    // 发表评论
    protected class AddCommentTask extends ProgressAsyncTask<String, Integer, DataFromServer> {

        public AddCommentTask() {
            super(CommentListPopup.this.context, "数据载入中...");
        }

        @Override
        protected DataFromServer doInBackground(String... strings) {
            // Sends imageId, uid, nickname and text, in that order.
            DataFromServer dataFromServer = RainbowHttpApi.commentPicture(strings[0], strings[1], strings[2], strings[3]);
            return dataFromServer;
        }

        @Override
        protected void onPostExecuteImpl(Object result) {
            try {
                if (result != null) {
                    // Success means the response text contains "true" anywhere. Any other response
                    // leaves the input unchanged.
                    if (((String) result).contains("true")) {
                        commentInput.setText("");
                        getImgCommentList();
                    }
                }
            } catch (Exception e) {
                // Any exception while handling the result is logged and not rethrown.
                Log.w("CommentListPopup", "Handling the comment result failed", e);
            }
        }
    }

    // 回复评论
    protected class ReplyCommentTask extends ProgressAsyncTask<String, Integer, DataFromServer> {

        public ReplyCommentTask() {
            super(CommentListPopup.this.context, "数据载入中...");
        }

        @Override
        protected DataFromServer doInBackground(String... strings) {
            // Sends imageId, the target's commonId, uid, nickname and text, in that order.
            DataFromServer dataFromServer = RainbowHttpApi.replyComment(strings[0], strings[1], strings[2], strings[3], strings[4]);
            return dataFromServer;
        }

        @Override
        protected void onPostExecuteImpl(Object result) {
            try {
                if (result != null) {
                    if (((String) result).contains("true")) {
                        commentInput.setText("");
                        // After a successful reply, the hint and reply target are reset, so the
                        // next send is a plain comment.
                        commentInput.setHint("说点悄悄话…");
                        replyToComment = null;
                        replyIndex = -1;
                        getImgCommentList();
                    }
                }
            } catch (Exception e) {
                Log.w("CommentListPopup", "Handling the reply result failed", e);
            }
        }
    }


    private void getImgCommentList() {
        // Each call starts a new task with its own progress dialog; it also runs after each
        // successful add or reply.
        new LoadCommentsTask().execute(imageId);// 查询评论列表
    }
}
