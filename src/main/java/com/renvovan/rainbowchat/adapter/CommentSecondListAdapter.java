/*
 * Binds one reply row in the nested list under a comment. It uses the same name, avatar and
 * content-plus-grey-time formatting as CommentListAdapter, but has no reply list and no visible
 * like count.
 */
package com.renvovan.rainbowchat.adapter;

import android.graphics.Color;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.bean.CommentListBean;

import app.alarm.AvatarLoader;
import app.util.TimeFormatUtils;

import java.util.Date;

/**
 * 评论二级列表 Adapter.
 *
 * <p>负责展示二级评论数据。
 *
 */
public class CommentSecondListAdapter extends BaseQuickAdapter<CommentListBean, BaseViewHolder> {

    public CommentSecondListAdapter() {
        super(R.layout.listitem_comment_child_list);
    }

    @Override
    protected void convert(BaseViewHolder helper, CommentListBean item) {
        // The like label is hidden first, so the count set on it below is not visible.
        helper.setGone(R.id.tv_good, true);
        ImageView rivAvatar = helper.getView(R.id.riv_avatar);
        helper.setText(R.id.tv_nick_name, item.nickname);
        helper.setText(R.id.tv_good, item.goodNum);
        // Shown as is when createTime cannot be parsed.
        String date = "刚刚";
        Date result = TimeFormatUtils.parseDate(item.createTime);
        if (result != null) {
            date = TimeFormatUtils.getRelativeTime(result);
        }
        String desc = date;
        // As in CommentListAdapter, the fromHtml result becomes plain text here, and the span from
        // the end of content to the end of the string makes the two spaces and the time grey;
        // content must be non-null.
        String srt = item.content + "  " + Html.fromHtml("<font color=\"#999999\"><small>" + desc + "</small></font>");
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(srt);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), item.content.length(), srt.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        helper.setText(R.id.tv_content, spannableStringBuilder);
        AvatarLoader.loadAvatarIfNamed(getContext(), item.userId, item.userId + "_pic.jpg", rivAvatar, 30, R.drawable.default_avatar_yuan, true, false, item.nickname);

    }

}
