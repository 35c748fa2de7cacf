/*
 * Shows one group passed in through the intent and lets the signed-in user ask to join it.
 * onCreate calls initViews, which looks up the views and then calls loadGroupInfo, which shows the
 * default icon, starts the Glide avatar load and sets the name. setupApplyButton comes after that:
 * it reads the same group from the intent again and sets the button's handler. The handler runs
 * GroupJoinTask with a single member row for the local user; success shows a toast and closes the
 * screen, and failure shows a dialog.
 */
package com.renvovan.rainbowchat.logic.sns_friend;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.selsatec.android.widget.ActivityRoot;
import com.selsatec.android.widget.alert.dialog.AlertDialogBuilder;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.network.http.async.GroupJoinTask;
import com.renvovan.rainbowchat.utils.ActivityIntents;
import com.renvovan.rainbowchat.utils.ResultCallback;
import com.renvovan.rainbowchat.http.logic.dto.GroupEntity;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.sns_group.GroupsActivity;

import java.util.ArrayList;

public class GroupsInfoActivity extends ActivityRoot {
    private TextView nameView, applyButton;
    private ImageView avatarView;
    private GroupEntity groupEntity;
    private String roleCode;
    private String roleName;
    /**
     * Set to this at the start of initViews; loadAvatar passes it to Glide, so it has to be set
     * before loadGroupInfo runs.
     */
    protected Context context = null;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
        }

    };
    /**
     * Glide shows the default avatar as its placeholder while loading and as its error image.
     * skipMemoryCache(true) bypasses Glide's in-memory cache, so each call gets the bitmap from
     * disk or the network.
     */
    private void loadAvatar(String imageURL) {
        if(imageURL!=null)
        {
            Log.d("aa","查找内存缓存有没有对应+"+imageURL);

            Glide.with(context).
                    asBitmap().
                    load(imageURL).
                    placeholder(R.drawable.default_avatar_50_3x).
                    error(R.drawable.default_avatar_50_3x).
                    skipMemoryCache(true).
                    into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                            // On failure the configured error image is shown; without one, the
                            // default icon set in loadGroupInfo stays.
                            if (errorDrawable != null) {
                                avatarView.setImageDrawable(errorDrawable);
                            }
                        }
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            if (resource != null) {
                                avatarView.setImageBitmap(resource);


                            }
                        }
                    });
        }
    }
    private void loadGroupInfo() {
        ArrayList<GroupEntity> params = ActivityIntents.parseGroupsInfoIntent(this.getIntent());
        // Takes the first group from the intent's list, which must not be empty.
        groupEntity = params.get(0);
        Log.d("头像","GroupsInfo"+groupEntity);
        avatarView.setImageResource(R.drawable.groupchat_groups_icon_default);
        // The avatar URL is built from the group ID. When it is empty, the default icon set just
        // above stays.
        final String groupUserAvatarURL = app.avatar.AvatarCache.getGroupAvatarUrl(groupEntity.getG_id());
        Log.e("onPostExecuteImpl11", "cacheKey = " + groupUserAvatarURL);
        if (groupUserAvatarURL != null && !TextUtils.isEmpty(groupUserAvatarURL)) {
            loadAvatar(
                    groupUserAvatarURL);
        }

        // When the group has no name, the name view keeps whatever the layout shows.
        if (groupEntity.getG_name() != null && !TextUtils.isEmpty(groupEntity.getG_name())) {
            nameView.setText(groupEntity.getG_name());
        }
    }

    private void setupApplyButton() {
        ArrayList<GroupEntity> params = ActivityIntents.parseGroupsInfoIntent(this.getIntent());
        // Reads the same intent entry as loadGroupInfo, so groupEntity holds the same group.
        groupEntity = params.get(0);
        // Fixed role values, sent as the task's first two arguments.
        roleCode = "0";
        roleName = "群主";
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RosterElementEntity localUserInfo = MyApplication.getInstance(GroupsInfoActivity.this)
                        .getClientManager()
                        .getLocalUserInfo();

                // When there is no local user info, the click does nothing.
                if (localUserInfo != null) {
                    // Each member row is [group ID, user UID, nickname]; here the only row is the
                    // local user.
                    ArrayList<ArrayList<Object>> roomMembers = new ArrayList<>();
                    // 群主信息
                    ArrayList<Object> roomHost = new ArrayList<>();
                    roomHost.add(groupEntity.getG_id());
                    roomHost.add(localUserInfo.getUser_uid());
                    roomHost.add(localUserInfo.getNickname());
                    roomMembers.add(roomHost);

                    new GroupJoinTask(GroupsInfoActivity.this, new ResultCallback() {

                        @Override
                        public void onSuccess(String message) {
                            Toast.makeText(GroupsInfoActivity.this, "加入成功", Toast.LENGTH_LONG).show();

                            finish();


                        }

                        @Override
                        public void onError(String message) {
                            AlertDialogBuilder aBuilder = null;


                            // The error message "2" means the group is full; any other message
                            // gets the general failure dialog.
                            if ("2".equals(message)) {
                                aBuilder = new AlertDialogBuilder(GroupsInfoActivity.this)
                                        .setTitle(R.string.general_tip)
                                        .setMessage("该群已满，请加入其它群！");

                            } else {
                                aBuilder = new AlertDialogBuilder(GroupsInfoActivity.this)
                                        .setTitle(R.string.general_error)
                                        .setMessage("加入失败！");
                            }


                            aBuilder.setPositiveButton(R.string.general_ok, null)
                                    .setNegativeButton(R.string.general_cancel, null).show();
                        }
                    }).execute(roleCode, roleName, groupEntity.getG_id(), roomMembers);

                }
            }
        });
    }

    private void initViews() {
        // Has to come before loadGroupInfo, whose avatar load uses context.
        this.context = this;
        this.customeTitleBarResId = R.id.sns_group_find_info_titleBar;
        setContentView(R.layout.sns_group_find_info_show);
        this.avatarView = ((ImageView) this.findViewById(R.id.sns_group_find_info_avatar));
        this.nameView = ((TextView) this.findViewById(R.id.sns_group_find_info_name));
        this.applyButton = ((TextView) this.findViewById(R.id.sns_group_find_info_applyAdd));
        setTitle("申请进群");
        // Looks up the views first, then loads the group's data, then sets up the apply button;
        // both of the last two steps depend on the view fields being set.
        loadGroupInfo();
        setupApplyButton();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }
}
