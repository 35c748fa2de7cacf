/*
 * Shows the comments on one picture, named by the "key" intent extra, and lets the signed-in user
 * post a comment, reply to a comment, or toggle a like on one. onCreate binds the views and
 * listeners and starts the first QueryCommentDataAsyncTask. The two posting tasks reload the list
 * through getImgCommentList when they succeed, while the like task edits the tapped row in place.
 * The fields curClickItem and curGoodItem carry the tapped comment from the click handlers to
 * releaseComment and to the like task's result handler. The three nested click listeners pass
 * every click through a shared time filter before closing the screen or posting.
 */
package com.renvovan.rainbowchat.logic.chat_root;

import app.AppContext;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.selsatec.android.widget.ProgressAsyncTask;
import com.selsatec.framework.dto.DataFromServer;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.ChatAppManager;
import com.renvovan.rainbowchat.adapter.CommentListAdapter;
import com.renvovan.rainbowchat.bean.CommentListBean;
import com.renvovan.rainbowchat.bean.RosterElementEntity2;
import com.renvovan.rainbowchat.network.http.RainbowHttpApi;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;

import app.util.AppLog;
import app.util.PreferenceStore;

import app.widget.KeyboardHeightWatcher;

import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Objects;

import statusbar.StatusBarHelper;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;
import com.renvovan.rainbowchat.ClickFilterHook;

public class LookImgCommentActivity extends AppCompatActivity {
    /**
     * Picture id read from the intent; it is the first argument of every request made here.
     */
    private String key;
    public ImageView ivClose;
    private TextView tvTitle;
    private TextView tvNoComment;
    private RecyclerView rvData;
    private CommentListAdapter commentListAdapter;
    private Button btnRelease;
    private EditText etInput;
    /**
     * Comment being replied to; null means the next post is a top-level comment. Item taps set it,
     * and a hidden keyboard or a successful reply clears it.
     */
    private CommentListBean curClickItem;
    /**
     * Comment whose like was requested last; the like task's result handler updates this object,
     * not one handed to the task.
     */
    private CommentListBean curGoodItem;
    /**
     * Adapter position of curGoodItem, -1 until a like is tapped; used to redraw only that row
     * after a like succeeds.
     */
    private int curDoGoodPos = -1;
    private int curClickPos = -1;
    private boolean mIsSoftKeyboardShowing;
    private Context context;

    /**
     * Reloads the whole list for key; runs at startup and after each successful post, so the count
     * in the title stays current.
     */
    private void getImgCommentList() {
        QueryCommentDataAsyncTask task = new QueryCommentDataAsyncTask();
        task.execute(key);
    }

    /**
     * Chooses between the two posting tasks by curClickItem: null sends a top-level comment with
     * four arguments, non-null sends a reply that also carries the target's commonId.
     */
    final void releaseComment() {
        RosterElementEntity user = getUserInfo();
        // With no signed-in user nothing is sent and the typed text stays in the box.
        if (user != null) {
            String message = etInput.getText().toString();
            // The release button is hidden while the box is empty, but this check still blocks an
            // empty post.
            if (!TextUtils.isEmpty(message)) {
                if (curClickItem == null) {
                    //主评
                    DoImgCommentDataAsyncTask task = new DoImgCommentDataAsyncTask();
                    task.execute(key, user.getUser_uid(), user.getNickname(), message);
                } else {
                    //二级评论
                    DoSecondCommentDataAsyncTask task = new DoSecondCommentDataAsyncTask();
                    task.execute(key, curClickItem.commonId, user.getUser_uid(), user.getNickname(), message);
                }
            }
        }
    }

    /**
     * 获取当前登录用户的信息.
     *
     * @return 当前登录用户的信息
     */
    protected RosterElementEntity2 getUserInfo() {
        // Returns null when no ChatAppManager is available, which turns releaseComment into a
        // no-op.
        ChatAppManager appLocalObj = AppContext.getChatAppManager();
        if (appLocalObj != null) {
            return appLocalObj.getCurrentRosterElement();
        }
        return null;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        StatusBarHelper.init(this);
        setContentView(R.layout.activity_look_img_comment);
        // getStringExtra gives null when the extra is absent; that null is then sent with every
        // request.
        key = getIntent().getStringExtra("key");
        tvNoComment = findViewById(R.id.tv_no_comment);
        ivClose = findViewById(R.id.iv_close);
        tvTitle = findViewById(R.id.tv_title);
        btnRelease = findViewById(R.id.btn_release);
        etInput = findViewById(R.id.et_input);
        rvData = findViewById(R.id.rv_comment_list);

        commentListAdapter = new CommentListAdapter();
        rvData.setAdapter(commentListAdapter);
        // Change animations are turned off so that notifyItemChanged after a like redraws the row
        // without a crossfade; requireNonNull throws before the cast if the list has no animator.
        RecyclerView.ItemAnimator itemAnimator = rvData.getItemAnimator();
        Objects.requireNonNull(itemAnimator);
        ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        getImgCommentList();

        ivClose.setOnClickListener(new CloseClickListener(this));

        // The child-click listener only receives taps on ids registered here, so the like button
        // needs this call.
        commentListAdapter.addChildClickViewIds(R.id.tv_good);
        commentListAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter<?, ?> baseQuickAdapter, @NonNull View view, int position) {
                if (view.getId() == R.id.tv_good) {
                    curGoodItem = commentListAdapter.getItem(position);
                    if (curGoodItem != null) {
                        curDoGoodPos = position;
                        // Type 1 is sent when there is no local like record for the comment, type
                        // 2 when there is one. For example, a first tap sends 1, and a second tap
                        // after that like succeeded sends 2.
                        int type = 1;
                        if (!TextUtils.isEmpty(PreferenceStore.getStringPref(LookImgCommentActivity.this, "img_comment_list_" + curGoodItem.commonId, ""))) {
                            type = 2;
                        }
                        DoCommentGoodDataAsyncTask task = new DoCommentGoodDataAsyncTask();
                        task.execute(key, curGoodItem.commonId, String.valueOf(type));
                    }
                }
            }
        });
        commentListAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> baseQuickAdapter, @NonNull View view, int i) {
                // A plain row tap makes the row the reply target and opens the keyboard on the
                // input box.
                curClickItem = commentListAdapter.getItem(i);
                if (curClickItem != null) {
                    curClickPos = i;
                    etInput.setHint("回复：" + curClickItem.content);
                    etInput.requestFocus();
                    // Focus is requested first because showSoftInput acts on the focused view.
                    InputMethodManager inputMethodManager = (InputMethodManager) etInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.showSoftInput(etInput, 0);
                }
            }
        });

        etInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Shows the release button only while the box holds text.
                if (!TextUtils.isEmpty(etInput.getText().toString())) {
                    btnRelease.setVisibility(View.VISIBLE);
                } else {
                    btnRelease.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        btnRelease.setOnClickListener(new ReleaseClickListener(this));

        findViewById(R.id.fl_root).setOnClickListener(new RootClickListener(this));

        // The keyboard watcher keeps the reply target tied to keyboard visibility: showing
        // restores the reply hint, hiding ends the reply.
        KeyboardHeightWatcher.attach(this, new KeyboardHeightWatcher.KeyboardListener() {
            @Override
            public void keyBoardShow(int height) {
                if (curClickItem != null) {
                    etInput.setHint("回复：" + curClickItem.content);
                }
            }

            @Override
            public void keyBoardHide(int height) {
                // Closing the keyboard drops the reply target, so text sent afterwards goes out as
                // a top-level comment.
                curClickItem = null;
                curClickPos = -1;
                AppLog.logVerbose("FFFF", "输入法隐藏");
                etInput.setHint("说点悄悄话…");
            }
        });
    }

    /**
     * Fetches the comment list for one key and fills the adapter, title and empty-state label.
     */
    protected class QueryCommentDataAsyncTask extends ProgressAsyncTask<String, Integer, DataFromServer> {
        public QueryCommentDataAsyncTask() {
            super(LookImgCommentActivity.this, "数据载入中...");
        }

        @Override
        protected DataFromServer doInBackground(String... modify) {
            return RainbowHttpApi.queryPictureComments(modify[0]);
        }

        @Override
        protected void onPostExecuteImpl(Object returnValue) {
            // The result is cast to String and parsed by Gson as a JSON array of CommentListBean.
            // A null or empty result, or a null parse, leaves the screen unchanged.
            if (returnValue != null) {
                String result = (String) returnValue;
                if (!TextUtils.isEmpty(result)) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<CommentListBean>>() {
                    }.getType();
                    List<CommentListBean> list = gson.fromJson(result, type);
                    if (list != null) {
                        // With 3 items the title reads "共3条评论" and the empty label hides; with 0
                        // items the title hides and the empty label shows.
                        if (list.size() > 0) {
                            tvNoComment.setVisibility(View.GONE);
                            tvTitle.setVisibility(View.VISIBLE);
                            tvTitle.setText(String.format("共%d条评论", list.size()));
                        } else {
                            tvTitle.setVisibility(View.GONE);
                            tvNoComment.setVisibility(View.VISIBLE);
                        }
                        // setList replaces the rows, so an empty array clears rows left from an
                        // earlier load.
                        commentListAdapter.setList(list);
                    }
                }
            }
        }
    }

    /**
     * Sends a like or unlike for curGoodItem and, on success, adjusts its count and the local
     * record.
     */
    protected class DoCommentGoodDataAsyncTask extends ProgressAsyncTask<String, Integer, DataFromServer> {
        public DoCommentGoodDataAsyncTask() {
            super(LookImgCommentActivity.this, "数据载入中...");
        }

        @Override
        protected DataFromServer doInBackground(String... modify) {
            // Arguments in order: key, comment id, type (1 or 2).
            return RainbowHttpApi.likeComment(modify[0], modify[1], modify[2]);
        }

        @Override
        protected void onPostExecuteImpl(Object returnValue) {
            if (returnValue != null) {
                String result = (String) returnValue;
                // Success is judged by the reply text containing "true".
                if (!TextUtils.isEmpty(result) && result.contains("true")) {
                    if (curGoodItem != null) {
                        String goodNum = curGoodItem.goodNum;
                        // An empty goodNum skips the local update even when the server reported
                        // success.
                        if (!TextUtils.isEmpty(goodNum)) {
                            // A count that is not a number makes Long.parseLong throw here.
                            long num = Long.parseLong(goodNum);
                            //本地有点赞记录则取消点赞，否则记为已点赞
                            if (!TextUtils.isEmpty(PreferenceStore.getStringPref(LookImgCommentActivity.this, "img_comment_list_" + curGoodItem.commonId, ""))) {
                                curGoodItem.goodNum = String.valueOf((num - 1));
                                PreferenceStore.removePref(LookImgCommentActivity.this, "img_comment_list_" + curGoodItem.commonId);
                            } else {
                                curGoodItem.goodNum = String.valueOf((num + 1));
                                PreferenceStore.putStringPref(LookImgCommentActivity.this, "img_comment_list_" + curGoodItem.commonId, curGoodItem.goodNum);
                            }
                            // Only the tapped row is redrawn, which is why change animations were
                            // turned off in onCreate.
                            if (curDoGoodPos != -1) {
                                commentListAdapter.notifyItemChanged(curDoGoodPos);
                            }
                        }

                    }
                }
            }
        }
    }

    /**
     * Posts a top-level comment; its four arguments are key, user id, nickname and text.
     */
    protected class DoImgCommentDataAsyncTask extends ProgressAsyncTask<String, Integer, DataFromServer> {
        public DoImgCommentDataAsyncTask() {
            super(LookImgCommentActivity.this, "数据载入中...");
        }

        @Override
        protected DataFromServer doInBackground(String... modify) {
            return RainbowHttpApi.commentPicture(modify[0], modify[1], modify[2], modify[3]);
        }

        @Override
        protected void onPostExecuteImpl(Object returnValue) {
            try {
                if (returnValue != null) {
                    String result = (String) returnValue;
                    // On success the box is cleared and the list reloaded. Any other reply, or an
                    // exception caught below, leaves the typed text in the box.
                    if (result.contains("true")) {
                        etInput.setText("");
                        getImgCommentList();
                    }
                }
            } catch (Exception e) {

            }

        }
    }

    /**
     * Posts a reply; its five arguments are key, target comment id, user id, nickname and text.
     */
    protected class DoSecondCommentDataAsyncTask extends ProgressAsyncTask<String, Integer, DataFromServer> {
        public DoSecondCommentDataAsyncTask() {
            super(LookImgCommentActivity.this, "数据载入中...");
        }

        @Override
        protected DataFromServer doInBackground(String... modify) {
            return RainbowHttpApi.replyComment(modify[0], modify[1], modify[2], modify[3], modify[4]);
        }

        @Override
        protected void onPostExecuteImpl(Object returnValue) {
            try {
                if (returnValue != null) {
                    String result = (String) returnValue;
                    if (result.contains("true")) {
                        etInput.setText("");
                        // Reply state is reset here as well because the keyboard can stay open,
                        // and then keyBoardHide never runs to clear it.
                        etInput.setHint("说点悄悄话…");
                        curClickItem = null;
                        curClickPos = -1;
                        getImgCommentList();
                    }
                }
            } catch (Exception e) {

            }

        }
    }

    /**
     * Closes the activity when the close icon is tapped, through the shared click filter. It keeps
     * a reference to the activity it finishes.
     */
    static class CloseClickListener implements View.OnClickListener {
        final LookImgCommentActivity activity;

        /**
         * Built once per class by the static initializer and reused for every click to create that
         * click's join point.
         */
        private static JoinPoint.StaticPart clickJoinPoint;

        private static void initJoinPoints() {
            Factory factory = new Factory(
                    "LookImgCommentActivity.java",
                    CloseClickListener.class);
            clickJoinPoint = factory.makeSJP(
                    "method-execution",
                    factory.makeMethodSig(
                            "1",
                            "onClick",
                            "com.renvovan.rainbowchat.logic.chat_root.LookImgCommentActivity$CloseClickListener",
                            "android.view.View",
                            "v",
                            "",
                            "void"),
                    93);
        }

        static {
            // Runs when the class loads, so clickJoinPoint is set before any onClick can read it.
            initJoinPoints();
        }


        CloseClickListener(LookImgCommentActivity activity) {
            this.activity = activity;
        }

        private static final void performOnClick(
                CloseClickListener o,
                View v,
                JoinPoint joinPoint) {
            o.activity.finish();
        }

        // Ignores clicks that come within the configured interval of the previous one.
        private static final void performOnClickWithFilter(
                CloseClickListener o,
                View v,
                JoinPoint joinPoint,
                ClickFilterHook clickFilterHook,
                ProceedingJoinPoint proceedingJoinPoint) {

            final long currentTimeMillis = System.currentTimeMillis();
            // All three listeners read and write the same ClickFilterHook timestamp through its
            // static accessors. If the interval were 500 ms, clicks at 0 and 300 ms would run only
            // the first, and one at 800 ms would run.
            if ((currentTimeMillis - ClickFilterHook.getLastClickTime()) >= ClickFilterHook.getClickIntervalMs()) {
                // The timestamp is stored before the action runs, so a click that throws still
                // blocks clicks that follow within the interval.
                ClickFilterHook.setLastClickTime(currentTimeMillis);
                try {
                    // Any Throwable from the action is caught and dropped here, so onClick never
                    // throws.
                    performOnClick(o, v, proceedingJoinPoint);
                } catch (Throwable t) {
                }
            }
        }

        @Override
        public void onClick(View v) {
            // Builds a join point for this click and passes it with the filter instance; the
            // action itself never reads the join point.
            JoinPoint joinPoint = Factory.makeJP(clickJoinPoint, this, this, v);
            ProceedingJoinPoint linkClosureAndJoinPoint = (ProceedingJoinPoint) joinPoint;
            performOnClickWithFilter(this, v, joinPoint, ClickFilterHook.getInstance(), linkClosureAndJoinPoint);
        }
    }

    /**
     * Routes taps on the release button to releaseComment, through the same click filter as the
     * other listeners.
     */
    static class ReleaseClickListener implements View.OnClickListener {
        final LookImgCommentActivity activity;

        private static JoinPoint.StaticPart clickJoinPoint;

        private static void initJoinPoints() {
            Factory factory = new Factory(
                    "LookImgCommentActivity.java",
                    ReleaseClickListener.class);
            clickJoinPoint = factory.makeSJP(
                    "method-execution",
                    factory.makeMethodSig(
                            "1",
                            "onClick",
                            "com.renvovan.rainbowchat.logic.chat_root.LookImgCommentActivity$ReleaseClickListener",
                            "android.view.View",
                            "v",
                            "",
                            "void"),
                    159);
        }

        static {
            initJoinPoints();
        }


        ReleaseClickListener(LookImgCommentActivity activity) {
            this.activity = activity;
        }

        private static final void performOnClick(
                ReleaseClickListener o,
                View v,
                JoinPoint joinPoint) {
            // A rapid second tap is dropped by the filter, so one burst of taps sends at most one
            // post.
            o.activity.releaseComment();
        }

        // Ignores clicks that come within the configured interval of the previous one.
        private static final void performOnClickWithFilter(
                ReleaseClickListener o,
                View v,
                JoinPoint joinPoint,
                ClickFilterHook clickFilterHook,
                ProceedingJoinPoint proceedingJoinPoint) {

            final long currentTimeMillis = System.currentTimeMillis();
            if ((currentTimeMillis - ClickFilterHook.getLastClickTime()) >= ClickFilterHook.getClickIntervalMs()) {
                ClickFilterHook.setLastClickTime(currentTimeMillis);
                try {
                    performOnClick(o, v, proceedingJoinPoint);
                } catch (Throwable t) {
                }
            }
        }

        @Override
        public void onClick(View v) {
            JoinPoint joinPoint = Factory.makeJP(clickJoinPoint, this, this, v);
            ProceedingJoinPoint linkClosureAndJoinPoint = (ProceedingJoinPoint) joinPoint;
            performOnClickWithFilter(this, v, joinPoint, ClickFilterHook.getInstance(), linkClosureAndJoinPoint);
        }
    }

    /**
     * Finishes the activity when the root layout is tapped. Children that handle their own clicks
     * keep those taps from reaching it.
     */
    static class RootClickListener implements View.OnClickListener {
        final LookImgCommentActivity activity;

        private static JoinPoint.StaticPart clickJoinPoint;

        private static void initJoinPoints() {
            Factory factory = new Factory(
                    "LookImgCommentActivity.java",
                    RootClickListener.class);
            clickJoinPoint = factory.makeSJP(
                    "method-execution",
                    factory.makeMethodSig(
                            "1",
                            "onClick",
                            "com.renvovan.rainbowchat.logic.chat_root.LookImgCommentActivity$RootClickListener",
                            "android.view.View",
                            "v",
                            "",
                            "void"),
                    166);
        }

        static {
            initJoinPoints();
        }


        RootClickListener(LookImgCommentActivity activity) {
            this.activity = activity;
        }

        private static final void performOnClick(
                RootClickListener o,
                View v,
                JoinPoint joinPoint) {
            // Tapping the root area closes the screen the same way the close icon does.
            o.activity.finish();
        }

        // Ignores clicks that come within the configured interval of the previous one.
        private static final void performOnClickWithFilter(
                RootClickListener o,
                View v,
                JoinPoint joinPoint,
                ClickFilterHook clickFilterHook,
                ProceedingJoinPoint proceedingJoinPoint) {

            final long currentTimeMillis = System.currentTimeMillis();
            if ((currentTimeMillis - ClickFilterHook.getLastClickTime()) >= ClickFilterHook.getClickIntervalMs()) {
                ClickFilterHook.setLastClickTime(currentTimeMillis);
                try {
                    performOnClick(o, v, proceedingJoinPoint);
                } catch (Throwable t) {
                }
            }
        }

        @Override
        public void onClick(View v) {
            JoinPoint joinPoint = Factory.makeJP(clickJoinPoint, this, this, v);
            ProceedingJoinPoint linkClosureAndJoinPoint = (ProceedingJoinPoint) joinPoint;
            performOnClickWithFilter(this, v, joinPoint, ClickFilterHook.getInstance(), linkClosureAndJoinPoint);
        }
    }
}
