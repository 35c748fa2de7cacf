/*
 * Handles the reject button by starting RefuseRequestTask, which sends the rejection in the
 * background.
 */
package com.renvovan.rainbowchat.logic.sns_friend;

import app.AppContext;

import android.view.View;

import com.selsatec.android.widget.WidgetUtils;
import com.renvovan.rainbowchat.R;

import java.text.MessageFormat;

class RefuseClickListener implements View.OnClickListener {

    final FriendReqProcessActivity activity;

    RefuseClickListener(FriendReqProcessActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        refuseFriendRequest();
    }

    private void refuseFriendRequest(){

        // If the requester is already a friend, only a tip toast is shown. The rejection is still
        // sent below, because this branch does not return.
        if(AppContext.getChatAppManager().getFriendsListProvider().containsUid(activity.requestEntity.getUser_uid())) {
            WidgetUtils.showToastLong(activity, MessageFormat.format(activity.$$(R.string.sns_friend_request_process_form_tip), activity.requestEntity.getNickname())
                    , WidgetUtils.ToastType.INFO);
        }
        new RefuseRequestTask(RefuseClickListener.this).execute();

    }
}
