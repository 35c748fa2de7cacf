package com.renvovan.rainbowchat.logic.chat_friend.vv;

import app.AppContext;

import android.app.Activity;
import android.app.Dialog;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selsatec.android.DelayTimer;
import com.selsatec.android.BackgroundTask;
import com.selsatec.android.widget.WidgetUtils;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;

import app.util.AppLog;
import app.util.SoundPlayer;

import java.text.MessageFormat;
import java.util.Observable;
import java.util.Observer;

import app.alarm.AvatarLoader;

import voice.CacheManager;

import app.chat3.VoiceCallService;

public class RealTimeCallOutDialog extends Dialog
{
    private static final String TAG = RealTimeCallOutDialog.class.getSimpleName();

    private Activity activity = null;
    private String friendId = null;
    private TextView nickNameView = null;
    private View endBtn = null;
    private ImageView avatarView = null;
    private MediaPlayer ringtonePlayer = null;
    private VideoCallOutActivity.CallEventListener callEventListener = null;

    private Observer responseObserver=(o,arg) -> onResponse(o,arg);

    private void onResponse(Observable observer, Object arg)
    {
        int code = (int) arg;
        if(code == 0)
        {
            showMessage(activity.getString(R.string.real_time_chat_request_be_refused));
            onCancelled();
            dismissSilently();
        }
        else if(code == 1)
        {
            showMessage(activity.getString(R.string.real_time_chat_request_be_agree));
            AppLog.logVerbose("BBBBBBBB", "好友同意了你的实时语音聊天请求！");
            onAccepted();
            dismissSilently();
        }
        else
        {
            WidgetUtils.showToast(activity, MessageFormat.format("Obtained the feedback,but responseCode={0},unkown parameter!", code));
            dismiss();
        }
    }

    protected void onCancelled()
    {
        // nothing to do
    }

    protected void onAccepted()
    {
        // nothing to do
    }

    private DelayTimer timeoutTimer = new DelayTimer(30000)
    {
        @Override
        protected void fireRun()
        {
            WidgetUtils.showToast(activity, activity.getString(R.string.real_time_chat_request_timeout), WidgetUtils.ToastType.WARN);
            RealTimeCallOutDialog.this.dismiss();
        }
    };

    public RealTimeCallOutDialog(Activity activity, String friendId)
    {
        super(activity, R.style.MyDialog);
        this.activity = activity;
        this.friendId = friendId;
    }

    private void setupView()
    {
        initViews();
        bindListeners();
    }

    private void cancelRequest()
    {
        new BackgroundTask<Object, Integer, Integer>()
        {
            @Override
            protected Integer doInBackground(Object... paramss)
            {
                RosterElementEntity friendInfo = AppContext.getInstance().getFriendsListProvider().getByUid(friendId);
                if(friendInfo == null)
                    return -1;
                return VoiceCallService.sendCancelRequest(activity, friendInfo.getUser_uid(), AppContext.getInstance().getLocalUserInfo().getUser_uid());
            }

            @Override
            protected void onPostExecute(Integer code)
            {
                if(code == 0)
                    showMessage(activity.getString(R.string.real_time_chat_request_canceled));
                else
                {
                    AppLog.logError(VideoCallOutActivity.class.getSimpleName(), "Canceled request is failed to send.");
                    WidgetUtils.showToast(activity, activity.getString(R.string.real_time_chat_request_canceled_request_send_faild), WidgetUtils.ToastType.WARN);
                }
            }
        }.execute();

    }

    private void sendRequest()
    {
        new BackgroundTask<Object, Integer, Integer>()
        {
            @Override
            protected Integer doInBackground(Object... paramss)
            {
                RosterElementEntity friendInfo = AppContext.getInstance().getFriendsListProvider().getByUid(friendId);
                if(friendInfo == null)
                    return -1;
                return VoiceCallService.sendCallRequest(activity, friendInfo.getUser_uid(), AppContext.getInstance().getLocalUserInfo().getUser_uid(), false, -1);
            }

            @Override
            protected void onPostExecute(Integer code)
            {
                if(code == 0)
                    AppLog.logVerbose(TAG, "Request has been sent out,please wait...");
                else
                {
                    showMessage(activity.getString(R.string.real_time_chat_request_send_faild));
                    RealTimeCallOutDialog.this.dismiss();
                }
            }
        }.execute();
    }

    public void cleanup(boolean isOnlyCloseView)
    {
        CacheManager.getInstance(activity).getEngine().unRegistryRequestEventListener(this.callEventListener);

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
            cancelRequest();
    }

    protected void pauseListening()
    {
        AppContext.getChatAppManager().getChatDataReceiver().setVoiceCallResponseObserver(null);
        if(this.callEventListener!=null)
            this.callEventListener.setIgnoreEvents(true);
    }

    protected void resumeListening()
    {
        AppContext.getChatAppManager().getChatDataReceiver().setVoiceCallResponseObserver(responseObserver);
        if(this.callEventListener!=null)
            this.callEventListener.setIgnoreEvents(false);
    }

    @Override
    public void dismiss()
    {
        pauseListening();
        cleanup(false);
        super.dismiss();
    }

    public void dismissSilently()
    {
        pauseListening();
        cleanup(true);
        super.dismiss();
    }

    protected void bindListeners()
    {
        endBtn.setOnClickListener(new DismissClickListener(this));
    }

    private void initViews()
    {
        setContentView(R.layout.chatting_real_time_voice_request_out_dialog);

        setCanceledOnTouchOutside(false);

        this.nickNameView = (TextView)this.findViewById(R.id.chatting_real_time_voice_request_out_dialog_nickNameView);
        this.endBtn = (ViewGroup)this.findViewById(R.id.chatting_real_time_voice_request_out_dialog_end_btn);
        avatarView = (ImageView)this.findViewById(R.id.chatting_real_time_voice_request_out_dialog_target_avatarView);

        RosterElementEntity rei = AppContext.getInstance().getFriendsListProvider().getByUid(friendId);
        if(rei != null)
        {
            AvatarLoader.loadAvatarIfNamed(activity, rei.getUser_uid(), rei.getUser_uid() + "_pic.jpg", avatarView, 30, R.drawable.default_avatar_yuan, true, false, rei.getNickname());
            this.nickNameView.setText(rei.getNickname());
        }

        this.callEventListener = new VideoCallOutActivity.CallEventListener(activity);
        CacheManager.getInstance(activity).getEngine().registryRequestEventListener(callEventListener);

        ringtonePlayer = SoundPlayer.playCallingRingtone(activity, friendId);

        sendRequest();
    }

    /**
     * 播放提示音并以Toast显示提示信息.
     *
     * @param message 要显示的提示信息
     */
    public void showMessage(String message)
    {
        SoundPlayer.playEndSound(activity);
        WidgetUtils.showToast(this.activity, message, WidgetUtils.ToastType.INFO);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setupView();
        resumeListening();
    }
}
