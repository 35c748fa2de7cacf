/*
 * Binds the category strip of the emoji panel. The first position always shows the built-in emoji
 * icon and the last always shows the collection icon. Positions between them render SVG markup
 * from the bean through Sharp, using selectKey when selected and key otherwise. selectedPosition
 * decides both the icon variant and the highlighted background, and setSelectedPosition rebinds
 * every row.
 */
package com.renvovan.rainbowchat.adapter;

import android.text.TextUtils;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.pixplicity.sharp.Sharp;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.bean.EmojiClsBean;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * 表情分类列表 Adapter.
 *
 * 负责在表情面板中展示不同类别的表情图标，
 * 并高亮当前选中的分类。
 *
 */
public class EmojiClsAdapter extends BaseQuickAdapter<EmojiClsBean, BaseViewHolder> {
    private int selectedPosition = 0;
    public EmojiClsAdapter() {
        super(R.layout.listitem_emoji_cls);
    }

    /**
     * Blocking GET that returns the response body as a string, or null on any exception. It builds
     * a new OkHttpClient on every call, and because execute blocks, the call belongs off the main
     * thread.
     */
    public static String fetchUrlContent(String url) {
        OkHttpClient client = new OkHttpClient();
        okhttp3.Request request = new Request.Builder()
                .url(url)
                .get()
                .build();
        try {
            okhttp3.Response response = client.newCall(request).execute();
            String content = response.body().string();
            return content;
        } catch (Exception e) {
            return null;
        }

    }

    @Override
    protected void convert(BaseViewHolder helper, EmojiClsBean item) {
        ImageView ivEmoji = helper.getView(R.id.iv_emoji);
        // With a single item, position 0 takes the first branch, so the collection icon is not
        // shown.
        int index = getItemPosition(item);
        if (index == 0) {
            helper.setImageResource(R.id.iv_emoji, index == selectedPosition ? R.drawable.ico_face_emoji_select : R.drawable.ico_face_emoji_unselect);
        } else if (index == getItemCount() - 1) {
            helper.setImageResource(R.id.iv_emoji, index == selectedPosition ? R.drawable.ico_face_emoji_coll_select : R.drawable.ico_face_emoji_coll);
        } else {
            if (index == selectedPosition) {
                // An empty selectKey or key renders nothing, so the view keeps whatever image it
                // last held.
                if (!TextUtils.isEmpty(item.selectKey)) {
                    Sharp.loadString(item.selectKey).into(ivEmoji);
                }
            } else {
                if (!TextUtils.isEmpty(item.key)) {
                    Sharp.loadString(item.key).into(ivEmoji);
                }
            }
        }
        // The highlight applies to all three kinds of position; resource 0 removes it.
        if (selectedPosition == index) {
            ivEmoji.setBackgroundResource(R.drawable.bg_emoji_select);
        } else {
            ivEmoji.setBackgroundResource(0);
        }
    }

    /**
     * notifyDataSetChanged rebinds every row, since both the old and the new selected row change
     * icon and background.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }
}
