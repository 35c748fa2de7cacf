package com.renvovan.rainbowchat.logic.chat_friend.vv;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selsatec.android.DelayTimer;
import com.selsatec.android.ObserverAdapter;
import com.selsatec.android.widget.DataLoadableActivity;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;

import app.util.IntentFactory;
import app.util.AppLog;
import app.util.SoundPlayer;

import java.text.MessageFormat;
import java.util.Observable;

import net.x52im.rainbowav.sdk.iface.IReceiveEventListener;

import ui.ActivityUtil;

import voice.CacheManager;

import app.chat3.OutgoingMessageHelper;

import app.alarm.AvatarLoader;

public class VideoCallOutActivity extends DataLoadableActivity
{
    private static final String TAG = VideoCallOutActivity.class.getSimpleName();

    private TextView friendNickNameView = null;
    private TextView hintView = null;
    private View endBtn = null;
    private ImageView avatarView = null;
    private MediaPlayer ringtonePlayer = null;
    private String friendUid = null;
    private CallEventListener callEventListener = null;


    private ObserverAdapter responseListener = new ObserverAdapter()
    {
        @Override
        public void updateInMain(Observable observable, Object data)
        {
            int code = (int) data;
            if(code == 0)
            {
                setHint($$(R.string.video_call_out_invite_refused), true);
                WidgetUtils.showToast(VideoCallOutActivity.this, $$(R.string.video_call_out_invite_refused), WidgetUtils.ToastType.INFO);
            }
            else if(code == 1)
            {
                AppLog.logVerbose(TAG, "好友同意了你的视频请求！");
                CacheManager.enterCallAsCaller(VideoCallOutActivity.this, 2, Long.parseLong(friendUid), getChatAppManager().getFriendsListProvider().getByUid(friendUid).getNickname());
            }
            else
            {
                WidgetUtils.showToast(self(), MessageFormat.format($$(R.string.video_call_out_respone_unkown), code));
            }

            VideoCallOutActivity.this.closeActivity();
        }
    };

    private DelayTimer timeoutTimer = new DelayTimer(30000)
    {
        @Override
        protected void fireRun()
        {
            WidgetUtils.showToast(VideoCallOutActivity.this, $$(R.string.video_call_out_invite_time_out), WidgetUtils.ToastType.WARN);

            VideoCallOutActivity.this.closeActivity();
        }
    };

    private void cancelInvite()
    {
        new AsyncTask<Object, Integer, Integer>()
        {
            @Override
            protected Integer doInBackground(Object... paramss)
            {
                RosterElementEntity friendInfo = getChatAppManager().getFriendsListProvider().getByUid(friendUid);
                return OutgoingMessageHelper.sendVideoCallCancel(self(), friendInfo.getUser_uid(), getChatAppManager().getCurrentRosterElement().getUser_uid());
            }

            @Override
            protected void onPostExecute(Integer code)
            {
                if(code == 0)
                    setHint($$(R.string.video_call_out_cancle_invite), false);
                else
                {
                    AppLog.logError(VideoCallOutActivity.class.getSimpleName(), $$(R.string.video_call_out_send_cancle_failure));
                    WidgetUtils.showToast(VideoCallOutActivity.this, $$(R.string.video_call_out_send_cancle_failure), WidgetUtils.ToastType.WARN);
                }
            }
        }.execute();
    }

    private void onEndClicked(View v)
    {
        finish();
    }

    private void sendInvite()
    {
        new AsyncTask<Object, Integer, Integer>()
        {
            @Override
            protected Integer doInBackground(Object... paramss)
            {
                RosterElementEntity friendInfo = getChatAppManager().getFriendsListProvider().getByUid(friendUid);
                return OutgoingMessageHelper.sendVideoCallRequest(self(), friendInfo.getUser_uid(), getChatAppManager().getCurrentRosterElement().getUser_uid());
            }

            @Override
            protected void onPostExecute(Integer code)
            {
                if(code == 0)
                    setHint($$(R.string.video_call_out_wait_respone), false);
                else
                {
                    setHint($$(R.string.video_call_out_send_invite_failure), false);
                    WidgetUtils.showToast(self(), $$(R.string.video_call_out_send_invite_failure), WidgetUtils.ToastType.WARN);
                    VideoCallOutActivity.this.closeActivity();
                }
            }
        }.execute();

    }

    @Override
    protected void initListeners()
    {
        endBtn.setOnClickListener((v) -> onEndClicked(v));
    }

    @Override
    protected void initViews(Bundle savedInstanceState)
    {
        setContentView(R.layout.video_call_out);

        setTitle($$(R.string.video_call_out_inviting));

        ActivityUtil.immersiveStatusBar(this, this.findViewById(R.id.toolbar), 0.2f);

        this.friendNickNameView = (TextView)this.findViewById(R.id.video_call_out_friendNickNameView);
        this.hintView = (TextView)this.findViewById(R.id.video_call_out_hintView);
        this.endBtn = this.findViewById(R.id.video_call_out_endBtn);
        avatarView = (ImageView)this.findViewById(R.id.voipcall_avatarView);

        RosterElementEntity rei = getChatAppManager().getFriendsListProvider().getByUid(friendUid);
        if(rei != null)
        {
            AvatarLoader.loadAvatarIfNamed(this, rei.getUser_uid(), rei.getUser_uid() + "_pic.jpg", avatarView, 25, R.drawable.default_avatar_yuan, true, false, rei.getNickname());
            this.friendNickNameView.setText(rei.getNickname());
        }

        this.callEventListener = new CallEventListener(VideoCallOutActivity.this);
        CacheManager.getInstance(VideoCallOutActivity.this).getEngine().registryRequestEventListener(callEventListener);

        ringtonePlayer = SoundPlayer.playCallingRingtoneAlt(this, friendUid);

         sendInvite();

        setLoadDataOnCreate(false);
    }

    @Override
    protected void initDataFromIntent()
    {
        this.friendUid = IntentFactory.getRealTimeVoiceFriendUid(getIntent());
    }

    @Override
    protected DataFromServer queryData(String... params)
    {
        return null;
    }

    @Override
    protected void refreshToView(Object data)
    {

    }

    public void closeActivity()
    {
        cleanup(true);
        super.finish();
    }

    @Override
    public void finish()
    {
        cleanup(false);
        super.finish();
    }

    public void cleanup(boolean isOnlyCloseView)
    {
        CacheManager.getInstance(this).getEngine().unRegistryRequestEventListener(this.callEventListener);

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
            cancelInvite();
    }

    @Override
    protected void onPause()
    {
        getChatAppManager().getChatDataReceiver().setVideoCallObserver(null);
        if(this.callEventListener!=null)
            this.callEventListener.setIgnoreEvents(true);

        super.onPause();
    }

    @Override
    protected void onResume()
    {
        getChatAppManager().getChatDataReceiver().setVideoCallObserver(responseListener);
        if(this.callEventListener!=null)
            this.callEventListener.setIgnoreEvents(false);

        super.onResume();
    }

    public void setHint(String hint, boolean playEndSound)
    {
        if(playEndSound)
            SoundPlayer.playEndSound(this);
        this.hintView.setText(hint);
    }

    public static class CallEventListener implements IReceiveEventListener
    {
        private boolean ignoreEvents = false;
        private Activity activity = null;
        private Handler handler = null;

        public CallEventListener(Activity activity)
        {
            super();
            this.activity = activity;

            this.handler = new Handler()
            {
                @Override
                public void handleMessage(Message msg)
                {
                    Bundle data = msg.getData();

                    long fromUid = data.getLong("fromAccount", 0);
                    int eventType = msg.what;

                    if(eventType == 20)
                    {
                        AppLog.logVerbose(TAG, "DEBUG: 与对方p2p连接成功!");
                    }
                    else if(eventType == -2)
                    {
                        AppLog.logVerbose(TAG, "DEBUG: 与对方p2p连接失败!");
                    }

                }
            };
        }

        public void setIgnoreEvents(boolean ignoreEvents)
        {
            this.ignoreEvents = ignoreEvents;
        }

        @Override
        public void onReceiveEvent(int eventType, long fromUserId, byte[] buffer)
        {
            if(!this.ignoreEvents)
            {
                Message msg = new Message();
                msg.what = eventType;

                Bundle b = new Bundle();
                b.putLong("fromAccount", fromUserId);
                b.putByteArray("detail", buffer);
                msg.setData(b);

                this.handler.sendMessage(msg);
            }
        }
    }

}
