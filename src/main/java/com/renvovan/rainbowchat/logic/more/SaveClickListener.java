/*
 * Click listener for the feedback save button; each click calls saveDraft on the FeedBackActivity
 * it was given.
 */
package com.renvovan.rainbowchat.logic.more;

import android.view.View;

/**
 * 反馈界面“保存”按钮的点击监听（连续点击的过滤由AOP切面织入onClick）。
 */
/*package*/ class SaveClickListener implements View.OnClickListener{
    final FeedBackActivity activity;

    SaveClickListener(FeedBackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.saveDraft();
    }
}
