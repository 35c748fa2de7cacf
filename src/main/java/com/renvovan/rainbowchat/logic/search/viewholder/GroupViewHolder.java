/*
 * Binds one group search hit. It shows the category header on the first row and the group avatar
 * from the in-memory bitmap cache or the avatar loader. It also shows the group name with the
 * keyword highlighted, and an optional second line saying how the group matched. buildMatchText
 * both builds that description and makes the second line visible, so bindGroup must hide the line
 * before calling it.
 */
package com.renvovan.rainbowchat.logic.search.viewholder;

import app.AppContext;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.SpannableStringBuilder;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.selsatec.android.widget.WidgetUtils;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.http.logic.dto.GroupEntity;
import com.renvovan.rainbowchat.logic.search.model.GroupSearchItem;

import app.util.AppLog;

import com.bumptech.glide.load.MultiTransformation;

import app.alarm.AvatarLoader;

/**
 * 群组信息的ViewHolder。
 */
public class GroupViewHolder
		extends AbstractViewHolder<GroupSearchItem>
{
	/**
	 * 构造方法。
	 *
	 * @param fragment 所依赖Fragment，主要用于使用Glide时的生命周期管理
	 */
	public GroupViewHolder(Fragment fragment, View view) {
		super(fragment, view);
	}

	/**
	 * 构建用于显示命中结果描述信息的描述文本。
	 *
	 * @return 描述文本，匹配情况未知时返回null
	 */
	private String buildMatchText(int matchType, String matchText) {
		// Match codes other than 1 and 2 return null and leave the line's visibility untouched.
		String matchTypeDesc = null;
		switch(matchType)
		{
			case 1:
				matchTypeDesc = "包含: "+ matchText;
				moreInfoView.setVisibility(View.VISIBLE);
				break;
			case 2:
				matchTypeDesc = "群名称和群成员都包含: "+ matchText;
				moreInfoView.setVisibility(View.VISIBLE);
				break;
		}
		return matchTypeDesc;
	}

	public void bindGroup(String keyword, GroupSearchItem item, boolean isTheFirstItem) {
		Context context = fragment.getContext();
		GroupEntity g = item.getGroupEntity();
		if(g == null)
		{
			// A hit without a group entity is only logged, so the row's views keep whatever they
			// showed before.
			AppLog.logError(GroupViewHolder.class.getSimpleName(), "GroupViewHolder中无效的GroupEntity，g=null!");
			return;
		}

		itemView.findViewById(R.id.search_result_item_categoryLL).setVisibility(isTheFirstItem ? View.VISIBLE : View.GONE);
		categoryView.setText(isTheFirstItem ? "群组" : null);

		// Clearing any earlier Glide request keeps an older load from overwriting this row's
		// avatar.
		Glide.with(context)
				.clear(avatarView);
		// 设置默认的头像图片
		avatarView.setImageResource(R.drawable.groupchat_groups_icon_default_r21px);
		// 尝试在内存中读取群头像
		if(g.getG_id() != null)
		{
			Bitmap cachedGroupBitmap = MyApplication.getCachedBitmap(g.getG_id());
			if(cachedGroupBitmap != null)
			{
				// 1.内存缓存中有群头像时直接显示（并做圆角处理）
				avatarView.setImageBitmap(cachedGroupBitmap);
				// The cached bitmap is shown at once, then reloaded through Glide to apply center
				// crop and 20dp rounded corners.
				RequestOptions options = new RequestOptions()
						.transform(new MultiTransformation<>(
								new CenterCrop()
								, new RoundedCorners(WidgetUtils.dip2px(AppContext.getContext(), 20.0F))));
				Glide.with(AppContext.getContext()).asBitmap().load(cachedGroupBitmap).apply(options).into(avatarView);
			}
			else
			{
				// 2.内存缓存中没有群头像时，交给头像加载器加载
				AvatarLoader.loadAvatarIfNamed(context, g.getG_id(), g.getG_id()+"_pic.jpg", avatarView
						, 20, R.drawable.groupchat_groups_icon_default
						, false, false, g.getG_name());
			}
		}

		String groupName = g.getG_name();
		SpannableStringBuilder fhighRed = WidgetUtils.getHighlightText(context, groupName, keyword, R.color.common_list_light_red_for_text);
		nameView.setText(fhighRed != null ? fhighRed : groupName);

		// Reset before buildMatchText, which turns the line back on only for codes 1 and 2. For
		// example, code 2 with keyword "ab" shows "群名称和群成员都包含: ab".
		moreInfoView.setVisibility(View.GONE);
		String matchInfo = buildMatchText(item.getMatchType(), keyword);
		moreInfoView.setText(matchInfo != null ? matchInfo : "");
	}
}
