/*
 * Handles clicks on a comment's expand/collapse label. onClick wraps the click in an AspectJ join
 * point and passes it to aroundClick, which drops any click that arrives sooner than
 * ClickThrottleAspect's interval after the last accepted one; accepted clicks reach toggleReplies.
 * The label's tag is the state: 0 means only the first reply is shown and 1 means all are. Each
 * toggle swaps the nested adapter's data and the label text. The last-click time lives in
 * ClickThrottleAspect, so every click throttled through it shares that time.
 */
package com.renvovan.rainbowchat.adapter;

import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.renvovan.rainbowchat.ClickThrottleAspect;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.bean.CommentListBean;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;

import org.aspectj.runtime.reflect.Factory;

/**
 * 二级回复“展开/收起”的点击监听器，点击经防重复点击切面处理.
 */
class ReplyToggleListener implements View.OnClickListener {

    /**
     * Built once in the static initializer and shared by every instance; onClick needs it to
     * create its join point.
     */
    private static JoinPoint.StaticPart onClickPart = null;

    final TextView val$tvReplyExtend;
    final CommentSecondListAdapter val$adapter;
    final List val$childList;
    final BaseViewHolder val$helper;

    static {
        initJoinPointParts();
    }

    /**
     * The CommentListAdapter argument is not stored; only the label, the nested adapter, the reply
     * list and the holder are kept.
     */
    ReplyToggleListener(CommentListAdapter commentListAdapter, TextView textView, CommentSecondListAdapter adapter, List list, BaseViewHolder baseViewHolder) {
        this.val$tvReplyExtend = textView;
        this.val$adapter = adapter;
        this.val$childList = list;
        this.val$helper = baseViewHolder;
    }

    private static void initJoinPointParts() {
        Factory factory = new Factory("CommentListAdapter.java", ReplyToggleListener.class);
        onClickPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.renvovan.rainbowchat.adapter.CommentListAdapter$1",
                        "android.view.View", "v", "", "void"), 54);
    }

    private static final void toggleReplies(ReplyToggleListener listener, View view, JoinPoint joinPoint) {
        // A null tag makes the click do nothing; CommentListAdapter sets the tag to 0 before
        // attaching this listener.
        Object tag = listener.val$tvReplyExtend.getTag();
        if (tag != null) {
            if (((Integer) tag).intValue() == 0) {
                // 展开全部回复
                listener.val$tvReplyExtend.setTag(Integer.valueOf(1));
                // Expanding shows the whole childList and changes the label to 收起.
                listener.val$adapter.setList(listener.val$childList);
                listener.val$helper.setText(R.id.tv_reply_extend, "收起");
            } else {
                // 收起，只保留第一条回复
                for (int i = 0; i < 1; i++) {
                    listener.val$adapter.getData().clear();
                    listener.val$adapter.addData((CommentListBean) listener.val$childList.get(i));
                }
                listener.val$helper.setText(R.id.tv_reply_extend, "展开" + (listener.val$childList.size() - 1) + "条回复");
                listener.val$tvReplyExtend.setTag(Integer.valueOf(0));
            }
        }
    }

    private static final void aroundClick(ReplyToggleListener listener, View view, JoinPoint joinPoint,
            ClickThrottleAspect aspect, ProceedingJoinPoint proceedingJoinPoint) {
        long currentTimeMillis = System.currentTimeMillis();
        // 距上次点击不足最小间隔时忽略本次点击
        if (currentTimeMillis - ClickThrottleAspect.getLastClickTime() >= ClickThrottleAspect.getClickInterval()) {
            // The time is recorded before the toggle runs, so a toggle that throws still starts a
            // new interval. The Throwable is swallowed, and the label and list stay as they were
            // at the point of failure.
            ClickThrottleAspect.setLastClickTime(currentTimeMillis);
            try {
                toggleReplies(listener, view, proceedingJoinPoint);
            } catch (Throwable e) {}
        }
    }

    @Override
    public void onClick(View v) {
        // A new join point is made for each click from the shared static part, and the same object
        // is passed both as the JoinPoint and as the ProceedingJoinPoint.
        JoinPoint joinPoint = Factory.makeJP(onClickPart, this, this, v);
        aroundClick(this, v, joinPoint, ClickThrottleAspect.aspectOf(), (ProceedingJoinPoint) joinPoint);
    }
}
