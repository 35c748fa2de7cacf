/*
 * A runnable that scrolls the chat list to its last item, and does nothing while the adapter or
 * the list view is null.
 */
package com.renvovan.rainbowchat.logic.chat_group;

class ShowLastItemTask implements Runnable{
    final GroupChattingActivity activity;
    ShowLastItemTask(GroupChattingActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        if(activity.chatAdapter != null && activity.listView != null){
            // 滚动到最后一条
            activity.chatAdapter.showLastItem();
        }
    }
}
