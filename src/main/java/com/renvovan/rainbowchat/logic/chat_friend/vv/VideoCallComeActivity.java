package com.renvovan.rainbowchat.logic.chat_friend.vv;

import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selsatec.android.DelayTimer;
import com.selsatec.android.widget.DataLoadableActivity;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;

import permission.PermissionHelper;

import app.util.IntentFactory;
import app.util.AppLog;
import app.util.SoundPlayer;

import java.text.MessageFormat;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import ui.ActivityUtil;

import app.chat3.OutgoingMessageHelper;

import app.alarm.AvatarLoader;

public class VideoCallComeActivity extends DataLoadableActivity
{
    static final String TAG = VideoCallComeActivity.class.getSimpleName();

    private TextView friendNickNameView = null;
    private TextView hintView = null;
    private View acceptBtn = null;
    private View rejectBtn = null;
    private ImageView avatarView = null;

    MediaPlayer ringtonePlayer = null;

    String friendUid = null;



    private DelayTimer timeoutTimer = new DelayTimer(30000)
    {
        @Override
        protected void fireRun()
        {
            WidgetUtils.showToast(self(), $$(R.string.video_call_come_ask_time_out), WidgetUtils.ToastType.WARN);
            finishCall();
        }
    };

    private void sendRefuse()
    {
        new AsyncTask<Object, Integer, Integer>()
        {
            @Override
            protected Integer doInBackground(Object... paramss)
            {
                return OutgoingMessageHelper.sendVideoCallReject(self(), friendUid, getChatAppManager().getCurrentRosterElement().getUser_uid());
            }

            @Override
            protected void onPostExecute(Integer code)
            {
                if(code == 0)
                    setHint($$(R.string.video_call_come_refuse_invite), false);
                else
                    setHint($$(R.string.video_call_come_send_refuse_failure), false);
            }
        }.execute();
    }

    private void onAcceptClicked(View v)
    {
        new AcceptCallTask(this).execute();
    }

    private void onRejectClicked(View v)
    {
        finish();
    }

    private Observer cancelObserver =(o,arg) -> onCallCancelled(o,arg);

    private void onCallCancelled(Observable observer, Object arg)
    {
        setHint($$(R.string.video_call_come_cancle_ask), false);
        finishCall();
    }

    private Observer permissionCallBack = (o, arg) -> onPermissionGranted(o,arg);

    private static void onPermissionGranted(Observable observer, Object arg)
    {
        // nothing to do once granted
    }

    private Observer deniedObserver =(o,arg) -> onPermissionDenied(o,arg);

    private void onPermissionDenied(Observable observer, Object arg)
    {
        String deniedPermission = MessageFormat.format($$( R.string.rb_permission_fail_to_cancel),  (List<String>) arg);
        AppLog.logError(TAG, "[动态权限onDenied]" + deniedPermission);
        WidgetUtils.showToast(self(), deniedPermission, WidgetUtils.ToastType.WARN);
        rejectBtn.performClick();
    }

    private void requestPermissions()
    {
        PermissionHelper.requestPermissions(self(), permissionCallBack, deniedObserver);
    }

    public void setHint(String hint, boolean playEndSound)
    {
        if(playEndSound)
            SoundPlayer.playEndSound(self());
        this.hintView.setText(hint);
    }

    @Override
    public void finish()
    {
        cleanup(false);
        super.finish();
    }

    @Override
    protected void initDataFromIntent()
    {
        this.friendUid = IntentFactory.getVideoCallComeFriendUid(getIntent());
    }

    @Override
    protected void initListeners()
    {
        acceptBtn.setOnClickListener((v) -> onAcceptClicked(v));
        rejectBtn.setOnClickListener((v) -> onRejectClicked(v));
    }

    @Override
    protected void initViews(Bundle savedInstanceState)
    {
        setContentView(R.layout.video_call_come);

        ActivityUtil.immersiveStatusBar(this, this.findViewById(R.id.toolbar), 0.2f);

        setTitle($$(R.string.video_call_come_asking));

        this.friendNickNameView = (TextView)this.findViewById(R.id.video_call_come_friendNickNameView);
        this.hintView = (TextView)this.findViewById(R.id.video_call_come_hintView);
        this.acceptBtn = this.findViewById(R.id.video_call_come_acceptBtn);
        this.rejectBtn = this.findViewById(R.id.video_call_come_rejectBtn);
        avatarView = (ImageView)this.findViewById(R.id.voipcall_avatarView);

        RosterElementEntity rei = getChatAppManager().getFriendsListProvider().getByUid(friendUid);
        if(rei != null)
        {
            AvatarLoader.loadAvatarIfNamed(this, rei.getUser_uid(), rei.getUser_uid() + "_pic.jpg", avatarView, 25, R.drawable.default_avatar_yuan, true, false, rei.getNickname());
            this.friendNickNameView.setText(rei.getNickname());
        }

        setHint($$(R.string.video_call_come_invite_to), false);

        ringtonePlayer = SoundPlayer.playCallingRingtoneAlt(this, friendUid);

        setLoadDataOnCreate(false);

        requestPermissions();
    }

    @Override
    protected void refreshToView(Object data)
    {

    }

    @Override
    protected DataFromServer queryData(String... params)
    {
        return null;
    }

    public void cleanup(boolean isOnlyCloseView)
    {
        if(timeoutTimer!=null)
        {
            timeoutTimer.stop();
            timeoutTimer=null;
        }

        try
        {
            if(ringtonePlayer!=null)
            {
                ringtonePlayer.stop();
                ringtonePlayer.release();
                ringtonePlayer = null;
            }
        }
        catch (Exception e)
        {
            AppLog.logError(TAG, e.getMessage());
        }

        if(!isOnlyCloseView)
            sendRefuse();

    }

    @Override
    protected void onPause()
    {
        super.onPause();
        getChatAppManager().getChatDataReceiver().setVideoCallCancelObserver(null);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        getChatAppManager().getChatDataReceiver().setVideoCallCancelObserver(cancelObserver);
    }

    public void finishCall()
    {
        cleanup(true);
        super.finish();
    }

}
