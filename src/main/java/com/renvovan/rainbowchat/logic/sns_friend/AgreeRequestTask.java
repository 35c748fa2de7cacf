/*
 * Sends the acceptance of the open friend request in the background, then applies the result on
 * the main thread through the listener's FriendReqProcessActivity.
 */
package com.renvovan.rainbowchat.logic.sns_friend;

import app.AppContext;

import com.selsatec.android.BackgroundTask;
import com.selsatec.android.widget.WidgetUtils;
import com.renvovan.rainbowchat.R;

import app.chat3.OutgoingMessageHelper;

class AgreeRequestTask extends BackgroundTask<Object, Integer, Integer>{
    final AgreeClickListener listener;
    AgreeRequestTask(final AgreeClickListener listener){
        this.listener = listener;
    }
    @Override
    protected Integer doInBackground(Object... params)
    {
        // The activity builds the command body from the current user and the requester. A helper
        // result of 0 means the acceptance was sent.
        return OutgoingMessageHelper.sendFriendRequestAccept(listener.activity, listener.activity.buildProcessRequest());
    }

    @Override
    protected void onPostExecute(Integer resultCode)
    {
        if (resultCode == 0){
            /*
            * 同意成功：加入本地好友列表，
            * 返回结果并移除对应的请求提醒
            **/
            AppContext.getChatAppManager().getFriendsListProvider().persistEntry(listener.activity.requestEntity);
            AppContext.getChatAppManager().getFriendsListProvider().addEntry(listener.activity.requestEntity);
            listener.activity.setResultWithUid();
            listener.activity.removeFromRequestList();
            listener.activity.finish();
        }else {
            WidgetUtils.showToast(listener.activity, listener.activity.$$(R.string.sns_friend_request_process_form_send_request_failure_tip), WidgetUtils.ToastType.WARN);
        }

    }

}
