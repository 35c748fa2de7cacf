/*
 * Binds one friend search hit into a row of at most two lines. The first line shows the friend
 * remark, or the nickname when there is no remark. The second line shows the nickname only when a
 * remark exists but does not contain the keyword. Matched text is highlighted in light red, and
 * the avatar is reset to a default before the avatar loader is asked to load it.
 */
package com.renvovan.rainbowchat.logic.search.viewholder;

import android.text.SpannableStringBuilder;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.selsatec.android.widget.WidgetUtils;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.bean.RosterElementEntity2;

import text.StringUtils;

import app.alarm.AvatarLoader;

import searchmodules.FriendsSearchModule;

/**
 * 好友记录的ViewHolder。
 */
public class FriendViewHolder
		extends AbstractViewHolder<RosterElementEntity2> {
	/**
	 * 构造方法。
	 * 
	 * @param fragment 所依赖Fragment，主要用于使用Glide时的生命周期管理
	 */
	public FriendViewHolder(Fragment fragment, View view) {
		super(fragment, view);
	}

	public void bindFriend(String keyword, RosterElementEntity2 re, boolean isTheFirstItem) {
		// Only the first row of the section shows the category header; reused rows must hide it
		// again.
		itemView.findViewById(R.id.search_result_item_categoryLL).setVisibility(isTheFirstItem ? View.VISIBLE : View.GONE);
		categoryView.setText(isTheFirstItem ? FriendsSearchModule.CATEGORY_NAME : null);

		// 对于好友条目最多只显示2行，且只有第2行可以显示好友的昵称
		moreInfoView.setVisibility(View.GONE);

		final String nickName = re.getNickname();
		final String remark = re.getFriendRemark();
		final boolean hasFriendRemark = !StringUtils.isEmpty(remark, true);
		// Case-insensitive substring test. For example, remark "Bob Work" with keyword "bob"
		// matches, so the remark is highlighted and no nickname line is shown.
		final boolean isChatFriendRemarkMatched = hasFriendRemark && keyword != null && remark.toLowerCase().contains(keyword.toLowerCase());

		if(hasFriendRemark)
		{
			// 针对备注的搜索做高亮处理
			if(isChatFriendRemarkMatched)
			{
				SpannableStringBuilder fhighRed = WidgetUtils.getHighlightText(fragment.getContext(), remark, keyword, R.color.common_list_light_red_for_text);
				nameView.setText(fhighRed != null ? fhighRed : remark);
			}
			// 没有备注匹配（即一定是通过昵称搜到的）
			else
			{
				nameView.setText(remark);

				moreInfoView.setVisibility(View.VISIBLE);
				SpannableStringBuilder fhighRed = WidgetUtils.getHighlightText(fragment.getContext(), nickName, keyword, R.color.common_list_light_red_for_text);
				// The label is prefixed only when highlighting produced a span; the plain fallback
				// shows the bare nickname.
				moreInfoView.setText(fhighRed != null ? new SpannableStringBuilder("昵称: ").append(fhighRed) : nickName);
			}
		}
		// 没有备注，这个条目肯定也就不需要第2行来显示昵称了
		else
		{
			SpannableStringBuilder fhighRed = WidgetUtils.getHighlightText(fragment.getContext(), nickName, keyword, R.color.common_list_light_red_for_text);
			nameView.setText(fhighRed != null ? fhighRed : nickName);
		}

		// 清除该头像控件上之前的Glide加载
		Glide.with(fragment)
				.clear(avatarView);
		 // 设置默认的头像图片
		avatarView.setImageResource(R.drawable.default_avatar_for_contact_40dp_21pxround);

		re.getUserAvatarFileName();
		// The avatar is loaded by a file name built as the uid plus "_pic.jpg", with the nickname
		// passed as the last argument.
		AvatarLoader.loadAvatarForFragment(fragment, re.getUser_uid(), re.getUser_uid()+"_pic.jpg", avatarView, 20, R.drawable.default_avatar_for_contact_40dp_21pxround, false, false, re.getNickname());
	}
}
