/*
 * Binds group members to avatar cells in a member-selection list: each convert call loads the
 * member's picture through AvatarLoader, keyed by the member's uid, and passes the
 * default_avatar_yuan drawable along with it.
 */
package com.renvovan.rainbowchat.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.bean.GroupMemberEntity2;

import app.alarm.AvatarLoader;

/**
 * 群聊界面上成员选择效果中的成员头像使用的 Adapter 对象。
 */
public class GroupPSelectAvatarAdapter extends BaseQuickAdapter<GroupMemberEntity2, BaseViewHolder> {

    public GroupPSelectAvatarAdapter() {
        super(R.layout.group_groupmember_select_list_item);
    }

    @Override
    protected void convert(BaseViewHolder holder, GroupMemberEntity2 s) {
        ImageView avatar = holder.getView(R.id.groupchat_groupmember_list_item_imageView);
        String nickName = s.getNickname();
        boolean needRoundBorder = false;
        String findBy = "";
        // 特殊 uid "333333" 显示为 "@"，其余显示昵称
        if ("333333".equals(s.getUser_uid())) {
            findBy = "@";
        }
        else {
            findBy = nickName;
        }
        // The picture file name is built from the uid, so uid 1001 asks for "1001_pic.jpg".
        // needRoundBorder stays false, and 15 and the last false are passed as they are.
        AvatarLoader.loadAvatarIfNamed(getContext(),
                s.getUser_uid(),
                s.getUser_uid() + "_pic.jpg"
                , avatar
                , 15
                , R.drawable.default_avatar_yuan
                , needRoundBorder
                , false
                , findBy);

    }
}
