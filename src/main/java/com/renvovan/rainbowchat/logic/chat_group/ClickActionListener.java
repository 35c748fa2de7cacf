/*
 * Passes clicks on the view it is attached to through to the group chat activity's send handler.
 */
package com.renvovan.rainbowchat.logic.chat_group;

import android.view.View;

class ClickActionListener implements View.OnClickListener{
    final GroupChattingActivity activity;
    ClickActionListener(GroupChattingActivity activity)
    {
        this.activity = activity;
    }

    // 防重复点击：间隔不足时忽略本次点击
    @com.renvovan.rainbowchat.ClickFilter
    @Override
    public void onClick(View v)
    {
        // All send handling happens in the activity; this listener only forwards the clicked view.
        activity.onSendClick(v);
    }

}
