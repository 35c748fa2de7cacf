/*
 * Binds group member rows with each member's nickname and avatar, and keeps a list of members
 * toggled by position. Members without an avatar file name get their avatar through
 * AppHelper.loadAvatarCached using the nickname. The rest load from the URL that AvatarCache
 * builds from the file name.
 */
package com.renvovan.rainbowchat.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.bean.GroupMemberEntity2;

import app.alarm.AvatarLoader;
import app.avatar.AvatarCache;
import app.util.AppHelper;
import text.StringUtils;

import java.util.ArrayList;

/**
 * 选择群成员列表 Adapter.
 *
 */
public class GroupPAdapter extends BaseQuickAdapter<GroupMemberEntity2, BaseViewHolder> {
    // 选中的成员
    private ArrayList<GroupMemberEntity2> selectedMembers = new ArrayList<>();

    public GroupPAdapter() {
        super(R.layout.group_groupmember_list_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, GroupMemberEntity2 item) {
        helper.setText(R.id.groupchat_groupmember_list_item_nameView, item.getNickname());
        ImageView ivAvatar = helper.getView(R.id.groupchat_groupmember_list_item_imageView);

        String nickname = item.getNickname();
        // For user_uid 333333, only the name handed to the cached-avatar loader becomes @; the
        // text view above still shows the nickname, and the file-name branch passes getNickname()
        // directly.
        if ("333333".equals(item.getUser_uid())) {
            nickname = "@";
        }

        String userAvatarFileName = item.getUserAvatarFileName();
        if (StringUtils.isEmpty(userAvatarFileName)) {
            AppHelper.loadAvatarCached(item.getUser_uid(), nickname, ivAvatar, 14, R.drawable.default_avatar_yuan);
        } else {

            String userAvatarFileURL = AvatarCache.getUserAvatarUrl(userAvatarFileName);
            AvatarLoader.loadAvatarWithoutName(Glide.with(getContext()), item.getUser_uid(), userAvatarFileURL, ivAvatar, 14, R.drawable.default_avatar_yuan, true, true, item.getNickname());
        }
    }

    /**
     * Returns the live list, so changes the caller makes show up in later toggles.
     */
    public ArrayList<GroupMemberEntity2> getSelectedMembers() {
        return selectedMembers;
    }

    /**
     * Adds the member at position if absent and removes it if present. Membership uses
     * List.contains and remove, so it follows the equals of GroupMemberEntity2. Only that row is
     * rebound.
     */
    public void toggleSelection(int position) {
        GroupMemberEntity2 member = getItem(position);

        if (selectedMembers.contains(member)) {
            selectedMembers.remove(member);
        } else {
            selectedMembers.add(member);
        }

        notifyItemChanged(position);
    }


}
