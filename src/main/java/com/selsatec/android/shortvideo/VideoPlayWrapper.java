/*
 * Plays a local video file into a SurfaceView and keeps a seek bar, time labels and a replay icon
 * in step with it. One MediaPlayer is created in initViews, reset and reloaded by play, and
 * released and nulled by stop, which also runs when the surface is destroyed. play creates a new
 * player when it finds the field null. The playStatus field decides what a tap does (pause, resume
 * or replay) and whether regreshUI shows the icon. A Handler runnable polls the position every 500
 * ms while the player plays, and start_progressRefresh and stop_progressRefresh start and cancel
 * that polling.
 */
package com.selsatec.android.shortvideo;

import app.AppContext;

import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selsatec.android.InputUtils;
import com.renvovan.rainbowchat.R;

import app.util.LogUtils;

import java.io.File;

/**
 * 短视频播放器
 *
 *
 */
public class VideoPlayWrapper
{
    /**
     * 播放器状态。
     *
     *
     */
    enum PlayStatus{
        NONE,//播放完成or未开始
        PLAYING,//播放中
        PAUSED//播放暂停中（视频未播完）

    }

    private static final String TAG = "VideoPlayWrapper";

    private View videoLayout = null;
    private MediaPlayer mediaPlayer;
    private SurfaceView sv;
    private SeekBar seekBar;
    private TextView viewCurrentPlayedTime;
    private TextView viewVideoDuration;
    private ImageView viewContinuePlayIcon;

    /**
     * Holds the last path passed to play, so a tap or resume in NONE state can replay it; it stays
     * null until play is first called.
     */
    private String videoFilePath = null;

    private Handler progressRefreshHandler = null;
    private Runnable progressRefreshRunnable = null;
    /**
     * The runnable checks this flag before it reposts. Every assignment in this class sets it to
     * false, so the check passes and the chain keeps reposting while the player plays.
     */
    private boolean progressRefreshExcuting = false;

    /** 播放状态标识 */
    private PlayStatus playStatus = PlayStatus.NONE;


    public VideoPlayWrapper(View videoLayoutFLParent)
    {
        this.videoLayout = videoLayoutFLParent;

        initViews();
        initListeners();
    }


    /**
     * Only surfaceDestroyed acts: it calls stop, which releases the player and returns the status
     * to NONE.
     */
    private SurfaceHolder.Callback callback = new SurfaceHolder.Callback(){
        @Override
        public void surfaceChanged(SurfaceHolder holder, int arg1, int arg2, int arg3)
        {
            LogUtils.logInfo(TAG, "【视频播放器】[callback]SurfaceHolder 大小被改变【2】.");
        }
        @Override
        public void surfaceCreated(SurfaceHolder holder)
        {
            LogUtils.logInfo(TAG, "【视频播放器】[callback]SurfaceHolder 被创建【1】.");
        }
        @Override
        public void surfaceDestroyed(SurfaceHolder holder)
        {
            LogUtils.logInfo(TAG, "【视频播放器】[callback]SurfaceHolder 被销毁【3】!");
            stop();
        }
    };


    /**
     * 界面事件的监听器初始化。
     */
    private void initListeners()
    {
        // One shared listener serves both the surface and the replay icon, so tapping either has
        // the same effect.
        ClickListener l = new ClickListener(this);
        /** 视频区域被点击时的处理 */
        sv.setOnClickListener(l);
        /** 重播图标被点击时的处理 */
        viewContinuePlayIcon.setOnClickListener(l);
    }

     static class ClickListener implements View.OnClickListener
     {
        private VideoPlayWrapper owner;
        
        ClickListener(VideoPlayWrapper owner)
        {
            super();
            this.owner = owner;
        }

         @Override
         public void onClick(View v) {
             LogUtils.logVerbose(TAG, "【视频播放器】正在点击surfaceView，当前playStatus=" + owner.playStatus);
             // A PLAYING player is paused and a PAUSED one resumes. In NONE (not started,
             // finished, failed or stopped), the last path is replayed from the start.
             switch (owner.playStatus){
                 case PAUSED:
                     owner.resume();
                     break;
                 case PLAYING:
                     owner.pause();
                     break;
                 case NONE:
                     // A tap before play was ever called has no path, so it is only logged.
                     if (owner.videoFilePath != null)
                         owner.play(owner.videoFilePath);
                     else
                         LogUtils.logVerbose(TAG, "【视频播放器】正在点击surfaceView，且playStatus=NONE，但videoFilePath==null，无法播放视频！");
                     break;
                 default:
                     break;
             }
         }
     }




    /**
     * 初始化界面控件。
     */
    private void initViews()
    {
        // The player is created here so pause, seek and getCurrentPosition work before the first
        // play; stop may later set it to null.
        mediaPlayer=new MediaPlayer();

        seekBar =(SeekBar)videoLayout.findViewById(R.id.common_short_video_player_ac_progressView);
        sv = (SurfaceView) videoLayout.findViewById(R.id.common_short_video_player_ac_videoView);
        viewCurrentPlayedTime = (TextView)videoLayout.findViewById(R.id.common_short_video_player_ac_currentPlayTimeView);
        viewVideoDuration = (TextView)videoLayout.findViewById(R.id.common_short_video_player_ac_videoDurationView);
        viewContinuePlayIcon = (ImageView)videoLayout.findViewById(R.id.common_short_video_player_ac_continuePlayImageView);


        // onPrepared sets the bar's max to the duration in ms, and polling sets its progress from
        // getCurrentPosition. The value where the user releases the thumb is therefore a position
        // in ms and goes straight to seekTo.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
                // Only releasing the thumb seeks; dragging does nothing, and after stop the null
                // player makes the release a no-op.
                if(mediaPlayer != null)
                    mediaPlayer.seekTo(seekBar.getProgress());
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
            }
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
            }
        });

        sv.getHolder().addCallback(callback);
        sv.getHolder().setKeepScreenOn(true);//保持屏幕高亮

        // Handler() binds to the constructing thread's Looper, so the wrapper must be built on a
        // thread that has one, such as the UI thread, where the runnable then updates the views.
        progressRefreshHandler = new Handler();
        progressRefreshRunnable = new Runnable(){
            @Override
            public void run() {
                // 刷新进度条等，可经常性调用本方法哟
                if(mediaPlayer != null && mediaPlayer.isPlaying()){

                    // The position is in ms. For example, 83500 gives 83 seconds for the label by
                    // integer division, and the bar gets 83500 against a max equal to the duration
                    // in ms.
                    int position = mediaPlayer.getCurrentPosition();
                    viewCurrentPlayedTime.setText(InputUtils.formatTime(position/1000));
                    seekBar.setProgress(position);

                    // 定时经常性刷新
                    if(!progressRefreshExcuting){
                        progressRefreshExcuting = false;//本行代码不是重入安全的
                        // The runnable reposts itself every 500 ms. Once the player is no longer
                        // playing, the next run skips the whole block and the chain ends.
                        progressRefreshHandler.postDelayed(progressRefreshRunnable, 500);
                    }
                }
            }
        };
    }

    /**
     * The replay icon shows in PAUSED and NONE and hides in PLAYING; this runs after each status
     * change.
     */
    private void regreshUI(){
        switch (playStatus){
            case PLAYING:
                viewContinuePlayIcon.setVisibility(View.GONE);
                break;
            case PAUSED:
            case NONE:
                viewContinuePlayIcon.setVisibility(View.VISIBLE);
                break;
        }
    }
    /**
     * 根据视频的尺寸调整surfaceView（注意，它还在framelayout中）的大小，
     * 以保证视频显示正常比例。
     *
     * @see MediaPlayer#getVideoWidth()
     * @see MediaPlayer#getVideoHeight()
     */
    public void changeVideoSize() {
        // The video is scaled by the larger ratio so that both sides fit inside the view. In
        // portrait, a 1280x720 video in a 1080x1920 view gives ratios 1.185 and 0.375. It becomes
        // 1080x608 (ceil of 607.5). In landscape the view already reports its landscape width and
        // height, so the same bounds apply.
        int videoWidth = mediaPlayer.getVideoWidth();
        // This needs a non-null player, so it must not be called after stop. Before the video size
        // is known, both values are 0.
        int videoHeight = mediaPlayer.getVideoHeight();

        // 将视频显示View宽高当做显示最大宽高
        int viewWidth = sv.getWidth();
        // If the view has not been laid out yet, a width or height of 0 makes that ratio infinite
        // and the computed size becomes 0.
        int viewHeight = sv.getHeight();

        float proportion;
        if(AppContext.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            proportion = Math.max((float)videoWidth / (float)viewWidth, (float)videoHeight / (float)viewHeight);
        }else{
            proportion = Math.max((float)videoWidth / (float)viewWidth, (float)videoHeight / (float)viewHeight);
        }
        int selfWidth = (int) Math.ceil(videoWidth / proportion);
        int selfHeight = (int) Math.ceil(videoHeight / proportion);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(selfWidth, selfHeight);
        // The surface gets the computed size and is centered vertically.
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, R.id.common_short_video_player_ac_viewVideoFL);
        sv.setLayoutParams(layoutParams);
    }

    /**
     * 获取当前播放的位置。
     *
     * @return 当前播放的位置，如果播放器已被释放则为-1，单位：毫秒(ms)
     */
    public int getCurrentPosition()
    {
        if(mediaPlayer != null)
            return mediaPlayer.getCurrentPosition();

        return -1;
    }

    /**
     * 暂停当前视频的播放。
     */
    public void pause()
    {
        // Only a playing player is paused, so a second pause, or a pause after stop, changes
        // nothing and leaves the status as it was.
        if(mediaPlayer != null && mediaPlayer.isPlaying())
        {
            mediaPlayer.pause();

            // 更新状态
            this.playStatus = PlayStatus.PAUSED;
            // 停止进度条刷新
            stop_progressRefresh();
            regreshUI();

            LogUtils.logVerbose(TAG, "【视频播放器】播放已被暂停。");
        }
    }


    /**
     * 播放视频。
     * <p>
     * <b>注意：以下几种情况会导致视频播放失败，应及时给予客户端无视频再播放的提示！</b>
     * <ul>
     * <li>本地视频文件不存在</li>
     * <li>视频地址非法</li>
     * </ul>
     *
     * @param videoFilePath 视频文件的本地全路径
     */
    public void play(String videoFilePath)
    {
        // 记下要改播放的视频文件路径
        this.videoFilePath = videoFilePath;

        // Every failure below ends in the outer catch and playComplete(true), leaving the status
        // NONE and the replay icon visible. This covers a missing file, a null path (new File
        // throws) and a setDataSource error.
        try{
            final File f = new File(this.videoFilePath);
            if(!f.exists()){
                LogUtils.logError(TAG, "【视频播放器】视频文件"+this.videoFilePath+"不存在!");
                throw new Exception("【视频播放器】[play]视频文件不存在，本次播放不能继续！(file="+f.getAbsolutePath()+")");
            }
            else{
                // After stop the field is null, so a fresh player is made. Otherwise reset returns
                // the existing player to idle so a new data source can be set.
                if(mediaPlayer == null){
                    LogUtils.logError(TAG, "【视频播放器】[play]mediaPlayer居然=null，它不是在initViews里就实例化好了吗？");
                    mediaPlayer = new MediaPlayer();
                } else {
                    mediaPlayer.reset();
                }

                // 重置播放区域的UI
                this.seekBar.setProgress(0);

                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setDataSource(f.getAbsolutePath());

                LogUtils.logInfo(TAG, "【视频播放器】[play]mediaPlayer开始装载视频文件\""+f.getAbsolutePath()+"\"");

                // Preparation runs in the background, and playback starts only in onPrepared; the
                // listeners below handle the outcome.
                mediaPlayer.prepareAsync();
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
                {
                    @Override
                    public void onPrepared(MediaPlayer mp)
                    {
                        try
                        {
                            LogUtils.logInfo(TAG, "【视频播放器】[play_onPrepared]mediaPlayer装载视频文件\""+f.getAbsolutePath()+"\" 完成.");
                            // 为视频播放设置显示用的SurfaceHolder
                            mediaPlayer.setDisplay(sv.getHolder());

                            LogUtils.logInfo(TAG, "【视频播放器】[play_onPrepared]mediaPlayer装载视频文件\""+f.getAbsolutePath()+"\" 马上开始播放(起始位置0ms)...");
                            mediaPlayer.start();

                            // 更新状态UI
                            playStatus = PlayStatus.PLAYING;
                            regreshUI();

                            mediaPlayer.seekTo(0);

                            // 设置总时长
                            seekBar.setMax(mediaPlayer.getDuration());

                            LogUtils.logInfo(TAG, "【视频播放器】>>>>>>>>>>> mediaPlayer.getDuration()="+mediaPlayer.getDuration());

                            // A non-positive duration, such as -1 when it is unknown, is treated
                            // as a failed load. The status goes to NONE and no polling starts.
                            if(mediaPlayer.getDuration() > 0)
                            {
                                // The label uses whole seconds; for example, 65400 ms gives 65.
                                viewVideoDuration.setText(InputUtils.formatTime(mediaPlayer.getDuration()/1000));

                                start_progressRefresh();
                            }
                            // 到了这里说明视频文件有问题！
                            else{
                                LogUtils.logDebug(TAG, "【视频播放器】[play_onPrepared]本次竟然mediaPlayer.getDuration()="+mediaPlayer.getDuration()+"！赶紧调用delayToPlayForErrorEtc()，不然视频就不往下播放了！");

                                playComplete(true);
                            }
                        }
                        catch (Exception e1)
                        {
                            LogUtils.logDebug(TAG, "【视频播放器】[play_onPrepared]出错了，");
                            playComplete(true);
                        }
                    }
                });
                // On a normal end the player is stopped and playComplete(false) fills the seek
                // bar.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
                {
                    @Override
                    public void onCompletion(MediaPlayer mp)
                    {
                        try
                        {
                            LogUtils.logInfo(TAG, "【视频播放器】[play_onCompletion]视频文件\""+f.getAbsolutePath()+"\" 播放完毕.");
                            if(mediaPlayer != null)
                            {
                                mediaPlayer.stop();
                            }

                            playComplete(false);
                        }
                        catch (Exception e2)
                        {
                            LogUtils.logDebug(TAG, "【视频播放器】[play_onCompletion]出错了，");
                            playComplete(true);
                        }
                    }
                });
                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener(){
                    @Override
                    public boolean onError(MediaPlayer mp,int what,int  extra){
                        LogUtils.logDebug(TAG, "【视频播放器】[play_onError]onError中的回调：播放出错，马上自动重播，what="+what+",extra="+extra);

                        // Errors take the same path as a failed load, so the seek bar stays where
                        // polling last left it.
                        playComplete(true);

                        // Returning true marks the error as handled, so MediaPlayer does not also
                        // call the completion listener.
                        return true;
                    }
                });

            }
        }
        catch(Exception e)
        {
            LogUtils.logDebug(TAG, "【视频播放器】[play]播放视频广告时发生了未知错误，" + e.getMessage());
            playComplete(true);
        }
    }

    /**
     * 视频播放完成处理。
     *
     * @param withError 是否因出错而结束播放
     */
    protected void playComplete(boolean withError){
        LogUtils.logVerbose(TAG, "播放完成，到这里来了吗？？？withError="+withError);
        // 更新状态
        this.playStatus = PlayStatus.NONE;
        stop_progressRefresh();
        regreshUI();

        // Only a normal finish fills the bar to max. After an error, progress stays at its last
        // polled value.
        if(!withError)
            this.seekBar.setProgress(this.seekBar.getMax());
    }


    /**
     * 从暂停状态恢复视频的播放。
     */
    public void resume()
    {
        // From PAUSED, the same prepared player continues from where it stopped and polling
        // restarts.
        if(playStatus == PlayStatus.PAUSED){
            this.mediaPlayer.start();

            // 更新状态
            this.playStatus = PlayStatus.PLAYING;
            start_progressRefresh();

            LogUtils.logVerbose(TAG, "【视频播放器】播放已被恢复。。");
        }
        // 当视频不在暂停状态时，点击恢复的处理是重新开始播放
        else{
            // In any other status, including NONE after stop, the saved path is replayed from the
            // start. If no path is saved, play fails through its catch.
            this.play(this.videoFilePath);
            LogUtils.logVerbose(TAG, "【视频播放器】播放已重新开始。。。");
        }

        // This runs for both branches. In the replay branch the status becomes PLAYING only in
        // onPrepared, which calls regreshUI again.
        regreshUI();
    }

    /**
     * 跳到指定的播放位置。
     *
     * @param millisecends 单位：毫秒
     */
    public void seek(int millisecends)
    {
        // The position is in ms; the call is ignored after stop because the player is null.
        if(mediaPlayer != null)
            mediaPlayer.seekTo(millisecends);
    }


    /**
     * 开始进度条等的刷新。
     */
    public void start_progressRefresh(){
        // Cancelling first keeps a single polling chain, so repeated starts do not double the 500
        // ms refresh rate.
        stop_progressRefresh();
        progressRefreshHandler.postDelayed(progressRefreshRunnable, 0);// 立即启动
    }

    /**
     * 停止播放并释放所有资源。
     */
    public void stop()
    {
        // Polling is cancelled first so no queued refresh remains.
        stop_progressRefresh();

        if(mediaPlayer != null)
        {
            if(mediaPlayer.isPlaying())
                mediaPlayer.stop();
        }
        if(mediaPlayer != null)
        {
            mediaPlayer.release();// 释放媒体对象所占的资源，调用stop后，再进行播放需要重新preparing一次
            // With the field null, pause, seek and getCurrentPosition become no-ops, and the next
            // play builds a new player.
            mediaPlayer = null;
        }

        // 更新状态
        this.playStatus = PlayStatus.NONE;
        // With status NONE the replay icon shows, and a tap calls play again with the saved path.
        regreshUI();
    }


    /**
     * 停止进度条等的刷新。
     */
    public void stop_progressRefresh(){
        // Removes any queued run of the refresh runnable and does nothing when none is pending.
        progressRefreshHandler.removeCallbacks(progressRefreshRunnable);
        progressRefreshExcuting = false;//本行代码不是重入安全的
    }
}
