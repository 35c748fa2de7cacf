/*
 * Binds top-level comment rows: name, avatar, like count and state, and the content followed by a
 * grey relative time. Replies in childList go into a nested CommentSecondListAdapter created on
 * each bind. With more than one reply, only the first is shown, and tv_reply_extend gets a
 * ReplyToggleListener that switches between that reply and the full list, using the view tag 0 or
 * 1 as the state.
 */
package com.renvovan.rainbowchat.adapter;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.bean.CommentListBean;

import app.alarm.AvatarLoader;
import app.util.PreferenceStore;
import app.util.TimeFormatUtils;

import java.util.Date;
import java.util.List;

/**
 * 评论列表 Adapter.
 *
 * <p>负责展示评论数据及点赞状态，
 * 并支持二级回复的展开与收起。
 *
 */
public class CommentListAdapter extends BaseQuickAdapter<CommentListBean, BaseViewHolder> {

    public CommentListAdapter() {
        super(R.layout.listitem_comment_list);
    }

    @Override
    protected void convert(BaseViewHolder helper, CommentListBean item) {
        List<CommentListBean> childList = item.childList;
        RecyclerView rvSecondData = helper.getView(R.id.rv_second_data);
        // A null or empty childList hides the nested list, and no adapter is created for that row.
        if (childList != null && childList.size() > 0) {
            rvSecondData.setVisibility(View.VISIBLE);
            //二级评论列表
            CommentSecondListAdapter adapter = new CommentSecondListAdapter();
            // Example: three replies show only the first, and the label reads 展开2条回复.
            if (childList.size() > 1) {
                helper.setVisible(R.id.tv_reply_extend, true);
                helper.setText(R.id.tv_reply_extend, "展开" + (childList.size() - 1) + "条回复");
                // The loop body runs once: it empties the fresh adapter and adds childList[0].
                for (int j = 0; j < 1; j++) {
                    adapter.getData().clear();
                    adapter.addData(childList.get(j));
                }
                TextView tvReplyExtend = helper.getView(R.id.tv_reply_extend);
                // Tag 0 means collapsed; ReplyToggleListener reads it on click and flips it to 1
                // when it expands.
                tvReplyExtend.setTag(0);
                tvReplyExtend.setOnClickListener(new ReplyToggleListener(this, tvReplyExtend, adapter, childList, helper));
            } else {
                // With exactly one reply there is nothing to expand, so the label is hidden and
                // the list is shown as is.
                helper.setGone(R.id.tv_reply_extend, true);
                adapter.setList(childList);
            }
            rvSecondData.setAdapter(adapter);
        } else {
            rvSecondData.setVisibility(View.GONE);
        }

        TextView tvGood = helper.getView(R.id.tv_good);
        // Like state is kept in preferences under img_comment_list_ plus commonId; any non-empty
        // stored value shows the liked icon, and anything else shows the unliked one.
        String imgSf = PreferenceStore.getStringPref(getContext(), "img_comment_list_" + item.commonId, "");
        if (!TextUtils.isEmpty(imgSf)) {
            Drawable drawable = getContext().getResources().getDrawable(R.drawable.ico_has_good);
            tvGood.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable, null, null);
        } else {
            Drawable drawable = getContext().getResources().getDrawable(R.drawable.ico_un_good);
            tvGood.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable, null, null);
        }
        ImageView rivAvatar = helper.getView(R.id.riv_avatar);
        helper.setText(R.id.tv_nick_name, item.nickname);
        String goodNum = item.goodNum;
        // An empty or "0" count leaves the label blank rather than showing 0.
        if (TextUtils.isEmpty(goodNum) || "0".equals(goodNum)) {
            helper.setText(R.id.tv_good, "");
        } else {
            helper.setText(R.id.tv_good, goodNum);
        }
        // This fallback is used when parseDate cannot parse createTime and returns null.
        String date = "刚刚";
        Date result = TimeFormatUtils.parseDate(item.createTime);
        if (result != null) {
            date = TimeFormatUtils.getRelativeTime(result);
        }
        String desc = date;
        // Concatenating the Spanned from fromHtml turns it into plain text, so its font tags add
        // no styling; the grey comes from the ForegroundColorSpan below. Example: content hi and
        // time 3分钟前 give "hi  3分钟前", and the span covers indices 2 to 8, which is the two spaces
        // and the time. content must be non-null because its length is read.
        String srt = item.content + "  " + Html.fromHtml("<font color=\"#999999\"><small>" + desc + "</small></font>");
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(srt);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), item.content.length(), srt.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        helper.setText(R.id.tv_content, spannableStringBuilder);

        // The avatar is looked up by userId with the file name userId + _pic.jpg, and the nickname
        // is passed as well.
        AvatarLoader.loadAvatarIfNamed(getContext(), item.userId, item.userId + "_pic.jpg", rivAvatar, 30, R.drawable.default_avatar_yuan, true, false, item.nickname);
    }

}
