/*
 * Shows and edits the logged-in user's profile. initViews binds the views, takes the user from
 * AppContext and draws the fields, the "new" markers, the media counts and the avatar.
 * initListeners gives each entry its own click listener class, and those listeners read this
 * activity's user field and call back into its package-private methods. Edits go out through
 * UpdateUserInfoTask, whose action number picks the server call and which copies the sent values
 * into the user after success. onActivityResult takes counts back from the photo and voice screens
 * and hands every other request code to pickerHelper.
 */
package com.renvovan.rainbowchat.logic.more;

import app.AppContext;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.alarm.AvatarLoader;
import app.avatar.AvatarCache;
import avatar.PickerHelper;
import app.util.AppHelper;
import app.util.AppLog;
import app.util.PreferenceStore;

import com.bumptech.glide.Glide;
import com.selsatec.android.widget.ProgressAsyncTask;
import com.selsatec.android.widget.DataLoadableActivity;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.bean.RosterElementEntity2;
import com.renvovan.rainbowchat.network.http.RainbowHttpApi;

import app.profile.ProfileMediaCountTask;
import text.StringUtils;

import java.lang.reflect.Field;

/**
 * 用户个人信息界面实现类。
 */
public class UserActivity extends DataLoadableActivity {

    private static final String TAG = "UserActivity";

    /**
     * Package-private so the listener classes can read it. It stays null when AppContext has no
     * local user, and most handlers check for that.
     */
    RosterElementEntity2 user = null;
    private ImageView avatarView = null;

    private Button nickNameButton = null;
    private Button qrCodeButton = null;
    private Button sexButton = null;
    private Button whatsUpButton = null;
    private Button captionButton = null;
    private Button photosButton = null;  // 个人相册入口按钮
    private Button profileVoicesButton = null;  // 语音介绍按钮
    private TextView whatsUpText = null;
    private TextView userDescText = null;
    private Button updatePswButton = null;
    private TextView photosCountText = null;  // 照片数量标签
    private TextView voicesCountText = null;  // 语音数量标签

    private PickerHelper pickerHelper = null;

    @Override
    protected void initViews(Bundle paramBundle) {
        // Set before setContentView, so the base class can find the custom title bar once the
        // layout exists.
        this.customeTitleBarResId = R.id.user_info_title_bar;
        super.setContentView(R.layout.user_info);

        this.updatePswButton = (Button) findViewById(R.id.user_info_update_psw_btn);
        this.whatsUpText = (TextView) findViewById(R.id.user_info_update_whatsup_text);
        this.userDescText = (TextView) findViewById(R.id.user_info_update_othercaption_text);

        this.photosCountText = (TextView) findViewById(R.id.user_info_photos_count);
        this.voicesCountText = (TextView) findViewById(R.id.user_info_voices_count);
        this.avatarView = (ImageView) findViewById(R.id.main_more_settings_avatarView);

        this.nickNameButton = (Button) findViewById(R.id.user_info_nick_nameBtn);
        this.qrCodeButton = (Button) findViewById(R.id.user_info_other_qrcodeBtn);
        this.sexButton = (Button) findViewById(R.id.user_info_sexBtn);
        this.whatsUpButton = (Button) findViewById(R.id.user_info_what_s_up_btn);
        this.captionButton = (Button) findViewById(R.id.user_info_other_captionBtn);
        this.photosButton = (Button) findViewById(R.id.user_info_photosBtn);
        this.profileVoicesButton = (Button) findViewById(R.id.user_info_profilevoicesBtn);

        super.setTitle(R.string.user_info_title);

        // 创建时不自动加载数据
        this.setLoadDataOnCreate(false);

        // Every edit writes into this same object after a successful request, and refreshUserInfo
        // reads from it.
        this.user = AppContext.getInstance().getLocalUserInfo();

        this.refreshNewFlags();
        // Also starts the media count task when a user exists.
        this.refreshUserInfo();

        // These PickerHelper settings are static and must be in place before the helper is built.
        PickerHelper.cameraPath = "";
        PickerHelper.cropEnabled = true;
        PickerHelper.compressEnabled = true;
        pickerHelper = new PickerHelper(this, findViewById(R.id.user_info_MainLL));
        loadAvatar();
    }

    public void loadAvatar() {
        // With no user, or an activity that is finishing, no image load is started.
        if (this.user == null || isFinishing()) {
            return;
        }

        String avatarUrl;
        String avatarFileName = this.user.getUserAvatarFileName();
        if (!TextUtils.isEmpty(avatarFileName)) {
            // A non-empty file name is turned into a URL and loaded through Glide. Without one,
            // the cached avatar is looked up by uid and nickname instead.
            avatarUrl = AvatarCache.getUserAvatarUrl(avatarFileName);

            AvatarLoader.loadAvatarWithoutName(
                    Glide.with(this),
                    this.user.getUser_uid(),
                    avatarUrl,
                    (ImageView) findViewById(R.id.main_more_settings_avatarView),
                    30,
                    R.drawable.default_avatar_yuan, true,true,this.user.getNickname());
        } else {
            AppHelper.loadAvatarCached(this.user.getUser_uid(), this.user.getNickname(), (ImageView) findViewById(R.id.main_more_settings_avatarView), 30, R.drawable.default_avatar_yuan);
        }
    }

    public void updateAvatarFileName(String avatarFileName) {
        // The new name is kept only when a user exists, but the view is cleared and reloaded in
        // both cases.
        if (this.user != null) {
            this.user.setUserAvatarFileName(avatarFileName);
        }

        // Trigger a complete reload
        Glide.with(this).clear((View) findViewById(R.id.main_more_settings_avatarView));
        loadAvatar();
    }

    final void refreshNewFlags() {
        View photosFlag = findViewById(R.id.user_info_photos_viewNewFlag);
        View voicesNewFlag = findViewById(R.id.user_info_voices_viewNewFlag);

        // Missing preferences default to true, so each marker shows until its entry is first
        // opened, when PhotosClickListener or VoicesClickListener writes false.
        if (PreferenceStore.getUserBooleanPref(UserActivity.this,
                "__my_profile_photo_new__",
                true))
            photosFlag.setVisibility(View .VISIBLE);
        else
            photosFlag.setVisibility(View.GONE);

        if (PreferenceStore.getUserBooleanPref(UserActivity.this,
                "__my_profile_voice_new__",
                true))
            voicesNewFlag.setVisibility(View.VISIBLE);
        else
            voicesNewFlag.setVisibility(View.GONE);
    }

    private void loadUnreadCounts() {
        // Only called from refreshUserInfo after its null check, because getUser_uid needs a user.
        // The callbacks pass the loaded number straight into the label updates.
        ProfileMediaCountTask task = new ProfileMediaCountTask(UserActivity.this, this.user.getUser_uid()) {
            @Override
            protected void onPhotosCountLoaded(int delta) {
                updatePhotosCount(delta);
            }

            @Override
            protected void onVoicesCountLoaded(int delta) {
                updateVoicesCount(delta);
            }
        };
        task.execute();
    }

    private void updatePhotosCount(int count) {
        // A count of 0 or less hides the label. For example, 3 shows "3" and 0 hides it.
        if (count > 0) {
            photosCountText.setVisibility(View.VISIBLE);
            photosCountText.setText(String.valueOf(count));
        } else {
            photosCountText.setVisibility(View.GONE);
        }
    }

    private void updateVoicesCount(int count) {
        if (count > 0) {
            voicesCountText.setVisibility(View.VISIBLE);
            voicesCountText.setText(String.valueOf(count));
        } else {
            voicesCountText.setVisibility(View.GONE);
        }
    }

    protected class UpdateUserInfoTask extends ProgressAsyncTask<Object, Integer, DataFromServer> {
        /**
         * Set from the first execute argument in doInBackground and read again in
         * onPostExecuteImpl to choose the message and which user fields to update.
         */
        private int actionType = 0;	// 0修改昵称和性别， 1修改密码, 2修改说点什么，3修改其它说明
        /**
         * Holds the execute arguments so that onPostExecuteImpl can copy the values that were sent
         * into the user.
         */
        private Object[] requestArgs = null;

        public UpdateUserInfoTask() {
            // The progress display shows the "submitting" text while the request runs.
            super(UserActivity.this, UserActivity.this.$$(R.string.general_submitting));
        }

        @Override
        protected void onPostExecuteImpl(Object result) {
            final String reChangePsdCODE = (String) result;
            // Only the code "1" counts as success. For a password change, "2" replaces the message
            // with the wrong-old-password text.
            boolean requestSucess = "1".equals(reChangePsdCODE);

            int r = requestSucess ? R.string.user_info_update_success : R.string.general_error;
            if(actionType == 1)
                r = !"2".equals(reChangePsdCODE) ? r : R.string.user_info_update_user_psw_old_psw_false;
            else if(actionType == 0)
                if(requestSucess)
                {
                    // Indexes follow the action 0 layout of nickname, sex, uid. For example,
                    // execute(0, "Ann", "0", uid) sets the nickname to "Ann" and the sex to "0".
                    user.setNickname((String)requestArgs[1]);
                    user.setUser_sex((String)requestArgs[2]);
                    refreshUserInfo();
                }
                else
                    r = R.string.user_info_update_failure;
            else if(actionType == 2)
            {
                if(requestSucess)
                {
                    user.setWhatsUp((String)requestArgs[1]);
                    refreshUserInfo();
                }
            }
            else if(actionType == 3)
            {
                if(requestSucess)
                {
                    user.setUserDesc((String)requestArgs[1]);
                    refreshUserInfo();
                }
            }

            // The toast is shown for every action, success or not, using the message chosen above.
            AppHelper.showToastById(UserActivity.this, requestSucess, r, Toast.LENGTH_SHORT);
        }

        @Override
        protected DataFromServer doInBackground(Object... params) {
            // Saves the arguments before branching so that onPostExecuteImpl can read them later.
            requestArgs = params;
            // The first argument must be an Integer action number: 0 for nickname and sex, 1 for
            // password, 2 for what's up, 3 for caption. The rest are Strings ending with the uid.
            actionType = (Integer)requestArgs[0];
            if(actionType == 1)
                return RainbowHttpApi.changePassword((String)params[1], (String)params[2], (String)params[3]);
            else if (actionType == 0)
                return RainbowHttpApi.updateProfile((String)params[1], (String)params[2], (String)params[3]);
            else if(actionType == 2)
                return RainbowHttpApi.updateWhatsUp((String)params[1], (String)params[2]);
            else if(actionType == 3)
                return RainbowHttpApi.updateUserDesc((String)params[1], (String)params[2]);
            else if(actionType == 0)
            {
                DataFromServer dataFromServer = new DataFromServer();
                dataFromServer.setSuccess(false);
                return dataFromServer;
            }
            // Any other action number gets a null result.
            return null;
        }
    }

    private void refreshUserInfo() {
        AppLog.logDebug(TAG, "----> u=" + user);
        // With no user, none of the fields are touched and no counts are loaded.
        if(this.user != null)
        {
            AppLog.logDebug(TAG, "----> u is not null");
            // 昵称
            ((TextView) findViewById(R.id.user_info_name_text)).setText(this.user.getNickname());
            // UID
            ((TextView) findViewById(R.id.user_info_uid_text)).setText(this.user.getUser_uid() + (TextUtils.isEmpty(user.getLastBit()) ? "" : user.getLastBit()));
            // 邮箱
            ((TextView) findViewById(R.id.user_info_email_text)).setText(this.user.getUser_mail());
            // 性别
            ((TextView) findViewById(R.id.user_info_sex_text)).setText(
                    $$(user.isMan() ? R.string.user_info_sex_male : R.string.user_info_sex_female));

            // What's up
            if(!StringUtils.isBlank(this.user.getWhatsUp(), true))
                this.whatsUpText.setText(this.user.getWhatsUp());
            else
                this.whatsUpText.setText($$(R.string.user_info_what_s_up_enter_hint));

            // Caption
            if(!StringUtils.isBlank(this.user.getUserDesc(), true))
                this.userDescText.setText(this.user.getUserDesc());
            else
                this.userDescText.setText($$(R.string.user_info_other_caption_hint));

            AppLog.logDebug(TAG, "----> u.getUserAvatarFileName=" + user.getUserAvatarFileName() + ", isNull?" + (user.getUserAvatarFileName() == null));

            if(StringUtils.isEmpty(user.getUserAvatarFileName()))
                AppLog.logDebug(TAG, "----> u.isMan?" + user.isMan());

            // Every refresh, including the one after each successful edit, reloads the photo and
            // voice counts.
            this.loadUnreadCounts();
        }
    }

    /**
     * Checks run in a fixed order and the first failure returns false, so at most one rule is
     * reported per attempt. For example, old "secret1" with new and repeat "secret1" passes the
     * empty, match and length checks but fails the old-equals-new check.
     */
    final boolean validatePasswordInput(TextView oldPswdView, TextView newPswdView, TextView repeatNewPswdView) {
        final String oldPsw = String.valueOf(oldPswdView.getText());
        final String newPsw = String.valueOf(newPswdView.getText());
        final String repeatNewPsw = String.valueOf(repeatNewPswdView.getText());

        // validate
        if(StringUtils.isEmpty(oldPsw))
        {
            oldPswdView.setError($$(R.string.user_info_update_user_psw_invalid_hint1));
            return false;
        }

        if(StringUtils.isEmpty(newPsw))
        {
            newPswdView.setError($$(R.string.user_info_update_user_psw_invalid_hint2));
            return false;
        }

        if(StringUtils.isEmpty(repeatNewPsw))
        {
            repeatNewPswdView.setError($$(R.string.user_info_update_user_psw_invalid_hint3));
            return false;
        }

        // A mismatch marks both new-password fields.
        if(!newPsw.equals(repeatNewPsw))
        {
            newPswdView.setError($$(R.string.user_info_update_user_psw_new_psw_not_equal));
            repeatNewPswdView.setError($$(R.string.user_info_update_user_psw_new_psw_not_equal));
            return false;
        }

        // validate password length
        if(newPsw.length() < 6)
        {
            newPswdView.setError($$(R.string.user_info_update_user_psw_length));
            return false;
        }

        if(oldPsw.equals(newPsw))
        {
            newPswdView.setError($$(R.string.user_info_update_user_psw_old_equal_new));
            return false;
        }

        return true;
    }
    @Override
    protected void refreshToView(Object resultList) {

    }

    @Override
    protected DataFromServer queryData(String ... query) {
        return null;
    }

    final void setDialogShowing(DialogInterface dialog, boolean showing) {
        try {
            // Looks for mShowing only on the direct superclass of the dialog's runtime class. If
            // it is not declared there, the lookup throws, the error is logged, and the dialog
            // behaves as usual.
            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
            field.setAccessible(true);
            // 通过反射设置mShowing，决定点击按钮后对话框是否关闭
            field.set(dialog, showing);
        } catch (Exception e) {
            AppLog.logError(TAG, e.getMessage());
        }
    }

    @Override
    public void finish() {
        // Every way out of this screen reports RESULT_OK to the activity that opened it.
        this.setResult(RESULT_OK);
        super.finish();
    }

    @Override
    protected void initListeners() {
        // The avatar image gets NicknameClickListener, which opens the avatar viewer.
        this.avatarView.setOnClickListener(new NicknameClickListener(this));
        this.qrCodeButton.setOnClickListener(new QrCodeClickListener(this));
        this.nickNameButton.setOnClickListener(new NicknameEditClickListener(this));
        this.whatsUpButton.setOnClickListener(new WhatsUpClickListener(this));
        this.captionButton.setOnClickListener(new CaptionClickListener(this));
        this.sexButton.setOnClickListener(new GenderClickListener(this));
        // The password listener is set on the fl_update_pwd container rather than on
        // updatePswButton.
        findViewById(R.id.fl_update_pwd).setOnClickListener(new PasswordClickListener(this));
        this.photosButton.setOnClickListener(new PhotosClickListener(this));
        this.profileVoicesButton.setOnClickListener(new VoicesClickListener(this));
        super.initListeners();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Codes 1 and 2 are the requests started by PhotosClickListener and VoicesClickListener.
        // Every other code belongs to pickerHelper.
        if (requestCode == 1 || requestCode == 2) {
            if (resultCode != RESULT_OK) {
                return;
            }

            Bundle bundle = intent.getExtras();
            if (bundle == null) {
                return;
            }
            // Bundle.getInt gives 0 when the key is missing, which hides the label.
            int delta = bundle.getInt("__current_count_");

            if (requestCode == 1) {
                photosCountText.setText(String.valueOf(delta));
                updatePhotosCount(delta);
            } else if (requestCode == 2) {
                voicesCountText.setText(String.valueOf(delta));
                updateVoicesCount(delta);
            }
        } else {
            pickerHelper.handleActivityResult(requestCode, resultCode, intent);
        }
    }
}
