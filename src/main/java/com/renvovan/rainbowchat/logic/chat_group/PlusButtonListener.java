/*
 * Handles the plus button by hiding the soft keyboard and the voice input. It toggles the
 * more-functions panel, hides the face board and scrolls to the latest message.
 */
package com.renvovan.rainbowchat.logic.chat_group;

import android.view.View;

import com.selsatec.android.InputUtils;

import app.util.AppLog;

class PlusButtonListener implements View.OnClickListener{
    final GroupChattingActivity activity;
    PlusButtonListener(GroupChattingActivity activity)
    {
        this.activity = activity;
    }

    @com.renvovan.rainbowchat.ClickFilter
    @Override
    public void onClick(View v)
    {
        AppLog.logVerbose("btnOpenPlusFunctions", "点击+号了");

        // 隐藏键盘
        InputUtils.hideSoftInput(activity, activity.txtMsg);

        activity.hideVoice();

        // 打开/关闭更多功能UI
        activity.moreUIWrapper.auto();
        // The face board is hidden so that it does not stay open next to the more panel.
        activity.faceBoardView.hideLayout();

        // 滚动到最后一条
        activity.chatAdapter.showLastItem();
    }

}
