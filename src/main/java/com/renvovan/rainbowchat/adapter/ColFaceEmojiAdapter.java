/*
 * Binds collected-emoji rows by turning each item's key into an image address and loading it with
 * AvatarLoader. While multiSelect is true, position 0 shows the add icon instead of an image; when
 * it is false, every position, including 0, shows its emoji.
 */
package com.renvovan.rainbowchat.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.selsatec.android.widget.WidgetUtils;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.UrlConfig;
import com.renvovan.rainbowchat.bean.FaceEmojiBean;

import app.alarm.AvatarLoader;

/**
 * 收藏表情列表 Adapter.
 *
 * 负责展示用户收藏的自定义表情图片，
 * 多选模式下第一项显示为添加按钮。
 *
 */
public class ColFaceEmojiAdapter extends BaseQuickAdapter<FaceEmojiBean, BaseViewHolder> {
    /**
     * Starts true, so the first row is the add button until setMultiSelect(false) is called;
     * setMultiSelect does not refresh rows by itself.
     */
    private boolean multiSelect = true;
    public ColFaceEmojiAdapter() {
        super(R.layout.listitem_col_face_emoji);
    }

    @Override
    protected void convert(BaseViewHolder helper, FaceEmojiBean item) {
        ImageView ivCol = helper.getView(R.id.iv_col_face);
        // The position comes from looking the item up in the data list, not from the holder.
        int index = getItemPosition(item);
        if (multiSelect) {
            if (index == 0) {
                helper.setImageResource(R.id.iv_col_face, R.drawable.ico_face_emoji_add);
            } else {
                // A key such as abc becomes getLocaleTag() +
                // "/message/abc?imageMogr2/format/webp", while a key starting with http is used
                // unchanged. The key must not be null, because startsWith is called on it.
                String url = UrlConfig.getLocaleTag() + "/message/" + item.getKey() + "?imageMogr2/format/webp";
                if (item.getKey().startsWith("http")) {
                    url = item.getKey();
                }
                AvatarLoader.loadAvatarWithBorder(getContext(), url, null, ivCol, WidgetUtils.dip2px(getContext(), 2.0F), R.drawable.default_avatar, R.drawable.default_avatar, false, false);
            }
        } else {
            String url = UrlConfig.getLocaleTag() + "/message/" + item.getKey() + "?imageMogr2/format/webp";
            if (item.getKey().startsWith("http")) {
                url = item.getKey();
            }
            AvatarLoader.loadAvatarWithBorder(getContext(), url, null, ivCol, WidgetUtils.dip2px(getContext(), 2.0F), R.drawable.default_avatar, R.drawable.default_avatar, false, false);
        }
    }

    public boolean getMultiSelect() {
        return multiSelect;
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }
}
