package com.renvovan.rainbowchat.logic.chat_friend.vv;

import android.os.AsyncTask;

import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;

import app.util.AppLog;

import voice.CacheManager;

import app.chat3.OutgoingMessageHelper;

class AcceptCallTask extends AsyncTask<Object, Integer, Integer>
{
    final VideoCallComeActivity comeActivity;

    AcceptCallTask(VideoCallComeActivity comeActivity)
    {
        this.comeActivity = comeActivity;
    }

    @Override
    protected Integer doInBackground(Object... paramss)
    {
        RosterElementEntity friendInfo = this.comeActivity.getChatAppManager().getFriendsListProvider().getByUid(this.comeActivity.friendUid);
        int code = OutgoingMessageHelper.sendVideoCallAccept(this.comeActivity.self(), this.comeActivity.friendUid, this.comeActivity.getChatAppManager().getCurrentRosterElement().getUser_uid());
        CacheManager.enterCallAsReceiver(this.comeActivity.self(), 2, Long.parseLong(this.comeActivity.friendUid), friendInfo != null ? friendInfo.getNickname() : null);
        return code;
    }

    @Override
    protected void onPreExecute()
    {
        try
        {
            if(this.comeActivity.ringtonePlayer!=null)
                this.comeActivity.ringtonePlayer.stop();
        }
        catch (Exception e)
        {
            AppLog.logError(VideoCallComeActivity.TAG, e.getMessage());
        }
    }

    @Override
    protected void onPostExecute(Integer code)
    {
        if(code == 0)
            this.comeActivity.setHint(this.comeActivity.$$(R.string.video_call_come_received), false);
        else
            this.comeActivity.setHint(this.comeActivity.$$(R.string.video_call_come_receive_failure), false);

        this.comeActivity.finishCall();
    }
}
