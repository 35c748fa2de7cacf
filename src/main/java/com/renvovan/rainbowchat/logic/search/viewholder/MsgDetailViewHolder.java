/*
 * Binds one message hit inside a conversation: the message time, the message text with the keyword
 * highlighted, and the sender's name and avatar. Red-packet messages hold JSON, which is parsed
 * into a title and description before display. The sender is resolved in order: the logged-in
 * user, then the local friends list, then guest-chat alarm records. The result decides both the
 * shown name and whether the avatar is loaded by uid and name or by an avatar file URL.
 */
package com.renvovan.rainbowchat.logic.search.viewholder;

import app.AppContext;

import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.selsatec.android.widget.WidgetUtils;
import com.google.gson.Gson;
import com.renvovan.rainbowchat.ChatAppManager;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.http.logic.dto.TimeToolKit;
import com.renvovan.rainbowchat.logic.chat_root.CMsgType;
import com.renvovan.rainbowchat.logic.chat_root.model.RedPakMeta;
import com.renvovan.rainbowchat.logic.search.model.MsgDetailSearchResult;

import app.util.AppHelper;

import app.avatar.AvatarCache;

import text.StringUtils;

import app.alarm.AlarmManager;
import app.alarm.AvatarLoader;

import alarm.AlarmItem;

import searchmodules.MsgDetailSearchModule;

/**
 * 消息详情命中结果的ViewHolder。
 */
public class MsgDetailViewHolder
		extends AbstractViewHolder<MsgDetailSearchResult>
{
	protected TextView dateView;

	/**
	 * 构造方法。
	 *
	 * @param fragment 所依赖Fragment，主要用于使用Glide时的生命周期管理
	 */
	public MsgDetailViewHolder(Fragment fragment, View view) {
		super(fragment, view);

		dateView = (TextView)view.findViewById(R.id.search_result_item_dateView);
	}

	public void bindMessageDetail(String keyword, MsgDetailSearchResult msr, boolean isTheFirstItem) {
		itemView.findViewById(R.id.search_result_item_categoryLL).setVisibility(isTheFirstItem ? View.VISIBLE : View.GONE);
		categoryView.setText(isTheFirstItem ? MsgDetailSearchModule.CATEGORY_NAME : null);

		dateView.setText(TimeToolKit.getTimeStringAutoShort(TimeToolKit.getDateTime(msr.getDate()), false, false));

		String text = msr.getText();
		try {
			// 红包消息的内容是json格式的红包元信息，解析后显示红包的标题和描述
			if (msr.getMsgType() == CMsgType.TYPE_RED_PAK)
			{
				Gson gson = new Gson();
				RedPakMeta rpm = gson.fromJson(text, RedPakMeta.class);

				String title = rpm.getTitle();

				if (!TextUtils.isEmpty(title)) // 有标题时显示"标题:描述"
					text = title + ":" + rpm.getDescription();
				else // 没有标题时只显示描述
					text = rpm.getDescription();
			}
		}
		// 解析失败时按原文显示
		catch (Exception e){}

		// Highlighting runs on the possibly rewritten text, so red-packet hits highlight the title
		// and description rather than the JSON.
		SpannableStringBuilder fhighRed = WidgetUtils.getHighlightText(fragment.getContext(), text, keyword, R.color.common_list_light_red_for_text);
		moreInfoView.setText(fhighRed != null ? fhighRed: text);

		// 清除该头像控件上之前的Glide加载
		Glide.with(fragment)
				.clear(avatarView);
		// 设置默认的头像图片
		avatarView.setImageResource(R.drawable.default_avatar_for_contact_40dp_21pxround);
		// 搜索结果消息的发送人id
		String senderId = msr.getSenderId();
		// 在搜索结果中指定的要显示的名称
		String senderDisplayName = msr.getSenderDisplayName();

		ChatAppManager cam = AppContext.getChatAppManager();
		RosterElementEntity currentRosterElement = cam.getCurrentRosterElement();
		boolean isCurrentSelf = cam.isSelf(senderId);

		// With no sender id no avatar load is started, and the name comes straight from the search
		// result.
		if(senderId != null) {
			String userAvatarFileName = null;
			// For the logged-in user the current roster element supplies both name and avatar
			// file. If that element is null, the result's own display name stays.
			if (isCurrentSelf) {
				if (currentRosterElement != null) {
					userAvatarFileName = currentRosterElement.getUserAvatarFileName();
					senderDisplayName = cam.getCurrentRosterElement().getNickname();
				}
			} else {
				// 从本地的好友列表中查找UID为senderId的好友信息
				RosterElementEntity senderrAsRoster = AppContext.getChatAppManager().getFriendsListProvider().getByUid(senderId);
				if (senderrAsRoster != null) {
					userAvatarFileName = senderrAsRoster.getUserAvatarFileName();
					senderDisplayName = senderrAsRoster.getNickNameWithRemark();

					// A blank file name counts as missing, so the uid-and-name load path below is
					// taken.
					if (StringUtils.isEmpty(userAvatarFileName, true)) userAvatarFileName = null;
				}
				// 发送人不在好友列表中
				else {
					// 1.从本地数据中查找头像文件名
					AlarmItem alarmItem = AppContext.getChatAppManager().getDataStore().getAlarm(AlarmManager.ALARM_TYPE_GUEST_CHAT, senderId);
					if (alarmItem != null) {
						userAvatarFileName = alarmItem.getAvatarFileName();
					}

					// 2.解析发送人的显示名称
					senderDisplayName = MsgSummaryViewHolder.resolveSenderName(senderId);
				}
			}

			// 没有头像文件名时按uid和名称加载头像
			if (StringUtils.isEmpty(userAvatarFileName)) {
				AppHelper.loadAvatarCached(senderId, senderDisplayName, avatarView
						, 20, R.drawable.default_avatar_yuan);
			}
			// 有头像文件名时按头像地址加载
			else {
				// AvatarCache turns the file name into a URL before it is loaded through this
				// fragment's Glide.
				String userImage = AvatarCache.getUserAvatarUrl(userAvatarFileName);
				AvatarLoader.loadAvatarWithoutName(Glide.with(fragment), senderId, userImage, avatarView
						, 20, R.drawable.default_avatar_yuan
						, true, true, senderDisplayName);
			}
		}

		// Set after resolution, so when a sender id exists the name reflects the self, friend or
		// guest lookup.
		nameView.setText(senderDisplayName);
	}
}
