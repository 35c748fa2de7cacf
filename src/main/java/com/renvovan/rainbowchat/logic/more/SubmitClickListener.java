/*
 * Click listener for the feedback submit button; each click calls submitFeedBack on the
 * FeedBackActivity passed to its constructor.
 */
package com.renvovan.rainbowchat.logic.more;

import android.view.View;

/**
 * 反馈界面“提交”按钮的点击监听（连续点击的过滤由AOP切面织入onClick）。
 */
/*package*/ class SubmitClickListener implements View.OnClickListener{
    final FeedBackActivity activity;

    SubmitClickListener(FeedBackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.submitFeedBack();
    }
}
