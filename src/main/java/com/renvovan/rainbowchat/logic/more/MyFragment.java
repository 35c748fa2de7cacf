/*
 * Drives the "my" settings tab: a header with the logged-in user's nickname, chat ID and avatar; a
 * horizontal row of the user's applets; and buttons for profile, wallet, group send, feedback,
 * help, about, message tone, version check and logout. createContentView inflates the layout and
 * stores the views in fields, and initViews attaches the listeners to them. Each onResume
 * refreshes the header and starts AppletListTask, which fetches the applet list, drops excluded
 * ids and shows or hides the applet row. UpdateCheckTask sends the current version code to the
 * server and shows either an update dialog that starts an APK download or an "already latest"
 * prompt.
 */
package com.renvovan.rainbowchat.logic.more;

import app.AppContext;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.alarm.AvatarLoader;
import app.avatar.AvatarCache;
import app.login.LoginHelper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.selsatec.android.ApkDownloadTask;
import com.selsatec.android.InputUtils;
import com.selsatec.android.widget.BaseFragment;
import com.selsatec.android.widget.ProgressAsyncTask;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.android.widget.alert.dialog.AlertDialogBuilder;
import com.selsatec.framework.dto.DataFromServer;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.luck.picture.lib.utils.ToastUtils;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.UrlConfig;
import com.renvovan.rainbowchat.adapter.AppletAdapter;
import com.renvovan.rainbowchat.bean.AppletListBean;
import com.renvovan.rainbowchat.bean.RosterElementEntity2;
import com.renvovan.rainbowchat.common.dto.AutoUpdateInfoFromServer;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.sns_group.GroupSendActivity;
import com.renvovan.rainbowchat.network.http.RainbowHttpApi;

import app.util.AppHelper;
import app.util.AppLog;
import app.util.IntentFactory;
import app.util.PreferenceStore;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import com.bumptech.glide.load.MultiTransformation;

public class MyFragment extends BaseFragment {
    /**
     * Log tag used by the error and debug logs in this class and its inner tasks.
     */
    private static final String TAG5 = MyFragment.class.getSimpleName();
    private Button aboutButton = null;
    private Button exitButton = null;
    private Button helpButton = null;
    private Button versionButton = null;

    private Button groupSendButton = null;
    private Button walletButton = null;
    private RelativeLayout myAppletLayout = null;
    private TextView allAppletView = null;
    private RecyclerView myAppletRecyclerView = null;
    private ImageView avatarView = null;
    private ImageView chatIdCopyView = null;
    private TextView chatIdView = null;
    private TextView userInfoView = null;

    private ViewGroup currentUserContainer;

    private CheckBox msgToneSwitch;
    private Button toggleMsgToneButton;
    private Button feedbackButton;
    private AppletAdapter appletAdapter;

    /**
     * Every listener here is set on a field assigned in createContentView, so this must run only
     * after that method has returned, or it throws a NullPointerException.
     */
    @Override
    protected void initViews() {
        chatIdCopyView.setOnClickListener(this::copyChatId);
        avatarView.setOnClickListener(this::showAvatar);
        allAppletView.setOnClickListener(this::openMyApplets);
        feedbackButton.setOnClickListener(this::openFeedback);
        groupSendButton.setOnClickListener(this::openGroupSend);
        walletButton.setOnClickListener(this::openWallet);
        currentUserContainer.setOnClickListener(this::openUserProfile);

        exitButton.setOnClickListener(this::confirmLogout);
        aboutButton.setOnClickListener(this::openAbout);
        toggleMsgToneButton.setOnClickListener(this::toggleMsgTone);
        // Both the switch and the separate row button end up here, so every tone change is
        // persisted and announced the same way.
        msgToneSwitch.setOnCheckedChangeListener(this::onMsgToneChanged);

        helpButton.setOnClickListener(this::openHelp);
        versionButton.setOnClickListener(this::openUpdateCheck);
        appletAdapter.setOnItemClickListener((adapter, view, position) -> onAppletItemClick(adapter, view, position));

    }

    /**
     * With no logged-in user, buildChatId yields an empty string, so an empty string is copied and
     * the toast still shows.
     */
    private void copyChatId(View view) {
        RosterElementEntity2 u = getLoginUser();
        InputUtils.copyToClipboard(getHostContext(), buildChatId(u));
        ToastUtils.showToast(getHostContext(), "已复制");
    }

    private void showAvatar(View view) {
        RosterElementEntity u = getLoginUser();
        if (u != null)
            AvatarCache.openAvatarViewer(getActivity(), u.getUser_uid(), u.getUserAvatarFileName(), null);
    }

    @Override
    protected View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        View contentView = inflater.inflate(R.layout.main_my_fragment, container, false);
        chatIdCopyView = contentView.findViewById(R.id.iv_chat_id_copy);
        chatIdView = contentView.findViewById(R.id.main_more_settings_kchatIdView);
        currentUserContainer = contentView.findViewById(R.id.main_more_settings_currentUserBtn);
        msgToneSwitch = contentView.findViewById(R.id.sms_block_info_switch);
        toggleMsgToneButton = contentView.findViewById(R.id.main_more_settings_recordLoginNameBtn);
        exitButton = contentView.findViewById(R.id.main_more_settings_exitSystemBtn);
        aboutButton = contentView.findViewById(R.id.main_more_settings_aboutBtn);
        helpButton = contentView.findViewById(R.id.main_more_settings_helpBtn);
        avatarView = contentView.findViewById(R.id.main_more_settings_avatarView);

        versionButton = contentView.findViewById(R.id.main_more_settings_currentVersionBtn);
        groupSendButton = contentView.findViewById(R.id.main_more_settings_recordLoginNameBtn2);

        FrameLayout fl_test_send_msg = contentView.findViewById(R.id.fl_test_send_msg);


        // 通知音效设置
        msgToneSwitch.setChecked(PreferenceStore.isAppMessageTipEnabled(getContext()));

        feedbackButton = contentView.findViewById(R.id.main_more_feedback);
        myAppletLayout = contentView.findViewById(R.id.rl_my_applet);
        allAppletView = contentView.findViewById(R.id.tv_all_applet);
        myAppletRecyclerView = contentView.findViewById(R.id.rv_my_applet);
        walletButton = contentView.findViewById(R.id.main_more_settings_my_wallet);

        // A horizontal linear layout makes the applet icons scroll sideways in a single row.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        myAppletRecyclerView.setLayoutManager(layoutManager);
        appletAdapter = new AppletAdapter();
        myAppletRecyclerView.setAdapter(appletAdapter);

        // Only the default locale's language code is checked, once per view creation; for "vi" the
        // wallet entry is removed from layout with GONE, otherwise it is shown.
        if ("vi".equals(Locale.getDefault().getLanguage())) {
            contentView.findViewById(R.id.fl_my_wallet).setVisibility(View.GONE);
        } else {
            contentView.findViewById(R.id.fl_my_wallet).setVisibility(View.VISIBLE);
        }

        return contentView;
    }

    /**
     * Joins the user id with the optional last-bit suffix, e.g. uid "1001" and last bit "7" give
     * "10017", while a null or empty last bit gives "1001" and a null user gives "".
     */
    private String buildChatId(RosterElementEntity2 u) {
        if (u == null) return "";
        return u.getUser_uid() + (TextUtils.isEmpty(u.getLastBit()) ? "" : u.getLastBit());
    }

    /**
     * Flipping the switch fires onMsgToneChanged, so the preference write and toast happen there
     * rather than here.
     */
    private void toggleMsgTone(View view) {
        msgToneSwitch.setChecked(!msgToneSwitch.isChecked());
    }

    /**
     * Saves the new state first, then picks the opened or closed hint string from isChecked for an
     * OK-style toast.
     */
    private void onMsgToneChanged(CompoundButton buttonView, boolean isChecked) {
        PreferenceStore.setAppMessageTip(getActivity(), isChecked);
        WidgetUtils.showToast(getActivity(), getStringRes(isChecked?R.string.main_more_msg_tone_opend_hint:R.string.main_more_msg_tone_closed_hint)
                , WidgetUtils.ToastType.OK);
    }

    private void openHelp(View view) {
        startActivity(IntentFactory.newHelpIntent(getActivity(), 0, true));
    }

    /**
     * A fresh task is built on each click, since an async task instance can be executed only once.
     */
    private void openUpdateCheck(View view) {
        new UpdateCheckTask().execute();
    }

    /**
     * The bean is read from the appletAdapter field by position; the adapter parameter passed in
     * is not consulted.
     */
    private void onAppletItemClick(BaseQuickAdapter adapter, View view, int position) {
        AppletListBean bean = appletAdapter.getItem(position);
        openApplet(bean.appletUrl, bean.appletName, bean.appletImage, bean.appletId);
    }

    private void openMyApplets(View view) {
        startActivity(new Intent(getContext(), MyAppletListActivity.class));
    }

    private void openFeedback(View view) {
        startActivity(new Intent(getContext(), FeedBackActivity.class));
    }

    private void openGroupSend(View view) {
        startActivity(new Intent(getContext(), GroupSendActivity.class));
    }

    /**
     * Builds the wallet page URL from the help base URL plus wallet.html, the user id, fixed query
     * values and the current time in t, so each open gives a distinct URL; nothing opens without a
     * logged-in user.
     */
    private void openWallet(View view) {
        RosterElementEntity u = getLoginUser();
        if (u != null)
            startActivity(
                    IntentFactory.newCommonWebIntent(
                            getActivity(), UrlConfig.getHelpBaseUrl() + "wallet.html?userId=" + u.getUser_uid() + "&pfont=43px&isWeb=0&t=" + System.currentTimeMillis(),
                            AppContext.getContext().getString(R.string.text_my_wallet), true
                    )
            );
    }

    private void openUserProfile(View view) {
        // Request code 1 is the value onActivityResult checks for this profile screen.
        startActivityForResult(new Intent(getContext(), UserActivity.class), 1); // 个人信息设置
    }

    /**
     * The signature matches a dialog click callback; both arguments are ignored and only the
     * logout is performed.
     */
    private void logout(DialogInterface accountNeedLogout, int which) {
        AppHelper.logout(getActivity());
    }

    /**
     * Logout runs only from the positive button of this confirmation dialog.
     */
    private void confirmLogout(View view) {
        new AlertDialogBuilder(getContext())
                .setTitle(getStringRes(R.string.general_are_u_sure))
                .setMessage(getStringRes(R.string.main_more_msg_tone_exit_to_login))
                .setPositiveButton(getStringRes(R.string.general_ok), (dialog, which) -> {
                    logout(dialog, which);
                })
                .setNegativeButton(getStringRes(R.string.general_cancel), null)
                .show();
    }

    private void openAbout(View view) {
        startActivity(new Intent(getContext(), AboutActivity.class));
    }

    private void openApplet(String appletUrl, String title, String image, String appletId) {
        startActivity(IntentFactory.newCommonWebWithShareIntent(
                getHostActivity(),
                appletUrl, title, true, true,
                image, appletId
        ));
    }

    /**
     * Picks the avatar source in three steps: a non-empty avatar file name loads from its server
     * URL, else a bitmap cached in the application for this uid is shown, else the helper loader
     * with the default round drawable is used. Any exception, such as requireView failing when the
     * fragment has no view, is caught and logged so a refresh never crashes the screen.
     */
    private void refreshUserInfo() {
        try {
            // set current login user avatar info
            if (getActivity() != null) {
                RosterElementEntity2 u = getLoginUser();
                if (u != null) {
                    ((TextView) requireView().findViewById(R.id.main_more_settings_currentUserInfoView)).setText(u.getNickname());
                    ((TextView) requireView().findViewById(R.id.main_more_settings_kchatIdView)).setText("ID: " + buildChatId(u));
                    String avatarFileName = u.getUserAvatarFileName();
                    if (!TextUtils.isEmpty(avatarFileName)) {
                        String imgUrl = AvatarCache.getUserAvatarUrl(avatarFileName);
                        AvatarLoader.loadAvatarWithoutName(Glide.with(this), u.getUser_uid(), imgUrl,
                                avatarView, 30, R.drawable.default_avatar_yuan, true, false, u.getNickname());
                    } else {
                        Bitmap bitmap = MyApplication.getCachedBitmap(u.getUser_uid());
                        if (bitmap != null) {
                            // The raw cached bitmap shows at once; the Glide request below then
                            // replaces it with a center-cropped copy with rounded corners.
                            avatarView.setImageBitmap(bitmap);


                            // 30 dp is converted to pixels here, because RoundedCorners receives a pixel
                            // value.
                            RequestOptions requestOpt = new RequestOptions().transform(new MultiTransformation<>(new CenterCrop(), new RoundedCorners(WidgetUtils.dip2px(AppContext.getContext(), 30))));
                            Glide.with(AppContext.getContext())
                                    .asBitmap()
                                    .load(bitmap)
                                    .apply(requestOpt)
                                    .into(avatarView);
                        } else {
                            AppHelper.loadAvatarCached(u.getUser_uid(), u.getNickname(), avatarView, 30, R.drawable.default_avatar_yuan);
                        }
                    }
                }
                ((TextView) requireView().findViewById(R.id.main_more_settings_currentVersionInfoView)).setText(LoginHelper.getVersionName());

            }
        } catch (Exception e) {
            AppLog.logError(TAG5, e.getMessage());
        }

    }

    /**
     * 项目更新检测异步任务实现类。
     */
    protected class UpdateCheckTask extends ProgressAsyncTask<Object, Integer, DataFromServer > {
        /**
         * getActivity is read in the constructor, so the task must be created while the fragment
         * is attached.
         */
        public UpdateCheckTask() {
            super(getActivity(), getStringRes(R.string.main_more_version_check_loading));
        }

        @Override
        protected DataFromServer doInBackground(Object... parms) {
            // 本次的版本号
            String versionCode = ""+LoginHelper.getVersionCode();
            // 通过服务端接口到服务端请求自动更新信息
            return RainbowHttpApi.sendRawRequest(versionCode);
        }

        @Override
        protected void onPostExecuteImpl(Object result) {
            // The fragment may have left its activity while the request ran, so no dialog is built
            // without one.
            if (getActivity() == null) {
                AppLog.logError(TAG5, "getActivity() == null，VersionCheckAsyncTask.onPostExecuteImpl(..)无法继续!");
                return;
            }

            // 说明成功返回了
            if (result instanceof String) {
                // 解析服务端返回的自动升级检查回执
                final AutoUpdateInfoFromServer updateInfo = RainbowHttpApi.parseAutoUpdateInfo((String)result);

                //如果需要更新才显示更新对话框
                if (updateInfo.isNeedUpdate()) {
                    // The update dialog has only a positive button that starts the download with
                    // the parsed version code, file size and URL.
                    AppLog.logVerbose("MoreActivity", "isNeedUpdate?" + updateInfo.isNeedUpdate()
                            + ",getLatestClientAPKVercionCode=" + updateInfo.getLatestClientAPKVercionCode()
                            + ",getLatestClientAPKFileSize=" + updateInfo.getLatestClientAPKFileSize()
                            + ",getLatestClientAPKURL" + updateInfo.getLatestClientAPKURL()
                    );

                    new AlertDialogBuilder(getActivity())
                            .setTitle(getStringRes(R.string.login_form_have_latest_version))
                            .setMessage(getStringRes(R.string.login_form_have_latest_version_descrption))
                            .setPositiveButton(getStringRes(R.string.login_form_have_latest_version_update_now), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // A failure while starting the download shows an error toast
                                    // and a verbose log instead of propagating.
                                    try {
                                        new ApkDownloadTask(getActivity(),
                                                updateInfo.getLatestClientAPKVercionCode(),
                                                updateInfo.getLatestClientAPKFileSize(),
                                                updateInfo.getLatestClientAPKURL()).start();
                                    } catch (Exception e) {
                                        WidgetUtils.showToast(getActivity(), getStringRes(R.string.login_form_version_error), WidgetUtils.ToastType.ERROR);
                                        AppLog.logVerbose("MoreActivity", "新版检查和下载时遇到错误，"+e.getMessage());
                                    }
                                }
                            })
                            .show();
                }
                else {
                    // No update needed, so a plain prompt with a single OK button reports that the
                    // current version is the latest.
                    new AlertDialogBuilder(getActivity())
                            .setTitle(R.string.general_prompt)
                            .setMessage(R.string.main_more_version_check_is_latest)
                            .setPositiveButton(R.string.general_ok, null)
                            .show();
                }
            }
            // 说明无效的数据对象，返回了null哦！说明服务端的响应数据非法
            else {
                AppLog.logDebug(TAG5, "服务端返回了无效的登陆反馈信息，result="+result);
            }
        }
    }


    /**
     * Fetches the logged-in user's applets as JSON and fills the applet row, reusing the
     * version-check loading text for its progress display.
     */
    protected class AppletListTask extends ProgressAsyncTask<Object, Integer, DataFromServer > {
        public AppletListTask() {
            super(getActivity(), getStringRes(R.string.main_more_version_check_loading));
        }

        @Override
        protected DataFromServer doInBackground(Object... objects) {
            // No login user or an empty uid yields null, which onPostExecuteImpl treats as nothing
            // to show, leaving the row as it was.
            if (getLoginUser() == null) return null;
            String userId = getLoginUser().getUser_uid();
            if (TextUtils.isEmpty(userId)) return null;
            return RainbowHttpApi.queryUserAppletList(userId);
        }

        @Override
        protected void onPostExecuteImpl(Object jsonOfResult) {

            // A null result or a detached fragment stops here before any view is touched.
            if (getActivity() == null || jsonOfResult == null) {
                AppLog.logError(TAG5, "getActivity() == null || jsonOfResult == null，VersionCheckAsyncTask.onPostExecuteImpl(..)无法继续!");
                return;
            }
            if (jsonOfResult instanceof String) {
                try {
                    // 解析服务端返回的小程序列表
                    Gson gson = new Gson();
                    // The anonymous TypeToken subclass keeps the generic type List of
                    // AppletListBean, so Gson builds list elements of that class instead of plain
                    // maps.
                    TypeToken <List <AppletListBean>> typeToken = new TypeToken <List <AppletListBean>>(){};
                    List <AppletListBean> applets = gson.fromJson((String) jsonOfResult, typeToken.getType());
                    // runOnUiThread runs the block at once when already on the UI thread and
                    // otherwise posts it there, so the view changes below happen on the UI thread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (applets != null && applets.size() > 0) {
                                myAppletLayout.setVisibility(View.VISIBLE);
                                // 移除需排除的小程序
                                Iterator<AppletListBean> it = applets.iterator();
                                // Removing through the iterator avoids the
                                // ConcurrentModificationException that removing from the list
                                // inside a for-each loop would raise.
                                while (it.hasNext()) {
                                    AppletListBean applet = it.next();
                                    // The excluded id list is read again for each applet; a null
                                    // list excludes nothing.
                                    List<String> excludedApplets = AppContext.getExcludedAppletIds();
                                    if (excludedApplets != null && excludedApplets.contains(applet.appletId)) {
                                        it.remove();
                                    }
                                }

                                // The row is shown before filtering, so it is hidden again if
                                // nothing survives; e.g. 3 applets with 2 excluded show 1, while 3
                                // with 3 excluded hide the row.
                                if (applets.size() > 0) {
                                    appletAdapter.setList(applets);
                                } else {
                                    myAppletLayout.setVisibility(View.GONE);
                                }
                            } else {
                                myAppletLayout.setVisibility(View.GONE);
                            }
                        }
                    });
                } catch (Exception e) {
                    // A JSON parse failure is only logged and leaves the applet row and its list
                    // as they were.
                    AppLog.logError(TAG5, "AppletListTask parse failed: " + e.getMessage());
                }
            }

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Cancelled or failed results return here, before the call to super.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // Request code 1 comes from openUserProfile.
        if (requestCode == 1) {
            getLoginUser();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        // Both the header and the applet list are reloaded on every resume, so edits made in the
        // profile screen appear when the user returns.
        super.onResume();
        refreshUserInfo();
        new AppletListTask().execute();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only the header is refreshed when the page becomes visible; the applet list is fetched
        // again only in onResume.
        if (isVisibleToUser) {
            refreshUserInfo();
        }
    }
}
