package com.renvovan.rainbowchat.logic.chat_group;

import android.view.View;

class HideMoreListener implements View.OnClickListener{
    final GroupChattingActivity activity;
    HideMoreListener(GroupChattingActivity activity)
    {
        this.activity = activity;
    }

    @com.renvovan.rainbowchat.ClickFilter
    @Override
    public void onClick(View v)
    {
        // Scrolls the chat list to its last item, then hides the more-functions panel.
        activity.chatAdapter.showLastItem();
        activity.moreUIWrapper.hide();
    }

}
