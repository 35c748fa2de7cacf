/*
 * Shows a group's avatar, its name and a QR code built from the local user's and the group's
 * details, and lets the user save that code to the gallery. initDataFromIntent parses the group
 * JSON from the launching intent into groupEntity, and initViews then renders it through
 * refreshToView, so the intent must be read before the views are built. queryData loads nothing.
 * refreshToView stores the encoded payload and the bitmap in fields that the save path reuses once
 * storage permission is granted.
 */
package com.renvovan.rainbowchat.logic.sns_group;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.selsatec.android.InputUtils;
import com.selsatec.android.widget.DataLoadableActivity;
import com.selsatec.android.widget.FileCache;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.android.widget.alert.dialog.AlertDialogBuilder;
import com.selsatec.framework.dto.DataFromServer;
import com.wizarpos.module_zxing.encoding.QrCodeUtils;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.http.logic.dto.GroupEntity;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import app.alarm.GroupListManager;
import app.avatar.AvatarCache;
import permission.PermissionHelper;
import com.renvovan.rainbowchat.utils.ActivityIntents;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 群二维码显示界面。
 */
public class GroupInviteCodeShowActivity extends DataLoadableActivity {
    /**
     * Filled from the intent in initDataFromIntent. If it stays null, refreshToView draws nothing.
     */
    private GroupEntity groupEntity;
    private ImageView groupAvatarView;
    private ImageView qrCodeView;
    private TextView groupNameView;
    private TextView saveButton;
    private FileCache loadingHelper = null;
    /**
     * Set by refreshToView. saveQrCodeImage does nothing while this is empty, and rebuilds
     * qrBitmap from it when the bitmap is missing.
     */
    private String qrContent;
    private Bitmap qrBitmap;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        this.customeTitleBarResId = R.id.groupchat_groupmember_list_view_titleBar;

        setContentView(R.layout.groupchat_groupmember_code_show);
        groupAvatarView = ((ImageView) findViewById(R.id.iv));
        qrCodeView = ((ImageView) findViewById(R.id.iv_code));
        groupNameView = ((TextView) findViewById(R.id.tv));
        saveButton = ((TextView)findViewById(R.id.tv_save));

        setTitle("群二维码");

        // Relies on groupEntity already holding the intent data, and refreshToView ignores null.
        refreshToView(groupEntity);
    }

    @Override
    protected DataFromServer queryData(String... params) {
        // Nothing is fetched, because all the data comes from the intent.
        return null;
    }

    @Override
    protected void refreshToView(Object dataToGUI) {
        if (dataToGUI != null && dataToGUI instanceof GroupEntity) {
            GroupEntity groupEntity = (GroupEntity)dataToGUI;
            loadGroupAvatar(groupEntity);
            groupNameView.setText(groupEntity.getG_name());

            // Without a local user no QR code is produced, so the save button has nothing to
            // write.
            RosterElementEntity user = MyApplication.getInstance(this).getIMClientManager().getLocalUserInfo();
            if (user != null) {
                // The payload is uid|nickname in group|group id|group name. For example, 100, Tom,
                // g1 and Chat give 100|Tom|g1|Chat.
                StringBuilder sb = new StringBuilder(user.getUser_uid());
                sb.append("|");

                sb.append(GroupListManager.getDisplayNickname(this, groupEntity.getNickname_ingroup()));
                sb.append("|");

                sb.append(groupEntity.getG_id());
                sb.append("|");

                sb.append(groupEntity.getG_name());
                if (!TextUtils.isEmpty(sb.toString())) {
                    // URL encoding turns each separator into %7C, so the example becomes
                    // 100%7CTom%7Cg1%7CChat. Decoding restores the | separators, as the third log
                    // line shows.
                    qrContent = URLEncoder.encode(sb.toString());
                    qrBitmap = QrCodeUtils.createQrCode(qrContent);
                    qrCodeView.setImageBitmap(qrBitmap);
                    Log.e("CaptureCodeActivity", "code = " + sb.toString());
                    Log.e("CaptureCodeActivity", "code = " + qrContent);
                    Log.e("CaptureCodeActivity", "code = " + URLDecoder.decode(qrContent));
                }
            }
        }
    }

    private void loadGroupAvatar(GroupEntity groupEntity) {
        // Skipped when the group has no id, so the avatar view keeps what the layout shows.
        if (groupEntity.getG_id() != null) {
            Glide.with(this).asBitmap().load(AvatarCache.getGroupAvatarUrl(groupEntity.getG_id())).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    super.onLoadFailed(errorDrawable);
                }

                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    if (resource != null) {
                        groupAvatarView.setImageBitmap(resource);
                    }
                }
            });
        }
    }

    @Override
    protected void initDataFromIntent() {
        // The group arrives as JSON in the launching intent and is parsed with fastjson.
        String json = ActivityIntents.getGroupInfoJson(getIntent());
        groupEntity = JSON.parseObject(json, GroupEntity.class);
    }

    @Override
    protected void initListeners() {
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saving needs storage permission first, and the write happens only in the granted
                // callback.
                requestStoragePermission();
            }
        });
    }

    private void requestStoragePermission() {
        // The first observer runs when permission is granted. The second runs when it is refused,
        // with the refused permissions as its argument.
        PermissionHelper.requestStoragePermission(this, new Observer() {
            @Override
            public void update(Observable observable, Object o) {
                saveQrCodeImage();
            }
        }, new Observer() {
            @Override
            public void update(Observable observable, Object o) {
                List permissions = (List)o;
                // The refusal message names the app and lists the missing permissions.
                String msg = MessageFormat.format(getResources().getString(R.string.rb_permission_fail_to_exite), InputUtils.getAppName(GroupInviteCodeShowActivity.this), permissions);
                // The dialog only informs the user, and its button handler takes no action.
                new AlertDialogBuilder(GroupInviteCodeShowActivity.this)
                        .setCancelable(false)
                        .setTitle(getResources().getString(R.string.general_prompt))
                        .setMessage(msg)
                        .setPositiveButton(getResources().getString(R.string.general_got_it), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        })
                        .show();
            }
        }, false);
    }

    private void saveQrCodeImage() {
        // An empty qrContent means refreshToView never built a code, so there is nothing to save.
        if (!TextUtils.isEmpty(qrContent)) {
            if (qrBitmap == null) {
                qrBitmap = QrCodeUtils.createQrCode(qrContent);
            }
            // A millisecond timestamp gives each save its own file name. InputUtils writes the
            // picture through MediaStore from API 29 on and to a file below it.
            String fileName = "qr_" + System.currentTimeMillis() + ".jpg";
            // The returned flag decides which toast the user sees.
            boolean saved = InputUtils.saveBitmapToGallery(this, qrBitmap);

            if (saved) {
                WidgetUtils.showToast(this, "图片已保存至本地", WidgetUtils.ToastType.OK);
            } else {
                WidgetUtils.showToast(this, "保存图片失败，请稍后重试", WidgetUtils.ToastType.ERROR);
            }
        }
    }
}
