/*
 * Handles a tap on the agree button of the friend-request screen. It checks the requester against
 * the local friends list and against the current user's friend limit, then starts
 * AgreeRequestTask, which sends the acceptance off the main thread and updates the screen.
 */
package com.renvovan.rainbowchat.logic.sns_friend;

import app.AppContext;

import android.view.View;

import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.android.widget.alert.dialog.AlertDialogBuilder;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;

import text.StringUtils;

import java.text.MessageFormat;

class AgreeClickListener implements View.OnClickListener{

    final FriendReqProcessActivity activity;

    AgreeClickListener(FriendReqProcessActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        agreeFriendRequest();
    }

    private void agreeFriendRequest(){
        // 取出本地用户信息
        RosterElementEntity re = AppContext.getChatAppManager().getCurrentRosterElement();
        //每个用户能设置的最大好友数量
        int maxFriendNum = StringUtils.parseIntOrDefault(re == null ? "1" : re.getMaxFriend(), 1);

        // Only a toast is shown here. This branch has no return, so control still reaches the task
        // start at the end of the method.
        if(AppContext.getChatAppManager().getFriendsListProvider().containsUid(activity.requestEntity.getUser_uid())){
            WidgetUtils.showToastLong(activity, MessageFormat.format(activity.$$(R.string.sns_friend_request_process_form_tip), activity.requestEntity.getNickname())
                    , WidgetUtils.ToastType.INFO);

        }
        //若已达到当前用户(登录者)可加的好友数，就不能再加入好友了
        else if(AppContext.getChatAppManager().getFriendsListProvider().getFriendCount() >= maxFriendNum)
        {
            new AlertDialogBuilder(activity)
                    .setTitle(MessageFormat.format(activity.$$(R.string.sns_friend_request_process_form_only_one_friend_tip)
                            , maxFriendNum))
                    .setMessage(MessageFormat.format(activity.$$(R.string.sns_friend_request_process_form_only_one_friend_message)
                            , maxFriendNum))
                    .setPositiveButton(R.string.general_ok, null)
                    .show();
            // Stops here so no acceptance is sent once the limit is reached.
            return;
        }
        new AgreeRequestTask(AgreeClickListener.this).execute();
    }
}
