/*
 * Sends the rejection of the open friend request in the background, then reports the outcome on
 * the main thread through the listener's FriendReqProcessActivity.
 */
package com.renvovan.rainbowchat.logic.sns_friend;

import com.selsatec.android.BackgroundTask;
import com.selsatec.android.widget.WidgetUtils;
import com.renvovan.rainbowchat.R;

import java.text.MessageFormat;

import app.chat3.OutgoingMessageHelper;

class RefuseRequestTask extends BackgroundTask<Object, Integer, Integer> {
    final RefuseClickListener listener;
    RefuseRequestTask(final RefuseClickListener listener){
        this.listener = listener;
    }
    @Override
    protected Integer doInBackground(Object... params)
    {
        // Uses the same command body as the accept path. A returned 0 means the rejection was
        // sent.
        return OutgoingMessageHelper.sendFriendRequestReject(listener.activity, listener.activity.buildProcessRequest());
    }

    @Override
    protected void onPostExecute(Integer resultCode)
    {
        // Both toasts format the nickname and uid into their text. On success the request alarm is
        // removed and the uid is set as the result before finishing. On failure the screen stays
        // open and the friends list is not touched.
        if (resultCode == 0){
            WidgetUtils.showToast(listener.activity, MessageFormat.format(listener.activity.$$(R.string.sns_friend_request_process_form_refuse_friend_request), listener.activity.requestEntity.getNickname(),
                    listener.activity.requestEntity.getUser_uid()), WidgetUtils.ToastType.OK);
            listener.activity.removeFromRequestList();
            listener.activity.setResultWithUid();
            listener.activity.finish();
        }else {
            WidgetUtils.showToast(listener.activity, MessageFormat.format(listener.activity.$$(R.string.sns_friend_request_process_form_refuse_friend_request_failure), listener.activity.requestEntity.getNickname(),
                            listener.activity.requestEntity.getUser_uid())
                    , WidgetUtils.ToastType.WARN);
        }

    }

}
