/*
 * Binds the image list of the feedback form: every row loads its string as an image, and the last
 * row also shows the add button where the other rows show a delete button.
 */
package com.renvovan.rainbowchat.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.selsatec.android.widget.WidgetUtils;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.UrlConfig;

import app.alarm.AvatarLoader;

/**
 * 反馈相关列表 Adapter.
 *
 * 负责展示“意见反馈”中的图片列表，
 * 最后一项显示添加按钮，其余项显示删除按钮。
 *
 *
 */
public class FeedBackAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public FeedBackAdapter() {
        super(R.layout.listitem_feedback);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        int index = getItemPosition(item);
        // The last position is the add slot whatever its string is; that string is still turned
        // into a URL and loaded below.
        if (index == getItemCount() - 1) {
            helper.setVisible(R.id.iv_add_img, true);
            helper.setGone(R.id.iv_del, true);
        } else {
            helper.setGone(R.id.iv_add_img, true);
            helper.setVisible(R.id.iv_del, true);
        }
        // Same rule as the collected-emoji list: a name x gives getLocaleTag() +
        // "/message/x?imageMogr2/format/webp", and a string starting with http is used unchanged;
        // item must not be null.
        String url = UrlConfig.getLocaleTag() + "/message/" + item + "?imageMogr2/format/webp";
        if (item.startsWith("http")) {
            url = item;
        }
        ImageView ivImg = helper.getView(R.id.iv_img);
        AvatarLoader.loadAvatarWithBorder(getContext(), url, null, ivImg, WidgetUtils.dip2px(getContext(), 2.0F), R.drawable.default_avatar, R.drawable.default_avatar, false, false);

    }
}
