/*
 * Feedback form made of text plus up to nine pictures, with a draft kept in preferences per user
 * uid. initViews restores the draft and sets up the picture adapter, whose last empty item acts as
 * the add-picture entry; tapping it opens the image picker with request 1103. The picker result
 * goes to SendImageWrapper, and picture addresses are received as EventBus string events prefixed
 * "feed_back_img:". Save stores the text and the comma-joined pictures, then closes. Submit sends
 * the uid, text and pictures in a background task and clears the draft once the reply reports
 * success.
 */
package com.renvovan.rainbowchat.logic.more;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.selsatec.android.MediaPicker;
import com.selsatec.android.widget.DataLoadableActivity;
import com.selsatec.android.widget.ProgressAsyncTask;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.Constants;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.adapter.FeedBackAdapter;
import com.renvovan.rainbowchat.bean.RosterElementEntity2;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.chat_root.sendimg.SendImageWrapper;
import com.renvovan.rainbowchat.network.http.RainbowHttpApi;

import app.util.AppLog;
import app.util.PreferenceStore;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FeedBackActivity extends DataLoadableActivity {
    private FeedBackAdapter adapter;
    private EditText contentInput;
    private TextView lengthView;
    private RecyclerView picturesView;
    private Button saveButton;
    private Button submitButton;

    /**
     * Receives the picker results that onActivityResult forwards for request 1103.
     */
    private SendImageWrapper imageWrapper = null;
    /**
     * The login user taken when the screen is built; the draft keys and the cleanup after a
     * successful submit use its uid.
     */
    private RosterElementEntity2 rosterElement;

    @Override
    protected void initViews(Bundle savedInstanceState){
        super.initViews(savedInstanceState);
        super.customeTitleBarResId = R.id.user_info_title_bar;
        setContentView(R.layout.activity_feed_back);

        // Registered here and unregistered in onDestroy; picture events posted while no instance
        // is registered are not received.
        EventBus.getDefault().register(this);

        this.setTitle(this.getResources().getString(R.string.text_feed_back));

        imageWrapper = new SendImageWrapper(this, null, null, Constants.TWO);

        contentInput = findViewById(R.id.et_input);
        lengthView = findViewById(R.id.tv_input_length);
        picturesView = findViewById(R.id.rv_img_data);
        saveButton = findViewById(R.id.btn_save);
        submitButton = findViewById(R.id.btn_submit);

        adapter = new FeedBackAdapter();
        // 末尾的空项作为“添加图片”入口
        adapter.addData("");
        picturesView.setAdapter(adapter);

        // Without a logged-in user no draft is restored, and saveDraft later does nothing.
        rosterElement = getLoginUser();
        if (rosterElement != null) {
            // The key includes the uid, e.g. uid 1001 reads "feed_back_content_1001", so drafts of
            // different accounts stay apart.
            String content = PreferenceStore.getStringPref(this, "feed_back_content_" + rosterElement.getUser_uid(), "");
            contentInput.setText(content);
            // The counter is set here because the text watcher is only attached further down, so
            // this setText does not trigger it.
            lengthView.setText(String.format("%d/500", content.length()));
            String pics = PreferenceStore.getStringPref(this, "feed_back_pics_" + rosterElement.getUser_uid(), "");
            if (!TextUtils.isEmpty(pics)) {
                // Each saved address is inserted just before the trailing empty item, which keeps
                // the saved order: "a,b" gives "" then a,"" then a,b,"".
                String[] parts = pics.split(",");
                for (String part : parts) {
                    adapter.addData(adapter.getItemCount() - 1, part);
                }
                // As in onEvent: with nine pictures the empty "add" tail is dropped.
                if (adapter.getItemCount() > 9) {
                    adapter.removeAt(adapter.getItemCount() - 1);
                }
            }
        }

        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                // Only a tap on the last item, and only while that item is the empty placeholder,
                // opens the picker; taps on pictures do nothing.
                if (position == FeedBackActivity.this.adapter.getItemCount() - 1 && TextUtils.isEmpty(FeedBackActivity.this.adapter.getItem(position))) {
                    // 1103 must match the request code that onActivityResult forwards to
                    // imageWrapper.
                    MediaPicker.pickImage(FeedBackActivity.this, 1103);
                }
            }
        });

        adapter.addChildClickViewIds(R.id.iv_del);
        adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                if (view.getId() == R.id.iv_del) {
                    // If the removed item left a picture in the last place (the list had been full
                    // with no placeholder), an empty add item is appended again. Example: nine
                    // pictures, one deleted, gives eight pictures plus "".
                    FeedBackActivity.this.adapter.removeAt(position);
                    if (!TextUtils.isEmpty(FeedBackActivity.this.adapter.getItem(FeedBackActivity.this.adapter.getItemCount() - 1))) {
                        FeedBackActivity.this.adapter.addData("");
                    }
                }
            }
        });

        // Each listener keeps this activity and calls its package-level saveDraft or
        // submitFeedBack.
        saveButton.setOnClickListener(new SaveClickListener(this));
        submitButton.setOnClickListener(new SubmitClickListener(this));

        contentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The counter is recomputed from the whole field on every edit, e.g. 12 characters
                // show "12/500".
                String content = contentInput.getText().toString();
                lengthView.setText(String.format("%d/500", content.length()));
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only picker results are passed to the wrapper; other request codes stop at the
        // superclass.
        if (requestCode == 1103) {
            imageWrapper.onParantActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregistering here pairs with the register call in initViews.
        EventBus.getDefault().unregister(this);
    }

    // 收到以“feed_back_img:”开头的事件时，把其后的图片地址加到列表头部（超过9项时移除末项）
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(String message) {
        // Any other string event is ignored, as is an event whose address after the prefix is
        // empty.
        if (!TextUtils.isEmpty(message) && message.startsWith("feed_back_img:")) {
            String url = message.substring("feed_back_img:".length());
            AppLog.logInfo("feed_back_img", "feed_back_img----->" + url);
            if (!TextUtils.isEmpty(url)) {
                // New pictures go to the head of the list. With eight pictures plus the
                // placeholder the count reaches 10 and the placeholder is dropped. With nine
                // pictures already, the picture at the tail is dropped instead.
                adapter.addData(0, url);
                if (adapter.getItemCount() > 9) {
                    adapter.removeAt(adapter.getItemCount() - 1);
                }
            }
        }
    }

    /**
     * Saves the text and the non-empty items (the placeholder is skipped) under uid-specific keys,
     * then closes the screen; it does nothing when no user was logged in at creation.
     */
    final void saveDraft() {
        if (rosterElement == null) {
            return;
        }
        String content = contentInput.getText().toString();
        PreferenceStore.putStringPref(this, "feed_back_content_" + rosterElement.getUser_uid(), content);

        StringBuilder builder = new StringBuilder();
        for (String part : adapter.getData()) {
            if (!TextUtils.isEmpty(part)) {
                // The comma goes only between items, so a and b give "a,b" with no leading comma.
                if (!TextUtils.isEmpty(builder)) {
                    builder.append(",");
                }
                builder.append(part);
            }
        }

        // When there are no pictures an empty string is stored, which the restore code in
        // initViews treats as no pictures.
        PreferenceStore.putStringPref(this, "feed_back_pics_" + rosterElement.getUser_uid(), builder.toString());

        this.finish();
    }

    final void submitFeedBack() {
        // The login user is looked up again here, and this local variable shadows the field for
        // the rest of the method.
        RosterElementEntity rosterElement = getLoginUser();
        if (rosterElement == null) {
            return;
        }

        String content = contentInput.getText().toString();
        // Empty text blocks submission with a toast, even when pictures are attached.
        if (TextUtils.isEmpty(content)) {
            WidgetUtils.s(this, this.getResources().getString(R.string.text_hint_feed_back_content), WidgetUtils.ToastType.NONE);
            return;
        }

        StringBuilder builder = new StringBuilder();
        for (String part : adapter.getData()) {
            if (!TextUtils.isEmpty(part)) {
                if (!TextUtils.isEmpty(builder)) {
                    builder.append(",");
                }
                builder.append(part);
            }
        }

        // The argument order uid, text, pictures matches params[0], params[1] and params[2] in
        // doInBackground.
        new SubmitFeedBackTask().execute(rosterElement.getUser_uid(), content, builder.toString());
    }

    @Override
    protected DataFromServer queryData(String... args) {
        return null;
    }

    @Override
    protected void refreshToView(Object dto) {
    }

    /**
     * Runs the HTTP call off the main thread while ProgressAsyncTask shows a progress dialog with
     * the given message.
     */
    protected class SubmitFeedBackTask extends ProgressAsyncTask<String, Integer, DataFromServer> {
        public SubmitFeedBackTask() {
            super(FeedBackActivity.this, "数据载入中...");
        }

        @Override
        protected DataFromServer doInBackground(String... params) {
            return RainbowHttpApi.submitFeedback(params[0], params[1], params[2]);
        }

        @Override
        protected void onPostExecuteImpl(Object res) {
            // The result is treated as a String, and success means it contains "true". A null or
            // empty result, or any other text, shows the failure toast.
            if (res != null) {
                String ret = (String) res;
                if (!TextUtils.isEmpty(ret)) {
                    if (ret.contains("true")) {
                        WidgetUtils.showToast(FeedBackActivity.this, "反馈成功");
                        // Both draft keys are removed using the uid of the field rosterElement, so
                        // a later visit starts with an empty form.
                        PreferenceStore.removePref(FeedBackActivity.this, "feed_back_content_" + rosterElement.getUser_uid());
                        PreferenceStore.removePref(FeedBackActivity.this, "feed_back_pics_" + rosterElement.getUser_uid());
                        FeedBackActivity.this.finish();

                    } else {
                        WidgetUtils.showToast(FeedBackActivity.this, "反馈失败");
                    }
                } else {
                    WidgetUtils.showToast(FeedBackActivity.this, "反馈失败");
                }
            } else {
                WidgetUtils.showToast(FeedBackActivity.this, "反馈失败");
            }
        }
    }
}
