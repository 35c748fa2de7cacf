/*
 * Shows the group named in a scanned invite and lets the user ask to join it. The invite text from
 * the Intent is split on '|' into inviter uid, inviter nickname, group id and group name. The
 * group id selects the avatar URL, which Glide loads into the image view. The join button builds a
 * one-entry member list for the local user and runs GroupJoinTask with the inviter, the group and
 * that list. Success closes the screen; failure shows a dialog and leaves the screen open.
 */
package com.renvovan.rainbowchat.logic.invite;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.selsatec.android.widget.ActivityRoot;
import com.selsatec.android.widget.alert.dialog.AlertDialogBuilder;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.network.http.async.GroupJoinTask;
import com.renvovan.rainbowchat.utils.ResultCallback;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import app.avatar.AvatarCache;

import java.util.ArrayList;

public class InviteGroupInfoActivity extends ActivityRoot {

    private ImageView iv;
    private TextView tv;
    private String inviterUid;
    private String inviterNickname;
    private String groupId;
    private TextView tv_save;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    private void initViews() {
        customeTitleBarResId = R.id.groupchat_groupmember_list_view_titleBar;
        setContentView(R.layout.activity_group_invite_info_show);
        iv = (ImageView)findViewById(R.id.iv);
        tv = (TextView)findViewById(R.id.tv);
        tv_save = (TextView)findViewById(R.id.tv_save);
        setTitle("申请进群");
        String result = getIntent().getStringExtra("result_string");
        // Same four-part check as the scanner. With any other count the fields stay null and
        // nothing is filled in, but the join button is still wired below.
        String[] ss = result.split("\\|");
        if (ss.length == 4) {
            inviterUid = ss[0];
            inviterNickname = ss[1];
            groupId = ss[2];
            String groupName = ss[3];
            // A null or empty avatar URL skips loading and leaves the image view as the layout set
            // it; the same goes for an empty group name and the text view.
            final String avatarFileName = AvatarCache.getGroupAvatarUrl(groupId);
            if (avatarFileName != null && !TextUtils.isEmpty(avatarFileName)) {
                loadGroupAvatar(avatarFileName);
            }
            if (groupName != null && !TextUtils.isEmpty(groupName)) {
                tv.setText(groupName);
            }

        }
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without local user info the tap does nothing and shows no message.
                RosterElementEntity rosterElementEntity = MyApplication.getInstance(InviteGroupInfoActivity.this).getClientManager().getLocalUserInfo();
                if (rosterElementEntity != null) {
                    // The member list holds one entry per joining user, each as [group id, user
                    // uid, nickname]; only the current user is added here.
                    ArrayList<ArrayList<String>> nicknames = new ArrayList<>();
                    ArrayList<String> onenickname = new ArrayList<>();
                    onenickname.add(groupId);
                    onenickname.add(rosterElementEntity.getUser_uid());
                    onenickname.add(rosterElementEntity.getNickname());
                    nicknames.add(onenickname);
                    // Arguments go in the order inviter uid, inviter nickname, group id, member
                    // list.
                    new GroupJoinTask(InviteGroupInfoActivity.this, new ResultCallback() {
                        @Override
                        public void onSuccess(String msg) {
                            Toast.makeText(InviteGroupInfoActivity.this,"加入成功",Toast.LENGTH_LONG).show();
                            finish();
                        }

                        @Override
                        public void onError(String msg) {
                            // The error text '2' marks a full group; any other text gets the
                            // generic failure dialog.
                            if ("2".equals(msg)) {
                                // Neither button has a listener, so either one only dismisses the
                                // dialog and the screen stays open for another try.
                                new AlertDialogBuilder(InviteGroupInfoActivity.this)
                                        .setTitle(com.renvovan.rainbowchat.R.string.general_tip)
                                        .setMessage("该群已满，请加入其它群！")
                                        .setPositiveButton(com.renvovan.rainbowchat.R.string.general_ok, null)
                                        .setNegativeButton(com.renvovan.rainbowchat.R.string.general_cancel, null)
                                        .show();
                            } else {
                                new AlertDialogBuilder(InviteGroupInfoActivity.this)
                                        .setTitle(com.renvovan.rainbowchat.R.string.general_error)
                                        .setMessage("加入失败！")
                                        .setPositiveButton(com.renvovan.rainbowchat.R.string.general_ok, null)
                                        .setNegativeButton(com.renvovan.rainbowchat.R.string.general_cancel, null)
                                        .show();
                            }
                        }
                    }).execute(inviterUid, inviterNickname, groupId, nicknames);
                }
            }
        });
    }

    private void loadGroupAvatar(String finalLogoAvatar) {
        if (finalLogoAvatar != null) {
            // Glide ties the request to this activity's lifecycle and loads the URL as a Bitmap
            // into a plain target, so the callbacks below set the image view themselves.
            com.bumptech.glide.Glide.with(this)
                    .asBitmap()
                    .load(finalLogoAvatar)
                    .into(new SimpleTarget<Bitmap>() {

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                            // Glide passes null here when the request has no error drawable, as in
                            // this request, so a failed load clears the image view.
                            iv.setImageDrawable(errorDrawable);
                        }

                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            if (resource != null) {
                                iv.setImageBitmap(resource);
                            }
                        }
                    });
        }
    }
}
