/*
 * Binds one conversation that contains search hits. With exactly one hit it shows that message's
 * date and highlighted text, parsing red-packet JSON first. With any other count it hides the date
 * and shows the count followed by a string resource. For single chat the avatar and name come from
 * the friends list or guest-chat alarms; otherwise they come from the groups provider and the
 * in-memory bitmap cache. resolveSenderName is static and is also called by MsgDetailViewHolder.
 */
package com.renvovan.rainbowchat.logic.search.viewholder;

import app.AppContext;

import android.graphics.Bitmap;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.selsatec.android.widget.WidgetUtils;
import com.google.gson.Gson;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.http.logic.dto.GroupEntity;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.http.logic.dto.TimeToolKit;
import com.renvovan.rainbowchat.logic.chat_root.CMsgType;
import com.renvovan.rainbowchat.logic.chat_root.model.RedPakMeta;
import com.renvovan.rainbowchat.logic.search.model.MsgSummarySearchResult;

import com.bumptech.glide.load.MultiTransformation;

import text.StringUtils;

import app.alarm.AlarmManager;
import app.alarm.AvatarLoader;

import alarm.AlarmItem;

import searchmodules.MsgSummarySearchModule;

/**
 * 消息概要信息命中结果的ViewHolder。
 */
public class MsgSummaryViewHolder
		extends AbstractViewHolder<MsgSummarySearchResult>
{
	protected TextView dateView;

	/**
	 * 构造方法。
	 *
	 * @param fragment 所依赖Fragment，主要用于使用Glide时的生命周期管理
	 */
	public MsgSummaryViewHolder(Fragment fragment, View view) {
		super(fragment, view);

		dateView = (TextView)view.findViewById(R.id.search_result_item_dateView);
	}

	/**
	 * 解析消息发送者名称。
	 *
	 * @param uid 待解析的消息发送者用户uid
	 * @return 查得的名字，查不到时返回含uid的陌生人描述
	 */
	public static String resolveSenderName(String uid) {
		// Looks up the guest-chat alarm for this uid. For example, uid "123" with no alarm gives
		// "陌生人（UID: 123）".
		AlarmItem ai = AppContext.getChatAppManager().getDataStore().getAlarm(AlarmManager.ALARM_TYPE_GUEST_CHAT
				, uid);
		return ai != null ? ai.getDisplayName() : "陌生人（UID: "+uid+"）";
	}

	public void bindSummary(String keyword, MsgSummarySearchResult msr, boolean isTheFirstItem) {
		itemView.findViewById(R.id.search_result_item_categoryLL).setVisibility(isTheFirstItem ? View.VISIBLE : View.GONE);
		categoryView.setText(isTheFirstItem ? MsgSummarySearchModule.CATEGORY_NAME : null);

		// A count of 0 also takes the multi-hit branch below.
		if(msr.getResultCount() == 1) {
			dateView.setVisibility(View.VISIBLE);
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
			catch (Exception e) {}

			SpannableStringBuilder fhighRed = WidgetUtils.getHighlightText(fragment.getContext(), text, keyword, R.color.common_list_light_red_for_text);
			moreInfoView.setText(fhighRed != null ? fhighRed : text);
		}
		// 命中结果大于1时
		else {
			// The date view is hidden and cleared here because the same row may earlier have been
			// bound with a single hit.
			dateView.setVisibility(View.GONE);
			dateView.setText(null);
			// For example, a count of 3 shows "3" directly followed by the text_log_tip2 string.
			moreInfoView.setText(msr.getResultCount()+ AppContext.getContext().getString(R.string.text_log_tip2));
		}

		// Cancels any earlier Glide load on this view before a default image or new image is set.
		Glide.with(fragment)
				.clear(avatarView);
		// Only SEARCH_RESULT_CHAT_TYPE_SINGLE takes this branch; every other value, including the
		// unset -1, is treated as a group.
		if(msr.getChatType() == MsgSummarySearchResult.SEARCH_RESULT_CHAT_TYPE_SINGLE) {
			 // 设置默认的头像图片
			avatarView.setImageResource(R.drawable.default_avatar_for_contact_40dp_21pxround);

			// For single chat the data id is the peer's uid.
			String loginName = msr.getDataId();
			if(loginName != null) {
				// 尝试从好友列表中找到该单聊对象
				RosterElementEntity re = AppContext.getChatAppManager().getFriendsListProvider().getByUid(loginName);

				String displayName = null;
				boolean isNoAvatar = true;
				String userAvatarFileName = null;

				if(re != null) {
					userAvatarFileName = re.getUserAvatarFileName();
					displayName = re.getNickNameWithRemark();
					// A blank or missing file name marks the friend as having no avatar, and that
					// flag is passed to the loader.
					isNoAvatar = StringUtils.isEmpty(userAvatarFileName, true);
				}
				// 未找到好友的情况
				else {
					AlarmItem alarmItem = AppContext.getChatAppManager().getDataStore().getAlarm(AlarmManager.ALARM_TYPE_GUEST_CHAT, loginName);
					if (alarmItem != null) {
						userAvatarFileName = alarmItem.getAvatarFileName();
					}

					displayName = MsgSummaryViewHolder.resolveSenderName(loginName);
				}

				// The loader gets a file name built from the uid plus "_pic.jpg", along with the
				// resolved display name.
				AvatarLoader.loadAvatarForFragment(fragment, loginName, loginName+"_pic.jpg", avatarView
						, 20, R.drawable.default_avatar_for_contact_40dp_21pxround
						, isNoAvatar, false, displayName);
				// The name view shows the resolved display name when an id exists, and null
				// otherwise.
				loginName = displayName;
			}
			nameView.setText(loginName);
		}
		// Chat type is group chat.
		else {
			avatarView.setImageResource(R.drawable.groupchat_groups_icon_default_r21px);

			String gid = msr.getDataId();
			if(gid != null) {
				// 取群的信息对象
				GroupEntity g  = AppContext.getChatAppManager().getGroupsProvider().findGroupById(gid);

				String displayName = null;
				if(g != null) {
					displayName = g.getG_name();
				} else {
					displayName = gid;
				}

				// 内存缓存中有群头像时直接显示（并做圆角处理），否则交给头像加载器加载
				Bitmap cachedGroupBitmap = MyApplication.getCachedBitmap(gid);
				// As in GroupViewHolder, the cached bitmap is shown at once, then redrawn through
				// Glide with center crop and 20dp rounded corners.
				if(cachedGroupBitmap != null) {
					avatarView.setImageBitmap(cachedGroupBitmap);
					RequestOptions options = new RequestOptions()
							.transform(new MultiTransformation<>(
									new CenterCrop()
									, new RoundedCorners(WidgetUtils.dip2px(AppContext.getContext(), 20.0F))));
					Glide.with(AppContext.getContext()).asBitmap().load(cachedGroupBitmap).apply(options).into(avatarView);
				} else {
					AvatarLoader.loadAvatarIfNamed(fragment.getContext(), gid, gid+"_pic.jpg"
							, avatarView, 20, R.drawable.groupchat_groups_icon_default
							, false, false, displayName);
				}

				// gid is reused as the shown name; if it was null, the name view is set to null.
				gid = displayName;
			}
			nameView.setText(gid);
		}
	}
}
