/*
 * Opens the requester's profile from the friend-request screen, passing the requester's uid to
 * FriendInfoTask on each tap.
 */
package com.renvovan.rainbowchat.logic.sns_friend;

import android.view.View;

import app.remote.FriendInfoTask;

class ProfileClickListener implements View.OnClickListener{
    final FriendReqProcessActivity activity;

    ProfileClickListener(FriendReqProcessActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        openFriendProfile();
    }

    private void openFriendProfile(){
                    FriendInfoTask.openFriendProfile(activity.self(), activity.requestEntity.getUser_uid(), null);
    }
}
